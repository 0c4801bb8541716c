/*
 * Wraps another paged chunk and exposes only the elements whose entity id the visibility map does
 * not mark false. It keeps two filtered lists: all visible elements and their viewable subset. The
 * lists are built lazily by filterChunk on the first size or element query. After that, a handler
 * on the wrapped chunk's added signal keeps them current: it filters each new batch, inserts it at
 * the front or back, and re-dispatches the filtered batch on this wrapper's own signal. Paging,
 * loading, ids and operation bookkeeping are passed straight to the wrapped chunk. Both lists are
 * guarded by their own monitors, which are always taken in the same order.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.exceptions.DistributionException;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;
import br.com.solvanex.android.utils.ModificationKey;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class wraps an {@link ISignalingPagedChunk} and filters the list of
 * elements it returns with a provided visibility map.
 */
public class FilteredPagedChunk implements ISignalingPagedChunk {
	/**
	 * Every paging, completion and operation query is forwarded to this chunk.
	 */
	private final ISignalingPagedChunk _unfilteredChunk;
	/**
	 * Maps entity id to visibility; a null map or a missing id means the element is shown, and
	 * only a false value hides it.
	 */
	private final Map<String, Boolean> _visibilityMap;
	/**
	 * Set by the first filterChunk call and never reset, so the full rebuild from the wrapped
	 * chunk happens once.
	 */
	private boolean _hasFiltered = false;
	private LinkedList<CollectionElement> _filteredElements = new LinkedList<CollectionElement>();
	private LinkedList<CollectionElement> _filteredViewableElements = new LinkedList<CollectionElement>();
	/**
	 * Re-dispatches each filtered batch with this wrapper as the source, so listeners see only
	 * visible elements.
	 */
	private final SignalFactory.SignalImpl<ChunkElementsAddedData> _elementsAddedSignal;

	public FilteredPagedChunk(ISignalingPagedChunk chunk,
			Map<String, Boolean> visibilityMap,
			SignalFactory signalFactory) {
		_unfilteredChunk = chunk;
		_visibilityMap = visibilityMap;
		_elementsAddedSignal = signalFactory.createSignal();

		// Field initializers run before the constructor body, so _elementsAddedHandler is already
		// assigned when it is registered here.
		chunk.getElementsAddedSignal().add(_elementsAddedHandler);
	}

	private void filterChunk() {
		synchronized (_filteredElements) {
			synchronized (_filteredViewableElements) {
				if (!_hasFiltered) {
					_hasFiltered = true;
					// Clearing first drops anything the added handler appended before this first
					// pass, so the rebuild from the wrapped chunk's full list starts empty.
					_filteredElements.clear();
					_filteredViewableElements.clear();
					addElementsToBack(_unfilteredChunk.getElements());
				}
			}
		}
	}

	/**
	 * Filters one incoming batch into the stored lists at the side the batch names and builds the
	 * event to re-dispatch; the caller holds both list locks.
	 */
	private ChunkElementsAddedData addElements(
			ChunkElementsAddedData addedData) {

		/*
		 *  Concat the filtered elements, and prepare the ChunkElementsAddedData object
		 *  for dispatch.
		 */
		List<CollectionElement> filteredElements = null;
		if (addedData.locationAdded == ChunkElementsAddedData.LocationAdded.FRONT) {
			filteredElements = addElementsToFront(addedData.elementsAdded);
		}
		else {
			filteredElements = addElementsToBack(addedData.elementsAdded);
		}

		return new ChunkElementsAddedData(
				this,
				filteredElements,
				addedData.locationAdded);
	}

	private List<CollectionElement> addElementsToFront(
			List<CollectionElement> elements) {
		final List<CollectionElement> filteredElements = new ArrayList<CollectionElement>();

		// Walking backwards and inserting each kept element at index 0 preserves batch order: for
		// x, y, z all visible, z goes in first, then y, then x, giving x, y, z ahead of the older
		// elements.
		for (int i = elements.size()-1; i >= 0; --i) {
			final CollectionElement element = elements.get(i);

			final String entityId = element.getContentElement().getEntityId();
			// Example: with the map {a=false}, a batch of entities a and b keeps only b; with a
			// null map both are kept.
			if ((_visibilityMap == null)
					|| (!_visibilityMap.containsKey(entityId))
					|| (_visibilityMap.get(entityId))) {
				filteredElements.add(0, element);
				_filteredElements.add(0, element);
				// Viewable elements enter both lists and the lists are cleared together, so
				// currentViewableSize never exceeds currentSize.
				if (element.isViewable()) {
					_filteredViewableElements.add(0, element);
				}
			}
		}
		return filteredElements;
	}

