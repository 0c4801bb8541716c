/*
 * Decodes image files into bitmaps and keeps each decoded side within MAX_BITMAP_SIZE by picking a
 * power-of-two sample size. decodeFile goes through the bitmap pool and returns ref-counted
 * bitmaps, which may reuse pooled memory. The two WithoutBitmapPool methods decode directly and
 * report OutOfMemoryError to MemoryManager instead of throwing it. getDimensions reads only the
 * image bounds, getMinimumInSampleSize picks the sample from them, and getScaledDimensions
 * predicts the decoded size.
 */
package br.com.solvanex.android.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import br.com.solvanex.android.articlemodel.Asset;
import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.content.MemoryManager;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.utils.BitmapUtils;
import br.com.solvanex.android.utils.FileUtils;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapFactory {
	/**
	 * Computed once when the class loads, from the system display metrics; always 2048 or 4096.
	 */
	public final static int MAX_BITMAP_SIZE = getMaxBitmapSize();
	
	private final FileUtils _fileUtils;
	private final BitmapUtils _bitmapUtils;
	private final BitmapPool _bitmapPool;
	private final MemoryManager _memoryManager;
	
	@Inject
	public BitmapFactory(FileUtils fileUtils, BitmapUtils bitmapUtils, BitmapPool bitmapPool, MemoryManager memoryManager) {
		_fileUtils = fileUtils;
		_bitmapUtils = bitmapUtils;
		_bitmapPool = bitmapPool;
		_memoryManager = memoryManager;
	}
	
	/**
	 * Pass null options on the first call. The returned options carry the decoded bitmap in
	 * inBitmap, so passing them back on the next call lets the decoder reuse that bitmap's memory.
	 */
	public Options decodeAssetWithoutBitmapPool(Overlay overlay,
            IContentLifecycle.LifecycleState lifecycleState, Asset asset, Options options) {
		if (options == null) {
			options = new Options();
			options.inMutable = true;
			options.inSampleSize = getMinimumInSampleSize(asset.size);
		} else if (options.inBitmap != null && (options.inSampleSize != 1 || asset.size.width != options.inBitmap.getWidth() || asset.size.height != options.inBitmap.getHeight())) {
			// The previous bitmap can't be reused for this asset
			options.inBitmap.recycle();
			options.inBitmap = null;
			options.inSampleSize = getMinimumInSampleSize(asset.size);
		} else if (options.inBitmap == null) {
			options.inSampleSize = getMinimumInSampleSize(asset.size);
		}
		
		Bitmap bitmap = null;
		String path = asset.uri.getPath();
		try {
			// On OutOfMemoryError, bitmap stays null, so the returned options hold a null inBitmap
			// and the caller must check for it.
			bitmap = BitmapFactoryInstrumentation.decodeFile(path, options);
		} catch (OutOfMemoryError error) {
			_memoryManager.onOutOfMemory(overlay, lifecycleState);
		}
		
		options.inBitmap = bitmap;
		return options;
	}
	
	/**
	 * Fits the image inside the requested box while keeping its aspect ratio. Both requested sizes
	 * must be nonzero, or the integer division below throws ArithmeticException. Example with
	 * MAX_BITMAP_SIZE 2048, a 4000x3000 source and a 1000x1000 box: roughSample is max(4,3)=4,
	 * maxSample is 2, so the image decodes at 2 to 2000x1500 and is then scaled to 1000x750.
	 */
	public Bitmap decodeFileWithoutBitmapPool(File file, int requestedWidth, int requestedHeight) {
		Bitmap bitmap = null;
		
		final String path = file.getAbsolutePath();
		final Dimension srcDimension = getDimensions(path); 
    	int roughSample = Math.max(
    			srcDimension.width / requestedWidth,
    			srcDimension.height / requestedHeight);
    	
    	final int maxSample = getMinimumInSampleSize(srcDimension);
    	
    	roughSample = Math.min(maxSample, roughSample);
        
        final Options options = new Options();
        options.inMutable = true;
        options.inSampleSize = roughSample;
        
        try {
        	Bitmap tempBitmap = BitmapFactoryInstrumentation.decodeFile(path, options);
        	final int tempWidth = tempBitmap.getWidth();
        	final int tempHeight = tempBitmap.getHeight();
        	final float widthRatio = requestedWidth / ((float)tempWidth);
        	final float heightRatio = requestedHeight / ((float)tempHeight);
        	// The smaller ratio decides, so neither side goes beyond the box.
        	if (widthRatio > heightRatio)
	        	bitmap = createScaledBitmap(tempBitmap, (int)(tempWidth * heightRatio), requestedHeight);
	        else
	        	bitmap = createScaledBitmap(tempBitmap, requestedWidth, (int)(tempHeight * widthRatio));
        	// createScaledBitmap returns the source itself when the size already matches, so
        	// tempBitmap is recycled only when a new bitmap was made.
        	if (bitmap != tempBitmap)
        		tempBitmap.recycle();
        } catch (OutOfMemoryError error) {
        	// The method then returns null.
        	_memoryManager.onOutOfMemory(path, null);
        }
        
        return bitmap;
	}
	
	/**
	 * Draws the source with bitmap filtering into a new ARGB_8888 bitmap. The source is not
	 * recycled here.
	 */
	public Bitmap createScaledBitmap(Bitmap srcBmp, int requestedWidth, int requestedHeight) {
		int srcWidth = srcBmp.getWidth();
		int srcHeight = srcBmp.getHeight();
		
		DpsLog.d(DpsLogCategory.PINNING, "createScaledBitmap"
				+ " requestedWidth=%d"
				+ ", requestedHeight=%d"
				+ ", srcWidth=%d"
				+ ", srcHeight=%d",
				requestedWidth,
				requestedHeight,
				srcWidth,
				srcHeight);
		
		// Returning the same object lets callers tell, by identity, that no copy was made.
		if (requestedWidth == srcWidth && requestedHeight == srcHeight)
			return srcBmp;
		
		Bitmap destBmp = Bitmap.createBitmap(requestedWidth, requestedHeight, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas();
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		canvas.setBitmap(destBmp);
		canvas.drawBitmap(srcBmp, null, new Rect(0, 0, requestedWidth, requestedHeight), paint);
		
		return destBmp;
	}
	
	/**
	 * Only when no downsampling is needed does it try to decode into a pooled bitmap of the exact
	 * size; if the pool yields none, the result is null.
	 */
	public RefCountedBitmap decodeFile(String file) {
		String normalizedFile = _fileUtils.normalizeUnicodeInFilePath(file);
		Dimension srcDimension = getDimensions(normalizedFile);
		
		int inSampleSize = getMinimumInSampleSize(srcDimension);
		Dimension destDimension = getScaledDimensions(srcDimension, inSampleSize);
		
		RefCountedBitmap refBitmap;
		
		if (inSampleSize == 1) {
			refBitmap = _bitmapPool.getBitmap(destDimension, Bitmap.Config.ARGB_8888, false);
			
			if (refBitmap != null) {
				final Options options = _bitmapUtils.createOptionsToRecycle(refBitmap.getBitmap(), inSampleSize);
				final Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(normalizedFile, options);
				// The decoder may allocate a new bitmap instead of filling inBitmap. In that case
				// the pooled bitmap is released and the method returns null rather than an
				// unpooled bitmap.
				if (bitmap == null || bitmap != refBitmap.getBitmap()) {
					refBitmap.release();
					refBitmap = null;
				} else {
					refBitmap.setOptions(options);
				}
			}
		} else {
			// Downsampled images decode into a fresh bitmap, which the pool then wraps for ref
			// counting.
			final Options options = _bitmapUtils.createOptionsToRecycle(null, inSampleSize);
			final Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(normalizedFile, options);
			refBitmap = _bitmapPool.refCountBitmap(bitmap, options);
		}
		
		if (refBitmap == null)
			DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
		
		return refBitmap;
	}
	
	/**
	 * Returns 1 when both sides fit. Example with MAX_BITMAP_SIZE 2048 and a 5000x3000 source:
	 * ceil(5000/2048)=3, log2(3)≈1.58 rounds up to 2, so the sample is 4.
	 */
	public int getMinimumInSampleSize(Dimension srcDimension) {
		int inSampleSize = 1;
		
		if (srcDimension.width > MAX_BITMAP_SIZE || srcDimension.height > MAX_BITMAP_SIZE) {
			double scaleRatio = srcDimension.width > srcDimension.height
					? Math.ceil((double)srcDimension.width / MAX_BITMAP_SIZE)
					: Math.ceil((double)srcDimension.height / MAX_BITMAP_SIZE);
			// Round up to the next power of two
			int exponent = (int)Math.ceil(Math.log((int)scaleRatio) / Math.log(2.0d));
			inSampleSize = (int)Math.pow(2.0d, exponent);
		}
		
		return inSampleSize;
	}
	
	/**
	 * Integer division truncates, matching a decode at this sample: 4097x3000 at 2 gives
	 * 2048x1500.
	 */
	public Dimension getScaledDimensions(Dimension srcDimension, int inSampleSize) {
		if (inSampleSize < 1)
			throw new IllegalArgumentException("inSample size must be greater than 0");

		return inSampleSize == 1
				? srcDimension
				: new Dimension(srcDimension.width / inSampleSize, srcDimension.height / inSampleSize);
	}
	
	/**
	 * Returns null for a null bitmap. If the pool reports it cannot create a bitmap of this size,
	 * it drains the pool before copying. The copy keeps the source's config and mutability.
	 */
	public RefCountedPdfBitmap copyAndCreateRefCountedPdfBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			if (!_bitmapPool.canCreateBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig())) {
				_bitmapPool.drain();
			}

			Bitmap bmpCopy = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
			Options options = _bitmapUtils.createOptionsToRecycle(bmpCopy, 1);
			return _bitmapPool.refCountPdfBitmap(bmpCopy, options);
		}
		return null;
	}
	
	/**
	 * Delegates entirely to the pool.
	 */
	public void releaseResources() {
		_bitmapPool.releaseResources();
	}
	
	/**
	 * inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
	 */
	private Dimension getDimensions(String filePath) {
		final Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactoryInstrumentation.decodeFile(filePath, options);
		return new Dimension(options.outWidth, options.outHeight);
	}
	
	/**
	 * Rounds the larger screen side up to 2048 or 4096. Example: 1920x1080 gives 2048 and
	 * 2560x1600 gives 4096. Sides above 4096 are logged as an error and clamped to 4096.
	 */
	private static int getMaxBitmapSize() {
		final int MAX_BITMAP_DIMENSION_4K = 4096;
		final int MAX_BITMAP_DIMENSION_2K = 2048;
		
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
		
		if (maxSize <= MAX_BITMAP_DIMENSION_2K)
			maxSize = MAX_BITMAP_DIMENSION_2K;
		else if (maxSize > MAX_BITMAP_DIMENSION_2K && maxSize <= MAX_BITMAP_DIMENSION_4K)
			maxSize = MAX_BITMAP_DIMENSION_4K;
		else {
			DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize NOT SUPPORTED(%d)", maxSize);
			maxSize = MAX_BITMAP_DIMENSION_4K;
		}
		
		DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize = %d", maxSize);
		return maxSize;
	}
}
