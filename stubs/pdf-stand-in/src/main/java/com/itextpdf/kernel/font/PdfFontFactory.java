// Stand-in for the com.itextpdf class PdfFontFactory.
package com.itextpdf.kernel.font;

import com.itextpdf.io.font.FontProgram;

public final class PdfFontFactory {
    private PdfFontFactory() {
    }

    public static PdfFont createFont(FontProgram fontProgram) {
        return new PdfFont(fontProgram);
    }
}
