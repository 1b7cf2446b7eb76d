// Stand-in for the com.itextpdf class HtmlConverter: jsoup reads the HTML as a browser does and openhtmltopdf renders it to PDF.
package com.itextpdf.html2pdf;

import com.itextpdf.io.font.FontProgram;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.nodes.Document;

public final class HtmlConverter {
    private HtmlConverter() {
    }

    /** Converts the HTML to a PDF and closes both streams, so the PDF is complete on return. */
    public static void convertToPdf(InputStream htmlStream, OutputStream pdfStream, ConverterProperties properties) throws IOException {
        try (InputStream in = htmlStream; OutputStream out = pdfStream) {
            String baseUri = properties.baseUri == null ? "" : new File(properties.baseUri).toURI().toString();
            Document html = Jsoup.parse(in, properties.charset, baseUri);
            PdfRendererBuilder builder = new PdfRendererBuilder();
            if (properties.fontProvider != null && !properties.fontProvider.getFonts().isEmpty()) {
                List<String> families = new ArrayList<>();
                for (FontProgram font : properties.fontProvider.getFonts()) {
                    String family = "provided-font-" + families.size();
                    builder.useFont(() -> new ByteArrayInputStream(font.getFontData()), family);
                    families.add(family);
                }
                // The provider's fonts are the only fonts: every element is drawn with them.
                html.head().appendElement("style").text("* { font-family: " + String.join(", ", families) + " !important; }");
            }
            builder.withW3cDocument(new W3CDom().fromJsoup(html), baseUri);
            builder.toStream(out);
            builder.run();
        }
    }
}
