package br.com.solvanex.android.model;

import br.com.solvanex.android.collectionview.controller.LoadAt;
import br.com.solvanex.android.collectionview.controller.LoadAtTarget;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.vo.ElementsDescriptor;
import br.com.solvanex.android.operation.VersionedEntityMimeTypes;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.HttpUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import okhttp3.ResponseBody;

/**
 * The paged chunks of one collection. The leading chunk (the one without a previous page) starts
 * at the collection's first element and fills the browse page; other chunks come from loading at
 * an element further in. Chunks that come to share elements are merged into one.
 */
public class CollectionChunks implements IChunkList {

	@Inject static SignalFactory _signalFactory;
	@Inject static PersistenceManager _persistenceManager;

	@Inject EntityFactory _entityFactory;
	@Inject SettingsService _settingsService;
	@Inject EntitlementHelper _entitlementHelper;
	@Inject EntityDeliveryServiceParser _entityParser;
	@Inject HttpUtils _httpUtils;

	private final Collection _collection;
	private final List<PagedChunk> _chunks = new ArrayList<PagedChunk>();
	private boolean _hasLoadedChunks = false;
	/**
	 * Chunks a merge put in the list before their creator announced them.
	 */
	private final Set<PagedChunk> _unannounced = new HashSet<PagedChunk>();
	private final Object _lock = new Object();

	/**
	 * Merges found in mergeChunkIfOverlapped, reported by handleUpdate: removed chunk to survivor.
	 */
	private final Map<ISignalingPagedChunk, ISignalingPagedChunk> _pendingMerges = new HashMap<ISignalingPagedChunk, ISignalingPagedChunk>();

	private final SignalFactory.SignalImpl<PropertyChange<IChunkList>> _chunkMergedSignal = _signalFactory.createSignal();
	private final SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkAddedSignal = _signalFactory.createSignal();
	private final SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkRemovedSignal = _signalFactory.createSignal();

	public CollectionChunks(Collection collection) {
		_collection = collection;
	}

	public Collection getCollection() {
		return _collection;
	}

	/**
	 * Loads the stored chunks of the collection once. Loaded chunks are injected and post-constructed
	 * by the object cache, which links them back to this list through the collection.
	 */
	private void ensureLoaded() {
		synchronized (_lock) {
			if (_hasLoadedChunks) {
				return;
			}
			_hasLoadedChunks = true;
			if (_collection.isSearch() || _collection.isSideloaded()) {
				return;
			}
			try {
				List<PagedChunk> stored;
				synchronized (PagedChunk.DATABASE_LOCK) {
					stored = PagedChunk.getDao().queryForEq("collectionId", _collection);
				}
				for (PagedChunk chunk : stored) {
					if (!_chunks.contains(chunk)) {
						_chunks.add(chunk);
					}
				}
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load PagedChunks for Collection: %s", _collection);
			}
		}
	}

	/**
	 * Creates, stores and adds a chunk holding the given page of elements.
	 */
	public PagedChunk createPagedChunk(ElementsDescriptor desc) {
		ensureLoaded();
		PagedChunk chunk = _entityFactory.createSignalingChunk(this, desc);
		addChunk(chunk);
		return chunk;
	}

	/**
	 * Creates a chunk holding the whole given list (sideloaded collections).
	 */
	public PagedChunk createPagedChunk(List<CollectionElement> elements) {
		ensureLoaded();
		PagedChunk chunk = _entityFactory.createSignalingChunk(this, elements);
		addChunk(chunk);
		return chunk;
	}

	private void addChunk(PagedChunk chunk) {
		boolean added = false;
		synchronized (_lock) {
			if (!_chunks.contains(chunk)) {
				_chunks.add(chunk);
				added = true;
			} else {
				added = _unannounced.remove(chunk);
			}
		}
		if (added) {
			_chunkAddedSignal.dispatch(chunk);
		}
	}

	/**
	 * Identity of an element across chunks: the entity id of its content.
	 */
	private static String keyOf(CollectionElement element) {
		ContentElement<?> content = element.getContentElement();
		return content == null ? "#" + element.getId() : content.getEntityId();
	}

