/*
 * Stores a link between an article, a resource and a shared resource as an ORMLite table row. The
 * DAO is created on first use from the statically injected PersistenceManager, and persist writes
 * each instance at most once.
 */
package br.com.solvanex.android.model.joins;

import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.vo.Resource;
import br.com.solvanex.android.persistence.PersistenceManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import javax.inject.Inject;

@DatabaseTable()
public class ArticleSharedResource extends DynamicContentSharedResource {
	@Inject
	static PersistenceManager _persistenceManager;
	
	static Dao<ArticleSharedResource, Integer> _dao = null;
	public static Dao<ArticleSharedResource, Integer> getDao() throws SQLException {
		if(_dao == null)
			_dao = _persistenceManager.createDao(ArticleSharedResource.class, Integer.class);
		return _dao;
	}

	/**
	 * Held around the DAO write in persist so concurrent persists of this type do not overlap.
	 */
	public static final Object DATABASE_LOCK = new Object();
	
	/* Constructors */
	ArticleSharedResource(){}
	public ArticleSharedResource(Article article, Resource resource, UnversionedReference<SharedResource> sharedResource) {
		super(article, resource, sharedResource);
	}

	@Override
	public void persist() throws SQLException{
		_readLock.lock();
		try{
			// getAndSet marks the object persisted even when it was already unpersisted, so no
			// later call writes it.
			if(!_persisted.getAndSet(true) && !_unpersisted.get()){
				synchronized(DATABASE_LOCK){
					getDao().createOrUpdate(this);
				}
			}
		}finally{
			_readLock.unlock();
		}
	}
}
