/*
 * Reads and writes the print settings as string key/value pairs in print.properties, found
 * relative to the process's working directory. getValue loads the whole file into a new map.
 * saveConfigValue overwrites the file with exactly the given map, so callers must pass every key
 * they want kept.
 */
package com.vellalor.print;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * 打印设置（printName 打印机名称，silentPrint 是否静默打印），保存在工作目录下的 print.properties。
 */
public class ConfigUtil {

    private static final String CONFIG_FILE = "print.properties";

    /**
     * A missing file makes FileInputStream throw FileNotFoundException, an IOException, rather
     * than giving an empty map.
     */
    public static HashMap<String, String> getValue() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(CONFIG_FILE)) {
            properties.load(in);
        }
        HashMap<String, String> map = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            map.put(name, properties.getProperty(name));
        }
        return map;
    }

    public static void saveConfigValue(HashMap<String, String> map) throws IOException {
        Properties properties = new Properties();
        // Properties is a Hashtable, so a null key or value in the map throws
        // NullPointerException.
        properties.putAll(map);
        try (OutputStream out = new FileOutputStream(CONFIG_FILE)) {
            // A null comment still writes the timestamp line that store always adds.
            properties.store(out, null);
        }
    }
}
