/*
 * Dispatches on the first command-line argument. Two modes write a control string to the file
 * "lpt1" through ControlCmdUtil, and one saves the config with silentPrint set to "0". "v2" and
 * "v3" print a PDF or an image, either silently to the configured printer or to one picked in a
 * dialog. "v4" converts HTML to a shifted PDF and can print it, and any other value is printed as
 * a PDF path. Every path ends in System.exit.
 */
package com.vellalor.print;

import com.vellalor.print.dialog.DSLPrintDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.pdfbox.tools.PrintPDF;

/**
 * 命令行入口，根据第一个参数分派打印相关操作。
 */
public class SLPrintHelper {

    /**
     * The single stored control string, passed unchanged to ControlCmdUtil.writeControlchar by the
     * "MONEYBOX" mode.
     */
    private static String[] openCmd = {
            "27,112,0,60,255" // 控制指令
    };


    public static void main(String[] args) {
        // Stays 0 unless a failure is caught; an empty args array also sets it to 1, because
        // args[0] throws ArrayIndexOutOfBoundsException into the outer catch.
        int status = 0;
        try {
            if ("MONEYBOX".equals(args[0])) {
                try (OutputStream fout = new FileOutputStream(new File("lpt1"))) {
                    ControlCmdUtil.writeControlchar(openCmd[0], fout);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The inner catch swallows the IOException, so status must be set here for the
                    // exit code to still be 1.
                    status = 1;
                }
            } else if ("BYTE_TRANS".equals(args[0])) {

                // The command string is sent exactly as the caller gave it; a missing args[1]
                // throws and exits with 1.
                String cmd = args[1];
                System.out.println("Current send cmd bytes----------" + cmd);

                try (OutputStream fout = new FileOutputStream(new File("lpt1"))) {

                    ControlCmdUtil.writeControlchar(cmd, fout);
                } catch (IOException e) {
                    e.printStackTrace();
                    status = 1;
                }

            } else if ("RESET_PRINT".equals(args[0])) {

                HashMap<String, String> map = ConfigUtil.getValue();

                // Only this key is changed before saving; with "0" the "v2" and "v3" modes take
                // their dialog branch when they read the value back.
                map.put("silentPrint", "0");

                ConfigUtil.saveConfigValue(map);

            } else if ("v2".equals(args[0])) {


                // 指定需要 打印的 pdf 文件路径
                String pdfFilePath = args[1];

                System.out.println("文件路径："+pdfFilePath);
                // 读取获取 静默打印信息
                HashMap<String, String> map = ConfigUtil.getValue();

                // 打印机名称
                String printName = map.get("printName");

                // 是否为静默打印
                String silentPrint = map.get("silentPrint");

                // Any value other than exactly "1", including a missing key (null), leads to the
                // dialog branch.
                if ("1".equals(silentPrint)) {
                    // 开始打印
                    PrintPDF.main(new String[]{
                            "-orientation", "portrait",
                            "-printerName", printName,
                            "-silentPrint",
                            pdfFilePath
                    });
                } else {
                    DSLPrintDialog dialog = new DSLPrintDialog(null, "打印机选择");

                    // Cancelling returns early, but the finally block still runs and exits with
                    // status 0.
                    if (!dialog.isConfirmed())
                        return;

                    // The printer chosen in the dialog replaces the configured one for this print
                    // only.
                    printName = dialog.getPrintNameStr();

                    System.out.println(printName);

                    // 开始打印
                    PrintPDF.main(new String[]{
                            "-orientation", "portrait",
                            "-printerName", printName,
                            "-silentPrint",
                            pdfFilePath
                    });
                }

            } else if ("v3".equals(args[0])) {
                // 指定需要 打印的 图片 文件路径
                String imgFilePath = args[1];

                // 读取获取 静默打印信息
                HashMap<String, String> map = ConfigUtil.getValue();

                // 打印机名称
                String printName = map.get("printName");

                // 是否为静默打印
                String silentPrint = map.get("silentPrint");

                if ("1".equals(silentPrint)) {
                    // 开始打印
                    JavaPrintPng.imgPrint(imgFilePath, printName);
                } else {
                    DSLPrintDialog dialog = new DSLPrintDialog(null, "打印机选择");
                    // If the dialog is cancelled nothing is printed and the exit status stays 0.
                    if (dialog.isConfirmed()) {


                        printName = dialog.getPrintNameStr();

                        // 开始打印
                        JavaPrintPng.imgPrint(imgFilePath, printName);
                    }
                }

            } else if("v4".equals(args[0])){
                // [1]HTML文件路径，[2]生成的PDF路径，[3]字体路径，[4]打印机名字，[5]是否打印，[6]左边距，[7]上边距
                // 指定需要 转换的 html 文件路径
                String htmlFilePath = args[1];
                System.out.println("文件路径："+htmlFilePath);
                String fontPath = args[3];
                // 打印机名称
                String printName = args[4];
                // 是否直接打印
                String isPrint = args[5];
                // Margins are parsed before conversion, so a non-numeric value exits with 1 before
                // any PDF is written.
                float left = Float.parseFloat(args[6]);
                float top = Float.parseFloat(args[7]);

                String pdfFilePath = args[2];

                // Conversion always runs; args[5] only decides whether the result is printed.
                HTML2PDF.manipulatePdf(htmlFilePath,pdfFilePath,fontPath,left,top);

                if("1".equals(isPrint)){
                    // 开始打印
                    PrintPDF.main(new String[]{
                            "-orientation", "portrait",
                            "-printerName", printName,
                            "-silentPrint",
                            pdfFilePath
                    });
                }
            }else {

                // The first argument is treated as a PDF path and printed without -silentPrint or
                // -printerName.
                PrintPDF.main(new String[]{
                        "-orientation", "portrait",
                        args[0]
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Catches anything thrown in the branches, such as bad arguments or print failures.
            status = 1;
        } finally {
            // Runs on every path, including the early return and caught exceptions, so any open
            // dialog windows end. The exit status is 1 after a caught exception, else 0.
            System.exit(status);
        }
    }
}
