package com.renrenex.android.chs.helper;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 常用工具
 */
public class HSUtility {

    /**
     * 显示长度：中文等非ASCII字符算2，英文、数字算1。
     * 例如 "嗨秀ab" 为 6，所以"5个中文或10个英文"都是 10。
     */
    public static double length(String value) {
        double len = 0;
        if (value == null) {
            return len;
        }
        for (int i = 0; i < value.length(); i++) {
            len += value.charAt(i) < 0x80 ? 1 : 2;
        }
        return len;
    }

    /**
     * 把图片以JPEG保存到指定路径，成功返回true
     */
    public static boolean saveBmpToLocation(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 距离显示：1000米以内为"N米"，以上为"N.N公里"；没有距离（小于0）时为空。
     * 例如 350 为 "350米"，2400 为 "2.4公里"。
     */
    public static String calcDistanceName(int distance) {
        if (distance < 0) {
            return "";
        }
        if (distance < 1000) {
            return distance + "米";
        }
        return distance / 100 / 10.0 + "公里";
    }

    /**
     * 把图片存入系统相册，成功返回true
     */
    public static boolean addImageToGallery(ContentResolver resolver, Bitmap bitmap, String title, String description) {
        return MediaStore.Images.Media.insertImage(resolver, bitmap, title, description) != null;
    }
}
