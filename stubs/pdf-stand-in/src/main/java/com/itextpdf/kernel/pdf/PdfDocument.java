// Stand-in for the com.itextpdf class PdfDocument over a PDFBox document: read from a PdfReader, or written to a PdfWriter on close.
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.PageSize;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PdfDocument implements Closeable {
    private final PDDocument document;
    private final PdfWriter writer;
    private PDRectangle defaultPageSize = PDRectangle.A4;

    public PdfDocument(PdfReader reader) throws IOException {
        document = PDDocument.load(new File(reader.filename));
        writer = null;
    }

    public PdfDocument(PdfWriter writer) {
        document = new PDDocument();
        this.writer = writer;
    }

    /** The PDFBox document underneath. */
    public PDDocument getPdfBoxDocument() {
        return document;
    }

    public int getNumberOfPages() {
        return document.getNumberOfPages();
    }

    public PdfPage getFirstPage() {
        return getPage(1);
    }

    /** @param pageNum 1-based page number */
    public PdfPage getPage(int pageNum) {
        return new PdfPage(this, document.getPage(pageNum - 1));
    }

    public void setDefaultPageSize(PageSize pageSize) {
        defaultPageSize = new PDRectangle(pageSize.getX(), pageSize.getY(), pageSize.getWidth(), pageSize.getHeight());
    }

    public PdfPage addNewPage() {
        PDPage page = new PDPage(defaultPageSize);
        document.addPage(page);
        return new PdfPage(this, page);
    }

    @Override
    public void close() throws IOException {
        try {
            if (writer != null) {
                document.save(writer.filename);
            }
        } finally {
            document.close();
        }
    }
}
