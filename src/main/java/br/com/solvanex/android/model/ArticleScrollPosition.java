package br.com.solvanex.android.model;

/**
 * Position inside an article. Either a pixel offset at a scale factor (as the web view reports
 * it), or a tile index plus a fraction of that tile (0..1), or a percentage of the whole article
 * (0..100); the latter two are turned into pixels when FORCE_RECALCULATE_PIXELOFFSET is set.
 */
public class ArticleScrollPosition extends ScrollPosition {
	private static final long serialVersionUID = 1L;

	public enum ScrollPositionOptions {
		NONE,
		FORCE_RECALCULATE_PIXELOFFSET
	}

	private final int _focusIndex;
	private final double _fractionOffset;
	private final boolean _isPercentage;
	private final int _pixelOffset;
	private final float _scaleFactor;
	private final ScrollPositionOptions _options;

	/**
	 * A pixel position as reported by the content view. NaN scale factors are read as 1.
	 */
	public ArticleScrollPosition(int pixelOffset, float scaleFactor) {
		_focusIndex = 0;
		_fractionOffset = 0;
		_isPercentage = false;
		_pixelOffset = pixelOffset;
		_scaleFactor = scaleFactor;
		_options = ScrollPositionOptions.NONE;
	}

	/**
	 * A position by tile (focusIndex, -1 for the last tile) and fraction, or by percentage of the
	 * whole article; the pixel offset is computed from it when the article is shown.
	 */
	public ArticleScrollPosition(int focusIndex, double fractionOffset, boolean isPercentage, ScrollPositionOptions options) {
		_focusIndex = focusIndex;
		_fractionOffset = fractionOffset;
		_isPercentage = isPercentage;
		_pixelOffset = 0;
		_scaleFactor = 1.0f;
		_options = options == null ? ScrollPositionOptions.NONE : options;
	}

	public int getFocusIndex() {
		return _focusIndex;
	}

	public double getFractionOffset() {
		return _fractionOffset;
	}

	public boolean isPercentage() {
		return _isPercentage;
	}

	public int getPixelOffset() {
		return _pixelOffset;
	}

	public float getScaleFactor() {
		return _scaleFactor;
	}

	public ScrollPositionOptions getOptions() {
		return _options;
	}

	@Override
	public boolean isValid() {
		return _pixelOffset >= 0 && !Double.isNaN(_fractionOffset) && _fractionOffset >= 0;
	}

	/**
	 * Article positions have no element window: two positions are in the same window when they
	 * are on the same tile.
	 */
	@Override
	public boolean equalsIntervalIndexWindow(ScrollPosition other) {
		return other instanceof ArticleScrollPosition && ((ArticleScrollPosition) other)._focusIndex == _focusIndex;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ArticleScrollPosition)) {
			return false;
		}
		ArticleScrollPosition other = (ArticleScrollPosition) obj;
		return other._focusIndex == _focusIndex && Double.compare(other._fractionOffset, _fractionOffset) == 0
				&& other._isPercentage == _isPercentage && other._pixelOffset == _pixelOffset
				&& Float.compare(other._scaleFactor, _scaleFactor) == 0 && other._options == _options;
	}

	@Override
	public int hashCode() {
		int result = _focusIndex;
		long fraction = Double.doubleToLongBits(_fractionOffset);
		result = 31 * result + (int) (fraction ^ (fraction >>> 32));
		result = 31 * result + (_isPercentage ? 1 : 0);
		result = 31 * result + _pixelOffset;
		result = 31 * result + Float.floatToIntBits(_scaleFactor);
		result = 31 * result + _options.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "[ArticleScrollPosition focus=" + _focusIndex + " fraction=" + _fractionOffset + (_isPercentage ? "%" : "")
				+ " pixel=" + _pixelOffset + " scale=" + _scaleFactor + " " + _options + "]";
	}
}
