// Stand-in for the com.itextpdf class PdfPage: a PDFBox page of a PdfDocument.
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;

import java.io.IOException;

import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PdfPage {
    private final PdfDocument document;
    private final PDPage page;

    PdfPage(PdfDocument document, PDPage page) {
        this.document = document;
        this.page = page;
    }

    public PdfDocument getDocument() {
        return document;
    }

    /** The PDFBox page underneath. */
    public PDPage getPdfBoxPage() {
        return page;
    }

    public Rectangle getPageSize() {
        PDRectangle box = page.getMediaBox();
        return new Rectangle(box.getLowerLeftX(), box.getLowerLeftY(), box.getWidth(), box.getHeight());
    }

    /** Copies this page, with its resources, into toDocument as a form XObject. */
    public PdfFormXObject copyAsFormXObject(PdfDocument toDocument) throws IOException {
        return new PdfFormXObject(new LayerUtility(toDocument.getPdfBoxDocument())
                .importPageAsForm(document.getPdfBoxDocument(), page));
    }
}
