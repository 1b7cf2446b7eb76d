// Stand-in for the com.itextpdf class FontProvider: the fonts that an HTML conversion may use.
package com.itextpdf.layout.font;

import com.itextpdf.io.font.FontProgram;

import java.util.ArrayList;
import java.util.List;

public class FontProvider {
    private final List<FontProgram> fonts = new ArrayList<>();

    /** Adds the font; openhtmltopdf embeds it as a Type 0 font, which is Identity-H encoded whatever encoding is given. */
    public boolean addFont(FontProgram fontProgram, String encoding) {
        return fonts.add(fontProgram);
    }

    public List<FontProgram> getFonts() {
        return fonts;
    }
}
