/*
 * Persistent link from one entity id to two versions of that entity: the one in use (current) and
 * the newest known (latest), stored through ORMLite with the entity id as the key. setLatest
 * records a newer version and, depending on shell state and the auto-update flags, either promotes
 * it to current at once or only announces it; update promotes it on request. Setters that change
 * state mostly clear _persisted, and backgroundPersist later writes the row on the injected
 * executor. Changes are announced on _changedSignal, which exists only after postConstruct. Update
 * and visibility checks run as operations tracked by the owner delegate, and a registered one is
 * reused instead of creating another.
 */
package br.com.solvanex.android.model.joins;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationOwner;
import br.com.solvanex.android.operation.OperationOwnerDelegate;
import br.com.solvanex.android.operation.update.EntityUpdateCheckOperation;
import br.com.solvanex.android.persistence.ModelObjectCache;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.persistence.Persistent;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.ModificationKey;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * Each row is keyed by entityId, and the two versions are stored as foreign references to entity
 * rows.
 */
@DatabaseTable
public class UnversionedReference<T extends Entity> implements OperationOwner, Persistent
{
    @Inject
    static PersistenceManager _persistenceManager;

    /**
     * Created on the first getDao call and then shared by every instance.
     */
    static Dao<UnversionedReference, String> _dao = null;

    /**
     * Serializes createOrUpdate calls on the shared DAO across all instances.
     */
    public static final Object DATABASE_LOCK = new Object();

    /**
     * Builds the DAO from the statically injected PersistenceManager on first use, so static
     * injection must have run; later calls return the same DAO.
     */
    public static Dao<UnversionedReference, String> getDao() throws SQLException
    {
        if (_dao == null)
        {
            _dao = _persistenceManager.createDao(UnversionedReference.class);
        }
        return _dao;
    }

    /**
     * Stored flag that makes setLatest promote a new version at once; setForceAutoUpdate leaves it
     * unchanged while the current entity is sideloaded.
     */
    @DatabaseField(columnName = "forceAutoUpdate")
    private boolean _forceAutoUpdate = false;

    /**
     * Not a column, so it is false again whenever a reference is read from the database.
     */
    private boolean _tryAutoVisibilityUpdate = false;

    /**
     * Stays -1 until setVisibilityExpireTimestamp is called; not stored.
     */
    private long _visibilityExpireTimestamp = -1;

    /**
     * Makes shouldPostConstruct report true only until postConstruct has run once.
     */
    private boolean _hasPostConstructed = false;

    /**
     * Guards the plain fields; because it is reentrant, setLatest can call update and
     * setUpdateCompleted while already holding the write lock, and take the read lock inside
     * getLatest.
     */
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    /**
     * False after a database read, when the foreign fields hold only placeholders; getCurrent and
     * getLatest set these on first use.
     */
    private final AtomicBoolean _hasLoadedCurrent = new AtomicBoolean(false);
    private final AtomicBoolean _hasLoadedLatest = new AtomicBoolean(false);

    /**
     * False means there are changes not yet written; the no-argument constructor starts it at true
     * because the row was just read.
     */
    private final AtomicBoolean _persisted = new AtomicBoolean(false);
    /**
     * While true, persist skips the write even if changes are pending.
     */
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    @Inject
    SignalFactory _signalFactory;

    /**
     * Created in postConstruct; every setter that dispatches on it needs that to have happened.
     */
    protected SignalFactory.SignalImpl<
            List<PropertyChange<UnversionedReference<T>>>> _changedSignal;

    @Inject
    OperationFactory _operationFactory;

    @Inject
    BackgroundExecutor _executor;

    /**
     * Holds the operations registered with this reference; the OperationOwner methods forward to
     * it.
     */
    private final OperationOwnerDelegate _operationOwnerDelegate =
            new OperationOwnerDelegate(null);

    /**
     * Held by the check methods so that two callers cannot both find no running check and each
     * create one.
     */
    protected final Object _updateCheckLock = new Object();

    /**
     * Fixed at construction; false only for a reference built around a search Collection, which
     * persist then never writes.
     */
    private final boolean _shouldPersist;

    // =========================================================================
    // Constructors
    // =========================================================================

