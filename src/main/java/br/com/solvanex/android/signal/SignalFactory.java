/*
 * Creates signals that hold their handlers in a WeakHashMap, so a handler referenced only by its
 * signal can be collected and then stops receiving data. dispatch first copies the handlers under
 * the signal's lock, removing one-shot entries as it goes. It then calls them outside the lock, so
 * a handler may add or remove handlers without upsetting the iteration.
 */
package br.com.solvanex.android.signal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalFactory
{
	@Inject
	public SignalFactory()
	{
	}
	
	public <T> SignalImpl<T> createSignal()
	{
		return new SignalImpl<T>();
	}
	
	public static class SignalImpl<T> implements Signal<T>
	{
		/**
		 * The value true marks a one-shot handler; the order of handlers during dispatch follows
		 * the map and is unspecified.
		 */
		private WeakHashMap<Handler<T>, Boolean>	_listeners;
		
		private SignalImpl()
		{
			_listeners = new WeakHashMap<Handler<T>, Boolean>();
		}
		
		@Override
		public void add(Handler<T> listener)
		{
			synchronized (this)
			{
				// Putting an existing handler again overwrites its flag, so calling add after
				// addOnce makes that handler permanent.
				_listeners.put(listener, false);
			}
		}
		
		@Override
		public void addOnce(Handler<T> listener)
		{
			synchronized (this)
			{
				_listeners.put(listener, true);
			}
		}
		
		@Override
		public void remove(Handler<T> listener)
		{
			synchronized (this)
			{
				_listeners.remove(listener);
			}
		}
		
		@Override
		public void removeAll()
		{
			synchronized (this)
			{
				_listeners.clear();
			}
		}
		
		public void dispatch(T data)
		{
			List<Handler<T>> listenersClone = new ArrayList<Handler<T>>();
			
			synchronized (this)
			{
				Set<Map.Entry<Handler<T>, Boolean>> entrySet = _listeners.entrySet();
				Iterator<Map.Entry<Handler<T>, Boolean>> it = entrySet.iterator();
				
				Map.Entry<Handler<T>, Boolean> entry;
				while (it.hasNext())
				{
					entry = it.next();
					
					listenersClone.add(entry.getKey());
					
					if (entry.getValue())
					{
						it.remove();
					}
				}
			}
			
			for (Handler<T> handler : listenersClone)
			{
				handler.onDispatch(data);
			}
		}
	}
}
