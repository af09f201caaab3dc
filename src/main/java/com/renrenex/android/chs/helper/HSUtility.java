/*
 * General helpers. Text helpers count a display length in which ASCII characters count 1 and all
 * others count 2, and cut strings to such a length. Other helpers save a bitmap as JPEG to a file
 * or into the system gallery, and format a distance in meters as a label. The image helpers choose
 * a power-of-two sample size, apply a two-pass box blur and crop a centred square, mirroring it
 * for the front camera.
 */
package com.renrenex.android.chs.helper;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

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
            // The count is per UTF-16 char, so an emoji stored as a surrogate pair counts 4,
            // because both chars are above 0x80.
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
        // Missing parent folders are created first. If that fails, the FileOutputStream
        // constructor throws FileNotFoundException, an IOException, and the method returns false.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress reports its own failure as false; the finally block still closes the file
            // after the result has been worked out.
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
        // A negative distance means there is no distance to show, so the label is empty.
        if (distance < 0) {
            return "";
        }
        if (distance < 1000) {
            return distance + "米";
        }
        // Integer division truncates to whole hundreds of meters before the division by 10.0: 2450
        // gives 24, then "2.4公里", and 1000 gives "1.0公里" because a double always prints a decimal
        // part.
        return distance / 100 / 10.0 + "公里";
    }

    /**
     * 把图片存入系统相册，成功返回true
     */
    public static boolean addImageToGallery(ContentResolver resolver, Bitmap bitmap, String title, String description) {
        // insertImage returns the new image's URI as a string, or null when the insert fails.
        return MediaStore.Images.Media.insertImage(resolver, bitmap, title, description) != null;
    }

    /**
     * 按显示长度截取：取前面显示长度不超过 len 的字符 (算法同 length)。
     */
    public static String substring(String value, int len) {
        double count = 0;
        int i = 0;
        for (; i < value.length(); i++) {
            count += value.charAt(i) < 0x80 ? 1 : 2;
            // Stops at the first char that would push the count over len, and that char is not
            // kept. Example: "嗨秀ab" with len 3 gives 2 after 嗨 and 4 after 秀, so it breaks at i =
            // 1 and returns "嗨". If the whole string fits, i ends at its length and the whole
            // string is returned.
            if (count > len) {
                break;
            }
        }
        return value.substring(0, i);
    }

    /**
     * 图片缩小的倍数 (2 的幂)，使宽高都不小于 reqWidth x reqHeight。
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // options must already hold outWidth and outHeight from a bounds-only decode. Example:
        // 4000x3000 with a requested 1000x1000 goes to 2 (2000x1500 still fits), then stops
        // because 3000 / 4 = 750 < 1000, so it returns 2.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 模糊 (两遍均值模糊，半径 radius 像素)；canReuseInBitmap 为 true 时直接改原图。
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // With canReuseInBitmap true, sentBitmap must be mutable, because setPixels throws
        // IllegalStateException on an immutable bitmap; otherwise a mutable copy is blurred.
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // One int per pixel: a 1000x1000 bitmap needs a 4 MB array, plus a second one inside each
        // pass.
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // The first pass blurs each row (step 1, rows w apart) and the second pass blurs each
        // column (step w, columns 1 apart), which together average a square window of side 2 *
        // radius + 1.
        pix = blurLines(pix, w, h, radius, 1, w);
        pix = blurLines(pix, h, w, radius, w, 1);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One pass: each of `lines` lines of `length` pixels (step `step`, lines `lineStep` apart). */
    private static int[] blurLines(int[] pix, int length, int lines, int radius, int step, int lineStep) {
        // Writing to a new array keeps every window reading only pixels not yet blurred in this
        // pass.
        int[] out = new int[pix.length];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends of the line and n counts only the pixels
                // actually read. Example: with radius 2, pixel 0 averages pixels 0 to 2, which is
                // 3 pixels.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = pix[base + k * step];
                    // The unsigned shift keeps alpha in 0..255 instead of sign-extending the top
                    // bit into a negative number.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Each channel average is truncated by integer division; with radius 0 the window
                // is one pixel and the pixel is copied unchanged.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    /**
     * 取图片中间的正方形 (边长为宽高中较小者)。
     */
    public static Bitmap MakeSquare(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Example: 400x300 gives size 300 and offset (50, 0), cutting 50 px from each side.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    /**
     * 视频帧取中间的正方形；前置摄像头拍的左右翻转，与拍摄时看到的一样。
     */
    public static Bitmap MakeSquare(Bitmap bitmap, int cameraId) {
        Bitmap square = MakeSquare(bitmap);
        // Only frames from the front camera are mirrored; any other camera id gets the plain
        // square.
        if (cameraId != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return square;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        // createBitmap moves the mirrored bounds back to start at zero, so the result keeps the
        // square's size.
        return Bitmap.createBitmap(square, 0, 0, square.getWidth(), square.getHeight(), matrix, true);
    }
}
