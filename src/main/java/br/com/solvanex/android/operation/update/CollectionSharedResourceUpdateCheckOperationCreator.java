/*
 * Defers building a CollectionSharedResourceUpdateCheckOperation until the operation manager calls
 * create, and supplies a label for log output. It holds only the collection and the factory.
 */
package br.com.solvanex.android.operation.update;

import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationCreator;
import br.com.solvanex.android.operation.OperationFactory;

public class CollectionSharedResourceUpdateCheckOperationCreator implements OperationCreator
{
    private final Collection _collection;
    private final OperationFactory _operationFactory;

    public CollectionSharedResourceUpdateCheckOperationCreator(Collection collection, OperationFactory operationFactory)
    {
        _collection = collection;
        _operationFactory = operationFactory;
    }

    @Override
    public Operation create()
    {
        // Each call asks the factory for a new operation for the same collection.
        return _operationFactory.createCollectionSharedResourceUpdateCheckOperation(_collection);
    }

    @Override
    public String getStringForLogging()
    {
        // Logs use the collection name, while the operation itself reports the collection id as
        // its thread description.
        return _collection.getName();
    }
}
