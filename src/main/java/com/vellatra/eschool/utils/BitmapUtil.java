package com.vellatra.eschool.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Pictures as text for uploads.
 */
public class BitmapUtil {

    /**
     * The bitmap compressed to JPEG, as Base64 without line breaks.
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The picture in the file at filePath, compressed to JPEG, as Base64 without line breaks.
     */
    public static String bitmapToString(String filePath) {
        return bitmapToString(BitmapFactory.decodeFile(filePath));
    }
}