    UnversionedReference()
    {
        // ORMLite rows come through here, so this path always sets _shouldPersist to true.
        _persisted.set(true);
        _shouldPersist = true;
    }

    /**
     * Starts with current and latest equal and every auto-update flag off; both load flags are set
     * because the given version is a real object, not a placeholder. _persisted stays false, so
     * the first persist writes the row.
     */
    public UnversionedReference(String entityId, T currentVersion)
    {
        _id = entityId;
        _currentVersion = currentVersion;
        _latestVersion = currentVersion;
        _tryAutoUpdate = false;
        _forceAutoUpdate = false;
        _tryAutoVisibilityUpdate = false;
        // Must follow the assignment of _currentVersion, which assignShouldPersist reads.
        _shouldPersist = assignShouldPersist();

        _hasLoadedCurrent.set(true);
        _hasLoadedLatest.set(true);
    }

    private boolean assignShouldPersist()
    {
        // Example: a Collection whose isSearch is true gives false; any non-Collection, including
        // null, gives true.
        return !(_currentVersion instanceof Collection) ||
                !((Collection) _currentVersion).isSearch();
    }

    // =========================================================================
    // Properties & Accessors
    // =========================================================================

    @DatabaseField(columnName = "entityId", id = true)
    protected String _id;
    public String getEntityId()
    {
        _readLock.lock();
        try
        {
            return _id;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * After a database read this holds an object that carries only the id, until getCurrent
     * replaces it.
     */
    @DatabaseField(columnName = "currentVersion", foreign = true)
    private T _currentVersion;
    public T getCurrent()
    {
        // Each version synchronizes on its own flag, so loading current and loading latest do not
        // block each other.
        synchronized (_hasLoadedCurrent)
        {
            // getAndSet lets the query run at most once, even if it fails; on a failure the error
            // is only logged and the placeholder is returned.
            if (!_hasLoadedCurrent.getAndSet(true) && _currentVersion != null)
            {
                try
                {
                    // Replaces the placeholder with the full row, looked up by its id and type.
                    _currentVersion = (T) Entity.queryForId(
                            _currentVersion.getId(), _currentVersion.getType());
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the current version from Database");
                }
            }
        }

        _readLock.lock();
        try
        {
            return _currentVersion;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    @DatabaseField(columnName = "latestVersion", foreign = true)
    private T _latestVersion;
    public T getLatest()
    {
        synchronized (_hasLoadedLatest)
        {
            if (!_hasLoadedLatest.getAndSet(true) && _latestVersion != null)
            {
                try
                {
                    _latestVersion = (T) Entity.queryForId(
                            _latestVersion.getId(), _latestVersion.getType());
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the latest version from Database");
                }
            }
        }

        _readLock.lock();
        try
        {
            return _latestVersion;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    @DatabaseField(columnName = "tryAutoUpdate")
    private boolean _tryAutoUpdate;
    public boolean shouldTryAutoUpdate()
    {
        _readLock.lock();
        try
        {
            return _tryAutoUpdate;
        }
        finally
        {
            _readLock.unlock();
        }
    }
    public void setTryAutoUpdate(boolean shouldTryAutoUpdate)
    {
        boolean changed = false;
        _writeLock.lock();
        try
        {
            if (_tryAutoUpdate != shouldTryAutoUpdate)
            {
                _tryAutoUpdate = shouldTryAutoUpdate;
                _persisted.set(false);
                changed = true;
            }
        }
        finally
        {
            _writeLock.unlock();
        }

        // The signal fires after the write lock is released; the old value is given as the
        // negation of the new one, which holds because it only fires on a real change.
        if (changed)
        {
            _changedSignal.dispatch(PropertyChange.createList(
                    this, "tryAutoUpdate", !_tryAutoUpdate, _tryAutoUpdate));
        }
    }

    public boolean shouldForceAutoUpdate()
    {
        _readLock.lock();
        try
        {
            return _forceAutoUpdate;
        }
        finally
        {
            _readLock.unlock();
        }
    }
    public void setForceAutoUpdate(boolean shouldForceAutoUpdate)
    {
        T current = getCurrent();
        // When current is sideloaded, the call does nothing.
        if (current == null || !current.isSideloaded())
        {
            _writeLock.lock();
            _forceAutoUpdate = shouldForceAutoUpdate;
            _persisted.set(false);
            _writeLock.unlock();
        }
    }

    public boolean shouldTryAutoVisibilityUpdate()
    {
        _readLock.lock();
        try
        {
            return _tryAutoVisibilityUpdate;
        }
        finally
        {
            _readLock.unlock();
        }
    }
    /**
     * Marks the row dirty even though this flag is not a column, so the next persist rewrites the
     * stored fields.
     */
    public void setTryAutoVisibilityUpdate(boolean shouldTryAutoVisibilityUpdate)
    {
        _writeLock.lock();
        _tryAutoVisibilityUpdate = shouldTryAutoVisibilityUpdate;
        _persisted.set(false);
        _writeLock.unlock();
    }

    /**
     * Returns null until postConstruct has run.
     */
    public Signal<List<PropertyChange<UnversionedReference<T>>>> getChangedSignal() {
        return _changedSignal;
    }

    // =========================================================================
    // Methods
    // =========================================================================

    /**
     * If the current version of the entity is different from the latest,
     * then we can update the entity.
     */
    public boolean canUpdate()
    {
        // Compares with the entities' equals; getCurrent and getLatest first load full objects if
        // needed.
        return !getCurrent().equals(getLatest());
    }

    public long getVisibilityExpireTimestamp()
    {
        _readLock.lock();
        try
        {
            return _visibilityExpireTimestamp;
        }
        finally
        {
            _readLock.unlock();
        }

    }

    /**
     * Updates the current version to be the latest version, if it is possible
     * see {@link UnversionedReference#canUpdate()}
     */
    public void update(boolean userAcknowledged)
    {
        // Proceeds when the user acknowledged, when current is not a Collection, or when its pin
        // state is NONE; otherwise current is left as it is.
        if(userAcknowledged ||
           !(_currentVersion instanceof Collection) ||
           ((FilteredCollection)_currentVersion).isPinStateSet(FilteredCollection.PinState.NONE))
        {
            _writeLock.lock();
            try
            {
                // The check and the swap happen under one write lock, so both see the same pair of
                // versions.
                if (canUpdate())
                {
                    T oldValue = _currentVersion;

                    _currentVersion = _latestVersion;

                    _persisted.set(false);

                    // Listeners run while the write lock is still held.
                    _changedSignal.dispatch(PropertyChange.createList(this, "currentVersion", oldValue, _currentVersion));
                    // The write runs later on the executor; persist needs the read lock, so it
                    // waits until this write lock is released.
                    backgroundPersist();
                }
            }
            finally
            {
                _writeLock.unlock();
            }
        }
    }

    /**
     * Sets the latest version of the entity.
     * Called in the case of a new version available.
     */
    public void setLatest(T latest)
    {
        // Taken before the comparison so that comparing and replacing are atomic. A version counts
        // as new when equals fails or the selfHref differs; for example, equal entities whose
        // hrefs are null and non-null replace the latest, while two null hrefs do not.
        _writeLock.lock();
        try
        {
            //If the new version differs from the latest one, update ourselves to point to the new version
            if (!latest.equals(getLatest()) ||
                (latest.getSelfHref() == null ? getLatest().getSelfHref() != null
                        : !latest.getSelfHref().equals(getLatest().getSelfHref())))
            {
                T oldValue = getLatest();
                // The condition above already called getLatest, so its load flag is set and it
                // returns this object without a query.
                _latestVersion = latest;
                _persisted.set(false);

                //If we have a shell, but we have the actual content of it available, attach it to the current.
                if (!getLatest().isShell() && getCurrent().isShell())
                {
                    // A shell current is replaced at once; setUpdateCompleted clears the try and
                    // force flags, and their signals fire before the currentVersion one.
                    T oldCurrent = _currentVersion;
                    _currentVersion = _latestVersion;
                    //The whole content is now attached, so there is no need to try to auto update.
                    setUpdateCompleted();
                    _changedSignal.dispatch(PropertyChange.createList(this, "currentVersion", oldCurrent, _currentVersion));
                }
                //If we shouldn't try auto updating, then update only the latest info of the ref.
                else if (_tryAutoVisibilityUpdate ||
                         _forceAutoUpdate || !(_currentVersion instanceof SharedResource) &&
                         _tryAutoUpdate)
                {
                    // Flags are cleared first; update(true) then skips the pin check. A
                    // SharedResource current is promoted only through the force or visibility
                    // flag, not through tryAutoUpdate alone.
                    setUpdateCompleted();
                    // update takes the write lock again, dispatches the currentVersion change
                    // itself and queues its own persist, so two persist tasks are queued; the
                    // later one writes only if something changed in between.
                    update(true);
                }
                else
                {
                    // Current stays the same; only the change of latestVersion is announced.
                    _changedSignal.dispatch(PropertyChange.createList(this, "latestVersion", oldValue, _latestVersion));

                }
                backgroundPersist();
            }
        }
        finally
        {
            _writeLock.unlock();
        }

    }

    /**
     * Sets the time at which the visibility expires.
     * @param expireTimestamp Timestamp of the expiry.
     */
    public void setVisibilityExpireTimestamp(long expireTimestamp)
    {
        _writeLock.lock();
        _visibilityExpireTimestamp = expireTimestamp;
        _writeLock.unlock();
    }

    public EntityUpdateCheckOperation checkForUpdate()
    {
        // Defaults to a check that is not for a top-level collection and does not force a
        // visibility check.
        return checkForUpdate(false, false);
    }

    public EntityUpdateCheckOperation checkForUpdate(boolean isTopLevelCollection, boolean forceVisibilityCheck)
    {
        synchronized (_updateCheckLock)
        {
            // Any registered EntityUpdateCheckOperation is returned instead of starting another,
            // including one made by checkForVisibility.
            final Map<String, Operation<?>> operations = getCurrentOperations();

            Operation op = null;
            for (Operation<?> operation : operations.values())
            {
                if (operation instanceof EntityUpdateCheckOperation)
                {
                    op = operation;
                    break;
                }
            }

            if (op == null)
            {
                // The current entity picks the operation: Publication, FilteredCollection (which
                // also gets the two flags), or the generic check; the double cast through the raw
                // type changes the type argument.
                if (getCurrent() instanceof Publication)
                {
                    op = _operationFactory.createPublicationUpdateCheckOperation(
                            (UnversionedReference<Publication>)(UnversionedReference)this);
                }
                else if (getCurrent() instanceof FilteredCollection)
                {
                    op = _operationFactory.createCollectionUpdateCheckOperation(
                            (UnversionedReference<FilteredCollection>)(UnversionedReference)this, isTopLevelCollection, forceVisibilityCheck);
                }
                else
                {
                    op = _operationFactory.createEntityUpdateCheckOperation(this);
                }

                try
                {
                    // Started on the injected executor; a DoubleStartException is only logged, and
                    // the operation is still returned.
                    op.start(_executor);
                }
                catch (Operation.DoubleStartException e)
                {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
                }
            }

            return (EntityUpdateCheckOperation)op;
        }
    }

    public EntityUpdateCheckOperation checkForVisibility()
    {
        synchronized (_updateCheckLock)
        {
            EntityUpdateCheckOperation check = null;
            // Only a FilteredCollection current gets a check; otherwise null is returned.
            if (getCurrent() instanceof FilteredCollection)
            {
                check = getOrCreateCollectionVisibilityCheckOperation();

                // resume is called whether the operation was reused or new, while checkForUpdate
                // calls start only on new ones.
                check.resume();
            }
            return check;
        }
    }

    private EntityUpdateCheckOperation getOrCreateCollectionVisibilityCheckOperation()
    {
        // checkForVisibility already holds this monitor, and Java monitors are reentrant, so
        // taking it again does not block.
        synchronized (_updateCheckLock)
        {
            final Map<String, Operation<?>> operations = getCurrentOperations();

            EntityUpdateCheckOperation op = null;
            for (Operation<?> operation : operations.values())
            {
                if (operation instanceof EntityUpdateCheckOperation)
                {
                    op = (EntityUpdateCheckOperation)operation;
                    break;
                }
            }

            if (op == null)
            {
                // A new operation is returned unstarted; checkForVisibility resumes it.
                op = _operationFactory.createCollectionVisibilityCheckOperation(
                        (UnversionedReference<FilteredCollection>)(UnversionedReference) this);
            }

            return op;
        }
    }

    /**
     * Only the try and force flags send signals and mark the row dirty, because the visibility
     * flag is not stored.
     */
    public void setUpdateCompleted()
    {
        _writeLock.lock();
        try
        {
            if (_tryAutoUpdate)
            {
                _tryAutoUpdate = false;

                _changedSignal.dispatch(PropertyChange.createList(this, "tryAutoUpdate", true, _tryAutoUpdate));
                _persisted.set(false);
            }
            if (_forceAutoUpdate)
            {
                _forceAutoUpdate = false;

                _changedSignal.dispatch(PropertyChange.createList(this, "forceAutoUpdate", true, _forceAutoUpdate));
                _persisted.set(false);
            }
            if (_tryAutoVisibilityUpdate)
            {
                _tryAutoVisibilityUpdate = false;
            }
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    // =========================================================================
    // Persistent & Post Construct Implementation
    // =========================================================================

    @Override
    public boolean shouldPostConstruct()
    {
        return !_hasPostConstructed;
    }

    @Override
    public void postConstruct()
    {
        // Set first, so shouldPostConstruct reports the work as done.
        _hasPostConstructed = true;
        // The signal must exist before any setter, update or setLatest dispatches on it.
        _changedSignal = _signalFactory.createSignal();
        // Puts this instance in the DAO's object cache under its entity id, cast to
        // ModelObjectCache; a failure is only logged and construction goes on.
        try
        {
            ((ModelObjectCache)getDao().getObjectCache())
                    .silentPut(UnversionedReference.class, getEntityId(), this);
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an UnversionedReference to the ModelObjectCache");
        }
        // For an instance read from the database, _persisted is already true, so nothing is
        // written unless a change was made.
        backgroundPersist();
    }

    @Override
    public void persist() throws SQLException
    {
        // References around a search Collection return without writing.
        if (_shouldPersist)
        {
            // The read lock keeps setters from changing fields during the write but lets other
            // readers continue.
            _readLock.lock();
            try
            {
                // getAndSet clears the pending state before the write, so a change made right
                // after forms a new pending batch; if createOrUpdate throws, the flag stays true
                // and nothing is written again until a setter clears it.
                if (!_persisted.getAndSet(true) && !_unpersisted.get())
                {
                    synchronized (DATABASE_LOCK)
                    {
                        UnversionedReference.getDao().createOrUpdate(this);
                    }

                    DpsLog.d(
                            DpsLogCategory.DATABASE,
                            "%s %s@%x persisted.",
                            getClass().getSimpleName(),
                            _id,
                            hashCode());
                }
            }
            finally
            {
                _readLock.unlock();
            }
        }
    }

    public void backgroundPersist()
    {
        // Runs persist on the injected executor; SQL failures are logged together with this
        // reference and never reach the caller.
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    persist();
                }
                catch (SQLException e)
                {
                    DpsLog.e(
                            DpsLogCategory.DATABASE,
                            e,
                            "Unable to persist content [%s]",
                            UnversionedReference.this);
                }
            }
        });
    }

    // =========================================================================
    // Operation Owner Implementation
    // =========================================================================

    public Map<String, Operation<?>> getCurrentOperations()
    {
        return _operationOwnerDelegate.getCurrentOperations();
    }

    /**
     * Each OperationOwner method forwards to the delegate, which holds the registered operations
     * and validates modification keys.
     */
    @Override
    public Operation<?> getCurrentStateChangingOperation()
    {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(Operation<?> operation)
    {
        _operationOwnerDelegate.registerOperation(operation);
    }

    @Override
    public void operationComplete(Operation<?> operation)
    {
        _operationOwnerDelegate.operationComplete(operation);
    }

    @Override
    public boolean validateKey(ModificationKey key)
    {
        return _operationOwnerDelegate.validateKey(key);
    }
    // =========================================================================
}
