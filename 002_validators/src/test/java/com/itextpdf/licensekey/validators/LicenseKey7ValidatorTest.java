/*
 * Checks that LicenseKey7Validator refuses licenses whose signatures do not verify, and that it
 * reports "not loaded" when nothing is loaded. It also checks that NoOpValidator refuses every
 * call except unloadLicense. Licenses are built in memory from XML fragments, so no license file
 * is needed.
 */
package com.itextpdf.licensekey.validators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.licensekey.LicenseKeyException;
import com.itextpdf.licensekey.util.CertificateWorker;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.w3c.dom.Element;

class LicenseKey7ValidatorTest {
    /**
     * Licensee fragment holding every entry; deploymenttype is present but empty.
     */
    private static final String LICENSEE = "<name>Ann</name><email>ann@example.com</email><company>Co</company>"
            + "<key>k-1</key><producer>p</producer><licensetype>production</licensetype>"
            + "<deploymenttype></deploymenttype><version>7.1</version><access>a</access><secret>s</secret>";
    /**
     * Product fragment with every required attribute and a signature that none of the certificates
     * is expected to verify.
     */
    private static final String PRODUCT = "<product name=\"pdfHtml\" major=\"3\" minor=\"0\" type=\"production\""
            + " platform=\"java\" deploymenttype=\"\"><signature>c2ln</signature></product>";

    /**
     * Uses the real CertificateWorker, so certificates come from the resource on the classpath;
     * the tests depend only on the fixed signatures failing against them.
     */
    private final LicenseKey7Validator validator = new LicenseKey7Validator(new CertificateWorker());

    /**
     * Wraps a fragment in a license root that carries an expire attribute, and returns the parsed
     * root element.
     */
    private static Element license(String body) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
                ("<license expire=\"2099-01-01\">" + body + "</license>").getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
    }

    /**
     * Compares the whole message, so rewording a refusal message in the validator breaks these
     * tests.
     */
    private static void assertRefused(String message, Executable call) {
        assertEquals(message, assertThrows(LicenseKeyException.class, call).getMessage());
    }

    @Test
    void licenseThatNothingVerifiesIsRefused() throws Exception {
        // The licensee signature fails before any product is read, so the product fragment is
        // never reached.
        Element license = license(LICENSEE + "<signature>c2lnbmF0dXJl</signature>" + PRODUCT);
        assertRefused("The license signature is not valid.", () -> validator.loadLicense(license));
        // A refused load must leave the validator unloaded, which the "not loaded" message shows.
        assertRefused("License file not loaded.", () -> validator.checkLicense(null));
    }

    @Test
    void nothingLoadedIsRefused() {
        assertRefused("License file not loaded.", () -> validator.checkLicense(null));
        assertRefused("License file not loaded.", validator::getLicenseeInfo);
        assertRefused("License file not loaded.", validator::getProducts);
    }

    @Test
    void licenseLackingRequiredTagIsRefused() throws Exception {
        // Removes one required entry; the test expects the refusal message to name the missing
        // tag.
        Element license = license(LICENSEE.replace("<company>Co</company>", "") + "<signature>c2ln</signature>");
        assertTrue(assertThrows(LicenseKeyException.class, () -> validator.loadLicense(license)).getMessage().contains("company"));
    }

    @Test
    void noOpValidatorRefusesAllButUnload() throws Exception {
        // The same "not loaded" message is expected from every call, including loadLicense with a
        // well-formed license.
        NoOpValidator noOp = new NoOpValidator();
        Element license = license(LICENSEE);
        noOp.unloadLicense();
        assertRefused("License file not loaded.", () -> noOp.loadLicense(license));
        assertRefused("License file not loaded.", () -> noOp.checkLicense(null));
        assertRefused("License file not loaded.", noOp::getLicenseeInfo);
        assertRefused("License file not loaded.", noOp::getProducts);
        assertRefused("License file not loaded.", () -> noOp.getProductInfo("pdfHtml"));
    }
}
