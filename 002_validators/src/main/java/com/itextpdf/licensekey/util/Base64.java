/*
 * Encodes bytes as padded standard Base64 through the JDK's basic encoder.
 */
package com.itextpdf.licensekey.util;

/**
 * Standard Base64 encoding.
 */
public final class Base64 {
    private Base64() {
    }

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}
