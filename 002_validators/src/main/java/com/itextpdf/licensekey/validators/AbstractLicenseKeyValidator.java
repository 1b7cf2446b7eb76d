/*
 * Loading a license follows a fixed order: read the licensee, verify the licensee signature, read
 * and verify each product, check expiry, merge with any license already loaded, run the subclass
 * compatibility check on every product, then call the two subclass hooks. State is committed only
 * after all of these pass, so a refused license leaves the earlier state untouched. The other
 * methods read that state and refuse with a "not loaded" or "expired" message until a valid
 * license is in place. Subclasses supply field extraction, the exact strings that are signed,
 * merging rules, and info formatting.
 */
package com.itextpdf.licensekey.validators;

import com.itextpdf.licensekey.LicenseKeyException;
import com.itextpdf.licensekey.LicenseKeyLicensee;
import com.itextpdf.licensekey.LicenseKeyProduct;
import com.itextpdf.licensekey.LicenseKeyProductFeature;
import com.itextpdf.licensekey.util.CertificateWorker;
import com.itextpdf.licensekey.util.InfoExtraction;
import com.itextpdf.licensekey.util.UTF8;

import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.w3c.dom.Element;

/**
 * Loads a license element, verifies its signatures with the certificates of a {@link CertificateWorker}
 * and keeps the valid license; the subclass supplies what is specific to its product line.
 */
public abstract class AbstractLicenseKeyValidator implements ILicenseKeyValidator {
    /**
     * Supplies the certificates for every signature check; an empty certificate list makes every
     * load fail.
     */
    private final CertificateWorker worker;
    /**
     * The last accepted licensee, or null before any successful load and after unloading.
     */
    private LicenseKeyLicensee loadedLicensee;
    /**
     * Products of every license accepted since the last unload; the earliest come first.
     */
    private List<LicenseKeyProduct> loadedProducts = new ArrayList<>();
    /**
     * Set only at the very end of a successful load, and read by checkLoaded and getLicenseeInfo.
     */
    private boolean validLicenseeWasLoaded;
    /**
     * True only when the most recent load failed for expiry while nothing valid was loaded. It
     * selects the "expired" message over "not loaded".
     */
    private boolean loadedLicenseExpired;

    protected AbstractLicenseKeyValidator(CertificateWorker worker) {
        this.worker = worker;
    }

    /** {@inheritDoc}
     */
    @Override
    public void loadLicense(Element licenseKeyRoot) throws LicenseKeyException {
        // The subclass extracts the licensee before the signature check because the signed string
        // is built from the extracted fields.
        LicenseKeyLicensee licensee = extractLicensee(licenseKeyRoot);
        verifySignature(formLicenseeSignatureString(licensee), licenseKeyRoot);
        List<LicenseKeyProduct> products = new ArrayList<>();
        // Every product element needs its own valid signature; a single bad one refuses the whole
        // license.
        for (Element element : InfoExtraction.getLicenseElements(licenseKeyRoot, "product")) {
            List<LicenseKeyProductFeature> features = new ArrayList<>();
            for (Element feature : InfoExtraction.getLicenseElements(element, "feature")) {
                features.add(new LicenseKeyProductFeature(feature.getTextContent().trim()));
            }
            LicenseKeyProduct product = new LicenseKeyProduct(
                    InfoExtraction.getLicenseAttribute(element, "name", false),
                    InfoExtraction.getLicenseAttribute(element, "major", false),
                    InfoExtraction.getLicenseAttribute(element, "minor", false),
                    InfoExtraction.getLicenseAttribute(element, "type", false),
                    InfoExtraction.getLicenseAttribute(element, "expire", true),
                    InfoExtraction.getLicenseAttribute(element, "platform", false),
                    InfoExtraction.getLicenseAttribute(element, "deploymenttype", false),
                    features);
            // The product's signed string also takes the licensee, so a product element cannot be
            // reused under another licensee.
            verifySignature(formProductSignature(product, licensee), element);
            products.add(product);
        }
        // Expiry is checked only after the signatures pass. If a valid license is already loaded,
        // the flag stays false and that license remains usable.
        if (isExpired(licensee.getExpireDate())) {
            loadedLicenseExpired = !validLicenseeWasLoaded;
            throw new LicenseKeyException("Loaded License has expired.");
        }
        // A second license must match the loaded licensee. Earlier products go first in the list,
        // so findProduct keeps returning an earlier product when two share a name.
        if (validLicenseeWasLoaded) {
            compareLicenseeInfo(licensee, loadedLicensee);
            products.addAll(0, loadedProducts);
        }
        // Runs over the merged list, so products from earlier loads are checked again against the
        // new licensee.
        for (LicenseKeyProduct product : products) {
            checkProductCompatibility(product, licensee);
        }
        beforeValidLicenseLoaded();
        afterValidLicenseLoaded(licensee, products);
        // Reached only when nothing above has thrown, which keeps a failed load from replacing
        // loaded state.
        loadedLicensee = licensee;
        loadedProducts = products;
        validLicenseeWasLoaded = true;
        loadedLicenseExpired = false;
    }

