package br.com.solvanex.android.analytics.metrics;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.joins.CollectionElement;

import javax.inject.Singleton;

/**
 * Contains the {@link AnalyticsMetrics} implementation for Referral specific metrics
 */
@Singleton
public class ReferralMetrics extends AnalyticsMetrics
{
	public enum EntityType
	{
		COLLECTION("collection"), ARTICLE("article");

		private final String _value;

		private EntityType(String value)
		{
			_value = value;
		}

		@Override
		public String toString()
		{
			return _value;
		}
	}

	public enum GestureType
	{
		CLICK("click"), SWIPE("swipe"), UP("up"), BACK("back"), NAVTO("navto"), SCROLL("scroll"), SEARCH("search");

		private final String _value;

		private GestureType(String value)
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
	 * Not touched by clearMetrics, so the term survives between referrals until it is set again.
	 */
	private String _cachedSearchTerm = null;

	/**
	 * Sets the ReferralMetrics from a CollectionElement
	 * 
	 * @param collectionElement The {@link CollectionElement} that will be used to track if the tracking user came from
	 * @param gesture The user gesture that made them go into that collection
	 */
	public void setMetrics(CollectionElement collectionElement, GestureType gesture)
	{
		// Removes only the four referral keys (see the override), so other keys in the map
		// survive.
		clearMetrics();

		if (collectionElement != null)
		{
			ContentElement contentElement = collectionElement.getContentElement();

			if (contentElement instanceof Collection)
			{
				// Search detection reads getCollection from the element, not the content element
				// itself.
				Collection collection = collectionElement.getCollection();
				if (collection != null && collection.isSearch())
				{
					String searchCollectionName = "Search Collection for " + _cachedSearchTerm;

					setData("name", searchCollectionName);
					setData("title", searchCollectionName);
					setData("gesture", gesture);
					// Search referrals return early and store no type key.
					return;
				}

				setData("type", EntityType.COLLECTION);
			}
			else if (contentElement instanceof Article)
				setData("type", EntityType.ARTICLE);

			// Content that is neither a Collection nor an Article still records name, title and
			// gesture, but no type.
			setData("name", contentElement.getName());
			setData("title", contentElement.getTitle());
			setData("gesture", gesture);
		}
		else
			DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Referral Metrics created due to missing CollectionElement");
	}

	/**
	 * Sets the term that will be used to populate the referral metrics
	 * 
	 * @param searchTerm The term that will be used to populate the referal metrics
	 */
	public void setSearchTerm(String searchTerm)
	{
		// Read by later setMetrics calls. If it is never set, the search referral name ends in
		// "null".
		_cachedSearchTerm = searchTerm;
	}

	/**
	 * setData with null removes a key, so this deletes exactly these four keys and leaves the rest
	 * of the map.
	 */
	@Override
	protected void clearMetrics()
	{
		// Remove only the referral keys
		setData("type", null);
		setData("name", null);
		setData("title", null);
		setData("gesture", null);
	}

	@Override
	public String getPrefix()
	{
		return "dps.ref.";
	}
}
