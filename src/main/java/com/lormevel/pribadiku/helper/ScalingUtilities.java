package com.lormevel.pribadiku.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads images no larger than needed, so a full-size photo is never decoded for a thumbnail.
 */
public class ScalingUtilities {

    /**
     * Decodes the file with the largest power-of-two sample size that still keeps both sides at
     * least the requested width and height; a 4000x3000 photo asked for at 300x300 is decoded at
     * 1/8, as 500x375. Returns null when the file is missing or is not an image.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(int outWidth, int outHeight, int width, int height) {
        int inSampleSize = 1;
        while (outWidth / (inSampleSize * 2) >= width && outHeight / (inSampleSize * 2) >= height) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
