/*
 * Pairs a data payload with its sender; only the sender has a getter.
 */
package br.com.solvanex.android.signal;

public class SignalMessage<T>
{
	private T		_data;
	private Object	_sender;
	
	public SignalMessage(T data, Object sender)
	{
		_data = data;
		_sender = sender;
	}
	
	public Object getSender()
	{
		return _sender;
	}
}
