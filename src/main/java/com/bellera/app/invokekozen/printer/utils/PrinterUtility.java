/*
 * Static helpers for print data: checkStringValue accepts a string only if it is non-null, not
 * blank and not the text "null" in any case, while decode turns Base64 text into a Bitmap and
 * yields null on bad input.
 */
package com.bellera.app.invokekozen.printer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class PrinterUtility {
    public static boolean checkStringValue(String s){
        return s != null && !s.trim().equalsIgnoreCase("") && !s.equalsIgnoreCase("null") && !s.isEmpty();
    }

    public static Bitmap decode(String encodedImage) {
        Bitmap bmp = null;
        try {
            byte[] decodedImage = Base64.decode(encodedImage, Base64.DEFAULT);
            bmp = BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }
}
