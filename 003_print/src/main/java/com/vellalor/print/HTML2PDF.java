package com.vellalor.print;

import com.itextpdf.html2pdf.ConverterProperties;
import com.itextpdf.html2pdf.HtmlConverter;
import com.itextpdf.html2pdf.resolver.font.DefaultFontProvider;
import com.itextpdf.io.font.FontProgramFactory;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;
import com.itextpdf.layout.font.FontProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class HTML2PDF {
    public static final String SRC = "C:\\Users\\exampleuser\\Desktop\\resource\\share-print.html";
    public static final String DEST = "C:\\Users\\exampleuser\\Desktop\\resource\\Html.pdf";
    public static final String FONT_PATH = "C:\\Users\\exampleuser\\Desktop\\resource\\PingFang-Medium.ttf";

    public static void main(String[] args) throws IOException {
        File file = new File(DEST);
        file.getParentFile().mkdirs();
        manipulatePdf(SRC,DEST,FONT_PATH,30,30);
    }

    public static void manipulatePdf(String htmlSource,String pdfDest,String fontPath,float left,float top) throws IOException {
        ConverterProperties converterProperties = new ConverterProperties();
        // Set the base URI for resolving resource URLs in html
        converterProperties.setBaseUri(htmlSource);
        converterProperties.setCharset("UTF-8");

        // Register the given font file as the only font
        FontProvider fontPro = new DefaultFontProvider(false, false, false);
        PdfFont font = PdfFontFactory.createFont(FontProgramFactory.createFont(fontPath));
        // Identity-H embeds glyphs by Unicode, which non-Latin text needs.
        fontPro.addFont(font.getFontProgram(), "Identity-H");
        converterProperties.setFontProvider(fontPro);

        // Replaces a final ".pdf" or appends, so "out.pdf" becomes "out-cache.pdf" and "OUT.PDF"
        // becomes "OUT.PDF-cache.pdf"; the cache path never equals pdfDest.
        String pdfDestCache = pdfDest.replaceFirst("(\\.pdf)?$","-cache.pdf");

        // Convert HTML to PDF
        try (FileInputStream htmlIn = new FileInputStream(htmlSource);
             FileOutputStream cacheOut = new FileOutputStream(pdfDestCache)) {
            HtmlConverter.convertToPdf(htmlIn, cacheOut, converterProperties);
        }

        // left and top go straight to the crop as point offsets.
        cropPDF(pdfDestCache,pdfDest,left,top);
    }

    public static void cropPDF(String pdfSrc,String pdfDest,float left,float top) throws IOException {
        // Open the source file
        PdfDocument srcDoc = new PdfDocument(new PdfReader(pdfSrc));
        PdfDocument resultPdfDoc = null;
        try {
            // Get first page size
            Rectangle pageSize = srcDoc.getFirstPage().getPageSize();
            int pageCount = srcDoc.getNumberOfPages();
            // Create a new document using the first page size as the default page size
            resultPdfDoc = new PdfDocument(new PdfWriter(pdfDest));
            resultPdfDoc.setDefaultPageSize(new PageSize(pageSize));

            // Copy each page, shifted left and alternately down/up by the margins
            for (int i=0;i<pageCount;i++){
                resultPdfDoc.addNewPage();
                PdfFormXObject pageXObject = srcDoc.getPage(i+1).copyAsFormXObject(resultPdfDoc);
                PdfCanvas canvas = new PdfCanvas(resultPdfDoc.getPage(i+1));
                // Same offsets as the crop: left strip removed, with vertical shifts alternating by
                // page parity.
                canvas.addXObjectAt(pageXObject, -left, i%2==0?-top:top);
            }
        } finally {
            // Close documents
            srcDoc.close();
            if (resultPdfDoc != null) {
                resultPdfDoc.close();
            }
        }

        // Remove the intermediate file
        Path path = Paths.get(pdfSrc);

        try {
            // Runs only after both documents are closed. A failed delete is only logged; the
            // cropped output remains.
            Files.delete(path);
        } catch (IOException e) {
            System.out.println("Failed to delete the file: " + e.getMessage());
        }
    }

}
