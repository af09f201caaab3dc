/*
 * Reads a whole file into a byte array, copying it through a 4 KB buffer.
 */
package com.renrenex.android.chs.helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {
    /**
     * 读取整个文件
     */
    public static byte[] readFile(File file) throws IOException {
        // The stream is opened before the try, so if opening fails the exception is thrown and
        // there is nothing to close.
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // read may return fewer than 4096 bytes, so only the n bytes actually read are
                // written.
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read throws; the IOException still reaches the
            // caller.
            in.close();
        }
    }
}
