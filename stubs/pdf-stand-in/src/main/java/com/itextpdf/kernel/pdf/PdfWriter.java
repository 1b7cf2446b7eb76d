// Stand-in for the com.itextpdf class PdfWriter: names the PDF file that a PdfDocument writes when it is closed.
package com.itextpdf.kernel.pdf;

public class PdfWriter {
    final String filename;

    public PdfWriter(String filename) {
        this.filename = filename;
    }
}
