package com.itextpdf.licensekey.validators;

import com.itextpdf.licensekey.LicenseKeyException;
import com.itextpdf.licensekey.LicenseKeyProduct;

import org.w3c.dom.Element;

/**
 * Loads a license and checks products against it.
 */
public interface ILicenseKeyValidator {
    /**
     * Loads the license.
     * @param licenseKeyRoot the root of the XML tree with the license
     * @throws LicenseKeyException if the license is refused
     */
    void loadLicense(Element licenseKeyRoot) throws LicenseKeyException;

    /**
     * Checks the product against the loaded license; null checks the license itself.
     * @param loadingProduct product to check
     * @throws LicenseKeyException if the license does not allow the product
     */
    void checkLicense(LicenseKeyProduct loadingProduct) throws LicenseKeyException;

    /**
     * Forgets the loaded license.
     */
    void unloadLicense();

    /**
     * @return the info about the loaded licensee
     */
    String[] getLicenseeInfo() throws LicenseKeyException;

    /**
     * @return the names of the loaded products
     */
    String[] getProducts() throws LicenseKeyException;

    /**
     * @param productName name of a loaded product
     * @return the info about that product
     */
    String[] getProductInfo(String productName) throws LicenseKeyException;
}
