/*
 * Immutable record of one property change on an object, holding the property name, the old and new
 * values and an optional origin. createList wraps one such change in a new ArrayList for callers
 * that take lists of changes.
 */
package br.com.solvanex.android.signal;

import java.util.ArrayList;
import java.util.List;

public class PropertyChange<T>
{
	private final T			_changedObject;
	private final String	_propertyName;
	private final Object	_oldValue;
	private final Object	_newValue;
	private final Object	_origin;
	
	public static <T> List<PropertyChange<T>> createList(T changedObject, String propertyName, Object oldValue, Object newValue)
	{
		// Changes built by this overload have a null origin.
		return createList(changedObject, propertyName, oldValue, newValue, null);
	}
	
	/**
	 * Each call returns a fresh mutable list holding exactly one change, so callers may append
	 * more entries to it.
	 */
	public static <T> List<PropertyChange<T>> createList(T changedObject, String propertyName, Object oldValue, Object newValue, Object origin)
	{
		List<PropertyChange<T>> changeList = new ArrayList<PropertyChange<T>>();
		changeList.add(new PropertyChange<T>(changedObject, propertyName, oldValue, newValue, origin));
		
		return changeList;
	}
	
	public PropertyChange(T changedObject, String propertyName, Object oldValue, Object newValue, Object origin)
	{
		_changedObject = changedObject;
		_propertyName = propertyName;
		_oldValue = oldValue;
		_newValue = newValue;
		_origin = origin;
	}
	
	public String getPropertyName()
	{
		return _propertyName;
	}
	
	public Object getOldValue()
	{
		return _oldValue;
	}
	
	public Object getNewValue()
	{
		return _newValue;
	}
	
	public Object getOrigin()
	{
		return _origin;
	}
}
