package com.valtavo.base.config;

import com.blankj.utilcode.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConfigReader {

    /**
     * The text of the bundled asset of that name, read as UTF-8. A missing asset gives null.
     */
    public static String readConfig(String name) {
        // try-with-resources closes the asset stream whether the read ends or throws.
        try (InputStream in = Utils.getApp().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoded once after all chunks, so a multi-byte character split across two 4096-byte
            // reads stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
