/*
 * Immutable holder of one licensee's license entries, all kept as strings exactly as given. The
 * constructor takes thirteen arguments but stores eleven, and each stored value has a matching
 * getter.
 */
package com.itextpdf.licensekey;

/**
 * The licensee of a license.
 */
public class LicenseKeyLicensee {
    private final String name;
    private final String email;
    private final String company;
    /**
     * Kept as text; AbstractLicenseKeyValidator parses it as yyyy-MM-dd, and a null or empty value
     * never expires.
     */
    private final String expireDate;
    private final String key;
    private final String producerLine;
    private final String type;
    private final String deploymentType;
    private final String version;
    private final String access;
    /**
     * Held and returned as a plain string, like every other entry.
     */
    private final String secret;

    /**
     * Creates a licensee; reserved and reserved2 are slots that the license format does not carry.
     */
    public LicenseKeyLicensee(String name, String email, String company, String reserved, String expireDate,
            String key, String producerLine, String reserved2, String type, String deploymentType, String version,
            String access, String secret) {
        // The argument order differs from the field order because the two reserved slots sit
        // between other arguments. A caller that shifts one argument silently mislabels every
        // entry after it.
        this.name = name;
        this.email = email;
        this.company = company;
        this.expireDate = expireDate;
        this.key = key;
        this.producerLine = producerLine;
        this.type = type;
        this.deploymentType = deploymentType;
        this.version = version;
        this.access = access;
        this.secret = secret;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getCompany() {
        return company;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getKey() {
        return key;
    }

    public String getProducerLine() {
        return producerLine;
    }

    public String getType() {
        return type;
    }

    public String getDeploymentType() {
        return deploymentType;
    }

    public String getVersion() {
        return version;
    }

    public String getAccess() {
        return access;
    }

    public String getSecret() {
        return secret;
    }
}
