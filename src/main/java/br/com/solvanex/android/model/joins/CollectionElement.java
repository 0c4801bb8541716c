/*
 * Joins a Collection to one content element at a chunk and index, stores that row with ORMLite,
 * and tracks its scroll position and in-memory ready and paywall flags. The related collection,
 * card template and content element are loaded lazily on first access. Scalar fields are read
 * under the read lock and changed under the write lock. Injection and then postConstruct must
 * happen before any change is signalled. Setters mark the row dirty, persist writes dirty rows,
 * and unpersist deletes the row once for good.
 */
package br.com.solvanex.android.model.joins;

import br.com.solvanex.android.collectionview.controller.NavigationController;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Banner;
import br.com.solvanex.android.model.Card;
import br.com.solvanex.android.model.CardTemplate;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.DynamicBanner;
import br.com.solvanex.android.model.ScrollPosition;
import br.com.solvanex.android.model.enums.EntityType;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationOwner;
import br.com.solvanex.android.operation.OperationOwnerDelegate;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.persistence.Persistent;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.ModificationKey;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class CollectionElement implements OperationOwner, Persistent {
	@Inject
	static PersistenceManager _persistenceManager;
	
	static Dao<CollectionElement, Integer> _dao = null;
	
	/**
	 * Creates the DAO on the first call from the statically injected PersistenceManager, then
	 * returns the cached one on every later call.
	 */
	public static Dao<CollectionElement, Integer> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(CollectionElement.class, Integer.class);
		}
		return _dao;
	}
	
	/**
	 * Monitor shared by all instances that serializes createOrUpdate and delete on this table.
	 */
	public static final Object DATABASE_LOCK = new Object();
	
	@DatabaseField(generatedId = true)
	private int _id;
	
	@Inject
	BackgroundExecutor _executor;
	
	@Inject
	EntityFactory _entityFactory;
	
	@Inject
	SignalFactory _signalFactory;
	
	/**
	 * collectionId, chunkId and index form a unique combination, so a collection holds at most one
	 * element per chunk and index; contentElementId joins them in contentQueryIndex.
	 */
	@DatabaseField(columnName = "collectionId", foreign = true, uniqueCombo = true, indexName = "contentQueryIndex")
	private Collection _collection;
	
	/**
	 * Only the identifier and type are stored; getContentElement resolves the actual element from
	 * them.
	 */
	@DatabaseField(columnName = "contentElementId", indexName = "contentQueryIndex")
	private String _contentElementIdentifier;
	
	@DatabaseField(columnName = "contentElementType")
	private EntityType _contentElementType;
	
	@DatabaseField(columnName = "chunkId", uniqueCombo = true, indexName = "contentQueryIndex")
	private int _chunkId;
	
	@DatabaseField(columnName = "index", uniqueCombo = true, indexName = "contentQueryIndex")
	private int _index;
	
	@DatabaseField(columnName = "sortValue")
	private String _sortValue = null;
	
	@DatabaseField(columnName = "cardTemplateId", foreign = true)
	private CardTemplate _cardTemplate;
	
	/**
	 * Used when the type is unversioned (FILTERED_COLLECTION or VIEW); _versionedContentElement
	 * caches the element for every other type.
	 */
	private UnversionedReference<ContentElement> _unversionedContentElement = null;
	
	private ContentElement<?> _versionedContentElement = null;
	
	private boolean _hasPostConstructed = false;
	
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();
	
	@DatabaseField(columnName = "scrollPosition", dataType = DataType.SERIALIZABLE)
	private ScrollPosition _scrollPosition;
	
	protected SignalFactory.SignalImpl<List<PropertyChange<CollectionElement>>> _changedSignal;
	
	private Card _card = null;
	
	private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);
	
	/**
	 * The two loaded flags start false for rows read from the database, where the foreign fields
	 * hold only an id, and each getter swaps in the full row once. _persisted true means there is
	 * no unsaved change; _unpersisted true blocks every write.
	 */
	private final AtomicBoolean _hasLoadedCardTemplate = new AtomicBoolean(false);
	private final AtomicBoolean _hasLoadedCollection = new AtomicBoolean(false);
	private final AtomicBoolean _hasCreatedCard = new AtomicBoolean(false);
	private final AtomicBoolean _persisted = new AtomicBoolean(false);
	protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);
	
	private boolean _isReady = false;
	
	private boolean _isPaywallShown = false;
	
	private ContentElement<?> _sideloadedContentElement = null;
	
	// used by orma
	CollectionElement() {
		// A row just read from the database matches what is stored, so nothing is pending until a
		// setter clears the flag.
		_persisted.set(true);
	}
	
	/**
	 * Related objects are passed in directly, so no lazy load is needed. With persisted false the
	 * element is flagged unpersisted and persist never writes it. contentElement must not be null,
	 * because isSideloaded is called on it. A sideloaded element is kept so that getContentElement
	 * returns it before anything else.
	 */
	public CollectionElement(Collection collection, ContentElement<?> contentElement, int chunkId, int index, String sortValue, CardTemplate cardTemplate, boolean persisted) {
		_collection = collection;
		_versionedContentElement = contentElement;
		_contentElementIdentifier = getIdentifier(contentElement);
		_contentElementType = EntityType.parse(contentElement);
		_chunkId = chunkId;
		_index = index;
		_sortValue = sortValue;
		_cardTemplate = cardTemplate;
		_hasLoadedCardTemplate.set(true);
		_hasLoadedCollection.set(true);
		_unpersisted.set(!persisted);
		
		if (contentElement.isSideloaded()) {
			_sideloadedContentElement = contentElement;
		}
	}
	
	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}
	
	/**
	 * Collections are keyed by entity id, and articles and banners by id. Any other type yields
	 * null, which is then stored as the identifier.
	 */
	private String getIdentifier(ContentElement element) {
		if (element instanceof Article) {
			return element.getId();
		} else if (element instanceof Banner) {
			return element.getId();
		} else if (element instanceof DynamicBanner) {
			return element.getId();
		} else if (element instanceof Collection) {
			return element.getEntityId();
		}
		
		return null;
	}
	
	public Collection getCollection() {
		synchronized (_hasLoadedCollection) {
			// The monitor on the flag lets one thread run the query while others wait. getAndSet
			// marks the load done before querying, so a failed query is not retried and the
			// id-only stub stays. queryForId returns null for a missing row, which leaves
			// _collection null.
			if (!_hasLoadedCollection.getAndSet(true) && _collection != null) {
				synchronized (Collection.DATABASE_LOCK) {
					try {
						_collection = Collection.getDao().queryForId(_collection.getId());
					} catch (SQLException exception) {
						DpsLog.e(DpsLogCategory.DATABASE, exception, "Failed to load Collection from Database");
					}
				}
			}
		}
		
		_readLock.lock();
		try {
			return _collection;
		} finally {
			_readLock.unlock();
		}
	}
	
	public ContentElement<?> getContentElement() {
		if (_sideloadedContentElement != null) {
			return _sideloadedContentElement;
		}
		
		_readLock.lock();
		try {
			if (isVersioned()) {
				if (_versionedContentElement == null) {
					// The versioned element is fetched once by identifier and type, then cached;
					// an SQLException is logged and null is returned.
					_versionedContentElement = ContentElement.queryById(_contentElementIdentifier, _contentElementType.toString());
				}
				
				return _versionedContentElement;
			} else {
				return getUnversionedReference().getCurrent();
			}
		} catch (SQLException exception) {
			DpsLog.e(DpsLogCategory.DATABASE, exception, "There was a problem getting a ContentElement");
			return null;
		} finally {
			_readLock.unlock();
		}
	}
	
	public boolean isVersioned() {
		_readLock.lock();
		try {
			boolean isVersioned = false;
			// FILTERED_COLLECTION and VIEW are unversioned, and VIEW also logs a warning; every
			// other type is versioned. A null type throws at the switch.
			switch (_contentElementType) {
			case FILTERED_COLLECTION:
				break;
			case VIEW:
				DpsLog.w(DpsLogCategory.MODEL, "CollectionElement contains an unfiltered collection");
				break;
			default:
				isVersioned = true;
				break;
			}
			
			return isVersioned;
		} finally {
			_readLock.unlock();
		}
	}
	
	public void setChunkId(int id) {
		_writeLock.lock();
		try {
			// Clearing _persisted makes the next persist call write the new chunk; setIndex does
			// the same.
			_chunkId = id;
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
	}
	
	public int getChunkId() {
		_readLock.lock();
		try {
			return _chunkId;
		} finally {
			_readLock.unlock();
		}
	}
	
	public int getIndex() {
		_readLock.lock();
		try {
			return _index;
		} finally {
			_readLock.unlock();
		}
	}
	
	public void setIndex(int index) {
		_writeLock.lock();
		try {
			_index = index;
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
	}
	
	/**
	 * This lets us know whether this element can be considered in view
	 */
	public boolean isViewable() {
		ContentElement<?> contentElement = getContentElement();
		// A null content element counts as viewable, since instanceof is false for null.
		return !(contentElement instanceof Banner) && !(contentElement instanceof DynamicBanner);
	}
	
	public int getId() {
		_readLock.lock();
		try {
			return _id;
		} finally {
			_readLock.unlock();
		}
	}
	
	public String getSortValue() {
		_readLock.lock();
		try {
			return _sortValue;
		} finally {
			_readLock.unlock();
		}
	}
	
	public CardTemplate getCardTemplate() {
		synchronized (_hasLoadedCardTemplate) {
			// This is the same one-shot load as getCollection: the flag is set before the query,
			// so a failure leaves the id-only template in place.
			if (!_hasLoadedCardTemplate.getAndSet(true) && _cardTemplate != null) {
				synchronized (CardTemplate.DATABASE_LOCK) {
					try {
						_cardTemplate = CardTemplate.getDao().queryForId(_cardTemplate.getId());
					} catch (SQLException exception) {
						DpsLog.e(DpsLogCategory.DATABASE, exception, "Failed to load CardTemplate from Database");
					}
				}
			}
		}
		
		_readLock.lock();
		try {
			return _cardTemplate;
		} finally {
			_readLock.unlock();
		}
	}
	
	public Signal<List<PropertyChange<CollectionElement>>> getChangedSignal() {
		return _changedSignal;
	}
	
	public UnversionedReference<ContentElement> getUnversionedReference() {
		// Unlike the collection and template loads, a failed query leaves the field null, so the
		// next call tries again.
		if (_unversionedContentElement == null) {
			try {
				synchronized (UnversionedReference.DATABASE_LOCK) {
					_unversionedContentElement = UnversionedReference.getDao().queryForId(_contentElementIdentifier);
				}
			} catch (SQLException exception) {
				DpsLog.e(DpsLogCategory.DATABASE, exception, "Failed to load Unversioned Collection reference form the Database");
			}
		}
		
		return _unversionedContentElement;
	}
	
	public void backgroundPersist() {
		// Runs persist on the executor; an SQLException is only logged at debug level and the
		// caller is not told.
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					persist();
				} catch (SQLException exception) {
					DpsLog.d(DpsLogCategory.DATABASE, "Fail to persist CollectionElement");
				}
			}
		});
	}
	
	public void resetScrollPosition() {
		// Clears the position without forcing a signal. A change to or from null never sets
		// requiresDispatch, so no listener is notified, and the cleared value is saved in the
		// background.
		setScrollPosition(null, new NavigationController.ScrollDescriptor(this, false), false);
		backgroundPersist();
	}
	
	public void setScrollPosition(ScrollPosition newPosition, NavigationController.ScrollDescriptor descriptor, boolean forceSignalDispatch) {
		// Invalid positions are rejected, but null is accepted and clears the position.
		if (newPosition != null && !newPosition.isValid()) {
			DpsLog.e(DpsLogCategory.MODEL, "Scroll position is invalid. Ignoring. %s", newPosition);
			return;
		}
		
		boolean requiresDispatch = forceSignalDispatch;
		ScrollPosition oldPosition;
		
		_writeLock.lock();
		// Read after taking the write lock, so the signal's old value is the one actually
		// replaced.
		oldPosition = _scrollPosition;
		try {
			// If both positions are null, nothing changes. If exactly one is null, the value is
			// replaced without requesting a signal. If both are set and unequal, the value is
			// replaced and a signal is requested only when the interval index windows differ. For
			// example, two positions that differ but share a window are stored and marked dirty,
			// yet dispatch nothing unless forced.
			if (_scrollPosition != null || newPosition != null) {
				if (_scrollPosition == null || newPosition == null) {
					_scrollPosition = newPosition;
					_persisted.set(false);
					
				} else if (!_scrollPosition.equals(newPosition)) {
					requiresDispatch |= !_scrollPosition.equalsIntervalIndexWindow(newPosition);
					_scrollPosition = newPosition;
					_persisted.set(false);
				}
			}
		} finally {
			_writeLock.unlock();
		}
		
		// For Debugging
		if (_versionedContentElement != null) {
			DpsLog.v(DpsLogCategory.MODEL, "CollectionElement %s setScrollPosition %s", _versionedContentElement.getName(), _scrollPosition);
		} else if (_unversionedContentElement != null) {
			DpsLog.v(DpsLogCategory.MODEL, "CollectionElement %s setScrollPosition %s", _unversionedContentElement.getEntityId(), _scrollPosition);
		}
		
		if (requiresDispatch) {
			// _changedSignal is null until postConstruct, so dispatching earlier throws. The
			// signal carries the replaced value and the requested one.
			_changedSignal.dispatch(PropertyChange.createList(
					this,
					"scrollPosition",
					oldPosition,
					newPosition,
					descriptor));
		}
	}
	
	public ScrollPosition getScrollPosition() {
		_readLock.lock();
		try {
			return _scrollPosition;
		} finally {
			_readLock.unlock();
		}
	}
	
	public void setReady(boolean ready) {
		List<PropertyChange<CollectionElement>> changeList = null;
		// The ready and paywall flags are not database columns and are not locked; a signal goes
		// out only when the value actually changes.
		if (ready != _isReady) {
			changeList = PropertyChange.createList(this, "isReady", _isReady, ready);
			_isReady = ready;
		}
		
		if (changeList != null && !changeList.isEmpty()) {
			_changedSignal.dispatch(changeList);
		}
	}
	
	public boolean isReady() {
		return _isReady;
	}
	
	public void setPaywallShown(boolean paywallShown) {
		List<PropertyChange<CollectionElement>> changeList = null;
		if (paywallShown != _isPaywallShown) {
			changeList = PropertyChange.createList(this, "isPaywallShown", _isPaywallShown, paywallShown);
			_isPaywallShown = paywallShown;
		}
		
		if (changeList != null && !changeList.isEmpty()) {
			_changedSignal.dispatch(changeList);
		}
	}
	
	public boolean isPaywallShown() {
		return _isPaywallShown;
	}
	
	public boolean canUpdate() {
		return isVersioned() ? false : getUnversionedReference().canUpdate();
	}
	
	@Override
	public void postConstruct() {
		_hasPostConstructed = true;
		_changedSignal = _signalFactory.createSignal();
		
		// An element built with an unversioned content element gets its reference from the entity
		// factory, keyed by entity id, instead of through a later database lookup.
		if (_versionedContentElement != null && !isVersioned()) {
			_unversionedContentElement = _entityFactory.getOrCreateUnversionedReference(_versionedContentElement.getEntityId(), _versionedContentElement);
		}
		
		// Drop an invalid scroll position loaded from the database
		if (_scrollPosition != null && !_scrollPosition.isValid()) {
			DpsLog.e(DpsLogCategory.MODEL, "We persisted an invalid scroll position to a CollectionElement. Clearing scroll position. %s", _scrollPosition);
			// Only the in-memory value is cleared; _persisted is left as it is, so the stored
			// value is not rewritten until another change.
			_scrollPosition = null;
		}
	}
	
	private boolean shouldPersist() {
		// Elements of search collections are never stored or deleted; elements with no collection
		// are stored.
		return _collection == null || !_collection.isSearch();
	}
	
	@Override
	public void persist() throws SQLException {
		if (shouldPersist()) {
			_readLock.lock();
			try {
				// Writes only a dirty element that was never flagged unpersisted. getAndSet marks
				// it clean in the same step, so concurrent calls write once. The read lock keeps
				// setters out while the row is written.
				if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
					synchronized (DATABASE_LOCK) {
						getDao().createOrUpdate(this);
					}
				}
			} finally {
				_readLock.unlock();
			}
		}
	}
	
	public void unpersist() throws SQLException {
		if (shouldPersist()) {
			_writeLock.lock();
			try {
				// Deletes at most once. _unpersisted stays set, so later persist calls do nothing,
				// and _persisted is set so no change counts as pending.
				if (!_unpersisted.getAndSet(true)) {
					synchronized (DATABASE_LOCK) {
						getDao().delete(this);
					}
					_persisted.set(true);
				}
			} finally {
				_writeLock.unlock();
			}
		}
	}
	
	// Required OperationOwner Methods
	@Override
	public Operation<?> getCurrentStateChangingOperation() {
		return _operationOwnerDelegate.getCurrentStateChangingOperation();
	}
	
	@Override
	public void registerOperation(Operation<?> operation) {
		_writeLock.lock();
		try {
			_operationOwnerDelegate.registerOperation(operation);
		} finally {
			_writeLock.unlock();
		}
	}
	
	@Override
	public void operationComplete(Operation<?> operation) {
		_writeLock.lock();
		try {
			_operationOwnerDelegate.operationComplete(operation);
		} finally {
			_writeLock.unlock();
		}
	}
	
	@Override
	public boolean validateKey(ModificationKey key) {
		return _operationOwnerDelegate.validateKey(key);
	}

	public boolean isTopLevelCollection() {
		// Reads the field directly, so an unloaded collection stub still counts as a parent and no
		// query runs.
		return _collection == null && _sideloadedContentElement == null;
	}
}
