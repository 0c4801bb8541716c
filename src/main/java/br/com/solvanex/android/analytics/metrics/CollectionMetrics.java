package br.com.solvanex.android.analytics.metrics;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.Entitlement;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.joins.CollectionElement;

/**
 * Contains the {@link AnalyticsMetrics} implementation for collection specific metrics
 */
public class CollectionMetrics extends AnalyticsMetrics
{
	public enum CollectionType
	{
		STATIC("static"), DYNAMIC("dynamic"), MENU("menu"), HOME("home"), SEARCH("search");

		private final String _value;

		private CollectionType(String value)
		{
			_value = value;
		}

		@Override
		public String toString()
		{
			return _value;
		}
	}

	public CollectionMetrics()
	{}

	public CollectionMetrics(CollectionElement collectionElement)
	{
		setMetrics(collectionElement);
	}

	public void setMetrics(CollectionElement collectionElement)
	{
		ContentElement<?> content = collectionElement != null ? collectionElement.getContentElement() : null;
		if (content instanceof Collection)
		{
			// An element with no parent collection is treated as the home collection; any other is
			// static.
			CollectionType type = collectionElement.getCollection() == null
					? CollectionType.HOME
					: CollectionType.STATIC;
			setMetrics((Collection) content, type);
		}
		else
		{
			// Unlike several other metrics classes, an unrecognized element empties the metrics
			// here.
			clearMetrics();
			DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Collection Metrics created due to missing CollectionElement");
		}
	}

	/**
	 * Sets the metrics for a particular collection and type
	 * 
	 * @param collection The Collection that contains the collections metrics
	 * @param type The type of collection being tracking
	 */
	public void setMetrics(Collection collection, CollectionType type)
	{
		// collection must not be null, because it is dereferenced without a check.
		clearMetrics();

		setData("name", collection.getName());
		setData("title", collection.getTitle());
		// The enum is stored as is; its string form is the lowercase value, e.g. "home".
		setData("type", type);

		Entitlement entitlement = collection.getEntitlement();
		if (entitlement != null)
		{
			// Subscriber keys are written under "dps.subscriber." instead of the collection
			// prefix, so setData cannot be used for them.
			if (entitlement.getSubscriberId() != null)
				_metrics.put("dps.subscriber.id", entitlement.getSubscriberId());

			if (entitlement.getSubscriberType() != null)
				_metrics.put("dps.subscriber.type", entitlement.getSubscriberType());
		}

		// A missing layout removes any previous layoutName key.
		if (collection.getLayout() != null)
			setData("layoutName", collection.getLayout().getName());
		else
			setData("layoutName", null);
	}

	/**
	 * Sets the metrics for a search collection
	 * 
	 * @param searchTerm The String that contains the search term
	 */
	public void setSearchCollectionMetrics(String searchTerm)
	{
		clearMetrics();
		// A null term produces the text "Search Collection for null".
		setData("name", "Search Collection for " + searchTerm);
		setData("title", "Search Collection for " + searchTerm);
		setData("type", CollectionType.SEARCH);
	}

	/**
	 * Overridden only to widen access to public.
	 */
	@Override
	public void clearMetrics()
	{
		// Clear all the metrics
		super.clearMetrics();
	}

	/**
	 * Gets the name of the Collection
	 * 
	 * @return The name of the collection being tracked
	 */
	public String getCollectionName()
	{
		// Returns null when no name is stored. The lookup uses the full prefixed key.
		String collectionName = null;
		try
		{
			collectionName = _metrics.get("dps.col.name").toString();
		}
		catch (NullPointerException e)
		{
			collectionName = null;
		}

		return collectionName;
	}

	/**
	 * Sets the number of times this collection has been opened
	 * 
	 * @param count The number of times this collection has been opened
	 */
	public void setCollectionOpenCount(int count)
	{
		// A negative count removes the key; zero is stored.
		if (count < 0)
			_metrics.remove("dps.col.count");
		else
			_metrics.put("dps.col.count", count);
	}

	@Override
	public String getPrefix()
	{
		return "dps.col.";
	}
}
