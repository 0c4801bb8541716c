/*
 * Carries the payload sent when elements are added to a paged chunk: the chunk, the list of added
 * elements, and whether they were added at its front or back.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;

import java.util.List;

public class ChunkElementsAddedData {
	public enum LocationAdded {
		FRONT, BACK;
	}
	
	public final ISignalingPagedChunk chunk;
	public final List<CollectionElement> elementsAdded;
	public final LocationAdded locationAdded;
	
	public ChunkElementsAddedData(ISignalingPagedChunk chunk, List<CollectionElement> elementsAdded, LocationAdded locationAdded) {
		this.chunk = chunk;
		this.elementsAdded = elementsAdded;
		this.locationAdded = locationAdded;
	}
}
