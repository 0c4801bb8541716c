package br.com.solvanex.android.analytics.metrics;

/**
 * Contains the {@link AnalyticsMetrics} implementation for Search specific metrics
 */
public class SearchMetrics extends AnalyticsMetrics
{
	/**
	 * Stores the search term entered by the user
	 * 
	 * @param searchTerm The term that was searched
	 */
	public void setSearchTerm(String searchTerm)
	{
		setData("term", searchTerm);
	}

	/**
	 * Gets the search term from the metrics
	 * 
	 * @return The current search term
	 */
	public String getSearchTerm()
	{
		Object searchTerm = getData("term");

		// Returns the stored term as a string, or null when it is unset or was blank.
		return searchTerm != null ? searchTerm.toString() : null;
	}

	/**
	 * Sets the value of the total result count for the SearchCollection
	 * 
	 * @param searchResultCount Total result count for the SearchCollection
	 */
	public void setSearchResultCount(int searchResultCount)
	{
		// A negative count removes the key; zero is stored.
		if (searchResultCount < 0)
			setData("resultCount", null);
		else
			setData("resultCount", searchResultCount);
	}

	/**
	 * Sets the position of the User on the Search Page
	 * 
	 * @param searchPosition The position of the User on your Search Page
	 */
	public void setSearchPosition(int searchPosition)
	{
		// A negative position removes the key; zero is stored.
		if (searchPosition < 0)
			setData("position", null);
		else
			setData("position", searchPosition);
	}

	/**
	 * Resets the Search position. This is to be called when the search is cleared
	 */
	public void resetSearchPosition()
	{
		setData("position", null);
	}

	/**
	 * Resets the Search Result count inside the Metrics. This is to be called when the search is cleared
	 */
	public void resetSearchResultCount()
	{
		setData("resultCount", null);
	}

	/**
	 * Overridden to widen access to public. Clears the term, count and position together.
	 */
	@Override
	public void clearMetrics()
	{
		// Clear all the metrics
		super.clearMetrics();
	}

	@Override
	public String getPageName()
	{
		// Uses the same text as CollectionMetrics.setSearchCollectionMetrics. With no term this
		// gives "Search Collection for null".
		return "Search Collection for " + getSearchTerm();
	}

	@Override
	public String getPrefix()
	{
		return "dps.search.";
	}
}
