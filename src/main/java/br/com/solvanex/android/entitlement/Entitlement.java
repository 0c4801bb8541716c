/*
 * Stores one product entitlement as a row keyed by product id, through an ORMLite DAO. The DAO is
 * built lazily from a statically injected PersistenceManager. A read-write lock guards field
 * access. A separate monitor orders the database writes made by persist and unpersist. Only
 * instances with a non-null access ticket are persisted, removed or put into the object cache.
 * Sources are kept as one comma-joined column and split again when read.
 */
package br.com.solvanex.android.entitlement;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.persistence.ModelObjectCache;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.persistence.Persistent;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class Entitlement implements Persistent {
    /**
     * Set by static injection; it must be in place before the first getDao() call, or createDao is
     * called on null.
     */
    @Inject static PersistenceManager _persistenceManager;

    static Dao<Entitlement, String> _dao = null;
    /**
     * Creates the DAO on first use and reuses it afterwards.
     */
    public static Dao<Entitlement, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(Entitlement.class);
        }
        return _dao;
    }

    /**
     * The product id is the primary key, so createOrUpdate replaces any existing row for the same
     * product.
     */
    @DatabaseField(id=true, columnName="productId")
    private String _productId = null;

    /**
     * Comma-joined list, e.g. [a, b] is stored as "a,b"; an entry containing a comma would read
     * back as two entries.
     */
    @DatabaseField(columnName="sources")
    private String _sources = null;

    @DatabaseField(columnName="subscriberId")
    private String _subscriberId = null;

    @DatabaseField(columnName="subscriberType")
    private String _subscriberType = null;

    @DatabaseField(columnName="duration")
    private long _duration = 0;

    /**
     * Compared against System.currentTimeMillis() in isExpired, so it holds epoch milliseconds;
     * duration is in the same unit.
     */
    @DatabaseField(columnName="timeStamp")
    private long _timeStamp = 0;

    @DatabaseField(columnName="accessTicket")
    private String _accessTicket = null;

    @DatabaseField(columnName="signature")
    private String _signature = null;

    @DatabaseField(columnName="signingKeyId")
    private String _signingKeyId = null;

    /**
     * Getters take the read lock, setSources and unpersist take the write lock, and persist reads
     * under the read lock.
     */
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    /**
     * Held around each DAO write so persist and unpersist on one instance never run their database
     * calls at once.
     */
    private final Object _persistenceLock = new Object();
    /**
     * Once true, shouldPostConstruct returns false, so the cache registration in postConstruct is
     * requested at most once.
     */
    private boolean _hasPostConstructed = false;

    /**
     * No-argument constructor for the ORM to use when it loads rows; the fields are then filled
     * from columns.
     */
    Entitlement() {
    }

    /**
     * Copies every descriptor field and joins sources through setSources; a null descriptor leaves
     * all fields at their defaults.
     */
    public Entitlement(EntitlementDescriptor entitlementDescriptor) {
        if (entitlementDescriptor != null) {
            _productId = entitlementDescriptor.productId;
            _subscriberId = entitlementDescriptor.subscriberId;
            _subscriberType = entitlementDescriptor.subscriberType;
            _duration = entitlementDescriptor.duration;
            _timeStamp = entitlementDescriptor.timeStamp;
            _accessTicket = entitlementDescriptor.accessTicket;
            _signature = entitlementDescriptor.signature;
            _signingKeyId = entitlementDescriptor.signingKeyId;
            setSources(entitlementDescriptor.sources);
        }
        else{
            // An empty instance is marked as already post-constructed, so it is never put into the
            // cache.
            _hasPostConstructed = true;
        }
    }

    /**
     * The access ticket decides whether this counts as an entitlement; without one, persist,
     * unpersist and postConstruct do nothing.
     */
    public boolean isEntitlement() {
        return (_accessTicket != null);
    }

    // ***********
    // ** Fields
    // ***********

    public void setSources(List<String> sources) {
        _writeLock.lock();
        try {
            // A null or empty list is stored as null rather than as an empty string.
            if (sources != null && !sources.isEmpty()) {
                _sources = Joiner.on(',').join(sources);
            } else {
                _sources = null;
            }
        } finally {
            _writeLock.unlock();
        }
    }

    public String getProductId() {
        _readLock.lock();
        try {
            return _productId;
        } finally {
            _readLock.unlock();
        }
    }

    public String getSubscriberId() {
        _readLock.lock();
        try {
            return _subscriberId;
        } finally {
            _readLock.unlock();
        }
    }

    public String getSubscriberType() {
        _readLock.lock();
        try {
            return _subscriberType;
        } finally {
            _readLock.unlock();
        }
    }

    public String getAccessTicket() {
        _readLock.lock();
        try {
            return _accessTicket;
        } finally {
            _readLock.unlock();
        }
    }

    public String getSignature() {
        _readLock.lock();
        try {
            return _signature;
        } finally {
            _readLock.unlock();
        }
    }

    public String getSigningKeyId() {
        _readLock.lock();
        try {
            return _signingKeyId;
        } finally {
            _readLock.unlock();
        }
    }

    public List<String> getSources() {
        _readLock.lock();
        try {
            if (_sources != null) {
                // Returns a new list on each call, so callers may change it; a null column gives
                // an empty list, e.g. "a,b" gives [a, b].
                return Lists.newArrayList(Splitter.on(',').split(_sources));
            } else {
                return new ArrayList<String>();
            }
        } finally {
            _readLock.unlock();
        }
    }

    // ***********
    // ** Utility
    // ***********

    @Override
    public String toString() {
        // Returns the access ticket, which may be null.
        return _accessTicket;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, product id and access ticket, so equal objects hash
        // alike.
        return Objects.hashCode(_productId, _accessTicket);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Entitlement) {
            Entitlement other = (Entitlement)o;
            return (Objects.equal(_productId, other._productId) &&
                    Objects.equal(_accessTicket, other._accessTicket));
        }
        return false;
    }

    public boolean isExpired() {
        _readLock.lock();
        try {
            // Expired once the elapsed time passes the duration: with timeStamp 1000, duration 500
            // and now 1600, 600 > 500 gives true; at 1500 it gives false.
            return System.currentTimeMillis() - _timeStamp > _duration;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public void postConstruct() {
        if (isEntitlement()) {
            _hasPostConstructed = true;
            // Sets the flag before the cache put, so a failed put is logged and not retried;
            // getDao's object cache must be a ModelObjectCache or the cast throws.
            try {
                ((ModelObjectCache)getDao().getObjectCache()).silentPut(Entitlement.class, _productId, this);
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an Entitlement to the ModelObjectCache");
            }
        }
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    @Override
    public void persist() {
        if (isEntitlement()) {
            // Database errors are logged and swallowed, so callers cannot tell whether the row was
            // saved.
            _readLock.lock();
            try {
                synchronized (_persistenceLock) {
                    try {
                        getDao().createOrUpdate(this);
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist entitlement to database");
                    }
                }
            } finally {
                _readLock.unlock();
            }
        }
    }

    public void unpersist() {
        if (isEntitlement()) {
            // Takes the write lock so no getter or persist on this instance runs while the row is
            // deleted; errors are only logged.
            _writeLock.lock();
            try {
                synchronized (_persistenceLock) {
                    try {
                        getDao().delete(this);
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to remove entitlement from database");
                    }
                }
            } finally {
                _writeLock.unlock();
            }
        }
    }
}
