package br.com.solvanex.android.model;

import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;

import java.util.List;

//Holds which elements were added and which PagedChunks were merged
//when a chunk is updated.
public class PagedChunkUpdater {

	/**
	 * Which load-more direction produced this update.
	 */
	public ISignalingPagedChunk.LoadMoreOption loadOption;
	public ISignalingPagedChunk thisChunk;
	public ISignalingPagedChunk nextChunkMerged;
	public ISignalingPagedChunk prevChunkMerged;
	public List<CollectionElement> elementsAdded;

	/**
	 * The merged neighbours and the added elements start null and stay null unless the update
	 * fills them in.
	 */
	public PagedChunkUpdater(ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption option) {
		loadOption = option;
		thisChunk = chunk;
		prevChunkMerged = null;
		nextChunkMerged = null;
		elementsAdded = null;
	}
}
