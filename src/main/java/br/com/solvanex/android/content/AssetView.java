package br.com.solvanex.android.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.articlemodel.Asset;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.content.delegates.ContentLifecycleDelegate;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.image.RefCountedBitmap;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * Shows one asset (a tile or an overlay image). The bitmap is requested from the renderer while
 * the content is IN_VIEW, NEAR or FAR and released OUTSIDE and EXIT_FAR; it is drawn stretched to
 * the view, or for a viewport renderer into the part of the view it was rendered for.
 */
public class AssetView extends View implements IContent, IScalableContent {

	/**
	 * Injected in the constructor with the runtime class, so subclasses' fields are set as well
	 * before their constructors continue.
	 */
	@Inject ThreadUtils _threadUtils;

	protected final CollectionContext _context;
	protected final Asset _asset;
	protected final AbstractRenderer _renderer;
	protected final LoadPriority.ContentType _contentType;
	/** View pixels per content unit. */
	protected float _scalingFactor;

	private final ContentLifecycleDelegate _lifecycleDelegate;
	private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private RefCountedBitmap _bitmap = null;
	/** Where in the view the current bitmap goes, in view pixels; null means the whole view. */
	private Rect _bitmapRect = null;
	/** The visible part of the view in view pixels, for viewport renderers. */
	private Rect _viewport = null;

	public AssetView(CollectionContext context, Asset asset, AbstractRenderer renderer, LoadPriority.ContentType layout,
			float unitDims, float logicalDensity, SignalFactory signalFactory) {
		super(context.getActivity());
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_context = context;
		_asset = asset;
		_renderer = renderer;
		_contentType = layout;
		_scalingFactor = unitDims * logicalDensity;
		_lifecycleDelegate = new ContentLifecycleDelegate(this, layout, signalFactory) {
			@Override
			protected void onLifecycleStateChanged(IContentLifecycle.LifecycleState previous, IContentLifecycle.LifecycleState current) {
				switch (current) {
					case IN_VIEW:
					case NEAR:
					case FAR:
						if (_bitmap == null || previous == IContentLifecycle.LifecycleState.OUTSIDE
								|| previous == IContentLifecycle.LifecycleState.EXIT_FAR) {
							requestBitmap();
						}
						break;
					default:
						unloadBitmap();
						break;
				}
			}
		};
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycleDelegate;
	}

	@Override
	public boolean setLayerType(int layerType) {
		setLayerType(layerType, null);
		return true;
	}

	/**
	 * Bytes of an ARGB_8888 bitmap at the current scale while the content is loaded, 0 otherwise.
	 */
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
		if (lifecycleState == IContentLifecycle.LifecycleState.OUTSIDE || lifecycleState == IContentLifecycle.LifecycleState.EXIT_FAR) {
			return 0;
		}
		if (_renderer.isScalable()) {
			// A viewport is at most the screen.
			final android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
			return metrics.widthPixels * metrics.heightPixels * 4;
		}
		final int width = _asset != null && _asset.size != null ? _asset.size.width : getWidth();
		final int height = _asset != null && _asset.size != null ? _asset.size.height : getHeight();
		final float scale = _scalingFactor > 0 ? _scalingFactor : 1f;
		return (int) Math.min(Integer.MAX_VALUE, (long) (width * scale) * (long) (height * scale) * 4L);
	}

	@Override
	public void setScalingFactor(float scalingFactor, float previousScalingFactor, Rect begin, boolean animate) {
		if (scalingFactor <= 0 || scalingFactor == _scalingFactor) {
			return;
		}
		_scalingFactor = scalingFactor;
		requestLayout();
		// Only a viewport renderer follows the zoom; the others keep their bitmap stretched.
		if (_renderer.isScalable() && isLoaded()) {
			requestBitmap();
		}
	}

	@Override
	public void setViewportWhenScaled(Rect viewport, boolean animate) {
		_viewport = viewport != null ? new Rect(viewport) : null;
		if (_renderer.isScalable() && isLoaded()) {
			requestBitmap();
		}
	}

	/**
	 * Takes ownership of bitmap: shows it on the UI thread and releases the one it replaces.
	 */
	protected synchronized void postBitmap(final RefCountedBitmap bitmap) {
		final Rect bitmapRect = _renderer.isScalable() && _viewport != null ? new Rect(_viewport) : null;
		_threadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bitmap == null) {
					return;
				}
				if (!isLoaded()) {
					bitmap.release();
					return;
				}
				final RefCountedBitmap old = _bitmap;
				_bitmap = bitmap;
				_bitmapRect = bitmapRect;
				if (old != null && old != bitmap) {
					old.release();
				}
				invalidate();
				_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (_asset != null && _asset.size != null) {
			width = Math.round(_asset.size.width * _scalingFactor);
			height = Math.round(_asset.size.height * _scalingFactor);
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final RefCountedBitmap refBitmap = _bitmap;
		if (refBitmap == null) {
			return;
		}
		final Bitmap bitmap = refBitmap.getBitmap();
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		final Rect dest = _bitmapRect != null ? _bitmapRect : new Rect(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(bitmap, null, dest, _paint);
	}

	private boolean isLoaded() {
		final IContentLifecycle.LifecycleState state = _lifecycleDelegate.getLifecycleState();
		return state == IContentLifecycle.LifecycleState.IN_VIEW || state == IContentLifecycle.LifecycleState.NEAR
				|| state == IContentLifecycle.LifecycleState.FAR;
	}

	private void requestBitmap() {
		_renderer.setTargetScale(_scalingFactor);
		if (_renderer.isScalable()) {
			if (_viewport == null) {
				// Nothing zoomed in: the primary layer already shows the page.
				return;
			}
			final float scale = _scalingFactor > 0 ? _scalingFactor : 1f;
			_renderer.setViewport(new Rect((int) (_viewport.left / scale), (int) (_viewport.top / scale),
					(int) Math.ceil(_viewport.right / scale), (int) Math.ceil(_viewport.bottom / scale)));
		}
		_renderer.requestRender(_lifecycleDelegate.getLoadPriority(), new AbstractRenderer.RenderCallback() {
			@Override
			public void onRendered(RefCountedBitmap bitmap) {
				// No bitmap (nothing could be drawn) leaves the content not ready: ready tells the
				// article's controller that its page shows.
				if (bitmap != null) {
					postBitmap(bitmap);
				}
			}
		});
	}

	private void unloadBitmap() {
		_renderer.cancelRender();
		_threadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_bitmap != null && !isLoaded()) {
					_bitmap.release();
					_bitmap = null;
					_bitmapRect = null;
					invalidate();
				}
			}
		});
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + _renderer + "]";
	}
}
