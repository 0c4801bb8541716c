/*
 * Operation that loads a collection's elements up to the given target synchronously, then persists
 * the collection.
 */
package br.com.solvanex.android.operation.collection;

import br.com.solvanex.android.collectionview.controller.LoadAtTarget;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.operation.Operation;

public class CollectionLoadElementsOperation extends Operation<Void> {
	private final Collection _collection;
	private final LoadAtTarget _loadAtTarget;
	
	public CollectionLoadElementsOperation(Collection collection, LoadAtTarget loadAtTarget) {
		super(true);
		_collection = collection;
		_loadAtTarget = loadAtTarget;
	}
	
	@Override
	protected void doWork() throws Throwable {
		_collection.loadAtSync(_loadAtTarget);
		// Runs only if loadAtSync returns without throwing, so a failed load leaves the stored
		// collection as it was.
		_collection.persist();
	}
}
