// Stand-in for the com.itextpdf class PdfReader: names the PDF file that a PdfDocument reads.
package com.itextpdf.kernel.pdf;

public class PdfReader {
    final String filename;

    public PdfReader(String filename) {
        this.filename = filename;
    }
}
