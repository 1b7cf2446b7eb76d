package com.itextpdf.licensekey;

/**
 * A named feature of a licensed product.
 */
public class LicenseKeyProductFeature {
    private final String name;

    public LicenseKeyProductFeature(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
