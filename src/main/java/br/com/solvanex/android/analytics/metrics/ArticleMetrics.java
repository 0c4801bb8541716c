package br.com.solvanex.android.analytics.metrics;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.ContentElement;

/**
 * Contains the {@link AnalyticsMetrics} implementation for article specific metrics
 */
public class ArticleMetrics extends AnalyticsMetrics
{
	/**
	 * Holds no metrics until setMetrics is called.
	 */
	public ArticleMetrics()
	{}

	public ArticleMetrics(Article article)
	{
		setMetrics(article);
	}

	public void setMetrics(ContentElement contentElement)
	{
		initializeWithContentElement(contentElement);
	}

	/**
	 * Initializes the ArticleMetrics with an ContentElement
	 * 
	 * @param content The ContentElement that contains the article metrics
	 */
	private void initializeWithContentElement(ContentElement content)
	{
		// A non-Article, including null, only logs and keeps any previous metrics, because
		// clearing happens inside this branch.
		if (content instanceof Article)
		{
			clearMetrics();
			Article article = (Article) content;
			setData("name", article.getName());
			setData("title", article.getTitle());
			// Null or blank values remove their key, so a missing author is absent rather than
			// empty.
			setData("author", article.getAuthor());
		}
		else
			DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Article Metrics created due to missing ContentElement");
	}

	@Override
	public String getPrefix()
	{
		return "dps.article.";
	}
}
