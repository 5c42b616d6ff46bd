package com.raldelia.live.util.CityPicker.binding;

import android.content.Context;

import com.raldelia.live.Comm.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a text file from the app's assets.
 */
public class JsonReadUtil {

    /** The whole asset as UTF-8 text, or "" when it cannot be read. */
    public static String getJsonStr(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            MyLog.e("JsonReadUtil", fileName + ": " + e.getMessage());
            return "";
        }
    }
}
