// Stand-in for the com.itextpdf class PdfFont: a font program to be used in a PDF.
package com.itextpdf.kernel.font;

import com.itextpdf.io.font.FontProgram;

public class PdfFont {
    private final FontProgram fontProgram;

    PdfFont(FontProgram fontProgram) {
        this.fontProgram = fontProgram;
    }

    public FontProgram getFontProgram() {
        return fontProgram;
    }
}
