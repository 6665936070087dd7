package com.parse.radgram.util;

import android.graphics.BitmapFactory;

/**
 * Picks how much a picked photo is scaled down while it is decoded.
 */
public class ComprimirFotos {

    /**
     * Returns the largest power of two that still leaves the decoded width and height at least
     * reqWidth and reqHeight, read from options after a decode with inJustDecodeBounds; 1 when the
     * image is already that small. For example, 1600x1068 asked at 400x267 gives 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int altura = options.outHeight;
        int largura = options.outWidth;
        int inSampleSize = 1;

        while ((altura / (inSampleSize * 2)) >= reqHeight && (largura / (inSampleSize * 2)) >= reqWidth) {
            inSampleSize *= 2;
        }

        return inSampleSize;
    }
}
