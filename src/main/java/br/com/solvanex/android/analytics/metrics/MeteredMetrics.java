package br.com.solvanex.android.analytics.metrics;

/**
 * Contains the {@link AnalyticsMetrics} implementation for metered metrics which counts the number of articles opened,
 * and their dwell time.
 */
public class MeteredMetrics extends AnalyticsMetrics
{
	public MeteredMetrics()
	{
		// Each instance counts one consumed item from construction on.
		setData("consumed", 1);
	}

	public void setDwellTime(double dwellTime)
	{
		setData("dwellTime", dwellTime);
	}

	@Override
	public String getPrefix()
	{
		return "dps.metered.";
	}
}
