/*
 * Declares a container of signaling paged chunks that can load a chunk at a target, apply updates,
 * merge overlapping chunks, and announce merges, additions and removals through signals.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.collectionview.controller.LoadAtTarget;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;

import java.util.List;

/**
 * Interface for lists holding {@link ISignalingPagedChunk} objects.
 */
public interface IChunkList {
	public void mergeChunkIfOverlapped(PagedChunkUpdater update);

	public void handleUpdate(PagedChunkUpdater update);

	/**
	 * Declared to throw Throwable, so callers must catch or rethrow any failure.
	 */
	public ISignalingPagedChunk loadAt(LoadAtTarget target) throws Throwable;

	public ISignalingPagedChunk getLeadingChunk();

	public List<ISignalingPagedChunk> getChunks();

	Signal<PropertyChange<IChunkList>> getChunkMergedSignal();

	Signal<ISignalingPagedChunk> getChunkAddedSignal();

	Signal<ISignalingPagedChunk> getChunkRemovedSignal();
}
