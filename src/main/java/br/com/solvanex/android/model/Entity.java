package br.com.solvanex.android.model;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EdgeAuthToken;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.model.vo.LinkDescriptor;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationOwner;
import br.com.solvanex.android.operation.OperationOwnerDelegate;
import br.com.solvanex.android.operation.refresh.EntityRefreshOperation;
import br.com.solvanex.android.persistence.Persistent;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.EntityDeliveryServiceParserException;
import br.com.solvanex.android.utils.ModificationKey;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * Base of every versioned model object kept in the database. Its columns are inherited into each
 * subclass table. The class is concrete because ORMLite builds bare Entity shells (only the id set)
 * for foreign fields typed as Entity; such a shell derives its type from the id prefix, so
 * queryForId can then load the real object.
 */
public class Entity<T extends Entity> implements OperationOwner, Persistent {

	/**
	 * Separates the type prefix from the rest of an id: "Article::::/publication/p/article/a".
	 */
	public static final String ID_SEPARATOR = "::::";

	@DatabaseField(id = true, columnName = "id")
	protected String _id;

	@DatabaseField(columnName = "entityId")
	protected String _entityId;

	@DatabaseField(columnName = "selfHref")
	protected String _selfHref;

	@DatabaseField(columnName = "latestVersionHref")
	protected String _latestVersionHref;

	@DatabaseField(columnName = "name")
	protected String _name;

	@DatabaseField(columnName = "version")
	protected String _version;

	@DatabaseField(columnName = "published")
	protected Date _published;

	@DatabaseField(columnName = "created")
	protected Date _created;

	@DatabaseField(columnName = "modified")
	protected Date _modified;

	@DatabaseField(columnName = "publicationId")
	protected String _publicationId;

	@DatabaseField(columnName = "url")
	protected String _url;

	@DatabaseField(columnName = "isShell")
	protected boolean _isShell = false;

	@DatabaseField(columnName = "isSideloaded")
	protected boolean _isSideloaded = false;

	// EdgeAuthToken is not Serializable, so its four parts are stored and the token rebuilt.
	@DatabaseField(columnName = "edgeAuthToken")
	protected String _edgeAuthToken;

	@DatabaseField(columnName = "edgeAuthTokenTimestamp")
	protected long _edgeAuthTokenTimestamp;

	@DatabaseField(columnName = "edgeAuthTokenDuration")
	protected long _edgeAuthTokenDuration;

	@DatabaseField(columnName = "edgeAuthTokenScope")
	protected String _edgeAuthTokenScope;

	private EdgeAuthToken _edgeAuthTokenObject = null;

	/**
	 * False while the in-memory state may differ from the stored row. It starts false even for
	 * rows ORMLite loads, because wrappers such as FilteredCollection are built with the no-arg
	 * constructor yet still need their first write; a loaded row is at worst written once more.
	 */
	protected final AtomicBoolean _persisted = new AtomicBoolean(false);

	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();

	/**
	 * Created in postConstruct, because the signal factory is only there after injection.
	 */
	protected SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal;

	/**
	 * Makes the look-up and start of a refresh operation atomic.
	 */
	protected final Object _refreshLock = new Object();

	protected boolean _hasPostConstructed = false;

	private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

	@Inject BackgroundExecutor _executor;
	@Inject OperationFactory _operationFactory;
	@Inject SignalFactory _entitySignalFactory;
	@Inject EntityFactory _entityEntityFactory;

	/**
	 * Used by ORMLite when loading a row, and for shells whose only field is the id.
	 */
	public Entity() {
	}

	public Entity(EntityDescriptor desc) {
		_selfHref = desc.selfHref;
		_entityId = desc.entityId;
		_name = desc.name;
		_version = desc.version;
		_published = desc.published;
		_created = desc.created;
		_modified = desc.modified;
		_publicationId = desc.publicationId;
		_url = desc.url;
		_isShell = desc.isShell != null && desc.isShell;
		_isSideloaded = desc.isSideloaded;

		if (desc.links != null) {
			LinkDescriptor latest = desc.links.get("latestVersion");
			if (latest != null) {
				_latestVersionHref = latest.href;
			}
		}

		copyEdgeAuth(desc);

		_id = getType() + ID_SEPARATOR + desc.selfHref;
	}

