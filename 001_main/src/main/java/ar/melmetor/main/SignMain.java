/*
 * Command-line entry point that signs PDF files with a token-backed signer, reading the token
 * library path, password and default folders from a properties file. main picks a mode from the
 * arguments: sign one file, sign a folder given on the command line, or sign the folder named in
 * the config. signDirectory signs each loose PDF in the folder and hands each ZIP archive to
 * signZipFile. signZipFile copies each PDF entry to a temporary file, signs it and writes the
 * result into a new archive. One UsbToken instance and the password are passed down through all
 * three methods.
 */
package ar.melmetor.main;

import ar.melmetor.signing.UsbToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class SignMain {
    public static void main(String[] args) {
        Properties properties = new Properties();
        // The relative path is resolved against the process working directory, not the location of
        // the jar.
        try (InputStream input = new FileInputStream("./resources/config.cnf")) {
            properties.load(input);
        } catch (IOException e) {
            System.err.println("Failed to load config.cnf: " + e.getMessage());
            return;
        }

        // Neither the library path nor the password has a default, so a missing key reaches
        // UsbToken and signPdf as null.
        String tokenLibPath = properties.getProperty("tokenLibPath");
        String tokenPassword = properties.getProperty("tokenPassword");
        String inputDirPath = properties.getProperty("inputDir", "pdfs");  // Default to 'pdfs' if not set
        String outputDirPath = properties.getProperty("outputDir", "signed_pdfs"); // Default to 'signed_pdfs'

        UsbToken token = new UsbToken(tokenLibPath);

        try {
            // Any other shape of arguments falls through to the config folders, including one
            // argument, or "-dir" followed by only one path.
            if (args.length == 2 && !args[0].equals("-dir")) {
                // Single file signing
                String inputFile = args[0];
                String outputFile = args[1];
                token.signPdf(inputFile, outputFile, tokenPassword, "Semnat", "Drobeta Turnu Severin");
                System.out.println("Signed file: " + outputFile);
            } else if (args.length == 3 && args[0].equals("-dir")) {
                // Directory signing with provided input/output dirs
                inputDirPath = args[1];
                outputDirPath = args[2];
                signDirectory(token, tokenPassword, inputDirPath, outputDirPath);
            } else {
                // Default directory signing based on config
                signDirectory(token, tokenPassword, inputDirPath, outputDirPath);
            }
        } catch (Exception e) {
            System.err.println("Signing error: " + e.getMessage());
        }
    }

    private static void signDirectory(UsbToken token, String password, String inputDirPath, String outputDirPath) {
        File inputDir = new File(inputDirPath);
        // Returns without creating any output when the input path is missing or is a plain file.
        if (!inputDir.exists() || !inputDir.isDirectory()) {
            System.err.println("Input directory does not exist or is not a directory: " + inputDirPath);
            return;
        }

        File outputDir = new File(outputDirPath);
        if (!outputDir.exists()) {
            // The result of mkdirs is not checked, so a folder that cannot be created shows up
            // later as a failure for each file.
            outputDir.mkdirs();
        }

        // Sign all PDF files in the directory
        File[] pdfFiles = inputDir.listFiles((dir, name) -> name.toLowerCase().endsWith(".pdf"));
        if (pdfFiles != null && pdfFiles.length > 0) {
            int total = pdfFiles.length;
            for (int i = 0; i < total; i++) {
                File pdfFile = pdfFiles[i];
                // For example, "report.pdf" becomes "report_signed.pdf" inside the output folder.
                String outputPath = new File(outputDir, pdfFile.getName().replace(".pdf", "_signed.pdf")).getPath();
                // For example, i = 4 and total = 7 gives 5 / 7 * 100 = 71.4, which is truncated to
                // 71.
                int progress = (int) ((double) (i + 1) / total * 100);
                // Prints only every tenth file and the last one. For 25 files, it prints at 10, 20
                // and 25.
                if ((i + 1) % 10 == 0 || i == total - 1) {
                    System.out.printf("Signing file %d of %d (%d%%): %s%n", (i + 1), total, progress, pdfFile.getName());
                }
                // Each failure is caught here, so one bad PDF does not stop the rest of the batch.
                try {
                    token.signPdf(pdfFile.getPath(), outputPath, password, "Semnat", "Drobeta Turnu Severin");
                } catch (Exception e) {
                    System.err.println("Failed to sign " + pdfFile.getName() + ": " + e.getMessage());
                }
            }
        }

        // Handle ZIP files
        File[] zipFiles = inputDir.listFiles((dir, name) -> name.toLowerCase().endsWith(".zip"));
        if (zipFiles != null && zipFiles.length > 0) {
            for (File zipFile : zipFiles) {
                System.out.println("Found ZIP file: " + zipFile.getName());
                try {
                    signZipFile(zipFile, outputDir, token, password);
                } catch (Exception e) {
                    System.err.println("Failed to extract and sign PDFs from ZIP: " + zipFile.getName() + " - " + e.getMessage());
                }
            }
        }
    }

    private static void signZipFile(File zipFile, File outputDir, UsbToken token, String password) throws IOException {
        // Strips only the last extension, e.g. "batch.v2.zip" becomes "batch.v2", so the signed
        // archive keeps the input's file name inside outputDir, or is named "batch.v2_signed.zip"
        // when outputDir is the input's own folder, so the input is not overwritten.
        String zipBaseName = zipFile.getName().replaceFirst("[.][^.]+$", "");
        File signedZipFile = new File(outputDir, zipBaseName + ".zip");
        if (signedZipFile.getCanonicalFile().equals(zipFile.getCanonicalFile())) {
            signedZipFile = new File(outputDir, zipBaseName + "_signed.zip");
        }
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
             ZipOutputStream signedZipOut = new ZipOutputStream(new FileOutputStream(signedZipFile))) {
            
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // Entries that are not PDFs are skipped and never copied, so the new archive holds
                // only signed PDFs.
                if (!entry.getName().toLowerCase().endsWith(".pdf")) {
                    continue;
                }
                
                System.out.println("Found PDF inside ZIP: " + entry.getName());
                
                // Save the original extracted PDF temporarily
                File tempOriginalPdf = File.createTempFile("original_", ".pdf");
                try (FileOutputStream fos = new FileOutputStream(tempOriginalPdf)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive. This lets each entry be extracted on its own.
                    while ((len = zipInputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                }
                
                // Sign the PDF
                File tempSignedPdf = File.createTempFile("signed_", ".pdf");
                try {
                    token.signPdf(tempOriginalPdf.getAbsolutePath(), tempSignedPdf.getAbsolutePath(), password, "Semnat", "Drobeta Turnu Severin");

                    // Add the signed PDF back to the new ZIP
                    try (FileInputStream fis = new FileInputStream(tempSignedPdf)) {
                        // The entry keeps its original path inside the archive but starts with
                        // fresh metadata.
                        ZipEntry signedEntry = new ZipEntry(entry.getName());
                        signedZipOut.putNextEntry(signedEntry);
                        
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = fis.read(buffer)) != -1) {
                            signedZipOut.write(buffer, 0, len);
                        }
                        signedZipOut.closeEntry();
                    }
                } finally {
                    tempOriginalPdf.delete();
                    tempSignedPdf.delete();
                }
            }
        }

        // Reached only when every PDF entry was signed without an exception.
        System.out.println("Signed ZIP created: " + signedZipFile.getAbsolutePath());
    }
}
