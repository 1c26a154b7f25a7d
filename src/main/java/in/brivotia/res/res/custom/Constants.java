/*
 * Reads a whole file into a UTF-8 string and returns an empty string if the read fails.
 */
package in.brivotia.res.res.custom;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Constants {

    private Constants() {
    }

    /**
     * The text of the file at path (UTF-8), or "" when it cannot be read.
     */
    public static String getXmlFormString(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The try-with-resources block closes the stream on every path, including a failed read.
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding only after every byte has been collected means a multi-byte character that
            // spans two buffers still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("Constants", "Cannot read " + path, e);
            // Callers cannot tell an unreadable file apart from an empty one.
            return "";
        }
    }
}
