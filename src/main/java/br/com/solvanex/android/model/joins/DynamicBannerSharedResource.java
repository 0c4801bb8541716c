package br.com.solvanex.android.model.joins;

import br.com.solvanex.android.model.DynamicBanner;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.vo.Resource;
import br.com.solvanex.android.persistence.PersistenceManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * Keeps its own static DAO and DATABASE_LOCK, so writes for this table are serialized separately
 * from other tables.
 */
@DatabaseTable
public class DynamicBannerSharedResource extends DynamicContentSharedResource {
	@Inject
	static PersistenceManager _persistenceManager;
	static Dao<DynamicBannerSharedResource, Integer> _dao = null;
	
	public static Dao<DynamicBannerSharedResource, Integer> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(DynamicBannerSharedResource.class, Integer.class);
		}
		return _dao;
	}
	
	public static final Object DATABASE_LOCK = new Object();
	
	// Used by orma
	DynamicBannerSharedResource() {}
	
	// Used to create join
	public DynamicBannerSharedResource(DynamicBanner dynamicBanner, Resource resource, UnversionedReference<SharedResource> sharedResource) {
		super(dynamicBanner, resource, sharedResource);
	}
	
	@Override
	public void persist() throws SQLException {
		_readLock.lock();
		try {
			// Writes only if _persisted was false and _unpersisted is not set. getAndSet marks the
			// row saved before the DAO call and clears the mark if the call fails, and the read lock
			// is held across it.
			if (!_unpersisted.get() && !_persisted.getAndSet(true)) {
				synchronized (DATABASE_LOCK) {
					boolean written = false;
					try {
						getDao().createOrUpdate(this);
						written = true;
					} finally {
						if (!written) {
							_persisted.set(false);
						}
					}
				}
			}
		} finally {
			_readLock.unlock();
		}
	}
	
}
