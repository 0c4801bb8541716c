/*
 * Records the name and title of a collection element's content under "dps.nest." when that content
 * is a Collection, wiping earlier values on every call.
 */
package br.com.solvanex.android.analytics.metrics;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.joins.CollectionElement;

/**
 * Contains implementation for nested collection metrics
 */
public class NestedMetrics extends AnalyticsMetrics
{
	public NestedMetrics()
	{}

	public void setMetrics(CollectionElement collectionElement)
	{
		// Clearing first means a null element or non-collection content leaves the map empty
		// instead of showing the previous collection.
		clearMetrics();
		ContentElement<?> content = collectionElement != null ? collectionElement.getContentElement() : null;
		if (content instanceof Collection)
		{
			Collection collection = (Collection) content;
			setData("name", collection.getName());
			setData("title", collection.getTitle());
		}
		else
			DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Article Metrics created due to missing CollectionElement");
	}

	@Override
	public String getPrefix()
	{
		return "dps.nest.";
	}
}
