/*
 * Prints one image file as a single page on the printer with the given name, through
 * java.awt.print. ImageIO reads the image, and the print service is found by exact name among all
 * installed services. A Printable then draws the image at the top-left of the imageable area,
 * shrunk to fit but never enlarged.
 */
package com.vellalor.print;

import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * 图片打印。
 */
public class JavaPrintPng {

    /**
     * Prints the image on the printer of that name, scaled down to fit the page.
     */
    public static void imgPrint(String imgFilePath, String printName) throws IOException, PrinterException {
        File file = new File(imgFilePath);
        BufferedImage image = ImageIO.read(file);
        // ImageIO.read returns null when no registered reader accepts the file, so that case
        // becomes an IOException.
        if (image == null) {
            throw new IOException("Not an image: " + imgFilePath);
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        PrintService printer = null;
        // Names are compared exactly and case-sensitively; if two services share the name, the
        // last one wins.
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (service.getName().equals(printName)) {
                printer = service;
            }
        }
        if (printer == null) {
            throw new PrinterException("Printer not found: " + printName);
        }
        job.setPrintService(printer);
        job.setJobName(file.getName());
        job.setPrintable((graphics, pageFormat, pageIndex) -> {
            // Only page index 0 exists, so the job is one page.
            if (pageIndex > 0) {
                return Printable.NO_SUCH_PAGE;
            }
            // Example: a 1000×500 image on a 468×648 area gives min(1, min(0.468, 1.296)) = 0.468
            // and is drawn 468×234; a 20×20 image keeps scale 1.
            double scale = Math.min(1, Math.min(pageFormat.getImageableWidth() / image.getWidth(),
                    pageFormat.getImageableHeight() / image.getHeight()));
            graphics.drawImage(image, (int) pageFormat.getImageableX(), (int) pageFormat.getImageableY(),
                    (int) (image.getWidth() * scale), (int) (image.getHeight() * scale), null);
            return Printable.PAGE_EXISTS;
        });
        job.print();
    }
}
