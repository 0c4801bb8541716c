package br.com.solvanex.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reuses mutable bitmaps for page decoding: a released bitmap is kept (within a byte budget) and
 * handed out again for a decode of the same size and config, which saves allocating and collecting
 * large bitmaps while pages are flipped.
 */
@Singleton
public class BitmapPool {
    /** Part of the heap that idle pooled bitmaps may take. */
    private static final int POOL_HEAP_FRACTION = 8;
    /** Heap left free after a new bitmap is allocated. */
    private static final int RESERVED_HEAP_FRACTION = 10;

    /** Idle bitmaps. Guarded by this. */
    private final List<Bitmap> _freeBitmaps = new ArrayList<Bitmap>();
    private long _freeBytes = 0;

    @Inject
    public BitmapPool() {
    }

    /**
     * A mutable bitmap of exactly this size and config, reused from the pool when one is idle.
     *
     * @param erase clear a reused bitmap to transparent first.
     * @return the bitmap, or null if memory does not allow a new one.
     */
    public RefCountedBitmap getBitmap(Dimension dimension, Bitmap.Config config, boolean erase) {
        Bitmap bitmap = takeFree(dimension.width, dimension.height, config);
        if (bitmap != null) {
            if (erase) {
                bitmap.eraseColor(Color.TRANSPARENT);
            }
        } else {
            if (!canCreateBitmap(dimension.width, dimension.height, config)) {
                drain();
            }
            if (!canCreateBitmap(dimension.width, dimension.height, config)) {
                DpsLog.w(DpsLogCategory.BITMAP_POOLING, "Not enough memory for a %dx%d bitmap", dimension.width, dimension.height);
                return null;
            }
            try {
                bitmap = Bitmap.createBitmap(dimension.width, dimension.height, config);
            } catch (OutOfMemoryError e) {
                DpsLog.e(DpsLogCategory.BITMAP_POOLING, "Out of memory creating a %dx%d bitmap", dimension.width, dimension.height);
                drain();
                return null;
            }
        }
        return new RefCountedBitmap(this, bitmap, null);
    }

    /**
     * Wraps a freshly decoded bitmap; null stays null.
     */
    public RefCountedBitmap refCountBitmap(Bitmap bitmap, BitmapFactory.Options options) {
        return bitmap == null ? null : new RefCountedBitmap(this, bitmap, options);
    }

    public RefCountedPdfBitmap refCountPdfBitmap(Bitmap bitmap, BitmapFactory.Options options) {
        return bitmap == null ? null : new RefCountedPdfBitmap(this, bitmap, options);
    }

    /**
     * Whether the heap has room for a new bitmap of this size beyond a reserve.
     */
    public boolean canCreateBitmap(int width, int height, Bitmap.Config config) {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        long available = runtime.maxMemory() - used;
        return (long) width * height * bytesPerPixel(config) + runtime.maxMemory() / RESERVED_HEAP_FRACTION <= available;
    }

    /**
     * Frees every idle bitmap.
     */
    public void drain() {
        List<Bitmap> drained;
        synchronized (this) {
            drained = new ArrayList<Bitmap>(_freeBitmaps);
            _freeBitmaps.clear();
            _freeBytes = 0;
        }
        for (Bitmap bitmap : drained) {
            bitmap.recycle();
        }
    }

    public void releaseResources() {
        drain();
    }

    /**
     * The last holder released the bitmap: keep it for reuse if it is mutable and fits the budget,
     * otherwise recycle it.
     */
    void returnBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        long bytes = bitmap.getByteCount();
        synchronized (this) {
            if (bitmap.isMutable() && _freeBytes + bytes <= Runtime.getRuntime().maxMemory() / POOL_HEAP_FRACTION) {
                _freeBitmaps.add(bitmap);
                _freeBytes += bytes;
                return;
            }
        }
        bitmap.recycle();
    }

    private synchronized Bitmap takeFree(int width, int height, Bitmap.Config config) {
        Iterator<Bitmap> it = _freeBitmaps.iterator();
        while (it.hasNext()) {
            Bitmap bitmap = it.next();
            if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                it.remove();
                _freeBytes -= bitmap.getByteCount();
                return bitmap;
            }
        }
        return null;
    }

    private static int bytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            return 2;
        }
        return 4;
    }
}
