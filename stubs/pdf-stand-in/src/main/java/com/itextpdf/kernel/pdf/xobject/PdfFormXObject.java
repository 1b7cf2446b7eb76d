// Stand-in for the com.itextpdf class PdfFormXObject: a PDFBox form XObject.
package com.itextpdf.kernel.pdf.xobject;

import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;

public class PdfFormXObject {
    private final PDFormXObject form;

    public PdfFormXObject(PDFormXObject form) {
        this.form = form;
    }

    /** The PDFBox form underneath. */
    public PDFormXObject getPdfBoxForm() {
        return form;
    }
}