	/**
	 * Merges every other chunk that shares an element with the updated chunk into it. The updated
	 * chunk survives, taking the other chunk's elements before and after the shared ones and the
	 * matching page links, so a chunk that reaches the collection start becomes the leading chunk.
	 */
	@Override
	public void mergeChunkIfOverlapped(PagedChunkUpdater update) {
		if (!(update.thisChunk instanceof PagedChunk)) {
			return;
		}
		ensureLoaded();
		PagedChunk survivor = (PagedChunk) update.thisChunk;

		List<PagedChunk> others;
		synchronized (_lock) {
			if (!_chunks.contains(survivor)) {
				_chunks.add(survivor);
				_unannounced.add(survivor);
			}
			others = new ArrayList<PagedChunk>(_chunks);
		}
		others.remove(survivor);

		for (PagedChunk other : others) {
			LinkedList<CollectionElement> survivorElements = survivor.getElements();
			Set<String> survivorKeys = new HashSet<String>();
			for (CollectionElement element : survivorElements) {
				survivorKeys.add(keyOf(element));
			}

			List<CollectionElement> before = new ArrayList<CollectionElement>();
			List<CollectionElement> after = new ArrayList<CollectionElement>();
			List<CollectionElement> duplicates = new ArrayList<CollectionElement>();
			boolean seenShared = false;
			for (CollectionElement element : other.getElementsClone()) {
				if (survivorKeys.contains(keyOf(element))) {
					seenShared = true;
					duplicates.add(element);
				} else if (seenShared) {
					after.add(element);
				} else {
					before.add(element);
				}
			}
			if (!seenShared) {
				continue;
			}

			DpsLog.d(DpsLogCategory.CHUNKS, "Merging chunk %s into %s", other, survivor);

			// Links: the survivor extends to wherever the other chunk reached beyond it.
			boolean otherStartsFirst = !before.isEmpty() || (other.getPrevPage() == null
					&& !survivorElements.isEmpty() && keyOf(survivorElements.getFirst()).equals(keyOf(other.getElementsClone().get(0))));
			if (otherStartsFirst) {
				survivor.setPrevPage(other.getPrevPage());
				update.prevChunkMerged = other;
			}
			if (!after.isEmpty()) {
				survivor.setNextPage(other.getNextPage());
				update.nextChunkMerged = other;
			}
			if (update.prevChunkMerged != other && update.nextChunkMerged != other) {
				// Wholly inside the survivor.
				update.nextChunkMerged = other;
			}

			// Rebuild the survivor's live list so each list position equals the element index.
			List<CollectionElement> moved = new ArrayList<CollectionElement>(before);
			moved.addAll(after);
			survivorElements.addAll(0, before);
			survivorElements.addAll(after);
			int chunkId = survivor.getId();
			try {
				synchronized (CollectionElement.DATABASE_LOCK) {
					for (CollectionElement duplicate : duplicates) {
						duplicate.unpersist();
					}
					// Two passes keep (collection, chunk, index) unique while rows move.
					int index = 0;
					for (CollectionElement element : survivorElements) {
						element.setChunkId(chunkId);
						element.setIndex(-1 - index++);
						element.persist();
					}
					index = 0;
					for (CollectionElement element : survivorElements) {
						element.setIndex(index++);
						element.persist();
					}
				}
				other.unpersist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist merged chunk %s", survivor);
			}

			synchronized (_lock) {
				_chunks.remove(other);
				_pendingMerges.put(other, survivor);
			}
		}
	}

	/**
	 * Reports merges found while the chunk was updated, after its elements are in place.
	 */
	@Override
	public void handleUpdate(PagedChunkUpdater update) {
		Map<ISignalingPagedChunk, ISignalingPagedChunk> merges;
		synchronized (_lock) {
			merges = new HashMap<ISignalingPagedChunk, ISignalingPagedChunk>(_pendingMerges);
			_pendingMerges.clear();
		}
		for (Map.Entry<ISignalingPagedChunk, ISignalingPagedChunk> merge : merges.entrySet()) {
			_chunkRemovedSignal.dispatch(merge.getKey());
			_chunkMergedSignal.dispatch(new PropertyChange<IChunkList>(this, "chunks", merge.getKey(), merge.getValue(), null));
		}
	}

	/**
	 * Finds or loads the chunk for the target. A find-element target is looked for in the loaded
	 * chunks first and otherwise fetched through the collection's find-element link. Any other
	 * target gets the leading chunk, which comes with the collection's own elements page (a
	 * refresh cannot be started here: this runs inside the collection's load operation).
	 */
	@Override
	public ISignalingPagedChunk loadAt(LoadAtTarget target) throws Throwable {
		ensureLoaded();
		if (target != null && target.type == LoadAt.Type.LOAD_VIA_FIND_ELEMENT && target.target != null
				&& target.target.name != null) {
			ISignalingPagedChunk found = findChunkWithElement(target.target.name);
			if (found != null) {
				return found;
			}
			String findElementHref = _collection.getFindElementHref();
			if (findElementHref != null) {
				return loadViaFindElement(findElementHref, target.target.name);
			}
		}

		return getLeadingChunk();
	}

	private ISignalingPagedChunk findChunkWithElement(String name) {
		for (ISignalingPagedChunk chunk : getChunks()) {
			for (CollectionElement element : chunk.getElementsClone()) {
				ContentElement<?> content = element.getContentElement();
				if (content != null && name.equals(content.getName())) {
					return chunk;
				}
			}
		}
		return null;
	}

	private ISignalingPagedChunk loadViaFindElement(String findElementHref, String name) throws Exception {
		Map<String, String> vars = new HashMap<String, String>();
		vars.put("entityName", name);
		String url = _settingsService.createDeliveryUrl(_httpUtils.expandTemplates(findElementHref, vars));
		String mimeType = VersionedEntityMimeTypes.VIEW_ELEMENTS;
		EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performMetadataHttpRequest(url, _collection, mimeType);
		ResponseBody body = tokenResponse.response.body();
		try {
			if (!tokenResponse.response.isSuccessful() || !_httpUtils.isContentTypeValid(tokenResponse.response, mimeType)) {
				throw new IOException("Find element request failed with " + tokenResponse.response.code() + " for " + tokenResponse.requestUrl);
			}
			ElementsDescriptor desc = _entityParser.parseElements(body.byteStream());
			PagedChunk chunk = createPagedChunk(desc);
			// The new chunk may have merged into the leading chunk; either way it holds the element.
			return chunk;
		} finally {
			if (body != null) {
				body.close();
			}
		}
	}

	/**
	 * The chunk that starts at the collection start (no previous page); null before any is loaded.
	 */
	@Override
	public ISignalingPagedChunk getLeadingChunk() {
		ensureLoaded();
		synchronized (_lock) {
			for (PagedChunk chunk : _chunks) {
				if (chunk.getPrevPage() == null) {
					return chunk;
				}
			}
			return null;
		}
	}

	@Override
	public List<ISignalingPagedChunk> getChunks() {
		ensureLoaded();
		synchronized (_lock) {
			return new ArrayList<ISignalingPagedChunk>(_chunks);
		}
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
}
