/*
 * Iterable type implemented by SignalingArrayList; it adds no members of its own.
 */
package br.com.solvanex.android.signal.collection;

public interface SignalingList<E> extends Iterable<E>
{
}
