package br.com.solvanex.android.analytics.metrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This will keep track and contain metrics will be tracked by analytics
 */
abstract class AnalyticsMetrics
{
	/**
	 * Keys held here already carry the subclass prefix. A ConcurrentHashMap rejects null values,
	 * which setData avoids by removing the key instead.
	 */
	protected Map<String, Object> _metrics = new ConcurrentHashMap<String, Object>();

	/**
	 * Gets data for a particular key
	 * 
	 * @param key The key whose data will be retrieved
	 * @return The data associated with the key
	 */
	public Object getData(String key)
	{
		return _metrics.get(getPrefix() + key);
	}

	/**
	 * Adds data for a particular key. This will store prefix and the key together.
	 * Null or blank string data removes the key instead.
	 * 
	 * @param key The key whose data will be stored
	 * @param data The data that will be stored
	 */
	public void setData(String key, Object data)
	{
		// Blank means whitespace only, so "  " removes the key just as null does.
		if (data == null || (data instanceof String && ((String) data).trim().isEmpty()))
			_metrics.remove(getPrefix() + key);
		else
			_metrics.put(getPrefix() + key, data);
	}

	/**
	 * Clear all the metrics
	 */
	protected void clearMetrics()
	{
		_metrics.clear();
	}

	/**
	 * This is to get the map that is sent onto the tracker
	 * 
	 * @return The entire map of {@link AnalyticsMetrics}
	 */
	public Map<String, Object> getMapForObject()
	{
		// Returns the live map rather than a copy, so later setData calls show through to anyone
		// holding it.
		return _metrics;
	}

	/**
	 * Gets the page name that will be tracked
	 * 
	 * @return The current page name
	 */
	public String getPageName()
	{
		// A non-String name, such as an enum value, yields null rather than its string form.
		Object currentPageName = getData("name");
		return currentPageName instanceof String ? (String) currentPageName : null;
	};

	/**
	 * This will get the prefix used by this type of metric
	 * 
	 * @return The prefix to be used by this type of metric
	 */
	public abstract String getPrefix();
}
