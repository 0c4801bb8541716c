/*
 * ConcurrentHashMap that dispatches added values on _addSignal for put and putAll, and removed
 * values on _removeSignal for remove and clear. clone returns a plain HashMap copy that sends no
 * signals.
 */
package br.com.solvanex.android.signal.collection;

import br.com.solvanex.android.signal.SignalFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

public class SignalingHashMap<K, V> extends ConcurrentHashMap<K, V>
{
	@Inject
	static SignalFactory				_signalFactory;
	private static final long			serialVersionUID	= 6199928296346095212L;
	protected final SignalFactory.SignalImpl<List<V>>	_addSignal			= SignalingHashMap._signalFactory.createSignal();
	protected final SignalFactory.SignalImpl<List<V>>	_removeSignal		= SignalingHashMap._signalFactory.createSignal();
	
	@Override
	public void clear()
	{
		final List<V> removes = new ArrayList<V>(values());
		super.clear();
		
		if (!removes.isEmpty())
		{
			_removeSignal.dispatch(removes);
		}
	}
	
	@Override
	public V put(K key, V value)
	{
		// The new value is dispatched even when it replaces an existing one, and the replaced
		// value is not signalled.
		final V result = super.put(key, value);
		
		final List<V> change = new ArrayList<V>();
		change.add(value);
		
		_addSignal.dispatch(change);
		
		return result;
	}
	
	@Override
	public void putAll(Map<? extends K, ? extends V> m)
	{
		// Using super.put avoids one dispatch per entry, so a map of three entries yields a single
		// list of three values.
		for (final Entry<? extends K, ? extends V> entry : m.entrySet())
		{
			super.put(entry.getKey(), entry.getValue());
		}
		
		if (!m.isEmpty())
		{
			_addSignal.dispatch(new ArrayList<V>(m.values()));
		}
	}
	
	@Override
	public V remove(Object key)
	{
		// ConcurrentHashMap stores no null values, so a null result means the key was absent.
		final V remove = super.remove(key);
		
		if (remove != null)
		{
			final List<V> change = new ArrayList<V>();
			change.add(remove);
			
			_removeSignal.dispatch(change);
		}
		
		return remove;
	}
	
	@Override
	public Map<K, V> clone()
	{
		return new HashMap<K, V>(this);
	}
}
