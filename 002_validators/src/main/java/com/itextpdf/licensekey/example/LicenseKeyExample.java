package com.itextpdf.licensekey.example;

import com.itextpdf.licensekey.LicenseKeyException;
import com.itextpdf.licensekey.util.CertificateWorker;
import com.itextpdf.licensekey.validators.LicenseKey7Validator;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Example: loads the license XML file named by the first argument into a {@link LicenseKey7Validator}
 * and prints the licensee info, or the reason why the license is refused.
 */
public class LicenseKeyExample {
    public static void main(String[] args) throws ParserConfigurationException {
        LicenseKey7Validator validator = new LicenseKey7Validator(new CertificateWorker());
        try {
            validator.loadLicense(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(args[0])).getDocumentElement());
            System.out.println("Licensee info: " + String.join(", ", validator.getLicenseeInfo()));
        } catch (LicenseKeyException | SAXException | IOException e) {
            System.out.println("License refused: " + e.getMessage());
        }
    }
}
