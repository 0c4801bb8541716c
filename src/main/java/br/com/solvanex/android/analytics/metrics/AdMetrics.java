package br.com.solvanex.android.analytics.metrics;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.ContentElement;

/**
 * Contains the {@link AnalyticsMetrics} implementation for ad specific metrics
 */
public class AdMetrics extends AnalyticsMetrics
{
	/**
	 * Replaces the ad metrics with those of the given element. A non-Article leaves the previous
	 * metrics in place.
	 */
	public void setMetrics(ContentElement contentElement)
	{
		initializeWithContentElement(contentElement);
	}

	/**
	 * Initializes the AdMetrics with an ContentElement
	 * 
	 * @param contentElement The ContentElement that contains the ad metrics
	 */
	private void initializeWithContentElement(ContentElement contentElement)
	{
		// The ad data is read from an article,
		// so check that the content is an article
		if (contentElement instanceof Article)
		{
			Article ad = (Article) contentElement;
			// Clearing happens only after the type check, so a rejected element never empties the
			// metrics.
			clearMetrics();

			setData("name", ad.getName());
			setData("title", ad.getTitle());
			setData("type", ad.getType());
			setData("advertiser", ad.getAdvertiser());
			setData("category", ad.getCategory());
		}
		else
		{
			DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Article Metrics created due to missing ContentElement");
		}
	}

	@Override
	public String getPrefix()
	{
		// Every key is stored under this prefix, e.g. "name" becomes "dps.ad.name".
		return "dps.ad.";
	}

}