	private void copyEdgeAuth(EntityDescriptor desc) {
		_edgeAuthToken = desc.edgeAuthToken;
		_edgeAuthTokenTimestamp = desc.edgeAuthTokenTimestamp != null ? desc.edgeAuthTokenTimestamp : 0L;
		_edgeAuthTokenDuration = desc.edgeAuthTokenDuration != null ? desc.edgeAuthTokenDuration : 0L;
		_edgeAuthTokenScope = desc.edgeAuthTokenScope;
		_edgeAuthTokenObject = null;
	}

	/**
	 * Loads an entity of the given type (EntityType.toString()) by id. A FilteredCollection is
	 * created on its stored Collection.
	 */
	public static Entity queryForId(String id, String type) throws SQLException {
		if (id == null || type == null) {
			return null;
		}
		switch (type) {
			case "Publication":
				synchronized (Publication.DATABASE_LOCK) {
					return Publication.getDao().queryForId(id);
				}
			case "Collection":
				synchronized (Collection.DATABASE_LOCK) {
					return Collection.getDao().queryForId(id);
				}
			case "FilteredCollection": {
				Collection collection;
				synchronized (Collection.DATABASE_LOCK) {
					collection = Collection.getDao().queryForId(Collection.getCollectionIdFromFilteredCollectionId(id));
				}
				return collection == null ? null : collection.getOrCreateFilteredCollection(id);
			}
			case "Layout":
				synchronized (Layout.DATABASE_LOCK) {
					return Layout.getDao().queryForId(id);
				}
			case "CardTemplate":
				synchronized (CardTemplate.DATABASE_LOCK) {
					return CardTemplate.getDao().queryForId(id);
				}
			case "Article":
				synchronized (Article.DATABASE_LOCK) {
					return Article.getDao().queryForId(id);
				}
			case "Banner":
				synchronized (Banner.DATABASE_LOCK) {
					return Banner.getDao().queryForId(id);
				}
			case "DynamicBanner":
				synchronized (DynamicBanner.DATABASE_LOCK) {
					return DynamicBanner.getDao().queryForId(id);
				}
			case "SharedResource":
				synchronized (SharedResource.DATABASE_LOCK) {
					return SharedResource.getDao().queryForId(id);
				}
			default:
				DpsLog.w(DpsLogCategory.DATABASE, "Unknown entity type %s for id %s", type, id);
				return null;
		}
	}

	public String getId() {
		return _id;
	}

	/**
	 * Subclasses return their constant; a bare shell reads the prefix of its id.
	 */
	public String getType() {
		if (_id == null) {
			return null;
		}
		int index = _id.indexOf(ID_SEPARATOR);
		return index < 0 ? null : _id.substring(0, index);
	}

	public String getEntityId() {
		_readLock.lock();
		try {
			return _entityId;
		} finally {
			_readLock.unlock();
		}
	}

	public String getSelfHref() {
		_readLock.lock();
		try {
			return _selfHref;
		} finally {
			_readLock.unlock();
		}
	}

	public String getLatestVersionHref() {
		_readLock.lock();
		try {
			return _latestVersionHref;
		} finally {
			_readLock.unlock();
		}
	}

	public String getName() {
		_readLock.lock();
		try {
			return _name;
		} finally {
			_readLock.unlock();
		}
	}

	public String getVersion() {
		_readLock.lock();
		try {
			return _version;
		} finally {
			_readLock.unlock();
		}
	}

	public String getUrl() {
		_readLock.lock();
		try {
			return _url;
		} finally {
			_readLock.unlock();
		}
	}

	public Date getPublished() {
		_readLock.lock();
		try {
			return _published;
		} finally {
			_readLock.unlock();
		}
	}

	public Date getCreated() {
		_readLock.lock();
		try {
			return _created;
		} finally {
			_readLock.unlock();
		}
	}

