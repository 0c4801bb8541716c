/*
 * Operation that updates a collection in place from a descriptor, but only while both the
 * descriptor and the collection are still shells.
 */
package br.com.solvanex.android.operation.collection;

import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.vo.CollectionDescriptor;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;

public class CollectionShellInPlaceUpdateOperation extends Operation<OperationProgress> {
	private final Collection _collection;
	private final CollectionDescriptor _descriptor;

	public CollectionShellInPlaceUpdateOperation(Collection collection, CollectionDescriptor descriptor) {
		super(true);
		_collection = collection;
		_descriptor = descriptor;
	}

	@Override
	protected void doWork() throws Throwable {
		// If either side is not a shell the operation finishes without changes; when both are,
		// updateWith receives the operation key, a null second argument, the descriptor and false.
		if (_descriptor.isShell && _collection.isShell())
			_collection.updateWith(_key, null, _descriptor, false);
	}
}
