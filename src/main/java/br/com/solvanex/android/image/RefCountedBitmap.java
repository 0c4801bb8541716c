package br.com.solvanex.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A bitmap shared through the BitmapPool. Whoever holds it calls release() once when done; the
 * last release hands the bitmap back to the pool, which reuses or recycles it.
 */
public class RefCountedBitmap {
    private final BitmapPool _pool;
    private final Bitmap _bitmap;
    private BitmapFactory.Options _options;
    /** Guarded by this. */
    private int _refCount = 1;

    RefCountedBitmap(BitmapPool pool, Bitmap bitmap, BitmapFactory.Options options) {
        _pool = pool;
        _bitmap = bitmap;
        _options = options;
    }

    public Bitmap getBitmap() {
        return _bitmap;
    }

    /**
     * The options the bitmap was decoded with (sample size, reuse target).
     */
    public void setOptions(BitmapFactory.Options options) {
        _options = options;
    }

    BitmapFactory.Options getOptions() {
        return _options;
    }

    public void release() {
        boolean last;
        synchronized (this) {
            if (_refCount == 0) {
                return;
            }
            last = --_refCount == 0;
        }
        if (last) {
            _pool.returnBitmap(_bitmap);
        }
    }
}
