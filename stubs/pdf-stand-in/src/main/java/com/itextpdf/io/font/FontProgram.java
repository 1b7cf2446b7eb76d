// Stand-in for the com.itextpdf class FontProgram: the data of a font file.
package com.itextpdf.io.font;

public class FontProgram {
    private final byte[] fontData;

    FontProgram(byte[] fontData) {
        this.fontData = fontData;
    }

    public byte[] getFontData() {
        return fontData;
    }
}
