// Stand-in for the com.itextpdf class PageSize: a page box made from a rectangle.
package com.itextpdf.kernel.geom;

public class PageSize extends Rectangle {
    public PageSize(Rectangle rect) {
        super(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }
}
