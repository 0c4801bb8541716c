package br.com.solvanex.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decoder options and size arithmetic for the bitmap pool.
 */
@Singleton
public class BitmapUtils {
    @Inject
    public BitmapUtils() {
    }

    /**
     * Options that decode into the given pooled bitmap (when there is one) and always produce a
     * mutable bitmap, so that the result can itself be reused by a later decode.
     */
    public BitmapFactory.Options createOptionsToRecycle(Bitmap reusable, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inSampleSize = Math.max(1, inSampleSize);
        if (reusable != null) {
            options.inBitmap = reusable;
            options.inPreferredConfig = reusable.getConfig();
        }
        return options;
    }

    public int getEstimatedBitmapSizeInBytes(int width, int height, Bitmap.Config config) {
        return width * height * getBytesPerPixel(config);
    }

    private int getBytesPerPixel(Bitmap.Config config) {
        if (config == null) {
            return 4;
        }
        switch (config) {
            case ALPHA_8:
                return 1;
            case RGB_565:
            case ARGB_4444:
                return 2;
            case RGBA_F16:
                return 8;
            default:
                return 4;
        }
    }
}
