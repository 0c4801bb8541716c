package br.com.solvanex.android.model;

import br.com.solvanex.android.ViewerExceptionCode;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.LayoutCardTemplate;
import br.com.solvanex.android.model.vo.ArticleDescriptor;
import br.com.solvanex.android.model.vo.BannerDescriptor;
import br.com.solvanex.android.model.vo.CollectionDescriptor;
import br.com.solvanex.android.model.vo.ContentDescriptor;
import br.com.solvanex.android.model.vo.DynamicBannerDescriptor;
import br.com.solvanex.android.model.vo.ElementsDescriptor;
import br.com.solvanex.android.model.vo.LinkDescriptor;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationOwnerDelegate;
import br.com.solvanex.android.operation.VersionedEntityMimeTypes;
import br.com.solvanex.android.operation.exceptions.DistributionException;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.persistence.Persistent;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;
import br.com.solvanex.android.utils.DatabaseUtils;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.EntityDeliveryServiceParserException;
import br.com.solvanex.android.utils.ExceptionUtils;
import br.com.solvanex.android.utils.ModificationKey;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Represents a set of elements that can be paged. This set of elements is referred to as a "chunk" and may
 * represent a subset or the entire set of elements in a collection. Each chunk has a next and prev link that allow
 * the set of elements to be expanded as the user wishes to load more elements.
 * <p>
 * The page links are guarded by a read-write lock and the element lists by an internal lock. The list returned by
 * {@link #getElements()} is the live list of the chunk; {@link #getElementsClone()} returns a copy that can be used
 * without further synchronization.
 * <p>
 * New elements are added at the front or at the back of the chunk when a prev or next page is loaded using
 * {@link #loadMore(ModificationKey, LoadMoreOption)}. After such a load the elements added signal is dispatched with
 * the elements that were added.
 */
@DatabaseTable
public class PagedChunk implements Persistent, ISignalingPagedChunk, Iterable<CollectionElement> {
    /**
     * Used as the dao object for this class. Accessed using {@link #getDao()}.
     */
    static Dao<PagedChunk, String> _dao = null;

    /**
     * Lock guarding database writes of chunks.
     */
    public static final Object DATABASE_LOCK = new Object();

    /**
     * Requests the dao object for this class. The dao object is lazy-loaded upon first access.
     *
     * @return The dao object for this class.
     * @throws SQLException if an error occurs creating the dao.
     */
    public static Dao<PagedChunk, String> getDao() throws SQLException {
        // Shared by all chunks; this needs _persistenceManager to have been statically injected
        // first.
        if (_dao == null) {
            _dao = _persistenceManager.createDao(PagedChunk.class);
        }
        return _dao;
    }

    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();
    @Inject
    SettingsService _settingsService;
    @Inject
    EntityDeliveryServiceParser _entityParser;
    @Inject
    EntityFactory _entityFactory;
    @Inject
    ExceptionUtils _exceptionUtils;
    @Inject
    DatabaseUtils _databaseUtils;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    EntitlementService _entitlementService;
    @Inject
    EntitlementHelper _entitlementHelper;
    /**
     * Static fields are set by PagedChunk$$StaticInjection, not by member injection.
     */
    @Inject
    static PersistenceManager _persistenceManager;
    @Inject
    static SignalFactory _signalFactory;
    /**
     * The database ID. This is managed by the dao directly.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    protected int _id;
    /**
     * Used as a flag to prevent double post-construction of the chunk.
     */
    private boolean _hasPostConstructed = false;
    /**
     * The next page link. When null, the end of this chunk has been reached.
     */
    @DatabaseField(columnName = "nextPage")
    private String _nextPage;
    /**
     * The previous page link. When null, the beginning of this chunk has been reached.
     */
    @DatabaseField(columnName = "prevPage")
    private String _prevPage;
    /**
     * The total number of elements represented by the collection as a whole. This may differ from the number of elements
     * in this chunk.
     */
    @DatabaseField(columnName = "totalSize")
    private int _totalSize;
    /**
     * The number of elements in the page the chunk was initialized with.
     */
    @DatabaseField(columnName = "pageSize")
    private int _pageSize;

    /**
     * Tracks whether or not the chunk has been persisted to the database.
     */
    protected final AtomicBoolean _persisted = new AtomicBoolean(false);
    /**
     * Tracks whether or not the chunk has been removed from the database.
     */
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);
    /**
     * Caches whether both page links of this chunk have been found to be null.
     */
    private boolean _isComplete = false;

    /**
     * Stores the list of ContentElements in the chunk.
     */
    private final LinkedList<CollectionElement> _elements = new LinkedList<CollectionElement>();
    /**
     * Tracks whether or not the elements are loaded from the persistence.
     */
    private final AtomicBoolean _hasLoadedElements = new AtomicBoolean(false);
    /**
     * Synchronization lock for accessing the chunk's element lists.
     */
    private final Object _elementsLock = new Object();
    /**
     * Signal dispatched whenever elements are added to the chunk by loading a next or prev page. The data parameter
     * contains the elements added.
     */
    private final SignalFactory.SignalImpl<ChunkElementsAddedData> _elementsAddedSignal = _signalFactory.createSignal();
    /**
     * Subset of _elements whose isViewable() is true, in the same order. It is rebuilt by
     * updateViewableElementsList() under _elementsLock.
     */
    private final LinkedList<CollectionElement> _viewableElements = new LinkedList<CollectionElement>();
    private AtomicBoolean _hasLoadedViewableElements = new AtomicBoolean(false);
    /**
     * Delegate for all Operation-related methods.
     */
    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

    /**
     * The "owning" collection. Used when persisting and loading the chunk to restore in-memory references between the
     * chunk and collection objects.
     */
    @DatabaseField(columnName = "collectionId", foreign = true)
    private Collection _collection;

    /**
     * The "owning" chunks structure. Updates of this chunk are handed to it.
     */
    private IChunkList _chunks;

    /**
     * Constructs a chunk that is loaded from the database, and is therefore marked as persisted.
     */
    public PagedChunk() {
        // Loaded from the database, so nothing needs to be written back yet.
        _persisted.set(true);
    }

    /**
     * Constructs a chunk belonging to the given chunks structure. Its elements count as loaded.
     *
     * @param chunks    The chunks collection responsible.
     * @param persisted Whether the chunk may be persisted to the database.
     */
    public PagedChunk(final CollectionChunks chunks, final boolean persisted) {
        _chunks = chunks;
        _collection = chunks.getCollection();
        // A chunk created with persisted false is marked unpersisted, so both persist() and
        // unpersist() skip it.
        _unpersisted.set(!persisted);

        // Its elements exist only in memory. Marking them loaded stops getElements() from
        // replacing them with a database query.
        _hasLoadedElements.set(true);
    }

    /**
     * Consumer method for initialising a newly created chunk using an element descriptor. It is responsible for
     * initializing the chunk elements, links, and metadata for the chunk.
     *
     * @param elementsDesc The descriptor containing the information to populate the chunk's data.
     */
    public void init(ElementsDescriptor elementsDesc) {
        PagedChunkUpdater chunkUpdater = consumeDescriptor(elementsDesc, LoadMoreOption.INIT);
        handleUpdate(chunkUpdater);
        if (elementsDesc.totalNumberOfItems != null) {
            _totalSize = elementsDesc.totalNumberOfItems;
        } else {
            // The total is unknown.
            _totalSize = Integer.MAX_VALUE;
        }
        // Counts every descriptor in the page, including ones dropped for an unknown type or a
        // missing card template. For example, 20 descriptors with 2 dropped give a page size of 20
        // and a current size of 18.
        _pageSize = elementsDesc.elements.size();
        // consumeDescriptor may already have persisted the chunk before the totals were set.
        // Marking it dirty again makes the next persist() write the total and page size.
        _persisted.set(false);
    }

    /**
     * Initializes the chunk with an already built list of elements.
     *
     * @param elementsDesc The elements to put in the chunk.
     */
    public void init(List<CollectionElement> elementsDesc) {
        synchronized (_elementsLock) {
            // Setting the loaded flag under the lock keeps a later getElements() from overwriting
            // this list with database rows.
            _hasLoadedElements.set(true);
            _elements.clear();
            _elements.addAll(elementsDesc);
            _hasLoadedViewableElements.set(false);
        }
        // The given list is taken as the whole collection: five elements give a total and page
        // size of 5. The page links are left as they were.
        _totalSize = _elements.size();
        _pageSize = _totalSize;
        _persisted.set(false);
    }

    /**
     * Gets the chunk's database identifier.
     *
     * @return The chunk's database identifier.
     */
    @Override
    public int getId() {
        _readLock.lock();
        try {
            return _id;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Gets chunk's prev page link.
     *
     * @return The chunk's prev page link.
     */
    @Override
    public String getPrevPage() {
        _readLock.lock();
        try {
            return _prevPage;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Sets the chunk's previous page link.
     *
     * @param prevPage The previous page link to set.
     */
    public void setPrevPage(String prevPage) {
        _writeLock.lock();
        try {
            _prevPage = prevPage;
            // Any link change marks the chunk dirty so that the next persist() writes it.
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Gets chunk's next page link.
     *
     * @return The chunk's next page link.
     */
    @Override
    public String getNextPage() {
        _readLock.lock();
        try {
            return _nextPage;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Sets the chunk's next page link.
     *
     * @param nextPage The next page link to set.
     */
    public void setNextPage(String nextPage) {
        _writeLock.lock();
        try {
            _nextPage = nextPage;
            _persisted.set(false);
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Provides post construction setup for the chunk. Restores the reference to the owning chunks structure when the
     * chunk was loaded from the database.
     */
    @Override
    public void postConstruct() {
        // Set first so that shouldPostConstruct() reports false for any later call.
        _hasPostConstructed = true;

        if (_chunks == null && _collection != null) {
            // A chunk loaded by ormlite only knows its collection, so the chunks reference is taken from there.
            _chunks = _collection.getChunks();
        }
    }

    /**
     * Checks if a post construct should be performed.
     *
     * @return True if the postConstruct should be performed, false otherwise.
     * @see {@link Persistent#shouldPostConstruct()}
     */
    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    /**
     * Persists this object to the database, unless it belongs to a search collection, has not changed since the last
     * persist or has been removed from the database.
     */
    @Override
    public void persist() throws SQLException {
        // Chunks of search collections, and chunks with no collection, are never written or
        // deleted.
        if (_collection != null && !_collection.isSearch()) {
            // The read lock excludes unpersist(), which holds the write lock, so a delete and a
            // write never interleave.
            _readLock.lock();
            try {
                // getAndSet claims the dirty flag before writing, so concurrent callers write a
                // given change at most once. Chunks marked unpersisted are never written.
                if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
                    // One lock serializes dao writes across all chunks.
                    synchronized (DATABASE_LOCK) {
                        try {
                            getDao().createOrUpdate(this);
                        } catch (SQLException e) {
                            _persisted.set(false);
                            throw e;
                        }
                    }
                }
            } finally {
                _readLock.unlock();
            }
        }
    }

    /**
     * Removes this object from the database.
     *
     * @throws SQLException If there is a problem deleting this item.
     */
    public void unpersist() throws SQLException {
        if (_collection != null && !_collection.isSearch()) {
            final Lock writeLock = _writeLock;
            writeLock.lock();
            try {
                // The delete runs at most once per chunk.
                if (!_unpersisted.getAndSet(true)) {
                    synchronized (DATABASE_LOCK) {
                        getDao().delete(this);
                    }
                    _persisted.set(true);// Ensure this is not re-persisted in a race condition.
                }
            } finally {
                writeLock.unlock();
            }
        }
    }

    /**
     * Gets the chunk's live list of elements, loading them from the database on first access.
     *
     * @return The list of {@link CollectionElement} objects that belong to this chunk.
     */
    @Override
    public LinkedList<CollectionElement> getElements() {
        synchronized (_elementsLock) {
            // The load happens once per chunk. If the query fails, the flag stays set, the list
            // keeps its previous contents and no retry follows.
            if (!_hasLoadedElements.getAndSet(true)) {
                // Lazy load the elements from the database. The _hasLoadedElements check ensures that these elements
                // are only loaded once.
                synchronized (CollectionElement.DATABASE_LOCK) {
                    try {
                        // Sorted by index so that list position matches each element's index,
                        // which consumeDescriptor relies on.
                        List<CollectionElement> elements = CollectionElement.getDao().queryBuilder().orderBy
                                ("index", true).where().eq("collectionId", _collection).and().eq
                                ("chunkId", _id).query();
                        _elements.clear();
                        _elements.addAll(elements);
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load CollectionElements for Collection: %s",
                                _collection);
                    }
                }
            }
        }
        // The live list is returned outside the lock. Callers that iterate it while it may change
        // should use getElementsClone().
        return _elements;
    }

    /**
     * Gets a clone of the chunk's elements. This method is expensive as the clone will create a second list and copy
     * the elements into it.
     *
     * @return A copy of the {@link CollectionElement} objects that belong to this chunk.
     */
    @Override
    public List<CollectionElement> getElementsClone() {
        synchronized (_elementsLock) {
            // Java monitors are reentrant, so getElements() can take _elementsLock again here.
            LinkedList<CollectionElement> elements = getElements();
            return new ArrayList<CollectionElement>(elements);
        }
    }

    @Override
    public LinkedList<CollectionElement> getViewableElements() {
        synchronized (_elementsLock) {
            // False is default. Swap the value to true. If it's already true, then it was already initialized.
            if (!_hasLoadedViewableElements.getAndSet(true)) {
                updateViewableElementsList();
            }
        }
        return _viewableElements;
    }

    /**
     * Must run after every change to _elements, since the viewable list is a separate copy and is
     * not updated otherwise.
     */
    void updateViewableElementsList() {
        synchronized (_elementsLock) {
            _viewableElements.clear();
            for (final CollectionElement ce : getElements()) {
                if (ce.isViewable()) {
                    _viewableElements.add(ce);
                }
            }
        }
    }

    /**
     * Gets the current size of the paged chunk. This is the size of the chunk elements list.
     *
     * @return The number of elements currently in this chunk.
     */
    @Override
    public int currentSize() {
        return getElements().size();
    }

    @Override
    public int currentViewableSize() {
        return getViewableElements().size();
    }

    /**
     * Gets the total size of the collection. This is the total number of elements that are in the collection and may
     * be larger than the number of elements in this chunk.
     *
     * @return The total number of elements in the collection.
     */
    @Override
    public int totalSize() {
        return _totalSize;
    }

    @Override
    public int pageSize() {
        return _pageSize;
    }

    @Override
    public boolean isEmpty() {
        return getElements().isEmpty();
    }

    @Override
    public CollectionElement getViewableElement(int index) {
        // The index is a position in the viewable list, not an element's stored index.
        return getViewableElements().get(index);
    }

    /**
     * Gets the signal dispatched when elements have been added to this chunk by loading a next or prev page.
     *
     * @return The listenable signal.
     */
    @Override
    public Signal<ChunkElementsAddedData> getElementsAddedSignal() {
        return _elementsAddedSignal;
    }

    /**
     * Gets an iterator over the live list of {@link CollectionElement} objects belonging to this chunk.
     *
     * @return An iterator for the {@link CollectionElement} objects belonging to this chunk.
     */
    @Override
    public Iterator<CollectionElement> iterator() {
        return getElements().iterator();
    }

    /**
     * Determines whether this chunk has neither a prev nor a next page link. Once true, the value is kept.
     *
     * @return true if this chunk is complete, or false otherwise.
     */
    @Override
    public boolean isComplete() {
        // Once set, the flag stays true even if a page link is set later.
        if (!_isComplete) {
            _isComplete = (getPrevPage() == null) && (getNextPage() == null);
        }
        return _isComplete;
    }

    /**
     * Loads more elements into this chunk, effectively increasing its size. The number of elements that are loaded in
     * response to this call depends on the server. The page is requested, parsed and consumed synchronously, after
     * which the elements added signal is dispatched if elements were added. Nothing happens if there is no page link in
     * the requested direction.
     *
     * @param option The direction in which to load elements.
     * @throws DistributionException if there is a problem requesting or parsing the descriptor.
     */
    @Override
    public void loadMore(final ModificationKey modificationKey, final LoadMoreOption option) throws
            DistributionException {
        // Only the holder of the key may modify the chunk. A wrong key throws an unchecked
        // exception, not DistributionException.
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        // Gets the url for the page to load immediately. Other linked pages don't matter at this point.
        String url;
        // Any option other than NEXT, INIT included, follows the prev link.
        if (option == LoadMoreOption.NEXT) {
            url = getNextPage();
        } else {
            url = getPrevPage();
        }

        if (url == null) {
            // Nothing more to load in this direction.
            return;
        }

        DpsLog.d(DpsLogCategory.CHUNKS, "Attempting to load more chunks in direction %s for collection \"%s\"", option,
                _collection == null ? null : _collection.getName());
        EntitlementHelper.TokenResponse tokenResponse = null;
        try {
            // Page links are turned into full delivery URLs before the request.
            url = (_settingsService.createDeliveryUrl(url));
            // Search collections request a different mime type for their elements.
            String mimeType = _collection.isSearch() ? VersionedEntityMimeTypes.SEARCH_ELEMENTS :
                    VersionedEntityMimeTypes.VIEW_ELEMENTS;

            tokenResponse = _entitlementHelper.performMetadataHttpRequest(url, _collection, mimeType);
            Response response = tokenResponse.response;
            ResponseBody body = response.body();
            try {
                if (!response.isSuccessful()) {
                    throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "There was a problem requesting "
                            + "a page from a paged collection", null, tokenResponse.requestUrl, response.code());
                }
                ElementsDescriptor elementsDesc = _entityParser.parseElements(body.byteStream());
                PagedChunkUpdater chunkUpdater = consumeDescriptor(elementsDesc, option);
                handleUpdate(chunkUpdater);
            } finally {
                // The body is closed on every path, including the bad-response throw and parse
                // failures.
                if (body != null) {
                    body.close();
                }
            }
        } catch (IOException e) {
            throw _exceptionUtils.convertIOException(e);
        } catch (EntityDeliveryServiceParserException e) {
            // tokenResponse is always set here, since parsing only starts after the request has
            // returned.
            throw new DistributionException(ViewerExceptionCode.PARSE_ERROR, "EntityDeliveryServiceParserException "
                    + "when parsing a page from a paged collection", e, tokenResponse.requestUrl, -1);
        }
    }

    /**
     * Called to consume a descriptor containing chunk data in response to a http request for this object. If the
     * content elements were defined with valid card templates, the collection elements will be added to the chunk.
     *
     * @param elementsDesc The descriptor containing the data with which to update the elements.
     * @param loadOption   Indicates the direction in which a chunk should be expandable if applicable.
     * @return The chunk updater that was used to allow inline modification of chunk elements.
     */
    private PagedChunkUpdater consumeDescriptor(ElementsDescriptor elementsDesc, LoadMoreOption loadOption) {
        DpsLog.d(DpsLogCategory.CHUNKS, "Consuming elements descriptor containing %d elements and using option %s",
                elementsDesc.elements.size(), loadOption);
        final PagedChunkUpdater chunkUpdater = new PagedChunkUpdater(this, loadOption);
        final LinkedList<CollectionElement> collectionElementsAdded = new LinkedList<CollectionElement>();
        // Maps each content element back to its descriptor for the card template and sort value.
        // If the factory returns the same element for two descriptors, the element is listed twice
        // and both entries use the later descriptor.
        final List<ContentElement> pagedElementsAdded = new ArrayList<ContentElement>();
        final Map<ContentElement, ContentDescriptor> elementsAddedMap = new HashMap<ContentElement,
                ContentDescriptor>();

        for (ContentDescriptor descriptor : elementsDesc.elements) {
            ContentElement<?> elementToAdd;
            if (descriptor instanceof ArticleDescriptor) {
                elementToAdd = _entityFactory.getOrCreateArticle((ArticleDescriptor) descriptor);
            } else if (descriptor instanceof CollectionDescriptor) {
                elementToAdd = _entityFactory.getOrCreateFilteredCollection((CollectionDescriptor) descriptor);
                _entityFactory.getAndUpdateUnversionedReference(elementToAdd);
            } else if (descriptor instanceof BannerDescriptor) {
                elementToAdd = _entityFactory.getOrCreateBanner((BannerDescriptor) descriptor);
            } else if (descriptor instanceof DynamicBannerDescriptor) {
                elementToAdd = _entityFactory.getOrCreateDynamicBanner((DynamicBannerDescriptor) descriptor);
            } else {
                // Descriptors of any other type are dropped from the page.
                elementToAdd = null;
            }

            // Only create collection elements, and persist, if there is actually an element, and it contains a card template.
            if (elementToAdd != null && descriptor.links.get("cardTemplate") != null) {
                pagedElementsAdded.add(elementToAdd);
                elementsAddedMap.put(elementToAdd, descriptor);
            }
        }
        // With nothing valid to add, the page links are left unchanged. A page whose descriptors
        // are all skipped therefore advances neither next nor prev, and the returned updater
        // carries no added elements.
        if (pagedElementsAdded.isEmpty()) {
            // There were no elements to add.
            DpsLog.d(DpsLogCategory.CHUNKS, "No valid elements were found in the descriptor. Not adding anything.");
        } else {
            // The first and last elements prior to adding the paged elements.
            CollectionElement firstElement = null;
            CollectionElement lastElement = null;
            int startIndex;
            // This is the live list, so elements added below through getElements() also appear
            // here, which the subList views rely on.
            final LinkedList<CollectionElement> elements = getElements();

            if (elements != null && !elements.isEmpty()) {
                firstElement = elements.getFirst();
                lastElement = elements.getLast();
            }

            if (ISignalingPagedChunk.LoadMoreOption.PREV == loadOption) {
                startIndex = 0;
                final int offset = pagedElementsAdded.size();

                // Reindex the elements prior to inserting new ones.
                for (final CollectionElement element : getElements()) {
                    final int index = element.getIndex();
                    element.setIndex(index + offset);
                }

                // The shifted indices of the existing elements are written before the new elements
                // are inserted.
                _databaseUtils.persistCollectionElementsInBatch(getElements());
            } else {
                // NEXT and INIT append, so new indices continue from the current size, e.g. 10,
                // 11, 12 after ten elements.
                startIndex = getElements().size();
            }

            // Map the layout's card templates by name.
            Map<String, CardTemplate> cardMap = new HashMap<String, CardTemplate>();
            // Template names are the keys, so a later template with the same name replaces an
            // earlier one.
            for (LayoutCardTemplate layoutTemplate : _collection.getLayout().getCardTemplates()) {
                CardTemplate template = layoutTemplate.getCardTemplate();
                cardMap.put(template.getName(), template);
            }
            for (ContentElement element : pagedElementsAdded) {
                ContentDescriptor descriptor = elementsAddedMap.get(element);

                LinkDescriptor cardLink = descriptor.links.get("cardTemplate");
                // Null when the named template is not in the collection's layout; the element is
                // still created, with a null card template.
                CardTemplate cardTemplate = cardMap.get(cardLink.otherData.get("entityName"));

                final CollectionElement collectionElement = _entityFactory.createCollectionElement(_collection,
                        element, _id, startIndex, descriptor.sortValue, cardTemplate);
                // Inserting at startIndex keeps each list position equal to its index, which the
                // subList arithmetic below depends on.
                synchronized (_elementsLock) {
                    getElements().add(startIndex, collectionElement);
                }
                startIndex++;
                collectionElementsAdded.add(collectionElement);
            }

            // Persist the new content elements and collection elements.
            _databaseUtils.persistContentElementsInBatch(pagedElementsAdded);
            _databaseUtils.persistCollectionElementsInBatch(collectionElementsAdded);

            // NEXT updates only the next link, PREV only the prev link, and INIT both. A missing
            // link becomes null, which marks the end in that direction.
            if (ISignalingPagedChunk.LoadMoreOption.NEXT == loadOption || ISignalingPagedChunk.LoadMoreOption.INIT ==
                    loadOption) {
                LinkDescriptor next = null;
                if (elementsDesc.links != null && elementsDesc.links.containsKey("next")) {
                    next = elementsDesc.links.get("next");
                }
                setNextPage((next != null) ? next.href : null);
            }
            if (ISignalingPagedChunk.LoadMoreOption.PREV == loadOption || ISignalingPagedChunk.LoadMoreOption.INIT ==
                    loadOption) {
                LinkDescriptor prev = null;
                if (elementsDesc.links != null && elementsDesc.links.containsKey("prev")) {
                    prev = elementsDesc.links.get("prev");
                }
                setPrevPage((prev != null) ? prev.href : null);
            }

            // Merge with any overlapping chunk before persisting.
            _chunks.mergeChunkIfOverlapped(chunkUpdater);

            try {
                persist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "persist chunk failed");
            }

            final List<CollectionElement> elementsAdded;
            if (ISignalingPagedChunk.LoadMoreOption.PREV == loadOption) {
                // The elements are new to the beginning of the list. Start at zero and end at the
                // old beginning.
                if (firstElement == null) {
                    // The chunk was empty before this load, so every element in the list is new.
                    elementsAdded = elements;
                } else {
                    // Relies on each element's index matching its list position. firstElement was
                    // captured before the reindexing, but it is the same object, so its index is
                    // already shifted. Three new elements in front of ten make it 3, giving
                    // subList(0, 3).
                    elementsAdded = elements.subList(0, firstElement.getIndex());
                }
            } else {
                // The elements are new at the end. Begin after the old last index and take the rest of the list.
                if (lastElement == null) {
                    elementsAdded = elements;
                } else {
                    // Example: ten elements with indices 0 to 9 plus three appended give
                    // subList(10, 13). The view is backed by the live list, so it must be read
                    // before that list is structurally changed again.
                    elementsAdded = elements.subList(lastElement.getIndex() + 1, elements.size());
                }
            }

            if (elementsAdded.size() > 0) {
                // Keeps the viewable subset in step with the newly added elements.
                updateViewableElementsList();
                chunkUpdater.elementsAdded = elementsAdded;

                // Prefetch entitlements for the collections that were added.
                final List<String> productIds = new ArrayList<String>();
                // Only elements whose content is a collection contribute product ids to the
                // prefetch.
                for (final CollectionElement collectionElement : elementsAdded) {
                    final ContentElement<?> contentElement = collectionElement.getContentElement();
                    if (contentElement instanceof Collection) {
                        productIds.addAll(contentElement.getProductIds());
                    }
                }
                // The prefetch runs on the background executor so loadMore does not wait for it; a
                // failure is only logged.
                _executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            _entitlementService.prefetchEntitlements(productIds);
                        } catch (IOException e) {
                            DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Failed to prefetch entitlements for new page");
                        }
                    }
                });
            }
        }
        return chunkUpdater;
    }

    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(Operation<?> operation) {
        _operationOwnerDelegate.registerOperation(operation);
    }

    @Override
    public void operationComplete(Operation<?> operation) {
        _operationOwnerDelegate.operationComplete(operation);
    }

    @Override
    public boolean validateKey(ModificationKey key) {
        return _operationOwnerDelegate.validateKey(key);
    }

    @Override
    public String toString() {
        // Reads _elements directly, so toString() never triggers the database load that
        // getElements() performs.
        return "[" + getClass().getSimpleName() + ":" + hashCode() + ", collection=" + ((_collection == null) ? null :
                _collection.getName()) + ", id=" + _id + ", size:" + (_elements.size()) + "]";
    }

    /**
     * The chunks structure handles the update before listeners hear of it. INIT never signals, and
     * neither does an update that added nothing. PREV additions are reported at the front, all
     * others at the back.
     */
    private void handleUpdate(PagedChunkUpdater updater) {
        _chunks.handleUpdate(updater);

        // Signal the event after the chunks structure has handled the update.
        if (ISignalingPagedChunk.LoadMoreOption.INIT != updater.loadOption && updater.elementsAdded != null) {
            ChunkElementsAddedData addedData = new ChunkElementsAddedData(this, updater.elementsAdded, (updater
                    .loadOption == LoadMoreOption.PREV) ? ChunkElementsAddedData.LocationAdded.FRONT :
                    ChunkElementsAddedData.LocationAdded.BACK);
            _elementsAddedSignal.dispatch(addedData);
        }
    }
}
