/*
 * Immutable record of one product: name, version parts, type, optional expire date, platform,
 * deployment type, and features. The validator builds these from product elements when loading and
 * looks them up by name when checking.
 */
package com.itextpdf.licensekey;

import java.util.List;

/**
 * A product of a license, or a product that asks to be checked against the loaded license.
 */
public class LicenseKeyProduct {
    private final String productName;
    private final String major;
    private final String minor;
    private final String type;
    /**
     * May be null, since the expire attribute is optional when loading. The validator treats null
     * or empty as never expiring.
     */
    private final String expireDate;
    private final String platform;
    private final String deploymentType;
    /**
     * The list is stored and returned as passed in, with no copy, so later changes by the caller
     * show through the getter.
     */
    private final List<LicenseKeyProductFeature> productFeatures;

    public LicenseKeyProduct(String productName, String major, String minor, String type, String expireDate,
            String platform, String deploymentType, List<LicenseKeyProductFeature> productFeatures) {
        this.productName = productName;
        this.major = major;
        this.minor = minor;
        this.type = type;
        this.expireDate = expireDate;
        this.platform = platform;
        this.deploymentType = deploymentType;
        this.productFeatures = productFeatures;
    }

    public String getProductName() {
        return productName;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public String getType() {
        return type;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getPlatform() {
        return platform;
    }

    public String getDeploymentType() {
        return deploymentType;
    }

    public List<LicenseKeyProductFeature> getProductFeatures() {
        return productFeatures;
    }
}
