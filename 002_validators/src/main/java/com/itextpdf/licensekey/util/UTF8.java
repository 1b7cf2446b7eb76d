/*
 * Encodes text as UTF-8 bytes using the JDK's built-in charset constant.
 */
package com.itextpdf.licensekey.util;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 conversion.
 */
public final class UTF8 {
    private UTF8() {
    }

    public static byte[] getBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
