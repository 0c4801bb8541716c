/*
 * Signal message whose data is the new value, and which also keeps the replaced old value.
 */
package br.com.solvanex.android.signal;

public class ChangeSignalMessage<T> extends SignalMessage<T>
{
	private T	_oldValue;
	
	public ChangeSignalMessage(T oldValue, T newValue, Object sender)
	{
		super(newValue, sender);
		_oldValue = oldValue;
	}
}
