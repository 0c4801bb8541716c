/*
 * Operation that asks a paged element chunk to load more entries using the chosen option, passing
 * the operation's own key along.
 */
package br.com.solvanex.android.operation.collection;

import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;

public class CollectionLoadMoreElementsOperation extends Operation<Void> {
	private final ISignalingPagedChunk _elements;
	private final ISignalingPagedChunk.LoadMoreOption _option;
	
	public CollectionLoadMoreElementsOperation(ISignalingPagedChunk elements, ISignalingPagedChunk.LoadMoreOption option) {
		super(true);
		_elements = elements;
		_option = option;
	}
	
	@Override
	protected void doWork() throws Throwable {
		// _key is inherited from Operation and identifies this operation to loadMore.
		_elements.loadMore(_key, _option);
	}
}
