/*
 * Keeps the chosen photos in one static list shared by all callers, where each ImageItem just
 * wraps one Bitmap.
 */
package com.renrenex.android.chs.activity.selectphotos.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 已选的照片 (发布动态时用，最多6张)
 */
public class Bimp {
    /**
     * One list for the whole process, filled and emptied by callers; nothing here limits its size
     * or clears it.
     */
    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

    /**
     * 一张已选的照片
     */
    public static class ImageItem {
        private Bitmap bitmap;

        public ImageItem(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
