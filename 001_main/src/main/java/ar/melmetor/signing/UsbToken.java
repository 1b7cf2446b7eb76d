/*
 * Signs one PDF with the first private key found on a PKCS#11 token, reached through the JDK's
 * SunPKCS11 provider. The constructor only stores the token library path. Each signPdf call builds
 * a fresh provider, logs in with the PIN, picks a key and its certificate chain, and lets PDFBox
 * call back for a detached CMS signature. The file is then written as an incremental update, and
 * the provider is logged out whether or not signing worked.
 */
package ar.melmetor.signing;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.AuthProvider;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Signs PDF files with the private key held on a PKCS#11 token.
 */
public class UsbToken {
    /**
     * Path of the token's native PKCS#11 library, placed into the provider configuration on every
     * signPdf call.
     */
    private final String tokenLibPath;

    public UsbToken(String tokenLibPath) {
        this.tokenLibPath = tokenLibPath;
    }

    public void signPdf(String inputFile, String outputFile, String password, String reason, String location) throws IOException {
        // The leading "--" makes configure read the rest as inline configuration text rather than
        // a file name. The result is a new provider instance that is not registered in Security,
        // so it must be passed explicitly to the key store and the content signer.
        Provider provider = Security.getProvider("SunPKCS11").configure("--name=UsbToken\nlibrary=" + tokenLibPath);
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS11", provider);
            try {
                // Loading a PKCS#11 key store is the token login, with the PIN as password; a null
                // password is passed through as null.
                keyStore.load(null, password == null ? null : password.toCharArray());
            } catch (IOException e) {
                // Login errors arrive as an IOException wrapping a chain of causes. Walking to the
                // root cause surfaces the PKCS#11 error text, such as CKR_PIN_INCORRECT, which the
                // tests look for.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                throw new IOException("Token login failed: " + cause.getMessage(), e);
            }
            String alias = null;
            // Takes the first alias that holds a key, in the order the key store enumerates them.
            // With several keys on the token, which one signs depends on that order.
            for (String name : Collections.list(keyStore.aliases())) {
                if (keyStore.isKeyEntry(name)) {
                    alias = name;
                    break;
                }
            }
            if (alias == null) {
                throw new IOException("No private key on the token");
            }
            // Token keys take no per-entry password. The key object stays a handle to the token,
            // so the signing itself runs on the token through the provider.
            PrivateKey key = (PrivateKey) keyStore.getKey(alias, null);
            Certificate[] chain = keyStore.getCertificateChain(alias);

            // The input is read whole first, so the output may be the input file itself.
            try (PDDocument document = PDDocument.load(Files.readAllBytes(Paths.get(inputFile)));
                 FileOutputStream out = new FileOutputStream(outputFile)) {
                PDSignature signature = new PDSignature();
                signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
                signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
                signature.setReason(reason);
                signature.setLocation(location);
                signature.setSignDate(Calendar.getInstance());
                // PDFBox calls this lambda during saveIncremental with the byte ranges of the file
                // that exclude the reserved signature contents. The returned bytes fill that
                // reserved space.
                document.addSignature(signature, content -> {
                    try {
                        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
                        // Binding the builder to the token's provider makes the RSA operation use
                        // the token key.
                        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").setProvider(provider).build(key);
                        // The first chain element is used as the signer certificate, and the full
                        // chain is embedded in the CMS for verifiers.
                        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                                .build(signer, (X509Certificate) chain[0]));
                        generator.addCertificates(new JcaCertStore(Arrays.asList(chain)));
                        // The false flag leaves the content out of the CMS, giving the detached
                        // form that the sub-filter on the dictionary announces.
                        return generator.generate(new CMSProcessableByteArray(content.readAllBytes()), false).getEncoded();
                    } catch (Exception e) {
                        throw new IOException(e);
                    }
                });
                // The signature callback runs during this save, so a signing failure surfaces
                // here, after the output file has already been opened.
                document.saveIncremental(out);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            // Logs out even after a failed login. An exception thrown here replaces any exception
            // already propagating from the try block.
            try {
                ((AuthProvider) provider).logout();
            } catch (GeneralSecurityException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
    }
}
