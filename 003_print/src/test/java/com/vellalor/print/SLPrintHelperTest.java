/*
 * Integration tests for the print helper. Command-line modes run SLPrintHelper in a child JVM
 * whose working directory is a temporary folder, so the lpt1 and print.properties files it writes
 * land there. Print jobs are checked by polling the CUPS-PDF output folder for a file starting
 * with the job's title. HTML conversion and cropping are checked by opening the resulting PDF with
 * PDFBox. The printer dialog is driven by finding and clicking its buttons.
 */
package com.vellalor.print;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellalor.print.dialog.DSLPrintDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Printing runs on the CUPS queue "PDF" of stubs/cups-pdf-printer.sh; the dialog test needs a display. */
class SLPrintHelperTest {
    /**
     * assertPrinted looks here for files whose names start with the job title.
     */
    private static final File PRINTED = new File("/var/spool/cups-pdf/out");

    @TempDir
    Path tmp;

    /** Runs SLPrintHelper in its own JVM, as it ends in System.exit, with tmp as the working directory. */
    private String run(int status, String... args) throws Exception {
        // Uses the test's own JVM and classpath, so the child runs the same compiled classes.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), SLPrintHelper.class.getName()));
        command.addAll(Arrays.asList(args));
        // Merging stderr into stdout lets one read drain both streams, and lets tests search the
        // output for exception text.
        Process process = new ProcessBuilder(command).directory(tmp.toFile()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), UTF_8);
        // Output is read fully before waitFor, so the child cannot stall on a full pipe. The
        // output becomes the failure message.
        assertEquals(status, process.waitFor(), output);
        return output;
    }

    private static String content(PDDocument document, int page) throws Exception {
        // Returns the raw page content stream, so tests can search it for operators such as cm
        // matrices.
        return new String(document.getPage(page).getContents().readAllBytes(), UTF_8);
    }

    /**
     * Writes a PDF with that many blank default-size pages into tmp.
     */
    private File pdf(String name, int pages) throws Exception {
        File file = tmp.resolve(name).toFile();
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            document.save(file);
        }
        return file;
    }

    private static void assertPrinted(String title) throws Exception {
        // Polls up to 100 times at 200 ms, about 20 seconds, because the output file appears some
        // time after the job is submitted.
        for (int i = 0; i < 100; i++) {
            if (PRINTED.list((dir, name) -> name.startsWith(title)).length > 0) {
                return;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no printed " + title + " in " + PRINTED);
    }

    @Test
    void drawerAndByteCommandsWriteLpt1() throws Exception {
        run(0, "MONEYBOX");
        // MONEYBOX must write exactly these five bytes.
        assertArrayEquals(new byte[]{27, 112, 0, 60, (byte) 255}, Files.readAllBytes(tmp.resolve("lpt1")));
        // Spaces around values are accepted because each value is trimmed. 200 does not fit a
        // signed byte and reads back as (byte) 200, that is -56. The assertion expects only these
        // three bytes, so each command must replace lpt1 rather than append to it.
        run(0, "BYTE_TRANS", "7, 8,200");
        assertArrayEquals(new byte[]{7, 8, (byte) 200}, Files.readAllBytes(tmp.resolve("lpt1")));
    }

    @Test
    void resetPrintTurnsSilentPrintOff() throws Exception {
        Files.write(tmp.resolve("print.properties"), "printName=PDF\nsilentPrint=1\n".getBytes(UTF_8));
        run(0, "RESET_PRINT");
        String settings = new String(Files.readAllBytes(tmp.resolve("print.properties")), UTF_8);
        // Only silentPrint may change; printName must survive the reset.
        assertTrue(settings.contains("silentPrint=0") && settings.contains("printName=PDF"), settings);
    }

    @Test
    void silentPrintsPdfAndImageOnStoredPrinter() throws Exception {
        Files.write(tmp.resolve("print.properties"), "printName=PDF\nsilentPrint=1\n".getBytes(UTF_8));
        // The nanoTime suffix keeps titles unique among runs that share the CUPS output folder.
        String title = "test-" + System.nanoTime();
        // Both jobs, v2 with a PDF and v3 with an image, must print without the dialog, because
        // silentPrint=1 and printName=PDF are stored.
        run(0, "v2", pdf(title + "-pdf.pdf", 1).getPath());
        File image = tmp.resolve(title + "-png.png").toFile();
        ImageIO.write(new java.awt.image.BufferedImage(20, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image);
        run(0, "v3", image.getPath());
        // Checked only after both submissions, so the two jobs print while the first is polled.
        assertPrinted(title + "-pdf");
        assertPrinted(title + "-png");
    }

    @Test
    void missingArgumentIsPrintedAndExitsOne() throws Exception {
        // With no path after v2, the exception must reach the output and the process must exit
        // with status 1.
        assertTrue(run(1, "v2").contains("ArrayIndexOutOfBoundsException"));
    }

    @Test
    void htmlConvertsInGivenFontWithShiftedPages() throws Exception {
        Path html = tmp.resolve("page.html");
        // The page-break-before on the second paragraph forces a second page.
        Files.write(html, "<p>Hello receipt<p style='page-break-before: always'>Second page".getBytes(UTF_8));
        String pdf = tmp.resolve("out.pdf").toString();
        HTML2PDF.manipulatePdf(html.toString(), pdf, "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", 10, 20);
        // No out-cache.pdf may remain next to the output after conversion.
        assertFalse(new File(tmp.resolve("out-cache.pdf").toString()).exists());
        try (PDDocument document = PDDocument.load(new File(pdf))) {
            assertEquals(2, document.getNumberOfPages());
            String text = new PDFTextStripper().getText(document);
            assertTrue(text.contains("Hello receipt") && text.contains("Second page"), text);
            PDResources page = document.getPage(0).getResources();
            // The converted page is drawn as a form XObject, and the font sits in that form's
            // resources rather than the page's.
            PDResources form = ((PDFormXObject) page.getXObject(page.getXObjectNames().iterator().next())).getResources();
            assertTrue(form.getFont(form.getFontNames().iterator().next()).getName().endsWith("DejaVuSans"));
            // The translation on page 1 is (-10, -20) and on page 2 is (-10, +20), so the vertical
            // shift changes sign from page to page.
            assertTrue(content(document, 0).contains("1 0 0 1 -10 -20 cm"));
            assertTrue(content(document, 1).contains("1 0 0 1 -10 20 cm"));
        }
        // An upper-case .PDF extension must also convert.
        String upper = tmp.resolve("OUT.PDF").toString();
        HTML2PDF.manipulatePdf(html.toString(), upper, "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", 10, 20);
        try (PDDocument document = PDDocument.load(new File(upper))) {
            assertEquals(2, document.getNumberOfPages());
        }
    }

    @Test
    void cropShiftsEveryPageAlternately() throws Exception {
        String dest = tmp.resolve("cropped.pdf").toString();
        // The three pages show the alternation on indexes 1 and 2: y is +30, then -30.
        new CropPDF().manipulatePdfProd(pdf("src.pdf", 3).getPath(), dest, 30, 30);
        try (PDDocument document = PDDocument.load(new File(dest))) {
            assertEquals(3, document.getNumberOfPages());
            assertTrue(content(document, 1).contains("1 0 0 1 -30 30 cm"));
            assertTrue(content(document, 2).contains("1 0 0 1 -30 -30 cm"));
        }
    }

    private static AbstractButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            // Searches nested containers depth-first and returns the first button with matching
            // text.
            AbstractButton found = component instanceof Container ? button((Container) component, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static DSLPrintDialog answer(String text) throws Exception {
        // The constructor blocks until the modal dialog closes, so it runs on another thread while
        // this one looks for the button.
        CompletableFuture<DSLPrintDialog> dialog = CompletableFuture.supplyAsync(() -> new DSLPrintDialog(null, "打印机选择"));
        AbstractButton button = null;
        // Polls every 100 ms until the dialog is showing; if construction finishes first, no
        // button is clicked.
        while (button == null && !dialog.isDone()) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                button = window.isShowing() ? button(window, text) : button;
            }
        }
        if (button != null) {
            // Clicks on the event dispatch thread, which disposes the dialog and lets the
            // constructor return.
            SwingUtilities.invokeAndWait(button::doClick);
        }
        // Waits at most 10 seconds for the constructor to return.
        return dialog.get(10, TimeUnit.SECONDS);
    }

    @Test
    void dialogChoosesPrinterOnOkOnly() throws Exception {
        DSLPrintDialog ok = answer("确定");
        assertTrue(ok.isConfirmed());
        // Expects the preselected default printer to be the CUPS queue PDF.
        assertEquals("PDF", ok.getPrintNameStr());
        assertFalse(answer("取消").isConfirmed());
    }
}
