/*
 * Presents a Collection-like entity that hands most metadata, entitlement, refresh and loading
 * calls to a wrapped unfiltered Collection, while keeping its own pin, download, access-time and
 * storage state. That state sits in fields guarded by the inherited read/write locks. It is copied
 * in from a FilteredCollectionData at construction when one is given, and copied back to it on
 * persist. Element access goes through a lazily built chunk list that applies the data's
 * visibility map over the wrapped collection's chunks. The operation getters return a running
 * operation of the requested type before asking the factory for a new one.
 */
package br.com.solvanex.android.model;

import android.content.Context;

import br.com.solvanex.android.collectionview.controller.LoadAtTarget;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EdgeAuthToken;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.model.vo.CollectionDescriptor;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.RefreshEntitlementsOperation;
import br.com.solvanex.android.operation.RefreshOffersOperation;
import br.com.solvanex.android.operation.collection.CollectionLoadElementsOperation;
import br.com.solvanex.android.operation.collection.CollectionLoadMoreElementsOperation;
import br.com.solvanex.android.operation.pinning.ClearPinFlagsOperation;
import br.com.solvanex.android.operation.pinning.PinCollectionPagedChunksOperation;
import br.com.solvanex.android.operation.pinning.SetPinInProgressOperation;
import br.com.solvanex.android.operation.pinning.SetPinnedOperation;
import br.com.solvanex.android.operation.pinning.SetPinnedWithErrorOperation;
import br.com.solvanex.android.operation.pinning.UnpinCollectionOperation;
import br.com.solvanex.android.operation.refresh.EntityRefreshOperation;
import br.com.solvanex.android.persistence.ModelObjectCache;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;
import br.com.solvanex.android.utils.DatabaseUtils;
import br.com.solvanex.android.utils.EntityDeliveryServiceParserException;
import br.com.solvanex.android.utils.ModificationKey;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Wraps a Collection object with a visibility filter over its elements.
 */
public class FilteredCollection extends Collection implements Purgeable {

    // Stuff that is saved to the db
    protected String _localStorageId;
    protected long _lastAccessedTime;
    /**
     * Holds a single PinState mask, because setPinState assigns the mask instead of OR-ing it in,
     * and isPinStateSet compares for equality.
     */
    protected int _pinState;
    /**
     * Bits from DownloadPart masks, tested bit by bit in isDownloaded; after setDownloaded it
     * holds the mask of the last part passed.
     */
    protected int _downloadFlags;
    protected File _root;
    protected File _tempRoot;

    /**
     * Makes the scan-then-create sequence of the getOrCreate operation methods run for one caller
     * at a time.
     */
    private final Object _operationLock = new Object();
    /**
     * Set once in the constructor; when it is null the constructor only logs, and the persisted
     * fields keep their Java defaults.
     */
    private final FilteredCollectionData _filteredCollectionData;
    /**
     * Nearly every metadata, entitlement and loading call in this class is forwarded to this
     * wrapped collection.
     */
    private Collection _unfilteredCollection = null;
    /**
     * Built on first use by getChunks and replaced by setSideloadedCollectionElements.
     */
    private FilteredCollectionChunks _filteredChunks;
    /** Lets only one getChunks caller build the view. */
    private final Object _filteredChunksLock = new Object();

    /**
     * Filled by the generated inject adapter after construction, so it is not available inside the
     * constructor.
     */
    @Inject DatabaseUtils _databaseUtils;

    /**
     * Each constant has its own bit, but the stored pin state is one whole mask, so exactly one of
     * these is "set" at a time.
     */
    public enum PinState {
        NONE(0x0),
        PIN_IN_PROGRESS(0x1),
        PINNED(0x2),
        PINNED_WITH_ERROR(0x4),
        PIN_IN_PROGRESS_SILENT(0x8);

        public final int mask;

        PinState(int mask) {
            this.mask = mask;
        }
    }

    /**
     * NOTHING has a zero mask; isDownloaded treats it as "no download flag is set", not as a bit
     * to test.
     */
    public enum DownloadPart {
        NOTHING(0x0),
        DOWNLOAD_INITIATED(0x1),
        BROWSE_PAGE(0x2),
        PURGE_IN_PROGRESS(0x4);

        public final int mask;

        DownloadPart(int mask) {
            this.mask = mask;
        }
    }

