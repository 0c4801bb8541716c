/*
 * Stores a pairing of a Layout with a CardTemplate as an ORMLite row, unique per pair and indexed
 * by both columns. Rows read back hold foreign objects with only ids set. getLayout and
 * getCardTemplate replace these on first use with full rows loaded under their classes' database
 * locks. postConstruct subscribes to the card template's changes and invalidates the layout when
 * its width or height changes. persist writes the row at most once per object and never for rows
 * built by the no-arg constructor.
 */
package br.com.solvanex.android.model.joins;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.CardTemplate;
import br.com.solvanex.android.model.Layout;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.persistence.Persistent;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class LayoutCardTemplate implements Persistent {

    @Inject
    static PersistenceManager _persistenceManager;
    /**
     * Built on the first getDao call from the static PersistenceManager, which must be injected by
     * then or the call throws a NullPointerException.
     */
    static Dao<LayoutCardTemplate, Integer> _dao = null;
    /**
     * persist holds this lock while writing; the getters take Layout's and CardTemplate's own
     * locks instead.
     */
    public static final Object DATABASE_LOCK = new Object();

    public static Dao<LayoutCardTemplate, Integer> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(LayoutCardTemplate.class, Integer.class);
        }
        return _dao;
    }

    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * Sharing indexName and uniqueCombo with the next column indexes and constrains the two as one
     * pair.
     */
    @DatabaseField(columnName = "layoutId", foreign = true, indexName = "queryIndex", uniqueCombo = true)
    private Layout _layout;

    @DatabaseField(columnName = "cardTemplateId", foreign = true, indexName = "queryIndex", uniqueCombo = true)
    private CardTemplate _cardTemplate;

    private boolean _hasPostConstructed = false;

    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    /**
     * True for objects built with real references; false for loaded rows until the matching getter
     * resolves them.
     */
    private AtomicBoolean _hasLoadedLayout = new AtomicBoolean(false);
    private AtomicBoolean _hasLoadedCardTemplate = new AtomicBoolean(false);

    private AtomicBoolean _persisted = new AtomicBoolean(false);
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    /**
     * Calls invalidate once per matching change, so a list holding a width and a height change
     * invalidates the layout twice; other properties are ignored.
     */
    private Signal.Handler<List<PropertyChange<CardTemplate>>> _cardTemplateChangeHandler = new Signal.Handler<List<PropertyChange<CardTemplate>>>() {
        @Override
        public void onDispatch(List<PropertyChange<CardTemplate>> data) {
            for (PropertyChange<CardTemplate> change : data) {
                if (change.getPropertyName().equals("width") || change.getPropertyName().equals("height")) {
                    getLayout().invalidate();
                }
            }
        }
    };

    LayoutCardTemplate() {
        _persisted.set(true);
    }

    public LayoutCardTemplate(Layout layout, CardTemplate cardTemplate) {
        _layout = layout;
        _cardTemplate = cardTemplate;
        _hasLoadedLayout.set(true);
        _hasLoadedCardTemplate.set(true);
    }

    public Layout getLayout() {
        // Once loaded, readers skip the write lock and take only the read lock below.
        if (!_hasLoadedLayout.get()) {
            _writeLock.lock();
            try {
                // Rechecked under the write lock so only one thread queries; the flag is set
                // first, so a failed query is not retried and the id-only Layout stays.
                if (!_hasLoadedLayout.getAndSet(true)) {
                    if (_layout != null) {
                        synchronized (Layout.DATABASE_LOCK) {
                            try {
                                // queryForId returns null when no row matches, leaving _layout
                                // null.
                                _layout = Layout.getDao().queryForId(_layout.getId());
                            } catch (SQLException e) {
                                DpsLog.e(DpsLogCategory.DATABASE, e, "Problem loading Layout reference");
                            }
                        }
                    }
                }
            } finally {
                _writeLock.unlock();
            }
        }

        _readLock.lock();
        try {
            return _layout;
        } finally {
            _readLock.unlock();
        }
    }

    public CardTemplate getCardTemplate() {
        if (!_hasLoadedCardTemplate.get()) {
            _writeLock.lock();
            try {
                if (!_hasLoadedCardTemplate.getAndSet(true)) {
                    if (_cardTemplate != null) {
                        synchronized (CardTemplate.DATABASE_LOCK) {
                            try {
                                _cardTemplate = CardTemplate.getDao().queryForId(_cardTemplate.getId());
                            } catch (SQLException e) {
                                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load CardTemplate from Database");
                            }
                        }
                    }
                }
            } finally {
                _writeLock.unlock();
            }
        }

        _readLock.lock();
        try {
            return _cardTemplate;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    @Override
    public void postConstruct() {
        _hasPostConstructed = true;
        // getCardTemplate loads the full row first, so the handler is added to the loaded
        // template's signal.
        getCardTemplate().getChangedSignal().add(_cardTemplateChangeHandler);
    }

    @Override
    public void persist() throws SQLException {
        _readLock.lock();
        try {
            // getAndSet flags the object before writing, so the first call on a new object writes
            // and any later call returns at once, even if createOrUpdate threw. A set _unpersisted
            // also skips the write.
            if (_persisted.getAndSet(true) || _unpersisted.get()) return;
            synchronized (DATABASE_LOCK) {
                getDao().createOrUpdate(this);
            }
        } finally {
            _readLock.unlock();
        }
    }

}
