// Stand-in for the com.itextpdf class FontProgramFactory: reads a font file.
package com.itextpdf.io.font;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class FontProgramFactory {
    private FontProgramFactory() {
    }

    public static FontProgram createFont(String fontPath) throws IOException {
        return new FontProgram(Files.readAllBytes(Paths.get(fontPath)));
    }
}
