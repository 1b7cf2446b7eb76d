package com.itextpdf.licensekey.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the X.509 certificates that verify license signatures. They are read only from the resource
 * {@value #CERTIFICATES} inside the jar (or classes folder) that holds this class; without it no
 * license signature verifies.
 */
public class CertificateWorker {
    static final String CERTIFICATES = "com/itextpdf/licensekey/certificates.pem";

    private final List<X509Certificate> certificates = new ArrayList<>();

    public CertificateWorker() {
        try {
            String base = CertificateWorker.class.getProtectionDomain().getCodeSource().getLocation().toString();
            URL url = new URL(base.endsWith(".jar") ? "jar:" + base + "!/" + CERTIFICATES : base + CERTIFICATES);
            try (InputStream in = url.openStream()) {
                for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                    certificates.add((X509Certificate) certificate);
                }
            }
        } catch (IOException | CertificateException e) {
            // no certificates: every license is refused
        }
    }

    public List<X509Certificate> getCertificates() {
        return certificates;
    }
}
