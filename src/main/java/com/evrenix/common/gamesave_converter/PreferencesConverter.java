/*
 * Rewrites a file in place as UTF-8 text, replacing each mapped tag text with its substitute. The
 * whole content is read and the input closed before the output stream is opened, because opening
 * the output truncates the file.
 */
package com.evrenix.common.gamesave_converter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class PreferencesConverter {
    public static final String ENCODING = "UTF-8";
    private static final Map<String, String> replacements = new HashMap<String, String>();

    static {
        replacements.put("com.calsatro.d20.common.D20Rules-PowerAttack>", "com.calsatro.d20.common.Rules.PowerAttack>");
        replacements.put("com.calsatro.d20.common.Rules-GameSystem>", "string>");
    }

    public static void convert(File file) throws IOException {
        String content;
        try (FileInputStream in = new FileInputStream(file)) {
            content = IOUtils.toString(in, ENCODING);
        }
        for(Map.Entry<String, String> entry : replacements.entrySet()) {
            // Keys are used as regular expressions, so each "." matches any character; HashMap
            // iteration order is unspecified.
            content = content.replaceAll(entry.getKey(), entry.getValue());
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            IOUtils.write(content , out, ENCODING);
        }
    }

}
