/*
 * Tracks one collection element's scroll position and republishes each change through a signal. A
 * position is a left, right and focus index plus a focus element name, the chunk it belongs to and
 * the list snapshot those indexes point into. The constructor picks the start: it finds the focus
 * name in the chunks, or else falls back to index 0 of the leading chunk. It then subscribes to
 * chunk merges and to that chunk's elements-added signal, so growth re-maps the position and keeps
 * the focus element and window widths. In PINNING mode it follows the element's own changes and
 * rejects every setter, while in COLLECTION_FRAGMENT mode the setters write back to the element.
 * _scrollPosition is read and written under the manager's monitor, and onDestroy must run to drop
 * the subscriptions.
 */
package br.com.solvanex.android.collectionview.controller;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.ChunkElementsAddedData;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.CollectionScrollPosition;
import br.com.solvanex.android.model.IChunkList;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;

import java.util.ArrayList;
import java.util.List;

public class CollectionScrollPositionManager {
	/**
	 * Shared by every manager in the process. When it is true, the next COLLECTION_FRAGMENT
	 * construction that takes the reset branch skips resetting element positions and sets the flag
	 * back to false, so it is used up by that one construction.
	 */
	public static boolean IS_ROTATING = false;
	
	/**
	 * PINNING only mirrors the element's scroll position and refuses setters. COLLECTION_FRAGMENT
	 * owns the position and writes it back to the element.
	 */
	public static enum ScrollPositionManagerMode { COLLECTION_FRAGMENT, PINNING }
	
	private final CollectionElement _collectionElement;
	private final ScrollPositionManagerMode _managerMode;

	/**
	 * Guarded by this object's monitor. It is never null once the constructor returns, because
	 * every path ends by assigning it.
	 */
	private CollectionScrollPosition _scrollPosition = null;
	/**
	 * The chunk whose elements-added signal currently holds _elementsAddedHandler. Chunk merges
	 * move it, and onDestroy unsubscribes from it.
	 */
	private ISignalingPagedChunk _subscribedChunk = null;
	public synchronized CollectionScrollPosition getScrollPosition() {
		return _scrollPosition;
	}
	
	/**
	 * Each dispatch carries a PropertyChange named "scrollPosition" with the old and new
	 * positions.
	 */
	private final SignalFactory.SignalImpl<PropertyChange<CollectionScrollPositionManager>> _scrollChangedSignal;