	private List<CollectionElement> addElementsToBack(
			List<CollectionElement> elements) {
		final List<CollectionElement> filteredElements = new ArrayList<CollectionElement>();

		for (final CollectionElement element : elements) {
			final String entityId = element.getContentElement().getEntityId();
			if ((_visibilityMap == null)
					|| (!_visibilityMap.containsKey(entityId))
					|| (_visibilityMap.get(entityId))) {
				filteredElements.add(element);
				_filteredElements.add(element);
				if (element.isViewable()) {
					_filteredViewableElements.add(element);
				}
			}
		}
		return filteredElements;
	}

	@Override
	public boolean isEmpty() {
		return _unfilteredChunk.isEmpty();
	}

	@Override
	public boolean isComplete() {
		return _unfilteredChunk.isComplete();
	}

	@Override
	public int totalSize() {
		int size;
		filterChunk();
		// Once the wrapped chunk is complete the filtered count is exact; before that the wrapped
		// chunk's total is returned, which the filter does not reduce.
		if (isComplete()) {
			synchronized (_filteredElements) {
				size = _filteredElements.size();
			}
		}
		else {
			size = _unfilteredChunk.totalSize();
		}
		return size;
	}

	@Override
	public int pageSize() {
		return _unfilteredChunk.pageSize();
	}

	@Override
	public int currentSize() {
		filterChunk();
		synchronized (_filteredElements) {
			return _filteredElements.size();
		}
	}

	@Override
	public int currentViewableSize() {
		filterChunk();
		synchronized (_filteredViewableElements) {
			return _filteredViewableElements.size();
		}
	}

	@Override
	public void loadMore(ModificationKey key, LoadMoreOption option)
			throws DistributionException {
		_unfilteredChunk.loadMore(key, option);
	}

	@Override
	public int getId() {
		return _unfilteredChunk.getId();
	}

	@Override
	public CollectionElement getViewableElement(int index) {
		filterChunk();
		synchronized (_filteredViewableElements) {
			return _filteredViewableElements.get(index);
		}
	}

	@Override
	public LinkedList<CollectionElement> getElements() {
		filterChunk();
		synchronized (_filteredElements) {
			// Returns a copy taken under the lock, so callers can iterate or change it without
			// touching the stored list.
			return new LinkedList<CollectionElement>(_filteredElements);
		}
	}

	@Override
	public List<CollectionElement> getElementsClone() {
		// getElements already returns a fresh copy, so no second copy is made.
		return getElements();
	}

	@Override
	public LinkedList<CollectionElement> getViewableElements() {
		filterChunk();
		synchronized (_filteredViewableElements) {
			return new LinkedList<CollectionElement>(_filteredViewableElements);
		}
	}

	@Override
	public Signal<ChunkElementsAddedData> getElementsAddedSignal() {
		return _elementsAddedSignal;
	}

	private Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>() {
		@Override
		public void onDispatch(ChunkElementsAddedData data) {
			// Takes the locks in the same order as filterChunk and holds them while listeners run,
			// so no other thread reads the lists between the insert and the dispatch.
			synchronized (_filteredElements) {
				synchronized (_filteredViewableElements) {
					_elementsAddedSignal.dispatch(addElements(data));
				}
			}
		}
	};

	@Override
	public String getPrevPage() {
		return _unfilteredChunk.getPrevPage();
	}

	@Override
	public String getNextPage() {
		return _unfilteredChunk.getNextPage();
	}

	@Override
	public Operation<?> getCurrentStateChangingOperation() {
		return _unfilteredChunk.getCurrentStateChangingOperation();
	}

	@Override
	public void registerOperation(Operation<?> operation) {
		_unfilteredChunk.registerOperation(operation);
	}

	@Override
	public void operationComplete(Operation<?> operation) {
		_unfilteredChunk.operationComplete(operation);
	}

	@Override
	public boolean validateKey(ModificationKey key) {
		return _unfilteredChunk.validateKey(key);
	}

	@Override
	public String toString() {
		return "[" + getClass().getSimpleName() + ":" + hashCode() + ", unfilteredChunk=" + _unfilteredChunk + "]";
	}
}