	public Date getModified() {
		_readLock.lock();
		try {
			return _modified;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Boxed because FilteredCollection overrides it so; never null.
	 */
	public Boolean isShell() {
		_readLock.lock();
		try {
			return _isShell;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isSideloaded() {
		_readLock.lock();
		try {
			return _isSideloaded;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Publications and collections are reached through an UnversionedReference; everything else
	 * is addressed by its versioned id.
	 */
	public boolean isVersioned() {
		return !(this instanceof Collection || this instanceof Publication);
	}

	/**
	 * The reference is keyed by the publication's entity id. Only a Publication creates it when it
	 * is missing.
	 */
	public UnversionedReference<Publication> getPublication() {
		if (this instanceof Publication) {
			return _entityEntityFactory.getOrCreateUnversionedReference(getEntityId(), (Publication) this);
		}
		String publicationId;
		_readLock.lock();
		try {
			publicationId = _publicationId;
		} finally {
			_readLock.unlock();
		}
		if (publicationId == null) {
			return null;
		}
		return _entityEntityFactory.getOrCreateUnversionedReference(publicationId, (Publication) null);
	}

	public void setEdgeAuthToken(EdgeAuthToken edgeAuthToken) {
		_writeLock.lock();
		try {
			_edgeAuthTokenObject = edgeAuthToken;
			String token = edgeAuthToken == null ? null : edgeAuthToken.token;
			long timestamp = edgeAuthToken == null ? 0L : edgeAuthToken.timestamp;
			long duration = edgeAuthToken == null ? 0L : edgeAuthToken.duration;
			String scope = edgeAuthToken == null ? null : edgeAuthToken.scope;
			if (!equalsNullable(token, _edgeAuthToken) || timestamp != _edgeAuthTokenTimestamp
					|| duration != _edgeAuthTokenDuration || !equalsNullable(scope, _edgeAuthTokenScope)) {
				_edgeAuthToken = token;
				_edgeAuthTokenTimestamp = timestamp;
				_edgeAuthTokenDuration = duration;
				_edgeAuthTokenScope = scope;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
	}

	/**
	 * Null when no token was ever given; otherwise the token object, rebuilt from the stored
	 * columns after a reload.
	 */
	public EdgeAuthToken getEdgeAuthToken() {
		_writeLock.lock();
		try {
			if (_edgeAuthTokenObject == null && _edgeAuthToken != null) {
				_edgeAuthTokenObject = new EdgeAuthToken(_edgeAuthToken, _edgeAuthTokenTimestamp,
						_edgeAuthTokenDuration, _edgeAuthTokenScope);
			}
			return _edgeAuthTokenObject;
		} finally {
			_writeLock.unlock();
		}
	}

	public Signal<List<PropertyChange<T>>> getChangedSignal() {
		return _changedSignal;
	}

	/**
	 * Updates the base fields from the descriptor; a null descriptor field means unchanged. The
	 * returned list is mutable so subclasses can append their own changes.
	 */
	@SuppressWarnings("unchecked")
	public List<PropertyChange<T>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
		if (!validateKey(key)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		T self = (T) this;

		_writeLock.lock();
		try {
			if (desc.selfHref != null && !desc.selfHref.equals(_selfHref)) {
				changes.add(new PropertyChange<T>(self, "selfHref", _selfHref, desc.selfHref, caller));
				_selfHref = desc.selfHref;
			}
			if (desc.entityId != null && !desc.entityId.equals(_entityId)) {
				changes.add(new PropertyChange<T>(self, "entityId", _entityId, desc.entityId, caller));
				_entityId = desc.entityId;
			}
			if (desc.name != null && !desc.name.equals(_name)) {
				changes.add(new PropertyChange<T>(self, "name", _name, desc.name, caller));
				_name = desc.name;
			}
			if (desc.version != null && !desc.version.equals(_version)) {
				changes.add(new PropertyChange<T>(self, "version", _version, desc.version, caller));
				_version = desc.version;
			}
			if (desc.published != null && !desc.published.equals(_published)) {
				changes.add(new PropertyChange<T>(self, "published", _published, desc.published, caller));
				_published = desc.published;
			}
			if (desc.created != null && !desc.created.equals(_created)) {
				changes.add(new PropertyChange<T>(self, "created", _created, desc.created, caller));
				_created = desc.created;
			}
			if (desc.modified != null && !desc.modified.equals(_modified)) {
				changes.add(new PropertyChange<T>(self, "modified", _modified, desc.modified, caller));
				_modified = desc.modified;
			}
			if (desc.publicationId != null && !desc.publicationId.equals(_publicationId)) {
				changes.add(new PropertyChange<T>(self, "publicationId", _publicationId, desc.publicationId, caller));
				_publicationId = desc.publicationId;
			}
			if (desc.url != null && !desc.url.equals(_url)) {
				changes.add(new PropertyChange<T>(self, "url", _url, desc.url, caller));
				_url = desc.url;
			}
			if (desc.isShell != null && desc.isShell != _isShell) {
				changes.add(new PropertyChange<T>(self, "isShell", _isShell, desc.isShell, caller));
				_isShell = desc.isShell;
			}
			if (desc.links != null) {
				LinkDescriptor latest = desc.links.get("latestVersion");
				if (latest != null && latest.href != null && !latest.href.equals(_latestVersionHref)) {
					changes.add(new PropertyChange<T>(self, "latestVersionHref", _latestVersionHref, latest.href, caller));
					_latestVersionHref = latest.href;
				}
			}
			// A refreshed token replaces the stored one; it is not a property listeners follow.
			if (desc.edgeAuthToken != null && (!desc.edgeAuthToken.equals(_edgeAuthToken)
					|| (desc.edgeAuthTokenTimestamp != null && desc.edgeAuthTokenTimestamp != _edgeAuthTokenTimestamp))) {
				copyEdgeAuth(desc);
				_persisted.set(false);
			}

			if (!changes.isEmpty()) {
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}

		if (!changes.isEmpty() && !suppressChangeSignal && _changedSignal != null) {
			_changedSignal.dispatch(changes);
		}
		return changes;
	}

	public boolean isSame(EntityDescriptor desc) {
		return getId() != null && getId().equals(getType() + ID_SEPARATOR + desc.selfHref);
	}

	/**
	 * Subclasses widen this when another version can still be updated in place.
	 */
	public boolean isSimilar(EntityDescriptor desc) {
		return isSame(desc);
	}

	/**
	 * Overridden by each subclass with its parser call.
	 */
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
		return null;
	}

	/**
	 * Returns the refresh already running on this entity, or starts a new one.
	 */
	public EntityRefreshOperation refresh() {
		synchronized (_refreshLock) {
			Operation<?> op = getCurrentStateChangingOperation();
			if (op instanceof EntityRefreshOperation) {
				return (EntityRefreshOperation) op;
			}
			EntityRefreshOperation operation = _operationFactory.createEntityRefreshOperation(this);
			try {
				operation.start(_executor);
			} catch (Operation.DoubleStartException e) {
				DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
			}
			return operation;
		}
	}

	/**
	 * Subclasses return their own DAO; a bare shell has none.
	 */
	protected Dao<T, String> getInternalDao() throws SQLException {
		throw new SQLException("No DAO for a bare Entity " + _id);
	}

	protected Object getDatabaseLock() {
		return _refreshLock;
	}

	@Override
	public void postConstruct() {
		_hasPostConstructed = true;
		_changedSignal = _entitySignalFactory.createSignal();
	}

	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}

	/**
	 * Writes the row only when something changed since the last write.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void persist() throws SQLException {
		_readLock.lock();
		try {
			if (!_persisted.getAndSet(true)) {
				try {
					synchronized (getDatabaseLock()) {
						getInternalDao().createOrUpdate((T) this);
					}
				} catch (SQLException e) {
					// Still dirty: the next persist tries again.
					_persisted.set(false);
					throw e;
				}
			}
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Persists on the background executor; failures are only logged.
	 */
	public void backgroundPersist() {
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					persist();
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist %s", Entity.this);
				}
			}
		});
	}

	// OperationOwner

	public Map<String, Operation<?>> getCurrentOperations() {
		return _operationOwnerDelegate.getCurrentOperations();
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

	/**
	 * Equal ids mean the same stored entity, even across separately loaded instances.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Entity)) {
			return false;
		}
		String id = getId();
		return id != null && id.equals(((Entity<?>) o).getId());
	}

	@Override
	public int hashCode() {
		String id = getId();
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	@Override
	public String toString() {
		return "[" + getClass().getSimpleName() + " " + getId() + "]";
	}

	private static boolean equalsNullable(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