	public CollectionScrollPositionManager(CollectionElement collectionElement, Collection collection, ScrollPositionManagerMode managerMode, SignalFactory signalFactory, boolean isDirectOpenTo) {
		_collectionElement = collectionElement;
		_managerMode = managerMode;
		_scrollChangedSignal = signalFactory.createSignal();
		
		IChunkList chunks = collection.getChunks();
		// Registered before any chunk is chosen, so a merge that replaces the chosen chunk is
		// still seen.
		chunks.getChunkMergedSignal().add(_chunkMergedHandler);
		
		ISignalingPagedChunk pagedChunk = null;
		ArrayList<CollectionElement> viewableElements = null;
		int index = 0;
		String contentElementName = null;
		// Only a CollectionScrollPosition carries a focus name. Any other stored value leaves the
		// name null, so the search below is skipped and the position starts at the beginning.
		if (_collectionElement.getScrollPosition() instanceof CollectionScrollPosition) {
			contentElementName = ((CollectionScrollPosition)_collectionElement.getScrollPosition()).getFocusEntityName();
		}
		
		if (_managerMode == ScrollPositionManagerMode.COLLECTION_FRAGMENT) {

			// reset scroll positions when the reading position is RESET or the
			// collection element has no collection yet
			if (Collection.ReadingPosition.RESET.equals(collection.getReadingPosition()) || _collectionElement.getCollection() == null) {
				
				if (!IS_ROTATING) {
					// this is not a rotation (Android recreates fragments on device rotation), reset scroll positions
					for (ISignalingPagedChunk c : chunks.getChunks()) {
						for (CollectionElement ce : c.getElementsClone()) {
							ce.resetScrollPosition();
						}
					}
				} else {
					// this a rotation, clear the flag and move on
					IS_ROTATING = false;
				}

				if (!collectionElement.isTopLevelCollection())
				{
					// child fragment
					if (collection != null)
					{
						// a collection that opens to a content view, when not opened
						// directly, starts at the beginning
						if (Collection.OpenTo.CONTENT_VIEW == collection.getOpenTo() && !isDirectOpenTo) {
							contentElementName = null;
						}
					}
				}
			}
		}
			
		// The search goes through the chunks in list order and stops at the first element whose
		// name matches. With chunks A=[x,y] and B=[z] and the name "z", the result is chunk B,
		// index 0. The copied list becomes the snapshot the indexes refer to.
		if (contentElementName != null) {
			for (ISignalingPagedChunk chunk : chunks.getChunks()) {
				ArrayList<CollectionElement> chunkElements = new ArrayList<CollectionElement>(chunk.getViewableElements());
				for (int i = 0; i < chunkElements.size(); i++) {
					if (contentElementName.equals(chunkElements.get(i).getContentElement().getName())) {
						index = i;
						pagedChunk = chunk;
						viewableElements = chunkElements;
						break;
					}
				}
				// The inner break only leaves the element loop, so this check is what stops the
				// outer chunk loop.
				if (pagedChunk != null)
					break;
			}
		}
		
		// Fallback is the leading chunk at index 0, with the focus name taken from its first
		// viewable element. If that chunk is empty, contentElementName keeps its earlier value,
		// which may be a name that was never found.
		if (pagedChunk == null) {
			// setting scroll position to beginning.
			DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Setting scroll position to beginning for content name %s and collection %s", contentElementName, collection.getId());
			pagedChunk = collection.getLeadingChunk();
			viewableElements = new ArrayList<CollectionElement>(pagedChunk.getViewableElements());
			if (pagedChunk.currentViewableSize() > 0) {
				contentElementName = pagedChunk.getViewableElement(0).getContentElement().getName();
			}

			index = 0;
		}

		// The subscription is tied to the chosen chunk. _subscribedChunk records it for merges and
		// onDestroy.
		pagedChunk.getElementsAddedSignal().add(_elementsAddedHandler);
		_subscribedChunk = pagedChunk;

		// The window starts collapsed onto one element: left, right and focus are all equal to
		// index.
		_scrollPosition = new CollectionScrollPosition(index, index, index, contentElementName, pagedChunk, viewableElements);
		// If the chunk has grown since the snapshot was copied, the position is re-mapped onto a
		// fresh copy so the indexes match the current list.
		if (pagedChunk.getViewableElements().size() > viewableElements.size()) {
			_scrollPosition = getUpdatedScrollPositionWithFocusEntityName(_scrollPosition, pagedChunk, new ArrayList<CollectionElement>(pagedChunk.getViewableElements()));
		}
		// PINNING listens to the element instead of writing to it. Fragment mode pushes the
		// position to the element and persists it in the background.
		if (this._managerMode == ScrollPositionManagerMode.PINNING) {
			_collectionElement.getChangedSignal().add(_scrollPositionChangeHandler);
		} else {
			_collectionElement.setScrollPosition(_scrollPosition, new NavigationController.ScrollDescriptor(this, false), false);
			_collectionElement.backgroundPersist();
		}
	}
	