    /** {@inheritDoc}
     */
    @Override
    public void checkLicense(LicenseKeyProduct loadingProduct) throws LicenseKeyException {
        checkLoaded();
        // A null product only confirms that a license is loaded. Otherwise an unknown name throws
        // from findProduct, and the product's own expire date is checked at call time, so a
        // product can expire after loading.
        if (loadingProduct != null && isExpired(findProduct(loadingProduct.getProductName()).getExpireDate())) {
            throw new LicenseKeyException("The license of " + loadingProduct.getProductName() + " has expired.");
        }
    }

    /** {@inheritDoc}
     */
    @Override
    public void unloadLicense() {
        loadedLicensee = null;
        loadedProducts = new ArrayList<>();
        validLicenseeWasLoaded = false;
        loadedLicenseExpired = false;
    }

    /** {@inheritDoc}
     */
    @Override
    public String[] getLicenseeInfo() {
        // Skips checkLoaded and passes both flags, leaving the subclass to decide what to return
        // or throw when nothing is loaded.
        return getLicenseeInfo(loadedLicensee, validLicenseeWasLoaded, loadedLicenseExpired);
    }

    /** {@inheritDoc}
     */
    @Override
    public String[] getProducts() throws LicenseKeyException {
        checkLoaded();
        // Names appear in load order, and a name repeats when several loaded licenses carry the
        // same product.
        return loadedProducts.stream().map(LicenseKeyProduct::getProductName).toArray(String[]::new);
    }

    /** {@inheritDoc}
     */
    @Override
    public String[] getProductInfo(String productName) throws LicenseKeyException {
        checkLoaded();
        return getProductInfo(findProduct(productName));
    }

    /**
     * Refuses two license entries that differ.
     * @throws LicenseKeyException if the entries differ
     */
    protected void compareLicenseInfoEntry(String loadingEntry, String loadedEntry) {
        // Objects.equals counts two nulls as equal, so an entry missing from both licenses does
        // not refuse the merge.
        if (!Objects.equals(loadingEntry, loadedEntry)) {
            throw new LicenseKeyException("The licensee of the loading license differs from the loaded one.");
        }
    }

    protected abstract LicenseKeyLicensee extractLicensee(Element referenceElement);

    protected abstract String[] getLicenseeInfo(LicenseKeyLicensee loadedLicensee, boolean validLicenseeWasLoaded, boolean loadedLicenseExpired);

    protected abstract void compareLicenseeInfo(LicenseKeyLicensee loadingLicensee, LicenseKeyLicensee loadedLicensee);

    protected abstract String[] getProductInfo(LicenseKeyProduct product);

    protected abstract String formLicenseeSignatureString(LicenseKeyLicensee licensee);

    protected abstract String formProductSignature(LicenseKeyProduct product, LicenseKeyLicensee licensee);

    protected abstract void beforeValidLicenseLoaded();

    protected abstract void afterValidLicenseLoaded(LicenseKeyLicensee licenseKeyLicensee, Collection<? extends LicenseKeyProduct> licenseKeyProducts);

    protected abstract void checkProductCompatibility(LicenseKeyProduct product, LicenseKeyLicensee licensee);

    private void checkLoaded() {
        if (!validLicenseeWasLoaded) {
            throw new LicenseKeyException(loadedLicenseExpired ? "Loaded License has expired." : "License file not loaded.");
        }
    }

    /**
     * Returns the first match by exact, case-sensitive name; a null name matches nothing and ends
     * in the exception.
     */
    private LicenseKeyProduct findProduct(String productName) {
        for (LicenseKeyProduct product : loadedProducts) {
            if (product.getProductName().equals(productName)) {
                return product;
            }
        }
        throw new LicenseKeyException("The loaded license does not cover " + productName + ".");
    }

    /**
     * Accepts the element's Base64 "signature" entry if a worker's certificate verifies it over the signed string
     * (SHA256withRSA over its UTF-8 bytes).
     */
    private void verifySignature(String signedString, Element element) {
        // A missing signature child throws here from InfoExtraction, before the try block.
        String signature = InfoExtraction.getLicenseElementTagValue(element, "signature");
        byte[] signed = UTF8.getBytes(signedString);
        try {
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // so wrapped signatures inside the XML still decode.
            byte[] signatureBytes = Base64.getMimeDecoder().decode(signature);
            // The signature is accepted as soon as any certificate verifies it; the order of
            // certificates only affects how many are tried.
            for (X509Certificate certificate : worker.getCertificates()) {
                Signature verifier = Signature.getInstance("SHA256withRSA");
                verifier.initVerify(certificate);
                verifier.update(signed);
                if (verifier.verify(signatureBytes)) {
                    return;
                }
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // a malformed signature is refused below
        }
        throw new LicenseKeyException("The license signature is not valid.");
    }

    /** Expire dates take the form yyyy-MM-dd; an absent or empty one never expires. */
    private static boolean isExpired(String expireDate) {
        try {
            // Only a date strictly before today counts as expired, so a license whose date is
            // today still passes. A value that is neither empty nor a valid ISO date refuses the
            // call instead of being ignored.
            return expireDate != null && !expireDate.isEmpty() && LocalDate.parse(expireDate).isBefore(LocalDate.now());
        } catch (DateTimeParseException e) {
            throw new LicenseKeyException("The expire date " + expireDate + " is not of the form yyyy-MM-dd.");
        }
    }
}
