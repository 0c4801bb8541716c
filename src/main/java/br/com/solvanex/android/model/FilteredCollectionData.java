/*
 * Holds the stored row of one filtered view of a collection. A new row is built from a collection
 * descriptor, and ORMLite rebuilds a loaded row through the no-arg constructor. Getters and
 * setters synchronize on the instance, and persist writes the whole row under the class-wide
 * DATABASE_LOCK through a DAO created lazily on first use.
 */
package br.com.solvanex.android.model;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.vo.CollectionDescriptor;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.persistence.Persistent;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.UUID;

import javax.inject.Inject;

/**
 * The stored state of one filtered view of a collection: its visibility filter and its own
 * download and pin state and storage folders. Keyed by FilteredCollection.generateId.
 */
@DatabaseTable
public class FilteredCollectionData implements Persistent {

	static Dao<FilteredCollectionData, String> _dao = null;

	/**
	 * The DAO is built on the first call through the injected persistence manager, so static
	 * injection must have run before any call.
	 */
	public static Dao<FilteredCollectionData, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(FilteredCollectionData.class);
		}
		return _dao;
	}

	/**
	 * Static, so persist calls from all instances write one at a time.
	 */
	public static final Object DATABASE_LOCK = new Object();

	@Inject static PersistenceManager _persistenceManager;

	/**
	 * The primary key, holding the FilteredCollection.generateId value, so one row exists per
	 * filtered id.
	 */
	@DatabaseField(id = true, columnName = "collectionId")
	private String _collectionId;

	@DatabaseField(columnName = "entityId")
	private String _entityId;

	@DatabaseField(columnName = "visibilityHash")
	private String _visibilityHash;

	/**
	 * Stored as one serialized value, so the whole map is rewritten on each persist.
	 */
	@DatabaseField(columnName = "visibilityMap", dataType = DataType.SERIALIZABLE)
	private HashMap<String, Boolean> _visibilityMap;

	@DatabaseField(columnName = "localStorageId")
	private String _localStorageId;

	@DatabaseField(columnName = "lastAccessedTime")
	private long _lastAccessedTime;

	@DatabaseField(columnName = "pinState")
	private int _pinState;

	@DatabaseField(columnName = "downloadFlags")
	private int _downloadFlags;

	/**
	 * Stored serialized, so the absolute path is kept as it was when the row was written.
	 */
	@DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
	private File _root;

	@DatabaseField(columnName = "tempRoot", dataType = DataType.SERIALIZABLE)
	private File _tempRoot;

	private boolean _hasPostConstructed = false;

	/**
	 * Used by ORMLite when loading a row.
	 */
	FilteredCollectionData() {
	}

	/**
	 * A new filtered view gets its own storage id and folders, like a shared resource.
	 */
	public FilteredCollectionData(CollectionDescriptor desc) {
		// The id and entity id come from the descriptor; the storage fields that follow do not.
		_collectionId = FilteredCollection.generateId(desc);
		_entityId = desc.entityId;
		// Without a visibility response, both the hash and the map stay null.
		if (desc.contentVisibilityResponse != null) {
			_visibilityHash = desc.contentVisibilityResponse.hash;
			_visibilityMap = desc.contentVisibilityResponse.contentVisibilityMap;
		}
		// A random id names both folders, so each new view gets folders of its own apart from its
		// collection's.
		_localStorageId = UUID.randomUUID().toString();
		// External storage can be unavailable, in which case getExternalFilesDir returns null and
		// internal app storage is used instead.
		File filesDir = MainApplication.getAppContext().getExternalFilesDir(null);
		if (filesDir == null) {
			DpsLog.w(DpsLogCategory.DATABASE, "getExternalFilesDir returns null");
			filesDir = MainApplication.getAppContext().getFilesDir();
		}
		// For example, the root is filesDir/<id> and the temp root is cacheDir/<id>, where <id> is
		// the same value in both paths.
		_root = new File(filesDir, _localStorageId);
		File cacheDir = MainApplication.getAppContext().getExternalCacheDir();
		if (cacheDir == null) {
			DpsLog.w(DpsLogCategory.DATABASE, "getExternalCacheDir returns null");
			cacheDir = MainApplication.getAppContext().getCacheDir();
		}
		_tempRoot = new File(cacheDir, _localStorageId);
	}

	public synchronized String getCollectionId() {
		return _collectionId;
	}

	public synchronized String getEntityId() {
		return _entityId;
	}

	public synchronized String getVisibilityHash() {
		return _visibilityHash;
	}

	/**
	 * Entity id to visible; null when the collection has no restricted content.
	 */
	public synchronized HashMap<String, Boolean> getVisibilityMap() {
		return _visibilityMap;
	}

	public synchronized String getLocalStorageId() {
		return _localStorageId;
	}

	/**
	 * Changes only the id; root and temp root keep their old paths unless they are set as well.
	 */
	public synchronized void setLocalStorageId(String localStorageId) {
		_localStorageId = localStorageId;
	}

	public synchronized long getLastAccessedTime() {
		return _lastAccessedTime;
	}

	public synchronized void setLastAccessedTime(long lastAccessedTime) {
		_lastAccessedTime = lastAccessedTime;
	}

	public synchronized int getPinState() {
		return _pinState;
	}

	public synchronized void setPinState(int pinState) {
		_pinState = pinState;
	}

	public synchronized int getDownloadFlags() {
		return _downloadFlags;
	}

	public synchronized void setDownloadFlags(int downloadFlags) {
		_downloadFlags = downloadFlags;
	}

	public synchronized File getRoot() {
		return _root;
	}

	public synchronized void setRoot(File root) {
		_root = root;
	}

	public synchronized File getTempRoot() {
		return _tempRoot;
	}

	public synchronized void setTempRoot(File tempRoot) {
		_tempRoot = tempRoot;
	}

	/**
	 * Only marks the row; there is no signal or injected state to set up.
	 */
	@Override
	public void postConstruct() {
		_hasPostConstructed = true;
	}

	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}

	/**
	 * Always writes: the owning FilteredCollection decides when its state is dirty.
	 */
	@Override
	public void persist() throws SQLException {
		// There is no dirty check, so every call writes the full row, creating it when the key is
		// new and updating it otherwise.
		synchronized (DATABASE_LOCK) {
			getDao().createOrUpdate(this);
		}
	}
}