	/* When elements are added to the chunk, the scroll position is recomputed
	 * around the focus element against the new set of viewable elements. */
	private final Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>() {
		@Override
		public void onDispatch(ChunkElementsAddedData data) {
			CollectionScrollPosition oldPosition;
			synchronized (CollectionScrollPositionManager.this) {
				oldPosition = _scrollPosition;
				// The new position adopts data.chunk and a fresh copy of its viewable elements,
				// keeping the focus element and its offsets.
				CollectionScrollPosition scrollPosition = getUpdatedScrollPositionWithFocusEntityName(oldPosition, data.chunk, new ArrayList<CollectionElement>(data.chunk.getViewableElements()));
				_scrollPosition = scrollPosition;
			}
			DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Elements added to the chunk. Updating scroll position from %s <<< TO >>> %s.", oldPosition, _scrollPosition);

			// Sent on every elements-added event, outside the lock, whether or not the indexes
			// moved.
			_scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(CollectionScrollPositionManager.this, "scrollPosition", oldPosition, _scrollPosition, new NavigationController.ScrollDescriptor(CollectionScrollPositionManager.this, false)));
		}
	};

	/**
	 * Registered only in PINNING mode. It adopts the element's new scroll position as it is, with
	 * no re-mapping, and forwards it to this manager's listeners.
	 */
	private final Signal.Handler<List<PropertyChange<CollectionElement>>> _scrollPositionChangeHandler = new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
		@Override
		public void onDispatch(List<PropertyChange<CollectionElement>> changes) {
			for (PropertyChange<CollectionElement> changeElement : changes) {
				if ("scrollPosition".equals(changeElement.getPropertyName())) {
					CollectionScrollPosition oldPosition;
					// The cast assumes that any "scrollPosition" change carries a
					// CollectionScrollPosition.
					final CollectionScrollPosition newPosition = (CollectionScrollPosition) changeElement.getNewValue();

					// The break leaves the whole loop, so any later changes in the same batch are
					// skipped as well.
					if (newPosition.getViewableElements() == null)  {
						// Discard updates that carry no set of viewable elements.
						break;
					}
					synchronized (CollectionScrollPositionManager.this) {
						oldPosition = _scrollPosition;
						_scrollPosition = newPosition;
					}
					_scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(CollectionScrollPositionManager.this, "scrollPosition", oldPosition, newPosition, new NavigationController.ScrollDescriptor(CollectionScrollPositionManager.this, false)));
				}
			}				
		}
	};

	/**
	 * We need to use the set of viewable elements against which this scroll position was set.  
	 * It's important that these indexes be valid within the set used to set them.
	 * @param newPosition the scroll position to set
	 * @param forceSignalDispatch Normally the signal will only dispatch if position changes.  Set to true to dispatch regardless.
	 * @param forceSetToNewScrollPosition if we force the set, we'll just use the passed in scroll position and do no checks against the old scroll position.
	 */
	public void setScrollPosition(CollectionScrollPosition newPosition, NavigationController.ScrollDescriptor descriptor, boolean forceSignalDispatch, boolean forceSetToNewScrollPosition) {
		if (_managerMode == ScrollPositionManagerMode.PINNING) {
			throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
		}
		
		boolean dispatch = false;
		CollectionScrollPosition oldPosition;
		synchronized (this) {
			oldPosition = _scrollPosition;
			// The comparison is by reference: the new position counts as current only if it holds
			// the very same list instance. Otherwise it is re-mapped by focus name onto the
			// current chunk and list.
			if (!forceSetToNewScrollPosition && oldPosition.getViewableElements() != newPosition.getViewableElements()) {
				DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Attempted to set a scroll position using an old set of viewable elements.");
				// Using an old set of viewable elements, try to find our corresponding position in this set.
				newPosition = getUpdatedScrollPositionWithFocusEntityName(newPosition, oldPosition.getChunk(), oldPosition.getViewableElements());
			}
			if (!oldPosition.equals(newPosition) || forceSetToNewScrollPosition) {
				// Only a change in the index window triggers a notification. A position that
				// differs in other ways but has an equal window is stored without notifying
				// anyone.
				if (!oldPosition.equalsIntervalIndexWindow(newPosition)) {
					dispatch = true;
				} else {
					dispatch = false;
				}
				_scrollPosition = newPosition;
			}
		}
		
		// A forced set always notifies, even when the window is unchanged.
		if (dispatch || forceSignalDispatch || forceSetToNewScrollPosition) {
			// The element gets a null descriptor. Only the listeners of this manager receive the
			// caller's descriptor.
			_collectionElement.setScrollPosition(newPosition, null, forceSignalDispatch);
			
			_scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(this, "scrollPosition", oldPosition, this._scrollPosition, descriptor));	
		}
		
	}
	
	/**
	 * Looks the name up in the current snapshot. If the name is not found, it logs and returns
	 * without any change or dispatch.
	 */
	void setScrollPosition(String elementName, NavigationController.ScrollDescriptor descriptor) {
		if (_managerMode == ScrollPositionManagerMode.PINNING) {
			throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
		}
		
		CollectionScrollPosition oldPosition, newPosition;
		synchronized (this) {
			oldPosition = _scrollPosition;
			
			int elementIndex = oldPosition.getViewablePosition(elementName);
			if (elementIndex == -1) {
				DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Failed to scroll to element. Element not found %s", elementName);
				return;
			}
			// The window collapses onto the found index and keeps the current chunk and list.
			this._scrollPosition = new CollectionScrollPosition(elementIndex, elementIndex, elementIndex, elementName, oldPosition.getChunk(), oldPosition.getViewableElements());
			newPosition = _scrollPosition;
		}
		
		// newPosition is always a freshly built object at this point, so the element is updated
		// and listeners are notified even when the index did not change.
		if (oldPosition != newPosition) {
			_collectionElement.setScrollPosition(newPosition, null, false);
			_scrollChangedSignal.dispatch(new PropertyChange<CollectionScrollPositionManager>(this, "scrollPosition", oldPosition, newPosition, descriptor));	
		}
	}
	
	/**
	 * An element with a name goes through the name lookup. An unnamed element uses its own
	 * getIndex() against the current chunk and list, through a non-forced set.
	 */
	public void setScrollPosition(CollectionElement element, NavigationController.ScrollDescriptor descriptor, boolean forceSignalDispatch) {
		if (_managerMode == ScrollPositionManagerMode.PINNING) {
			throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
		}
		
		String elementName = element.getContentElement().getName();
		if (elementName == null) {
			int index = element.getIndex();
			
			CollectionScrollPosition position;
			synchronized (this) {
				CollectionScrollPosition oldPosition = this._scrollPosition;
				// The element's index is taken as it is. It is not checked against the size of the
				// current list.
				position = new CollectionScrollPosition(index, index, index, null, oldPosition.getChunk(), oldPosition.getViewableElements());
			}
			
			this.setScrollPosition(position, descriptor, forceSignalDispatch, false);
		} else {
			setScrollPosition(elementName, descriptor);
		}
	}
	
	public Signal<PropertyChange<CollectionScrollPositionManager>> getPositionChangedSignal() {
		return _scrollChangedSignal;
	}
	
	/**
	 * Keeps the focus element and its distances to both window edges. For example, with previous
	 * left 3, focus 5, right 8 and the name found at 10 in the new list, the result is left 8,
	 * focus 10, right 13. A null name, or a name that is not found, gives 0,0,0 with a null name.
	 * Left is not clamped and goes negative when the focus is nearer the start than the old left
	 * offset.
	 */
	protected CollectionScrollPosition getUpdatedScrollPositionWithFocusEntityName(CollectionScrollPosition previousPosition, ISignalingPagedChunk newChunk, List<CollectionElement> newViewableElements ) {
		CollectionScrollPosition updatedPosition;
		String contentElementName = previousPosition.getFocusEntityName();
		
		if(contentElementName == null) {
			DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Previous scroll position did not contain a content element id. Resetting scroll position.");
			updatedPosition = new CollectionScrollPosition(0, 0, 0, null, newChunk, newViewableElements);
		} else {
			int focusIndex = getViewablePosition(contentElementName, newViewableElements);
			
			if(focusIndex < 0 || focusIndex >= newViewableElements.size()){
				DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Viewable position is outside the bounds of the chunk. Resetting scroll position.");
				focusIndex = 0;
				updatedPosition = new CollectionScrollPosition(0, 0, focusIndex, null, newChunk, newViewableElements);
			} else {
				int leftOffset = (previousPosition.getFocusIndex() - previousPosition.getLeftIndex());
				int rightOffset = (previousPosition.getRightIndex() - previousPosition.getFocusIndex());
				
				updatedPosition = new CollectionScrollPosition(focusIndex - leftOffset, focusIndex + rightOffset, focusIndex, previousPosition.getFocusEntityName(), newChunk, newViewableElements);
			}
		}
		return updatedPosition;
	}

	/**
	 * A linear scan that returns the first match. Elements with null names are skipped, and -1
	 * means no match, including when elementName itself is null.
	 */
	protected int getViewablePosition(String elementName, List<CollectionElement> viewableElements) {
		int pos = 0;
		for (CollectionElement e : viewableElements) {
			if (e.getContentElement().getName() != null && e.getContentElement().getName().equals(elementName)) {
				return pos;
			}
			pos++;
		}
		return -1;
	}

	private final Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>() {

		@Override
		public void onDispatch(PropertyChange<IChunkList> change) {
			
			// when the chunk of the current scroll position is replaced by a merge,
			// move the elementsAdded subscription to the new chunk.
			ISignalingPagedChunk oldChunk = (ISignalingPagedChunk) change.getOldValue();
			ISignalingPagedChunk newChunk = (ISignalingPagedChunk) change.getNewValue();
			synchronized (CollectionScrollPositionManager.this) {
				CollectionScrollPosition position = CollectionScrollPositionManager.this._scrollPosition;
				// The test is by reference and applies only when the current position's chunk is
				// the one merged away. The position keeps pointing at the old chunk; only the
				// subscription and _subscribedChunk move.
				if (position.getChunk() == oldChunk) {
					position.getChunk().getElementsAddedSignal().remove(_elementsAddedHandler);				
					newChunk.getElementsAddedSignal().add(_elementsAddedHandler);
					_subscribedChunk = newChunk;
				}
			}
		}
	};
	

	/**
	 * Drops all subscriptions. The element's content must be a Collection. The elementsAdded
	 * handler is removed from the chunk it is currently subscribed to.
	 */
	public synchronized void onDestroy(){
		Collection collection = (Collection)_collectionElement.getContentElement();
		IChunkList chunkList = collection.getChunks();
		chunkList.getChunkMergedSignal().remove(this._chunkMergedHandler);
		// Unsubscribes from _subscribedChunk, which is where the handler is registered after any
		// merge.
		_subscribedChunk.getElementsAddedSignal().remove(_elementsAddedHandler);
		if (_managerMode == ScrollPositionManagerMode.PINNING) {
			_collectionElement.getChangedSignal().remove(_scrollPositionChangeHandler);
		}
	}
}
