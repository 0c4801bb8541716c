/*
 * Stores a preflight account (id, title, permissions and its PreflightPublication list) as one
 * ORMLite row, with both lists saved as serialized column values. After loading, postConstruct
 * registers the instance in the model object cache and subscribes to each publication's
 * logo-changed signal. A logo change then clears the persisted flag, so the next persist or
 * backgroundPersist writes the row again. Writes from persist are serialized through
 * DATABASE_LOCK, and accounts sort by title ignoring case.
 */
package br.com.solvanex.android.model.preflight;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.persistence.ModelObjectCache;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.persistence.Persistent;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@SuppressWarnings("serial")
@DatabaseTable
public class MasterAccount implements Persistent, Comparable<MasterAccount> {

    // Persistence
    static Dao<MasterAccount, String> _dao = null;
    /**
     * Monitor held around the DAO write in persist, so writes to this table from different threads
     * run one at a time.
     */
    public static final Object DATABASE_LOCK = new Object();

    @Inject
    static PersistenceManager _persistenceManager;

    @Inject
    BackgroundExecutor _executor;

    @DatabaseField(columnName = "id", id = true)
    private String _id;

    @DatabaseField(columnName = "title")
    private String _title;

    @DatabaseField(columnName = "permissions", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> _permissions;

    @DatabaseField(columnName = "publications", dataType = DataType.SERIALIZABLE)
    private ArrayList<PreflightPublication> _publications;

    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    private boolean _hasPostConstructed = false;

    /**
     * True once the current state has been written; a failed write or a publication logo change
     * sets it back to false.
     */
    protected final AtomicBoolean _persisted = new AtomicBoolean(false);
    private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    /**
     * Static getter for the object's DAO allows for simpler database interactions
     */
    public static Dao<MasterAccount, String> getDao() throws SQLException {
        // The DAO is created on first use and reused by later calls.
        if (_dao == null) {
            _dao = _persistenceManager.createDao(MasterAccount.class);
        }

        return _dao;
    }

    public MasterAccount() {};

    public MasterAccount(String id, String title, ArrayList<String> permissions, ArrayList<PreflightPublication> publications) {
        _id = id;
        _title = title;
        _permissions = permissions;
        _publications = publications;
    }

    public String getTitle() {
        return _title;
    }

    public List<String> getPermissions() {
        return _permissions;
    }

    public List<PreflightPublication> getPublications() {
        return _publications;
    }

    /**
     * Clearing the flag matters because the publication list, including each logo URL, is stored
     * inside this account's row.
     */
    private final Signal.Handler<String> _publicationsChangedHandler = new Signal.Handler<String>() {
        @Override
        public void onDispatch(String data) {
            _persisted.set(false);
        }
    };

    @Override
    public void postConstruct() {
        _hasPostConstructed = true;
        try {
            // Registers this instance under its id in the DAO's object cache; the cast requires
            // that cache to be a ModelObjectCache.
            ObjectCache acctCache = getDao().getObjectCache();
            ((ModelObjectCache)acctCache).silentPut(MasterAccount.class, _id, this);
        } catch (SQLException ex) {
            DpsLog.e(DpsLogCategory.DATABASE, ex,
                "Failed to add an MasterAccount to the ModelObjectCache");
        }
        for (PreflightPublication pub : _publications) {
            pub.getLogoChangedSignal().add(_publicationsChangedHandler);
        }
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    @Override
    public void persist() throws SQLException {
        _readLock.lock();
        try {
            // getAndSet claims the write atomically, so when several threads persist an unchanged
            // account only the first one writes; the others return until the flag is cleared
            // again.
            if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
                synchronized (DATABASE_LOCK) {
                    try {
                        getDao().createOrUpdate(this);
                    } catch (SQLException ex) {
                        // Clears the flag so a later persist retries instead of treating the
                        // failed write as done.
                        _persisted.set(false);
                        throw ex;
                    }
                }
                DpsLog.d(DpsLogCategory.DATABASE, "%s %s@%x persisted.", getClass().getSimpleName(), _id, hashCode());
            }
        }
        finally {
            _readLock.unlock();
        }
    }

    public void backgroundPersist() {
        // Runs persist on the injected executor and returns at once; a SQLException there is only
        // logged, so the caller gets no failure signal.
        _executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    persist();
                }
                catch (SQLException ex) {
                    DpsLog.e(DpsLogCategory.DATABASE, ex, "Unable to persist account [%s]", _id);
                }
            }

        });
    }

    @Override
    public int compareTo(MasterAccount another) {
        // Case-insensitive title order, e.g. "alpha" before "Beta"; both titles must be non-null.
        return _title.compareToIgnoreCase(another._title);
    }
}
