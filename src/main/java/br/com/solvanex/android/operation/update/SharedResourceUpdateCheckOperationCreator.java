/*
 * Defers building a shared-resource update check. It keeps the reference, parent collection and
 * factory, creates a fresh operation through the factory on each create call, and identifies
 * itself in logs by the resource's entity id.
 */
package br.com.solvanex.android.operation.update;

import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationCreator;
import br.com.solvanex.android.operation.OperationFactory;

public class SharedResourceUpdateCheckOperationCreator implements OperationCreator
{
	private final UnversionedReference<SharedResource> _reference;
	private final Collection _parentCollection;
	private final String _sharedResourceId;
	private final OperationFactory _operationFactory;

	public SharedResourceUpdateCheckOperationCreator(UnversionedReference<SharedResource> reference,
			Collection parentCollection, OperationFactory operationFactory)
	{
		_reference = reference;
		_parentCollection = parentCollection;
		// Read once at construction, so the logging string stays fixed even if the reference later
		// points elsewhere.
		_sharedResourceId = _reference.getEntityId();
		_operationFactory = operationFactory;
	}

	@Override
	public Operation create()
	{
		return _operationFactory.createSharedResourceUpdateCheckOperation(_reference, _parentCollection);
	}

	@Override
	public String getStringForLogging()
	{
		return _sharedResourceId;
	}
}
