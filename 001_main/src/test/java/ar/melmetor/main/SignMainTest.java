/*
 * Exercises SignMain's three modes (one file, a folder given on the command line, and the
 * configured default folders) plus a direct UsbToken call with a wrong PIN. The token library path
 * and PIN come from resources/config.cnf, read relative to the working directory. Each test builds
 * blank PDFs and zips, runs the signer, and then checks the output. The check logs into the same
 * token, reads the certificate under the alias "signer", and verifies the embedded CMS signature
 * against the bytes the PDF says it covers.
 */
package ar.melmetor.main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ar.melmetor.signing.UsbToken;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs against the SoftHSM token that stubs/softhsm-token.sh makes. */
class SignMainTest {
    /**
     * A new temporary folder is created per test, so the file-based tests do not see each other's
     * output.
     */
    @TempDir
    Path tmp;

    /**
     * Reopened on every call; the path is relative, so the tests must run with the module folder
     * as the working directory.
     */
    private static Properties config() throws IOException {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream("resources/config.cnf")) {
            properties.load(in);
        }
        return properties;
    }

    /**
     * Writes a one-page blank PDF and returns the same File, so callers can create and pass a path
     * in one expression.
     */
    private static File pdf(File file) throws IOException {
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.save(file);
        }
        return file;
    }

    /**
     * Builds a zip with one PDF entry and one text entry, so the folder tests can show that only
     * PDF entries survive signing.
     */
    private File zip(File file) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("c.pdf"));
            zip.write(Files.readAllBytes(pdf(tmp.resolve("c.pdf").toFile()).toPath()));
            zip.putNextEntry(new ZipEntry("note.txt"));
            zip.write("skipped".getBytes());
        }
        return file;
    }

    /**
     * Logs into the token through a separate provider named Check and fetches the certificate,
     * then logs out before parsing the PDF. Signature verification needs only the certificate, so
     * no token session is held during the checks.
     */
    private static void assertSigned(byte[] bytes) throws Exception {
        Properties config = config();
        AuthProvider provider = (AuthProvider) Security.getProvider("SunPKCS11")
                .configure("--name=Check\nlibrary=" + config.getProperty("tokenLibPath"));
        KeyStore token = KeyStore.getInstance("PKCS11", provider);
        token.load(null, config.getProperty("tokenPassword").toCharArray());
        X509Certificate certificate = (X509Certificate) token.getCertificate("signer");
        provider.logout();
        try (PDDocument document = PDDocument.load(bytes)) {
            PDSignature signature = document.getLastSignatureDictionary();
            // The expected reason and location are fixed strings, and SignMain must pass these
            // same values to the signer.
            assertEquals(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED.getName(), signature.getSubFilter());
            assertEquals("Semnat", signature.getReason());
            assertEquals("Drobeta Turnu Severin", signature.getLocation());
            assertNotNull(signature.getSignDate());
            // Rebuilds the detached CMS from the byte ranges named in the signature dictionary and
            // the raw contents value. Verification succeeds only if the signed bytes are
            // unchanged.
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(bytes)),
                    new ByteArrayInputStream(signature.getContents(bytes)));
            // Only the first signer info is checked; the signer produces exactly one.
            SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
        }
    }

    @Test
    void signsOneFile() throws Exception {
        File out = tmp.resolve("out.pdf").toFile();
        // Two plain arguments are read as the input file and the output file.
        SignMain.main(new String[]{pdf(tmp.resolve("in.pdf").toFile()).getPath(), out.getPath()});
        assertSigned(Files.readAllBytes(out.toPath()));
    }

    @Test
    void signsFolderOfPdfsAndZip() throws Exception {
        File in = Files.createDirectory(tmp.resolve("in")).toFile();
        pdf(new File(in, "a.pdf"));
        zip(new File(in, "batch.zip"));
        File out = tmp.resolve("out").toFile();
        // With -dir, a PDF a.pdf is written as a_signed.pdf, while a zip keeps its own name when
        // the output folder differs from the input folder.
        SignMain.main(new String[]{"-dir", in.getPath(), out.getPath()});
        assertSigned(Files.readAllBytes(new File(out, "a_signed.pdf").toPath()));
        try (ZipFile zip = new ZipFile(new File(out, "batch.zip"))) {
            // A size of 1 shows that the non-PDF entry note.txt is dropped from the signed zip.
            assertEquals(1, zip.size());
            assertSigned(zip.getInputStream(zip.getEntry("c.pdf")).readAllBytes());
        }
    }

    @Test
    void signsFolderIntoItselfKeepingInputZip() throws Exception {
        File in = Files.createDirectory(tmp.resolve("in")).toFile();
        byte[] original = Files.readAllBytes(zip(new File(in, "batch.zip")).toPath());
        // Input and output are the same folder. The original zip must stay byte for byte
        // unchanged, and the result goes to batch_signed.zip.
        SignMain.main(new String[]{"-dir", in.getPath(), in.getPath()});
        assertArrayEquals(original, Files.readAllBytes(new File(in, "batch.zip").toPath()));
        try (ZipFile zip = new ZipFile(new File(in, "batch_signed.zip"))) {
            assertSigned(zip.getInputStream(zip.getEntry("c.pdf")).readAllBytes());
        }
    }

    @Test
    void signsConfiguredFoldersWithoutArguments() throws Exception {
        // With no arguments, SignMain takes inputDir and outputDir from the config, defaulting to
        // pdfs and signed_pdfs. These folders are not temporary, so the finally block removes the
        // created files.
        File in = new File(config().getProperty("inputDir", "pdfs"));
        File out = new File(config().getProperty("outputDir", "signed_pdfs"));
        in.mkdirs();
        File input = pdf(new File(in, "test-default.pdf"));
        File signed = new File(out, "test-default_signed.pdf");
        try {
            SignMain.main(new String[0]);
            assertSigned(Files.readAllBytes(signed.toPath()));
        } finally {
            input.delete();
            signed.delete();
        }
    }

    @Test
    void wrongPasswordSignsNothing() throws Exception {
        // Calls UsbToken directly. Login happens before the output stream is opened, so a wrong
        // PIN must leave no output file.
        File out = tmp.resolve("out.pdf").toFile();
        UsbToken token = new UsbToken(config().getProperty("tokenLibPath"));
        IOException e = assertThrows(IOException.class, () -> token.signPdf(pdf(tmp.resolve("in.pdf").toFile()).getPath(),
                out.getPath(), "wrong-pin", "Semnat", "Drobeta Turnu Severin"));
        assertTrue(e.getMessage().contains("CKR_PIN_INCORRECT"), e.getMessage());
        assertFalse(out.exists());
    }
}
