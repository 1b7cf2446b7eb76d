// Stand-in for the com.itextpdf class DefaultFontProvider: registers none of the standard, shipped or system fonts, as all its callers ask.
package com.itextpdf.html2pdf.resolver.font;

import com.itextpdf.layout.font.FontProvider;

public class DefaultFontProvider extends FontProvider {
    public DefaultFontProvider(boolean registerStandardPdfFonts, boolean registerShippedFonts, boolean registerSystemFonts) {
    }
}
