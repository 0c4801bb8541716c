package br.com.solvanex.android.analytics.metrics;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.joins.CollectionElement;

/**
 * Contains the {@link AnalyticsMetrics} implementation for content specific metrics
 */
public class ContentMetrics extends AnalyticsMetrics
{
	/**
	 * A null element, or one whose content is not an Article, leaves the previous metrics
	 * unchanged.
	 */
	public void setMetrics(CollectionElement collectionElement)
	{
		ContentElement<?> content = collectionElement != null ? collectionElement.getContentElement() : null;
		initializeWithContentElement(content);
	}

	public void setMetrics(ContentElement contentElement)
	{
		initializeWithContentElement(contentElement);
	}

	/**
	 * Initializes the ContentMetrics with an ContentElement
	 * 
	 * @param contentElement The ContentElement that contains the content metrics
	 */
	private void initializeWithContentElement(ContentElement contentElement)
	{
		// The content data is read from an article,
		// so check that the content is an article
		if (contentElement instanceof Article)
		{
			Article article = (Article) contentElement;
			// Clearing happens only after the type check, so a rejected element never empties the
			// metrics.
			clearMetrics();

			setData("department", article.getDepartment());
			setData("access", article.getAccessState());
			setData("hidden", article.hideFromBrowsePage());
			setData("shortTitle", article.getShortTitle());
			setData("importance", article.getImportance());
			// Null or blank values remove their key, so missing article fields do not appear in
			// the map.
			setData("keywords", article.getKeywords());
		}
		else
			DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Content Metrics created due to missing ContentElement");
	}

	@Override
	public String getPrefix()
	{
		return "dps.cont.";
	}
}