    /**
     * Example: selfHref "/c/1" with visibility hash "abc" gives
     * "FilteredCollection::::/c/1::::abc", and a null visibility response gives
     * "FilteredCollection::::/c/1::::NO_HASH". isSame rebuilds this shape from getType(), so the
     * prefix here must stay equal to getType().
     */
    public static String generateId(CollectionDescriptor desc) {
        return "FilteredCollection::::"
                + desc.selfHref
                + "::::"
                + (desc.contentVisibilityResponse == null ? "NO_HASH" : desc.contentVisibilityResponse.hash);
    }

    /**
     * When data is present, loadDataFromPersistedFields also sets _id. getId and postConstruct
     * depend on that id.
     */
    public FilteredCollection(Collection eds, FilteredCollectionData filteredCollectionData) {
        _unfilteredCollection = eds;
        _filteredCollectionData = filteredCollectionData;
        if (_filteredCollectionData == null) {
            DpsLog.e(DpsLogCategory.MODEL, "FilteredCollectionData is null");
        } else {
            loadDataFromPersistedFields();
        }
    }

    /**
     * @return the "unfiltered" Collection data.
     */
    public Collection getEdsCollection() {
        return _unfilteredCollection;
    }

    public FilteredCollectionData getFilteredCollectionData() {
        return _filteredCollectionData;
    }

    /**
     * Visible unless the map holds an explicit false for the wrapped entity's id. Example: map
     * {e1=false} makes e1 hidden, and e2 visible because it is absent. A null map makes everything
     * visible.
     */
    public boolean isVisible() {
        HashMap<String, Boolean> visibilityMap = _filteredCollectionData.getVisibilityMap();
        return visibilityMap == null || !visibilityMap.containsKey(getEntityId()) || visibilityMap.get(getEntityId());
    }

    @Override
    public String getLocalStorageId() {
        // The read lock pairs with the write lock taken by the setters, so a reader never sees a
        // value mid-update.
        _readLock.lock();
        try {
            return _localStorageId;
        } finally {
            _readLock.unlock();
        }
    }

