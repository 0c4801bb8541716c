package br.com.solvanex.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A rendered PDF page (or part of one). PDF views require this type, so that page bitmaps are told
 * apart from decoded raster images.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap {
    RefCountedPdfBitmap(BitmapPool pool, Bitmap bitmap, BitmapFactory.Options options) {
        super(pool, bitmap, options);
    }
}
