package com.itextpdf.licensekey;

/**
 * Thrown when a license cannot be loaded or does not allow the requested product.
 */
public class LicenseKeyException extends RuntimeException {
    public LicenseKeyException(String message) {
        super(message);
    }
}
