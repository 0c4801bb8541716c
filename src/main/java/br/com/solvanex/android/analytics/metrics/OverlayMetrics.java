package br.com.solvanex.android.analytics.metrics;

import br.com.solvanex.android.articlemodel.ButtonOverlay;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.articlemodel.VideoOverlay;
import br.com.solvanex.android.articlemodel.WebviewOverlay;
import br.com.solvanex.android.articlemodel.parser.OverlayType;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

/**
 * Contains the {@link AnalyticsMetrics} implementation for a overlay specific metrics
 */
public class OverlayMetrics extends AnalyticsMetrics
{
	// How the overlay was engaged
	public enum EngagementType
	{
		USER_INITIATED("userInitiated"), AUTO_PLAY("autoPlay");

		private final String _value;

		private EngagementType(String value)
		{
			_value = value;
		}

		@Override
		public String toString()
		{
			return _value;
		}
	}

	/**
	 * These are shared, mutable instances, so setData or setMetrics on one changes it for every
	 * user.
	 */
	public static final OverlayMetrics ENGAGEMENT_AUTO_PLAY = new OverlayMetrics(EngagementType.AUTO_PLAY);
	public static final OverlayMetrics ENGAGEMENT_USER_INITIATED = new OverlayMetrics(EngagementType.USER_INITIATED);

	public OverlayMetrics(EngagementType engagementType)
	{
		// Stored as the enum; its string form is "autoPlay" or "userInitiated".
		setData("engagement", engagementType);
	}

	/**
	 * Constructs the OverlayMetrics with an overlay
	 * 
	 * @param overlay The overlay that contains the metrics
	 */
	public OverlayMetrics(Overlay overlay)
	{
		setMetrics(overlay);
	}

	/**
	 * Sets the metrics for a particular overlay.
	 * 
	 * @param overlay The overlay that contains the metrics
	 */
	public void setMetrics(Overlay overlay)
	{
		clearMetrics();
		if (overlay != null)
		{
			setData("id", overlay.id);

			// Only video overlays record a URL. An unrecognized overlay keeps its id but gets no
			// type.
			if (overlay instanceof VideoOverlay)
			{
				setData("type", OverlayType.VIDEO);
				setData("url", ((VideoOverlay) overlay).source);
			}
			else if (overlay instanceof ButtonOverlay)
				setData("type", OverlayType.HYPERLINK);
			else if (overlay instanceof WebviewOverlay)
				setData("type", OverlayType.WEBVIEW);
			else
				DpsLog.w(DpsLogCategory.ANALYTICS, "Unrecognized overlay type");
		}
		else
			DpsLog.d(DpsLogCategory.ANALYTICS, "Empty overlay metrics created due to missing overlay");
	}

	@Override
	public String getPrefix()
	{
		return "dps.rich.";
	}

	/**
	 * Gets the name of the overlay
	 * 
	 * @return The name of the overlay
	 */
	@Override
	public String getPageName()
	{
		// The overlay id serves as the page name; a non-String id gives null.
		Object currentPageName = getData("id");
		return currentPageName instanceof String ? (String) currentPageName : null;
	}
}
