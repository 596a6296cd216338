/*
 * Decodes a resource in two passes. The first pass reads only its size, and the second decodes it
 * at the largest power-of-two sample size that keeps it no smaller than the asked width and
 * height.
 */
package b3;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a bitmap resource sub-sampled to no less than the size asked for.
 */
public abstract class BitmapLoader {

    public static Bitmap decodeSampledBitmap(Resources resources, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        int sampleSize = 1;
        // The sample size doubles while the halved image would still cover width by height. For
        // example, a 1000x800 image asked at 300x200 gets 2 (500x400), because at 4 the width of
        // 250 is under 300.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(resources, resId, options);
    }
}
