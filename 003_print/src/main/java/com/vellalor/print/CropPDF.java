package com.vellalor.print;

import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class CropPDF {
    public static final String DEST = "C:\\Users\\exampleuser\\Desktop\\resource\\cache\\Html_1.pdf";
    public static final String SRC="C:\\Users\\exampleuser\\Desktop\\resource\\cache\\Html.pdf";

    public static void main(String[] args) throws IOException {
        File file = new File(DEST);
        file.getParentFile().mkdirs();
        // Output directory is created before writing; both margins are 30 points.
        new CropPDF().manipulatePdfProd(SRC,DEST,30,30);
    }

    protected void manipulatePdf(String dest) throws IOException {
        // Open the source file
        PdfDocument srcDoc = new PdfDocument(new PdfReader(SRC));
        // Get first page size, stretched to a tall page
        Rectangle pageSize = srcDoc.getFirstPage().getPageSize();
        // Only the height changes, to 2000 points; the width stays that of source page 1.
        pageSize.setHeight(2000f);
        // Create a new document using that size as the default page size
        PdfDocument resultPdfDoc = new PdfDocument(new PdfWriter(dest));
        resultPdfDoc.setDefaultPageSize(new PageSize(pageSize));

        // Copy its page to the new document
        resultPdfDoc.addNewPage();
        PdfFormXObject pageXObject = srcDoc.getFirstPage().copyAsFormXObject(resultPdfDoc);
        PdfCanvas canvas = new PdfCanvas(resultPdfDoc.getPage(1));
        // y = 2000 - A4 height ≈ 1158.1 points, which puts the top of page 1 at the top of the
        // 2000-point page.
        canvas.addXObjectAt(pageXObject, -30, 2000f-PDRectangle.A4.getHeight());

        // Place the second source page below the first one on the same page
        PdfCanvas secondCanvas = new PdfCanvas(resultPdfDoc.getPage(1));
        PdfFormXObject secondPageXObject = srcDoc.getPage(2).copyAsFormXObject(resultPdfDoc);
        // y ≈ 2000 - 2 × 841.9 + 80 ≈ 396.2, so page 2 overlaps page 1 by 80 points. The source
        // needs at least two pages.
        secondCanvas.addXObjectAt(secondPageXObject, -30, 2000f-PDRectangle.A4.getHeight()*2f+80);

        // Close documents
        srcDoc.close();
        resultPdfDoc.close();
    }


    protected void manipulatePdfProd(String pdfSrc,String pdfDest,float left,float top) throws IOException {
        // Open the source file
        PdfDocument srcDoc = new PdfDocument(new PdfReader(pdfSrc));
        PdfDocument resultPdfDoc = null;
        try {
            // Get first page size
            Rectangle pageSize = srcDoc.getFirstPage().getPageSize();
            int pageCount = srcDoc.getNumberOfPages();
            // Create a new document using the first page size as the default page size
            resultPdfDoc = new PdfDocument(new PdfWriter(pdfDest));
            // Every output page takes the first source page's size; other pages are placed unscaled at
            // the same offsets.
            resultPdfDoc.setDefaultPageSize(new PageSize(pageSize));

            // Copy each page, shifted left and alternately down/up by the margins
            for (int i=0;i<pageCount;i++){
                // The page must exist before getPage(i+1), which is 1-based.
                resultPdfDoc.addNewPage();
                PdfFormXObject pageXObject = srcDoc.getPage(i+1).copyAsFormXObject(resultPdfDoc);
                PdfCanvas canvas = new PdfCanvas(resultPdfDoc.getPage(i+1));
                // Negative x shifts content 30 points left, so the left strip falls off the page. Even
                // indexes (pages 1, 3, …) draw at y = -top, odd ones at y = +top; with top = 30, page
                // 1 sits at (-30, -30) and page 2 at (-30, 30).
                canvas.addXObjectAt(pageXObject, -left, i%2==0?-top:top);
            }
        } finally {
            // Close documents
            srcDoc.close();
            if (resultPdfDoc != null) {
                resultPdfDoc.close();
            }
        }
    }
}
