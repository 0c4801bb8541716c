/*
 * ArrayList that reports the overridden mutations through signals. add and addAll dispatch the
 * added elements on _addSignal, while the remove overloads, removeAll and clear dispatch the
 * removed ones on _removeSignal. Each dispatch gets a new list and runs synchronously after the
 * change is made, so handlers see the list as it is after the change.
 */
package br.com.solvanex.android.signal.collection;

import br.com.solvanex.android.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class SignalingArrayList<E> extends ArrayList<E> implements SignalingList<E>
{
	private static final long			serialVersionUID	= 4281171889657403472L;
	@Inject
	static SignalFactory				_signalFactory;
	/**
	 * These instance fields read the static factory during construction, so
	 * SignalingArrayList$$StaticInjection must have run first, or construction throws
	 * NullPointerException.
	 */
	protected final SignalFactory.SignalImpl<List<E>>	_addSignal			= SignalingArrayList._signalFactory.createSignal();
	protected final SignalFactory.SignalImpl<List<E>>	_removeSignal		= SignalingArrayList._signalFactory.createSignal();
	protected final SignalFactory.SignalImpl<List<E>>	_reorderSignal		= SignalingArrayList._signalFactory.createSignal();
	
	@Override
	public boolean add(E e)
	{
		boolean changed = false;
		
		if (super.add(e))
		{
			changed = true;
			
			final List<E> change = new ArrayList<E>();
			change.add(e);
			
			_addSignal.dispatch(change);
		}
		
		return changed;
	}
	
	@Override
	public void add(int index, E element)
	{
		super.add(index, element);
		
		final List<E> change = new ArrayList<E>();
		change.add(element);
		
		_addSignal.dispatch(change);
	}
	
	@Override
	public boolean addAll(Collection<? extends E> c)
	{
		boolean changed = false;
		
		if (super.addAll(c))
		{
			changed = true;
			
			// A copy of the argument is sent, so handlers see exactly the elements that were added
			// even if the caller later changes its collection.
			_addSignal.dispatch(new ArrayList<E>(c));
		}
		
		return changed;
	}
	
	@Override
	public boolean addAll(int index, Collection<? extends E> c)
	{
		boolean changed = false;
		
		if (super.addAll(index, c))
		{
			changed = true;
			
			_addSignal.dispatch(new ArrayList<E>(c));
		}
		
		return changed;
	}
	
	@Override
	public void clear()
	{
		if (!isEmpty())
		{
			// The clone is taken before clearing so that the removed elements can still be
			// reported.
			@SuppressWarnings("unchecked")
			final List<E> removes = (List<E>) clone();
			super.clear();
			_removeSignal.dispatch(removes);
		}
	}
	
	@Override
	public E remove(int index)
	{
		final List<E> change = new ArrayList<E>();
		
		final E result = super.remove(index);
		
		// A removed null element is not reported, because a null result is treated as nothing
		// removed.
		if (result != null)
		{
			change.add(result);
			_removeSignal.dispatch(change);
		}
		
		return result;
	}
	
	@Override
	public boolean remove(Object o)
	{
		boolean changed = false;
		
		if (super.remove(o))
		{
			changed = true;
			
			final List<E> change = new ArrayList<E>();
			@SuppressWarnings("unchecked")
			final E obj = (E) o;
			change.add(obj);
			_removeSignal.dispatch(change);
		}
		
		return changed;
	}
	
	@Override
	public boolean removeAll(Collection<?> c)
	{
		boolean changed = false;
		
		// This is computed before removal. For a list [a, b, a] and c = [a] it holds [a, a], one
		// entry per removed copy.
		final List<E> collection = new ArrayList<E>(this);
		collection.retainAll(c);
		
		if (super.removeAll(c))
		{
			changed = true;
			
			// Reports only the stored elements that were in the argument collection.
			_removeSignal.dispatch(collection);
		}
		
		return changed;
	}
}
