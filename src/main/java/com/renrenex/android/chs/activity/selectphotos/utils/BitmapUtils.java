/*
 * Helpers for photos picked from storage: read the EXIF rotation, turn a bitmap by an angle, and
 * decode a file at a power-of-two reduced size based on the screen width. The degree from
 * readPictureDegree is meant to be passed as the angle to rotaingImageView.
 */
package com.renrenex.android.chs.activity.selectphotos.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * 照片旋转、按屏幕缩小读取
 */
public class BitmapUtils {

    /**
     * 读取照片EXIF中的旋转角度（0、90、180、270），读不到返回0
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag defaults to ORIENTATION_NORMAL, so untagged photos give 0; mirrored
            // orientations also fall to the default and give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // 文件不存在或路径为空
            e.printStackTrace();
            // Any failure to open or parse the file is reported as "no rotation" rather than
            // thrown.
            return 0;
        }
    }

    /**
     * 按角度旋转图片；角度为0或图片为null时原样返回
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // The modulo test also skips whole turns such as 360 or -360, returning the same bitmap
        // instead of a copy.
        if (bitmap == null || angle % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The true flag turns on filtering, which smooths the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 读取照片，按2的倍数缩小到不超过屏幕宽度；读不到返回null
     */
    public static Bitmap getCompressedBitmap(Activity activity, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call fills only outWidth and outHeight and loads no
        // pixels.
        BitmapFactory.decodeFile(path, options);
        int maxSize = activity.getResources().getDisplayMetrics().widthPixels;
        options.inSampleSize = 1;
        // Doubles the factor while halving once more would still leave the longer side at least
        // the screen width. Example: 4000 px wide with a 1080 px screen gives 2000 >= 1080, so the
        // factor becomes 2, then 1000 < 1080 stops it, and the decode is 2000 px wide. The maxSize
        // > 0 test keeps a zero width from making the loop run forever.
        while (maxSize > 0 && Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        // The flag must be cleared so that the second decode returns real pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
