package com.vellalor.print;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 控制指令工具：把逗号分隔的十进制值写成字节。
 */
public class ControlCmdUtil {

    /**
     * Writes cmd's comma-separated decimal values, e.g. "27,112,0,60,255", as bytes.
     */
    public static void writeControlchar(String cmd, OutputStream out) throws IOException {
        for (String value : cmd.split(",")) {
            out.write(Integer.parseInt(value.trim()));
        }
        out.flush();
    }
}
