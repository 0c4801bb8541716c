/*
 * Stores a banner kind of dynamic content in an ORMLite table; instances are built from a parsed
 * descriptor or through the injection adapter's no-arg path. The static DAO is created lazily from
 * the statically injected persistence manager, so static injection must run before any database
 * access. Updates merge a descriptor under the inherited write lock, collect property changes,
 * mark the object unpersisted and signal listeners after unlocking. Shared resources are queried
 * from their join table on the first request and kept in the inherited list.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.enums.AccessState;
import br.com.solvanex.android.model.joins.DynamicBannerSharedResource;
import br.com.solvanex.android.model.joins.DynamicContentSharedResource;
import br.com.solvanex.android.model.vo.DynamicBannerDescriptor;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.model.vo.LinkDescriptor;
import br.com.solvanex.android.persistence.ModelObjectCache;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.EntityDeliveryServiceParserException;
import br.com.solvanex.android.utils.ModificationKey;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.inject.Inject;

@DatabaseTable
public class DynamicBanner extends DynamicContent<DynamicBanner> {

    /**
     * All instances share this DAO, which is set on the first getDao call; if _persistenceManager
     * has not been injected yet, that call throws a NullPointerException.
     */
    static Dao<DynamicBanner, String> _dao = null;
    public static Dao<DynamicBanner, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(DynamicBanner.class, "DynamicBanner");
        }
        return _dao;
    }

    /**
     * A single monitor for all banners, handed out through getDatabaseLock.
     */
    public static final Object DATABASE_LOCK = new Object();

    @Inject static PersistenceManager _persistenceManager;

    @Override
    protected Dao<DynamicBanner, String> getInternalDao() throws SQLException {
        return DynamicBanner.getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }

    /**
     * The injection adapter's get uses this no-arg path and then fills _entityParser and the
     * inherited members.
     */
    DynamicBanner() {

    }

    @Inject EntityDeliveryServiceParser _entityParser;

    public DynamicBanner(DynamicBannerDescriptor dynamicBannerDescriptor) {
        super(dynamicBannerDescriptor);
        // New Banners default to free access
        _accessState = AccessState.FREE;

        // Only a link keyed "folio" sets the manifest href; with no links or no such key,
        // _manifestHref is left untouched.
        if (dynamicBannerDescriptor.links != null) {
            Map<String, LinkDescriptor> links = dynamicBannerDescriptor.links;
            if (links.containsKey("folio")) {
                _manifestHref = links.get("folio").href;
            }
        }
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // Adds this object to the DAO's cache through silentPut, keyed by class and id. A database
        // error is only logged, so postConstruct still completes.
        try {
            ((ModelObjectCache)getInternalDao().getObjectCache()).silentPut(DynamicBanner.class, getId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a DynamicContent to the ModelObjectCache");
        }
    }

    @Override
    public String getType() {
        return "DynamicBanner";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parseDynamicBanner(json);
    }

    @Override
    public List<PropertyChange<DynamicBanner>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
        // Any other descriptor type is rejected before the lock is taken.
        if (!(desc instanceof DynamicBannerDescriptor)) {
            throw new IllegalArgumentException("You must provide a DynamicBannerDescriptor to update a DynamicBanner");
        }
        DynamicBannerDescriptor dynamicBannerDescriptor = (DynamicBannerDescriptor) desc;

        _writeLock.lock();
        List<PropertyChange<DynamicBanner>> changeList = new ArrayList<PropertyChange<DynamicBanner>>();
        try {
            // Passing true suppresses the parent's own signal, so a single combined change list is
            // dispatched below.
            changeList = super.updateWith(key, caller, desc, true);
            // These calculated values are captured before this class changes any field, and
            // getCalculatedChanges compares against them afterwards.
            Queue<Object> calculatedPropertyValues = this.getCalculatedPropertyValues();

            if (dynamicBannerDescriptor.links != null) {
                Map<String, LinkDescriptor> links = dynamicBannerDescriptor.links;
                if (links.containsKey("folio")) {
                    String href = links.get("folio").href;
                    // Example: a stored href "a" and a folio href "b" record a manifestHref change
                    // from "a" to "b"; an equal href records nothing.
                    if (!href.equals(_manifestHref)) {
                        changeList.add(new PropertyChange<DynamicBanner>(this, "manifestHref", _manifestHref, href, caller));
                        _manifestHref = href;
                    }
                }
            }

            changeList.addAll(this.getCalculatedChanges(calculatedPropertyValues, caller));

            // This object now needs to be persisted
            if (!changeList.isEmpty()) {
                // Any change, including inherited ones, marks the object as needing a save.
                _persisted.set(false);
            }

        } finally {
            // Unlocking before dispatch lets listeners run without the write lock. If the parent
            // update threw, changeList is still the empty list and nothing is sent.
            _writeLock.unlock();
            if (!changeList.isEmpty() && !suppressChangeSignal) {
                _changedSignal.dispatch(changeList);
            }
        }
        return changeList;
    }

    @Override
    public String toString() {
        return "[DynamicBanner " + this.getId() + " -- " + this.hashCode() + "]";
    }

    @Override
    public List<DynamicContentSharedResource> getSharedResources() {
        synchronized (_haveLoadedSharedResources) {
            // getAndSet flips the flag once, so only the first caller queries. A failed query is
            // logged and not retried, because the flag stays set.
            if (!_haveLoadedSharedResources.getAndSet(true)) {
                try {
                    synchronized (DynamicBannerSharedResource.DATABASE_LOCK) {
                        // Selects the join rows whose dynamicContent column is this banner,
                        // holding that table's own lock.
                        _sharedResources.addAll(DynamicBannerSharedResource.getDao().queryBuilder().where().eq("dynamicContent", this).query());
                    }
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load DynamicBannerSharedResource from Database");
                }
            }
        }

        // Returns the shared list field itself, not a copy.
        _readLock.lock();
        try {
            return _sharedResources;
        } finally {
            _readLock.unlock();
        }
    }
}
