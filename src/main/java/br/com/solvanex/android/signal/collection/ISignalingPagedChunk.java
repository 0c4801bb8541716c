/*
 * Contract for a chunk of collection elements that is loaded in pages, with a signal carrying
 * ChunkElementsAddedData and page cursors returned as strings. It also extends OperationOwner.
 */
package br.com.solvanex.android.signal.collection;

import br.com.solvanex.android.model.ChunkElementsAddedData;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.operation.OperationOwner;
import br.com.solvanex.android.operation.exceptions.DistributionException;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.ModificationKey;

import java.util.LinkedList;
import java.util.List;

public interface ISignalingPagedChunk extends OperationOwner
{
	/**
	 * Selects which load loadMore performs: the initial load, the previous page or the next page.
	 */
	enum LoadMoreOption
	{
		INIT,
		PREV,
		NEXT
	}
	
	public abstract boolean isComplete();
	
	public abstract Signal<ChunkElementsAddedData> getElementsAddedSignal();
	
	public abstract int getId();
	
	/**
	 * Takes a ModificationKey along with the option, and may fail with DistributionException.
	 */
	abstract public void loadMore(final ModificationKey modKey,LoadMoreOption option) throws DistributionException;
	
	public abstract String getNextPage();
	
	public abstract String getPrevPage();
	
	public abstract boolean isEmpty();
	
	public abstract LinkedList<CollectionElement> getElements();
	
	public abstract int pageSize();
	
	public abstract int totalSize();
	
	public abstract List<CollectionElement> getElementsClone();
	
	/**
	 * Viewable counts and accessors sit beside the full-size ones, so the viewable elements and
	 * the whole element set are reported separately.
	 */
	public abstract int currentViewableSize();
	
	public abstract LinkedList<CollectionElement> getViewableElements();
	
	public abstract CollectionElement getViewableElement(int position);
	
	public abstract int currentSize();
}
