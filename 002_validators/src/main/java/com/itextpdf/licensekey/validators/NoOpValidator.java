package com.itextpdf.licensekey.validators;

import com.itextpdf.licensekey.LicenseKeyException;
import com.itextpdf.licensekey.LicenseKeyProduct;

import org.w3c.dom.Element;

/**
 * This class doesn't do anything but throw exceptions.
 */
public class NoOpValidator implements ILicenseKeyValidator {
    /**
     * No implementation.
     * @param licenseKeyRoot the root of the XML tree with the loadedLicense
     * @throws LicenseKeyException
     */
    @Override
    public void loadLicense(Element licenseKeyRoot) throws LicenseKeyException {
        // Every operation except unloadLicense throws this same message, so callers see the same
        // state as when no license is loaded.
        throw new LicenseKeyException("License file not loaded.");
    }

    /**
     * No implementation.
     * @param loadingProduct product to check
     * @throws LicenseKeyException
     */
    @Override
    public void checkLicense(LicenseKeyProduct loadingProduct) throws LicenseKeyException {
        // Every product check fails, whatever the product, including null.
        throw new LicenseKeyException("License file not loaded.");
    }

    /**
     * No implementation.
     */
    @Override
    public void unloadLicense() {
        // do nothing
    }

    /**
     * No implementation.
     * @return throws exception
     */
    @Override
    public String[] getLicenseeInfo() {
        // No licensee info is ever available from this validator.
        throw new LicenseKeyException("License file not loaded.");
    }

    /**
     * No implementation.
     * @return throws exception
     */
    @Override
    public String[] getProducts() throws LicenseKeyException {
        throw new LicenseKeyException("License file not loaded.");
    }

    /**
     * No implementation.
     * @return throws exception
     */
    @Override
    public String[] getProductInfo(String productName) throws LicenseKeyException {
        throw new LicenseKeyException("License file not loaded.");
    }
}
