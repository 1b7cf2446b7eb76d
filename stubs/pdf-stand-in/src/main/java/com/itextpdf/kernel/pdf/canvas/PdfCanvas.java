// Stand-in for the com.itextpdf class PdfCanvas: appends drawing operations to a page through PDFBox.
package com.itextpdf.kernel.pdf.canvas;

import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.util.Matrix;

public class PdfCanvas {
    private final PdfPage page;

    public PdfCanvas(PdfPage page) {
        this.page = page;
    }

    /** Draws the form with its origin at (x, y) of the page. */
    public PdfCanvas addXObjectAt(PdfFormXObject xObject, float x, float y) throws IOException {
        try (PDPageContentStream content = new PDPageContentStream(page.getDocument().getPdfBoxDocument(),
                page.getPdfBoxPage(), PDPageContentStream.AppendMode.APPEND, true, true)) {
            content.saveGraphicsState();
            content.transform(Matrix.getTranslateInstance(x, y));
            content.drawForm(xObject.getPdfBoxForm());
            content.restoreGraphicsState();
        }
        return this;
    }
}
