package br.com.solvanex.android.analytics.metrics;

/**
 * Contains the {@link AnalyticsMetrics} implementation for Share specific metrics
 */
public class ShareMetrics extends AnalyticsMetrics
{
	public void setMetrics(String channel)
	{
		// Cleared first, so a null or empty channel leaves the metrics empty.
		clearMetrics();
		if (channel != null && !channel.isEmpty())
			setData("channel", channel);
	}

	@Override
	public String getPrefix()
	{
		return "dps.share.";
	}
}
