/*
 * Fills "dps.ban." banner metrics from a collection element by dispatching on whether its content
 * is a Banner or a DynamicBanner; each overload clears old values, then writes the shared name and
 * title plus flags for its kind.
 */
package br.com.solvanex.android.analytics.metrics;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Banner;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.DynamicBanner;
import br.com.solvanex.android.model.joins.CollectionElement;

/**
 * Contains the {@link AnalyticsMetrics} implementation for banner specific metrics
 */
public class BannerMetrics extends AnalyticsMetrics
{
	public void setMetrics(CollectionElement collectionElement)
	{
		// A null element or null content fails both instanceof checks and reaches the log branch,
		// which clears nothing, so earlier values remain.
		ContentElement<?> content = collectionElement != null ? collectionElement.getContentElement() : null;
		if (content instanceof Banner)
			setMetrics((Banner) content);
		else if (content instanceof DynamicBanner)
			setMetrics((DynamicBanner) content);
		else
			DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Banner Metrics created due to missing CollectionElement");
	}

	public void setMetrics(Banner banner)
	{
		// Clearing before the null check means a null banner leaves the map empty rather than
		// holding the previous banner's values.
		clearMetrics();
		if (banner != null)
		{
			setMetrics((ContentElement) banner);
			setData("tapAction", banner.getTapAction());
			setData("webLinkUrl", banner.getWebLinkUrl());
			// Flags are stored as the strings "true" and "false", which setData keeps because they
			// are not blank.
			setData("isVideo", "false");
			setData("isHTML", "false");
			setData("autoplay", "false");
		}
		else
			DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Banner Metrics created due to missing Banner");
	}

	public void setMetrics(DynamicBanner banner)
	{
		clearMetrics();
		if (banner != null)
		{
			// The cast selects the private ContentElement overload; without it, the call would
			// resolve to this same method and recurse. Dynamic banners get no tapAction,
			// webLinkUrl or autoplay keys.
			setMetrics((ContentElement) banner);
			setData("isHTML", "true");
			setData("isVideo", "false");
		}
		else
			DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Banner Metrics created due to missing Banner");
	}

	/**
	 * Does not clear, so each caller clears first.
	 */
	private void setMetrics(ContentElement content)
	{
		setData("name", content.getName());
		setData("title", content.getTitle());
	}

	@Override
	public String getPrefix()
	{
		return "dps.ban.";
	}
}