    public File getTempRoot() {
        _readLock.lock();
        try {
            return _tempRoot;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public File getRoot() {
        _readLock.lock();
        try {
            return _root;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public void setLastAccessedTime(ModificationKey modificationKey, long timeStamp) {
        // The key is checked before any lock is taken, so a bad key throws without touching state.
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        _writeLock.lock();
        try {
            // The object is marked unpersisted only on a real change; an equal timestamp leaves
            // _persisted alone, so persist() skips rewriting this object's fields.
            if (_lastAccessedTime != timeStamp) {
                _lastAccessedTime = timeStamp;
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public long getLastAccessedTime() {
        _readLock.lock();
        try {
            return _lastAccessedTime;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Every listed part must be set, except that NOTHING returns at once whether all flags are
     * zero, ignoring later parts. Example with flags 0x3: (DOWNLOAD_INITIATED, BROWSE_PAGE) gives
     * true, (PURGE_IN_PROGRESS) gives false, and (BROWSE_PAGE, NOTHING) gives false.
     */
    public boolean isDownloaded(DownloadPart... parts) {
        _readLock.lock();
        try {
            boolean ret = true;
            // An empty argument list throws inside the try, so the finally block still releases
            // the read lock.
            if (parts.length == 0) {
                throw new IllegalArgumentException("Must specify at least one part");
            }

            for (DownloadPart part : parts) {
                switch (part) {
                    case NOTHING: {
                        ret = _downloadFlags == 0x0;
                        return ret;
                    }

                    case DOWNLOAD_INITIATED:
                    case BROWSE_PAGE:
                    case PURGE_IN_PROGRESS: {
                        if ((_downloadFlags & part.mask) == 0x0) {
                            return false;
                        }
                        break;
                    }

                    // Reached only if a constant is added to DownloadPart without a case above.
                    default: {
                        throw new IllegalArgumentException("Unhandled download part: " + part);
                    }
                }
            }

            return ret;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Each part assigns its mask over the previous value, so with several parts the last one wins.
     * Example: (DOWNLOAD_INITIATED, BROWSE_PAGE) leaves 0x2, and NOTHING resets to 0. With no
     * parts the flags stay unchanged.
     */
    public void setDownloaded(ModificationKey modificationKey, DownloadPart... parts) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
        _writeLock.lock();
        try {
            int preUpdate = _downloadFlags;

            for (DownloadPart part : parts) {
                switch (part) {
                    case NOTHING:
                    case DOWNLOAD_INITIATED:
                    case BROWSE_PAGE:
                    case PURGE_IN_PROGRESS: {
                        _downloadFlags = part.mask;
                        break;
                    }

                    default: {
                        throw new IllegalArgumentException("Unhandled install part: " + part);
                    }
                }
            }

            // The value before the update is compared with the value after, so a call that ends on
            // the same flags does not force a new save.
            if (preUpdate != _downloadFlags) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
        }
    }

    public boolean isPinStateSet(PinState pinState) {
        _readLock.lock();
        try {
            // Equality, not a bit test: NONE is reported only when the stored mask is 0, and
            // PINNED only when it is exactly 0x2.
            return _pinState == pinState.mask;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * The change is collected while the write lock is held, then dispatched after the lock is
     * released, so listeners never run inside the write lock. _changedSignal is created in
     * postConstruct, so a state change before postConstruct has no signal to dispatch on.
     */
    public void setPinState(
            ModificationKey modificationKey,
            Object caller,
            PinState ps) {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }


        List<PropertyChange<Collection>> changes = new ArrayList<>();
        _writeLock.lock();
        try {
            int pinState = _pinState;
            _pinState = ps.mask;
            if (pinState != _pinState) {
                changes.add(new PropertyChange<Collection>(
                        this,
                        "pinState",
                        pinState,
                        _pinState,
                        caller));
                _persisted.set(false);
            }

        } finally {
            _writeLock.unlock();
        }

        if (!changes.isEmpty()) {
            _changedSignal.dispatch(changes);
        }
    }


    /**
     * Returns the current operation of this type on this Collection, or creates a new one.
     */
    public SetPinInProgressOperation getOrCreateSetPinInProgressOperation(boolean isSilent) {
        // The first operation of the requested type found in getCurrentOperations() is returned.
        synchronized (_operationLock) {
            Map<String, Operation<?>> currentOperations = getCurrentOperations();
            for (Operation<?> operation : currentOperations.values()) {
                if (operation instanceof SetPinInProgressOperation) {
                    return (SetPinInProgressOperation) operation;
                }
            }

            // isSilent only affects a newly created operation; an existing one is returned whether
            // or not it was created silent.
            return _operationFactory.createSetCollectionPinInProgressOperation(this, isSilent);
        }
    }

    /**
     * Returns the current operation of this type on this Collection, or creates a new one.
     */
    public SetPinnedOperation getOrCreateSetPinnedOperation() {
        synchronized (_operationLock) {
            Map<String, Operation<?>> currentOperations = getCurrentOperations();
            for (Operation<?> operation : currentOperations.values()) {
                if (operation instanceof SetPinnedOperation) {
                    return (SetPinnedOperation) operation;
                }
            }

            return _operationFactory.createSetCollectionPinnedOperation(this);
        }
    }

    /**
     * Returns the current operation of this type on this Collection, or creates a new one.
     */
    public SetPinnedWithErrorOperation getOrCreateSetPinnedWithErrorOperation() {
        synchronized (_operationLock) {
            Map<String, Operation<?>> currentOperations = getCurrentOperations();
            for (Operation<?> operation : currentOperations.values()) {
                if (operation instanceof SetPinnedWithErrorOperation) {
                    return (SetPinnedWithErrorOperation) operation;
                }
            }

            return _operationFactory.createSetCollectionPinnedWithErrorOperation(this);
        }
    }

    /**
     * Returns the current operation of this type on this Collection, or creates a new one.
     */
    public ClearPinFlagsOperation getOrCreateClearPinFlagsOperation() {
        synchronized (_operationLock) {
            Map<String, Operation<?>> currentOperations = getCurrentOperations();
            for (Operation<?> operation : currentOperations.values()) {
                if (operation instanceof ClearPinFlagsOperation) {
                    return (ClearPinFlagsOperation) operation;
                }
            }

            return _operationFactory.createClearPinFlagsOperation(this);
        }
    }

    /**
     * Returns the current operation of this type on this Collection, or creates a new one.
     */
    public PinCollectionPagedChunksOperation getOrCreatePinPagedChunksOperation() {
        synchronized (_operationLock) {
            Map<String, Operation<?>> currentOperations = getCurrentOperations();
            for (Operation<?> operation : currentOperations.values()) {
                if (operation instanceof PinCollectionPagedChunksOperation) {
                    return (PinCollectionPagedChunksOperation) operation;
                }
            }
            return _operationFactory.createPinCollectionPagedChunksOperation(this);
        }
    }

    /**
     * Same look-up-then-create pattern as the pin operations above, under the same _operationLock.
     */
    public UnpinCollectionOperation getOrCreateUnpinOperation() {
        synchronized (_operationLock) {
            Map<String, Operation<?>> currentOperations = getCurrentOperations();
            for (Operation<?> operation : currentOperations.values()) {
                if (operation instanceof UnpinCollectionOperation) {
                    return (UnpinCollectionOperation) operation;
                }
            }
            return _operationFactory.createUnpinCollectionOperation(this);
        }
    }


    @Override
    public String getId() {
        // Unlike most getters, the id comes from FilteredCollectionData, not from the wrapped
        // collection, so one wrapped collection can back several filtered ones with different
        // hashes.
        return _id;
    }

    @Override
    public String getType() {
        // isSame and generateId both build ids from this string, so changing it changes every id
        // comparison.
        return "FilteredCollection";
    }

    @Override
    public String getSelfHref() {
        return _unfilteredCollection.getSelfHref();
    }

    @Override
    public String getEntityId() {
        return _unfilteredCollection.getEntityId();
    }

    @Override
    public String getLatestVersionHref() {
        return _unfilteredCollection.getLatestVersionHref();
    }

    @Override
    public String getName() {
        return _unfilteredCollection.getName();
    }

    @Override
    public String getVersion() {
        return _unfilteredCollection.getVersion();
    }

    @Override
    public Date getPublished() {
        return _unfilteredCollection.getPublished();
    }

    @Override
    public Date getCreated() {
        return _unfilteredCollection.getCreated();
    }

    @Override
    public Date getModified() {
        return _unfilteredCollection.getModified();
    }

    @Override
    public void setEdgeAuthToken(EdgeAuthToken edgeAuthToken) {
        _unfilteredCollection.setEdgeAuthToken(edgeAuthToken);
    }

    @Override
    public EdgeAuthToken getEdgeAuthToken() {
        return _unfilteredCollection.getEdgeAuthToken();
    }

    @Override
    public Boolean isShell() {
        return _unfilteredCollection.isShell();
    }

    @Override
    public boolean isSideloaded() {
        return _unfilteredCollection.isSideloaded();
    }

    @Override
    public UnversionedReference<Publication> getPublication() {
        return _unfilteredCollection.getPublication();
    }

    @Override
    public void persist() throws SQLException {
        // Searches skip everything, including persisting the wrapped collection. Otherwise the
        // wrapped collection is saved first.
        if (!_unfilteredCollection.isSearch()) { // We don't persist Searches

            _unfilteredCollection.persist();

            // compareAndSet lets only one caller save while the object is unpersisted. On an
            // SQLException the flag is reset to false, so a later persist() retries.
            if (_persisted.compareAndSet(false, true)) {
                try {
                    saveDataToPersistedFields();
                    _filteredCollectionData.persist();
                } catch (SQLException e) {
                    _persisted.set(false);
                    throw e;
                }
            }
        }
    }

    @Override
    public boolean isSimilar(EntityDescriptor descriptor) {
        // Similarity is the same test as identity here.
        return isSame(descriptor);
    }

    @Override
    public boolean isSame(EntityDescriptor descriptor) {
        CollectionDescriptor cd = (CollectionDescriptor) descriptor;
        // Rebuilds the id format of generateId and compares it. Example: id
        // "FilteredCollection::::/c/1::::abc" matches a filterable descriptor with selfHref "/c/1"
        // and hash "abc". A descriptor that is not filterable is compared with the NO_HASH form.
        return getId().equals(getType() + "::::" + cd.selfHref + "::::" + (cd.isFilterable() ? cd.contentVisibilityResponse.hash : "NO_HASH"));
    }

    @Override
    public String getTitle() {
        return _unfilteredCollection.getTitle();
    }

    @Override
    public String getShortTitle() {
        return _unfilteredCollection.getShortTitle();
    }

    @Override
    public String getAbstract() {
        return _unfilteredCollection.getAbstract();
    }

    @Override
    public String getShortAbstract() {
        return _unfilteredCollection.getShortAbstract();
    }

    @Override
    public String getCategory() {
        return _unfilteredCollection.getCategory();
    }

    @Override
    public String getDepartment() {
        return _unfilteredCollection.getDepartment();
    }

    @Override
    public String getAuthor() {
        return _unfilteredCollection.getAuthor();
    }

    @Override
    public String getAuthorUrl() {
        return _unfilteredCollection.getAuthorUrl();
    }

    @Override
    public boolean isAd() {
        return _unfilteredCollection.isAd();
    }

    @Override
    public DynamicSizedImageHref getDynamicThumbnailHref() {
        return _unfilteredCollection.getDynamicThumbnailHref();
    }

    @Override
    public String getSocialSharingUrl() {
        return _unfilteredCollection.getSocialSharingUrl();
    }

    @Override
    public List<String> getProductIds() {
        return _unfilteredCollection.getProductIds();
    }

    @Override
    public boolean isEntitled() {
        return _unfilteredCollection.isEntitled();
    }

    @Override
    public boolean isEntitled(boolean ignoreExpired) {
        return _unfilteredCollection.isEntitled(ignoreExpired);
    }

    @Override
    public boolean hasEntitlement() {
        return _unfilteredCollection.hasEntitlement();
    }

    @Override
    public RefreshEntitlementsOperation refreshEntitlements() {
        return _unfilteredCollection.refreshEntitlements();
    }

    @Override
    public RefreshOffersOperation refreshOffers() {
        return _unfilteredCollection.refreshOffers();
    }

    @Override
    public boolean isSearch() {
        return _unfilteredCollection.isSearch();
    }

    @Override
    public String getSearchKeyword() {
        return _unfilteredCollection.getSearchKeyword();
    }

    @Override
    public List<String> getKeywords() {
        return _unfilteredCollection.getKeywords();
    }

    @Override
    public EntityRefreshOperation refresh() {
        return _unfilteredCollection.refresh();
    }

    @Override
    public List<PropertyChange<Collection>> updateWith(ModificationKey modificationKey, Object caller, EntityDescriptor entityDescriptor, boolean suppressFilter) {
        // The wrapped collection applies the update. This collection re-dispatches the same change
        // list on its own signal, but only when there are changes and filtering is not suppressed.
        List<PropertyChange<Collection>> changes = _unfilteredCollection.updateWith(modificationKey, caller, entityDescriptor, suppressFilter);
        if (!changes.isEmpty() && !suppressFilter) {
            _changedSignal.dispatch(changes);
        }

        return changes;
    }

    @Override
    public EntityDescriptor jsonToDescriptor(
            InputStream is) throws EntityDeliveryServiceParserException {
        return _unfilteredCollection.jsonToDescriptor(is);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void postConstruct() {
        // The signal is created before the cache put, so observers that find this object in the
        // cache already have a signal to subscribe to.
        _hasPostConstructed = true;
        _changedSignal = _signalFactory.createSignal();
        try {
            ((ModelObjectCache) getDao().getObjectCache()).silentPut(FilteredCollection.class, getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a Collection to the ModelObjectCache");
        }

        createElementAddedSignal();
    }

    @Override
    public CollectionLoadMoreElementsOperation loadMoreElements(ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption option) {
        return _unfilteredCollection.loadMoreElements(chunk, option);
    }

    @Override
    public CollectionLoadElementsOperation loadAtAsync(Collection collection, LoadAtTarget target) {
        // Passes this instead of the collection argument, so the wrapped collection loads on
        // behalf of the filtered view.
        return _unfilteredCollection.loadAtAsync(this, target);
    }

    @Override
    public void loadAtSync(LoadAtTarget target) throws Throwable {
        // Loads through the filtered chunk list, building it first if needed.
        getChunks().loadAt(target);
    }

    @Override
    public void setSideloadedCollectionElements(List<CollectionElement> sideloadElements) {
        _unfilteredCollection.setSideloadedCollectionElements(sideloadElements);
        // Rebuilds the filtered view over the wrapped collection's new chunks, so later getChunks
        // calls return a view that includes the sideloaded elements.
        this._filteredChunks = _entityFactory.createFilteredCollectionChunks((CollectionChunks) _unfilteredCollection.getChunks(),
                _filteredCollectionData.getVisibilityMap(), _signalFactory);
    }

    /**
     * Lazily creates the filtered view over the unfiltered Collection's chunks.
     */
    @Override
    public IChunkList getChunks() {
        // The read lock is shared by many readers, so the extra monitor is what stops two readers
        // from each building a view. The wrapped chunks must be CollectionChunks for the cast to
        // succeed.
        _readLock.lock();
        try {
            synchronized (_filteredChunksLock) {
                if (_filteredChunks == null) {
                    this._filteredChunks = _entityFactory.createFilteredCollectionChunks((CollectionChunks) _unfilteredCollection.getChunks(),
                            _filteredCollectionData.getVisibilityMap(), _signalFactory);
                }
                return _filteredChunks;
            }
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public OpenTo getOpenTo() {
        return _unfilteredCollection.getOpenTo();
    }

    @Override
    public boolean isPinnable() {
        return _unfilteredCollection.isPinnable();
    }

    @Override
    public boolean isHorizontalNavigationEnabled() {
        return _unfilteredCollection.isHorizontalNavigationEnabled();
    }

    @Override
    public ReadingPosition getReadingPosition() {
        return _unfilteredCollection.getReadingPosition();
    }

    @Override
    public String getFindElementHref() {
        return _unfilteredCollection.getFindElementHref();
    }

    @Override
    public DynamicSizedImageHref getDynamicBackgroundHref() {
        return _unfilteredCollection.getDynamicBackgroundHref();
    }

    @Override
    public String getBackgroundHref() {
        return _unfilteredCollection.getBackgroundHref();
    }

    @Override
    public Layout getLayout() {
        return _unfilteredCollection.getLayout();
    }

    @Override
    public boolean isDistilled(Context context) {
        return _unfilteredCollection.isDistilled(context);
    }

    @Override
    public HashMap<String, String> getRestrictedContentMetadataMap() {
        return _unfilteredCollection.getRestrictedContentMetadataMap();
    }

    @Override
    public int incrementViewCount() {
        return _unfilteredCollection.incrementViewCount();
    }

    @Override
    public boolean hasFilteredCollection(String hash) {
        return _unfilteredCollection.hasFilteredCollection(hash);
    }

    @Override
    public FilteredCollection getOrCreateFilteredCollection(String hash) {
        // All three overloads log and return null, because filters do not nest; callers must
        // handle a null result.
        DpsLog.e(DpsLogCategory.MODEL, "Cannot create a FilteredCollection from a FilteredCollection");
        return null;
    }

    @Override
    public FilteredCollection getOrCreateFilteredCollection(CollectionDescriptor descriptor) {
        DpsLog.e(DpsLogCategory.MODEL, "Cannot create a FilteredCollection from a FilteredCollection");
        return null;
    }

    @Override
    public FilteredCollection getOrCreateFilteredCollection(FilteredCollectionData filteredCollectionData) {
        DpsLog.e(DpsLogCategory.MODEL, "Cannot create a FilteredCollection from a FilteredCollection");
        return null;
    }

    /**
     * Mirror of loadDataFromPersistedFields, except that _id is not written back. A new persisted
     * field needs a line in both methods.
     */
    private void saveDataToPersistedFields() {
        _filteredCollectionData.setLocalStorageId(_localStorageId);
        _filteredCollectionData.setLastAccessedTime(_lastAccessedTime);
        _filteredCollectionData.setPinState(_pinState);
        _filteredCollectionData.setRoot(_root);
        _filteredCollectionData.setTempRoot(_tempRoot);
        _filteredCollectionData.setDownloadFlags(_downloadFlags);
    }

    private void loadDataFromPersistedFields() {
        // The entity id comes from the stored data, which makes getId() and the object cache key
        // match the row this data was loaded from.
        _id = _filteredCollectionData.getCollectionId();
        _localStorageId = _filteredCollectionData.getLocalStorageId();
        _lastAccessedTime = _filteredCollectionData.getLastAccessedTime();
        _pinState = _filteredCollectionData.getPinState();
        _root = _filteredCollectionData.getRoot();
        _tempRoot = _filteredCollectionData.getTempRoot();
        _downloadFlags = _filteredCollectionData.getDownloadFlags();
    }

}
