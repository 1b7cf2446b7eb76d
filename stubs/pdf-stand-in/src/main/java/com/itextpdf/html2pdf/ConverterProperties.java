// Stand-in for the com.itextpdf class ConverterProperties: the settings of an HtmlConverter call.
package com.itextpdf.html2pdf;

import com.itextpdf.layout.font.FontProvider;

public class ConverterProperties {
    String baseUri;
    String charset;
    FontProvider fontProvider;

    /** @param baseUri the file path against which the page's relative resources resolve */
    public ConverterProperties setBaseUri(String baseUri) {
        this.baseUri = baseUri;
        return this;
    }

    public ConverterProperties setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    public ConverterProperties setFontProvider(FontProvider fontProvider) {
        this.fontProvider = fontProvider;
        return this;
    }
}
