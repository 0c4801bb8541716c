/*
 * Forwards loading and updates to the wrapped CollectionChunks and passes every chunk it returns
 * through wrap, so callers only ever see FilteredPagedChunk wrappers built on the shared
 * visibility map. The constructor subscribes three handlers to the unfiltered list's signals, and
 * each one re-dispatches on this object's own signal. The _wrappers map is the state those
 * handlers and the getters share, and every access to it is synchronized on the map.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.collectionview.controller.LoadAtTarget;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chunks of a collection seen through a visibility filter. Each unfiltered chunk gets exactly
 * one FilteredPagedChunk wrapper, so wrappers can be compared by identity; the signals of the
 * unfiltered list are passed on with wrappers in place of the chunks.
 */
public class FilteredCollectionChunks implements IChunkList {

	private final CollectionChunks _unfilteredChunks;
	private final Map<String, Boolean> _visibilityMap;
	private final SignalFactory _signalFactory;
	/**
	 * Keyed by reference, not equals, so two distinct chunk objects that compare equal still get
	 * separate wrappers.
	 */
	private final Map<ISignalingPagedChunk, FilteredPagedChunk> _wrappers = new IdentityHashMap<ISignalingPagedChunk, FilteredPagedChunk>();

	private final SignalFactory.SignalImpl<PropertyChange<IChunkList>> _chunkMergedSignal;
	private final SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkAddedSignal;
	private final SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkRemovedSignal;

	public FilteredCollectionChunks(CollectionChunks unfilteredChunks, Map<String, Boolean> visibilityMap, SignalFactory signalFactory) {
		_unfilteredChunks = unfilteredChunks;
		_visibilityMap = visibilityMap;
		_signalFactory = signalFactory;
		_chunkMergedSignal = signalFactory.createSignal();
		_chunkAddedSignal = signalFactory.createSignal();
		_chunkRemovedSignal = signalFactory.createSignal();

		// Field initializers run before this constructor body, so the handler fields below are
		// already set when they are added here.
		unfilteredChunks.getChunkMergedSignal().add(_mergedHandler);
		unfilteredChunks.getChunkAddedSignal().add(_addedHandler);
		unfilteredChunks.getChunkRemovedSignal().add(_removedHandler);
	}

	/**
	 * The one wrapper of the given unfiltered chunk; null for null.
	 */
	private FilteredPagedChunk wrap(ISignalingPagedChunk chunk) {
		if (chunk == null) {
			return null;
		}
		// A chunk that is already a wrapper comes back unchanged instead of being wrapped a second
		// time.
		if (chunk instanceof FilteredPagedChunk) {
			return (FilteredPagedChunk) chunk;
		}
		// The look-up and the insert happen under one lock, so two threads wrapping the same chunk
		// get the same wrapper.
		synchronized (_wrappers) {
			FilteredPagedChunk wrapper = _wrappers.get(chunk);
			if (wrapper == null) {
				wrapper = new FilteredPagedChunk(chunk, _visibilityMap, _signalFactory);
				_wrappers.put(chunk, wrapper);
			}
			return wrapper;
		}
	}

	/**
	 * The update is applied to the unfiltered list; any chunk signals it dispatches reach
	 * listeners through the handlers below, already wrapped.
	 */
	@Override
	public void mergeChunkIfOverlapped(PagedChunkUpdater update) {
		_unfilteredChunks.mergeChunkIfOverlapped(update);
	}

	@Override
	public void handleUpdate(PagedChunkUpdater update) {
		_unfilteredChunks.handleUpdate(update);
	}

	@Override
	public ISignalingPagedChunk loadAt(LoadAtTarget target) throws Throwable {
		return wrap(_unfilteredChunks.loadAt(target));
	}

	@Override
	public ISignalingPagedChunk getLeadingChunk() {
		return wrap(_unfilteredChunks.getLeadingChunk());
	}

	@Override
	public List<ISignalingPagedChunk> getChunks() {
		// A new list on each call, in the unfiltered order; a null entry stays null because wrap
		// maps null to null.
		List<ISignalingPagedChunk> result = new ArrayList<ISignalingPagedChunk>();
		for (ISignalingPagedChunk chunk : _unfilteredChunks.getChunks()) {
			result.add(wrap(chunk));
		}
		return result;
	}

	@Override
	public Signal<PropertyChange<IChunkList>> getChunkMergedSignal() {
		return _chunkMergedSignal;
	}

	@Override
	public Signal<ISignalingPagedChunk> getChunkAddedSignal() {
		return _chunkAddedSignal;
	}

	@Override
	public Signal<ISignalingPagedChunk> getChunkRemovedSignal() {
		return _chunkRemovedSignal;
	}

	private final Signal.Handler<PropertyChange<IChunkList>> _mergedHandler = new Signal.Handler<PropertyChange<IChunkList>>() {
		@Override
		public void onDispatch(PropertyChange<IChunkList> change) {
			// The old and new values are wrapped through the same map, so listeners get the very
			// wrapper objects they hold; the source becomes this list, and the property name and
			// origin pass through unchanged.
			FilteredPagedChunk removed = wrap((ISignalingPagedChunk) change.getOldValue());
			FilteredPagedChunk survivor = wrap((ISignalingPagedChunk) change.getNewValue());
			_chunkMergedSignal.dispatch(new PropertyChange<IChunkList>(FilteredCollectionChunks.this,
					change.getPropertyName(), removed, survivor, change.getOrigin()));
		}
	};

	private final Signal.Handler<ISignalingPagedChunk> _addedHandler = new Signal.Handler<ISignalingPagedChunk>() {
		@Override
		public void onDispatch(ISignalingPagedChunk chunk) {
			_chunkAddedSignal.dispatch(wrap(chunk));
		}
	};

	private final Signal.Handler<ISignalingPagedChunk> _removedHandler = new Signal.Handler<ISignalingPagedChunk>() {
		@Override
		public void onDispatch(ISignalingPagedChunk chunk) {
			FilteredPagedChunk wrapper;
			synchronized (_wrappers) {
				// The entry is dropped, so a later wrap of the same chunk builds a fresh wrapper.
				wrapper = _wrappers.remove(chunk);
			}
			// No wrapper means none was ever handed out, so there is nothing to report.
			if (wrapper != null) {
				_chunkRemovedSignal.dispatch(wrapper);
			}
		}
	};
}
