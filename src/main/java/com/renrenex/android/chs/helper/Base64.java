/*
 * Converts bytes to and from Base64 text through the platform class; encode never inserts line
 * breaks (NO_WRAP).
 */
package com.renrenex.android.chs.helper;

/**
 * Base64 of the photos and voice clips sent in chat (one line, no line breaks).
 */
public class Base64 {
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
