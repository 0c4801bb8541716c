/*
 * Extends the entity update check for publications so that a new publication version's top-level
 * collection is brought up to date before the publication itself is created. The descriptor is
 * cast to a publication descriptor, and a missing top-level collection fails the whole check.
 */
package br.com.solvanex.android.operation.update;

import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.model.vo.CollectionDescriptor;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.model.vo.PublicationDescriptor;

/**
 * Update check for a publication, which also brings its top level collection up to date.
 */
public class PublicationUpdateCheckOperation extends EntityUpdateCheckOperation
{
	/**
	 * The same reference the superclass holds, kept with its Publication type so the current
	 * top-level content can be read.
	 */
	private UnversionedReference<Publication> _publication;

	public PublicationUpdateCheckOperation(UnversionedReference<Publication> entity)
	{
		super(entity);
		_publication = entity;
	}

	@Override
	protected void processDependencies(EntityDescriptor newDesc) throws Throwable
	{
		PublicationDescriptor publicationDesc = (PublicationDescriptor) newDesc;
		CollectionDescriptor topLevelCollectionDesc = Publication.getTopLevelContentDescriptor(publicationDesc);
		if (topLevelCollectionDesc != null)
		{
			Collection topLevelCollection = _entityFactory.getOrCreateFilteredCollection(topLevelCollectionDesc);
			UnversionedReference<Collection> topLevelCollectionRef = _entityFactory
					.getOrCreateUnversionedReference(topLevelCollectionDesc.entityId, topLevelCollection);

			// Only a top-level collection whose entity id differs from the current publication's
			// is touched. A shell collection is fully refreshed, while an existing one gets an
			// update check, and both waits block this operation until they finish.
			if (!_publication.getCurrent().getTopLevelContent().getContentElement().getEntityId()
					.equals(topLevelCollection.getEntityId()))
			{
				if (topLevelCollectionRef.getCurrent().isShell())
				{
					topLevelCollectionRef.getCurrent().refresh().waitForCompletion();
				}
				else
				{
					topLevelCollectionRef.checkForUpdate(true, false).waitForCompletion();
				}
			}
		}
		else
		{
			throw new Exception("No top level collection in the publication descriptor");
		}
	}
}
