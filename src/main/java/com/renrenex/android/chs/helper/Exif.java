/*
 * Builds a Matrix that sets a photo upright and unmirrored according to its EXIF orientation tag.
 * EXIF is read first from a content Uri through the ContentResolver and, if that gives nothing,
 * from a file path. When neither can be read or the tag is missing, the result is an identity
 * matrix.
 */
package com.renrenex.android.chs.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * 根据照片的EXIF方向信息得到摆正用的矩阵
 */
public class Exif {

    /**
     * 先从uri读取（相册返回的content://），读不到再用path。没有方向信息时返回单位矩阵。
     * type 为图片格式，目前调用方都传 "jpeg"。
     */
    public static Matrix getRotationMatrix(String path, String type, Context context, Uri uri) {
        // Stays UNDEFINED when no EXIF could be read, which falls to the default branch and leaves
        // the matrix unchanged.
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        ExifInterface exif = null;
        if (context != null && uri != null) {
            InputStream in = null;
            try {
                in = context.getContentResolver().openInputStream(uri);
                if (in != null) {
                    exif = new ExifInterface(in);
                }
            } catch (Exception e) {
                // Any failure here, such as a missing file or a refused permission, leaves exif
                // null so that the path is tried next.
                exif = null;
            } finally {
                // The stream is closed whether or not parsing worked; ExifInterface reads the
                // attributes in its constructor, so exif stays usable after the close.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        // The path is only a fallback, used when the Uri was not given or could not be parsed.
        if (exif == null && path != null) {
            try {
                exif = new ExifInterface(path);
            } catch (Exception e) {
                exif = null;
            }
        }
        if (exif != null) {
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                // setScale and setRotate replace whatever the matrix held, so each case starts
                // from identity.
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // TRANSPOSE is a 90 degree turn followed by a horizontal mirror; postScale applies
                // the mirror after the rotation.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                // -90 is the same turn as 270; TRANSVERSE adds a horizontal mirror after it.
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                break;
        }
        return matrix;
    }
}
