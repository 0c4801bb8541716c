/*
 * Registry contract for handlers that receive dispatched data of type T.
 */
package br.com.solvanex.android.signal;

public interface Signal<T>
{
	public interface Handler<T>
	{
		void onDispatch(T data);
	}
	
	void add(Handler<T> listener);
	
	void addOnce(Handler<T> listener);
	
	void remove(Handler<T> listener);
	
	void removeAll();
}
