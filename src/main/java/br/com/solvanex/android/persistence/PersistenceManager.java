/*
 * Supplies ORMLite DAOs backed by the app's database helper. Each createDao overload makes sure
 * the entity's table exists and builds a DAO over the helper's connection source. It then attaches
 * the one ModelObjectCache injected into this singleton, so every DAO it returns shares that
 * cache. The String-keyed overloads wrap the DAO in CacheDao, which calls
 * DpsUIThreadCatcher.catchMeIfYouCan before each operation and then passes the call on; its
 * queryForId answers from the shared cache when it can. EntityDao keeps a class name on top of
 * that wrapper. Both injected fields must be set before any method here runs.
 */
package br.com.solvanex.android.persistence;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.utils.performance.DpsUIThreadCatcher;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RawRowObjectMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.GenericRowMapper;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.ObjectFactory;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceManager {

	/**
	 * Package-private so the adapter in this package can assign it right after the no-argument
	 * constructor runs. Both fields stay null until then, so createDao or clearTable called
	 * earlier would fail with a NullPointerException.
	 */
	@Inject ApplicationOpenHelper _helper;
	@Inject ModelObjectCache _modelObjectCache;
	
	/**
	 * Empty because all dependencies arrive through field injection rather than constructor
	 * arguments.
	 */
	@Inject
	public PersistenceManager()
	{
	}
	
	/**
	 * Works in three steps whose order matters. First the table is created if missing, so later
	 * queries through the DAO find it. Then ORMLite builds the DAO for clazz, and last the shared
	 * cache is attached. Any SQLException from these steps reaches the caller. The id class only
	 * fixes the DAO's generic key type.
	 */
	public <T, ID> Dao<T, ID> createDao(Class<T> clazz, Class<ID> id) throws SQLException
	{
		ConnectionSource connection = _helper.getConnectionSource();
		TableUtils.createTableIfNotExists(connection, clazz);
		Dao<T, ID> dao = DaoManager.createDao(connection, clazz); 
		// All DAOs from this manager share the one injected ModelObjectCache, and
		// CacheDao.queryForId reads from it through getObjectCache.
		dao.setObjectCache(_modelObjectCache);
		return dao;
	}
	
	/**
	 * Deletes every row of clazz's table. A SQLException is logged under the database category and
	 * not rethrown, so the call returns normally either way. Only the table is touched, not the
	 * shared object cache.
	 */
	public void clearTable(Class<?> clazz)
	{
		try {
			TableUtils.clearTable(_helper.getConnectionSource(), clazz);
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to clear table");
		}
	}
	
	/**
	 * Treats clazz's id as a String. The DAO from the two-argument form is wrapped so every call
	 * goes through CacheDao.
	 */
	public <T> Dao<T, String> createDao(Class<T> clazz) throws SQLException
	{
		return new CacheDao<T, String>(createDao(clazz, String.class), clazz);
	}
	
	/**
	 * Same as the String-keyed form, but limited to Entity types and wrapped in EntityDao, which
	 * also keeps className.
	 */
	public <T extends Entity> Dao<T, String> createDao(Class<T> clazz, String className) throws SQLException
	{
		return new EntityDao<T>(createDao(clazz, String.class), clazz, className);
	}
	
	/**
	 * Implements the whole ORMLite Dao interface by delegation. Each method calls
	 * DpsUIThreadCatcher.catchMeIfYouCan first, then forwards its arguments and result unchanged
	 * to the wrapped DAO. Only queryForId adds behavior, looking in the object cache before the
	 * database. Being a full Dao, it can be used wherever the wrapped DAO would be.
	 */
	public static class CacheDao<T, ID> implements Dao<T, ID> {

		/**
		 * The DAO every call is forwarded to; when built by createDao it already carries the
		 * shared object cache.
		 */
		private Dao<T, ID> _dao;
		/**
		 * Class key for the object cache lookup in queryForId. It should be the wrapped DAO's data
		 * class so lookups match what that DAO stores.
		 */
		private Class<T> _clazz;
		
		public CacheDao(Dao<T, ID> dao, Class<T> clazz)
		{
			_dao = dao;
			_clazz = clazz;
		}
		
		@Override
		public T queryForId(ID id) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			// Look in the shared object cache before querying the database
			T ret = getObjectCache().get(_clazz, id);
			if(ret == null)
			{
				ret = _dao.queryForId(id);
			}
			return ret;
			
		}

		@Override
		public T queryForFirst(PreparedQuery<T> preparedQuery) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryForFirst(preparedQuery);
		}

		@Override
		public List<T> queryForAll() throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryForAll();
		}

		@Override
		public List<T> queryForEq(String fieldName, Object value) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryForEq(fieldName, value);
		}

		@Override
		public List<T> queryForMatching(T matchObj) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryForMatching(matchObj);
		}

		@Override
		public List<T> queryForMatchingArgs(T matchObj) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryForMatchingArgs(matchObj);
		}

		@Override
		public List<T> queryForFieldValues(Map<String, Object> fieldValues) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryForFieldValues(fieldValues);
		}

		@Override
		public List<T> queryForFieldValuesArgs(Map<String, Object> fieldValues) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryForFieldValuesArgs(fieldValues);
		}

		@Override
		public T queryForSameId(T data) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryForSameId(data);
		}

		@Override
		public QueryBuilder<T, ID> queryBuilder() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryBuilder();
		}

		@Override
		public UpdateBuilder<T, ID> updateBuilder() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.updateBuilder();
		}

		@Override
		public DeleteBuilder<T, ID> deleteBuilder() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.deleteBuilder();
		}

		@Override
		public List<T> query(PreparedQuery<T> preparedQuery) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.query(preparedQuery);
		}

		@Override
		public int create(T data) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.create(data);
		}

		@Override
		public T createIfNotExists(T data) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.createIfNotExists(data);
		}

		@Override
		public CreateOrUpdateStatus createOrUpdate(T data) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.createOrUpdate(data);
		}

		@Override
		public int update(T data) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.update(data);
		}

		@Override
		public int updateId(T data, ID newId) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.updateId(data, newId);
		}

		@Override
		public int update(PreparedUpdate<T> preparedUpdate) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.update(preparedUpdate);
		}

		@Override
		public int refresh(T data) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.refresh(data);
		}

		@Override
		public int delete(T data) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.delete(data);
		}

		@Override
		public int deleteById(ID id) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.deleteById(id);
		}

		@Override
		public int delete(Collection<T> datas) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.delete(datas);
		}

		@Override
		public int deleteIds(Collection<ID> ids) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.deleteIds(ids);
		}

		@Override
		public int delete(PreparedDelete<T> preparedDelete) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.delete(preparedDelete);
		}

		@Override
		public CloseableIterator<T> iterator() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.iterator();
		}

		@Override
		public CloseableIterator<T> iterator(int resultFlags) {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.iterator(resultFlags);
		}

		@Override
		public CloseableIterator<T> iterator(PreparedQuery<T> preparedQuery) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.iterator(preparedQuery);
		}

		@Override
		public CloseableIterator<T> iterator(PreparedQuery<T> preparedQuery, int resultFlags) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.iterator(preparedQuery, resultFlags);
		}

		@Override
		public CloseableWrappedIterable<T> getWrappedIterable() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.getWrappedIterable();
		}

		@Override
		public CloseableWrappedIterable<T> getWrappedIterable(PreparedQuery<T> preparedQuery) {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.getWrappedIterable(preparedQuery);
		}

		@Override
		public void closeLastIterator() throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.closeLastIterator();
		}

		@Override
		public GenericRawResults<String[]> queryRaw(String query, String... arguments) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryRaw(query, arguments);
		}

		@Override
		public <UO> GenericRawResults<UO> queryRaw(String query, RawRowMapper<UO> mapper, String... arguments) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryRaw(query, mapper, arguments);
		}

		@Override
		public <UO> GenericRawResults<UO> queryRaw(String query, DataType[] columnTypes, RawRowObjectMapper<UO> mapper, String... arguments) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryRaw(query, columnTypes, mapper, arguments);
		}

		@Override
		public GenericRawResults<Object[]> queryRaw(String query, DataType[] columnTypes, String... arguments) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryRaw(query, columnTypes, arguments);
		}

		@Override
		public long queryRawValue(String query, String... arguments) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryRawValue(query, arguments);
		}

		@Override
		public int executeRaw(String statement, String... arguments) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.executeRaw(statement, arguments);
		}

		@Override
		public int executeRawNoArgs(String statement) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.executeRawNoArgs(statement);
		}

		@Override
		public int updateRaw(String statement, String... arguments) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.updateRaw(statement, arguments);
		}

		@Override
		public <CT> CT callBatchTasks(Callable<CT> callable) throws Exception {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.callBatchTasks(callable);
		}

		@Override
		public String objectToString(T data) {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.objectToString(data);
		}

		@Override
		public boolean objectsEqual(T data1, T data2) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.objectsEqual(data1, data2);
		}

		@Override
		public ID extractId(T data) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.extractId(data);
		}

		@Override
		public Class<T> getDataClass() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.getDataClass();
		}

		@Override
		public FieldType findForeignFieldType(Class<?> clazz) {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.findForeignFieldType(clazz);
		}

		@Override
		public boolean isUpdatable() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.isUpdatable();
		}

		@Override
		public boolean isTableExists() throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.isTableExists();
		}

		@Override
		public long countOf() throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.countOf();
		}

		@Override
		public long countOf(PreparedQuery<T> preparedQuery) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.countOf(preparedQuery);
		}

		@Override
		public void assignEmptyForeignCollection(T parent, String fieldName) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.assignEmptyForeignCollection(parent, fieldName);
		}

		@Override
		public <FT> ForeignCollection<FT> getEmptyForeignCollection(String fieldName) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.getEmptyForeignCollection(fieldName);
		}

		@Override
		public void setObjectCache(boolean enabled) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.setObjectCache(enabled);
		}

		@Override
		public void setObjectCache(ObjectCache objectCache) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.setObjectCache(objectCache);
		}

		@Override
		public ObjectCache getObjectCache() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.getObjectCache();
		}

		@Override
		public void clearObjectCache() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.clearObjectCache();
		}

		@Override
		public T mapSelectStarRow(DatabaseResults results) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.mapSelectStarRow(results);
		}

		@Override
		public GenericRowMapper<T> getSelectStarRowMapper() throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.getSelectStarRowMapper();
		}

		@Override
		public RawRowMapper<T> getRawRowMapper() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.getRawRowMapper();
		}

		@Override
		public boolean idExists(ID id) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.idExists(id);
		}

		@Override
		public DatabaseConnection startThreadConnection() throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.startThreadConnection();
		}

		@Override
		public void endThreadConnection(DatabaseConnection connection) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.endThreadConnection(connection);
		}

		@Override
		public void setAutoCommit(boolean autoCommit) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.setAutoCommit(autoCommit);
		}

		@Override
		public void setAutoCommit(DatabaseConnection connection, boolean autoCommit) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.setAutoCommit(connection, autoCommit);
		}

		@Override
		public boolean isAutoCommit() throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.isAutoCommit();
		}

		@Override
		public boolean isAutoCommit(DatabaseConnection connection) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.isAutoCommit(connection);
		}

		@Override
		public void commit(DatabaseConnection connection) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.commit(connection);
		}

		@Override
		public void rollBack(DatabaseConnection connection) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.rollBack(connection);
		}

		@Override
		public ConnectionSource getConnectionSource() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.getConnectionSource();
		}

		@Override
		public void setObjectFactory(ObjectFactory<T> objectFactory) {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.setObjectFactory(objectFactory);
		}

		@Override
		public CloseableIterator<T> closeableIterator() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.closeableIterator();
		}
	}

	/**
	 * Entity-only variant of CacheDao with String ids. It records the class name passed to
	 * PersistenceManager.createDao(Class, String), but its methods behave exactly like CacheDao's,
	 * including the cache-first queryForId.
	 */
	public static class EntityDao<T extends Entity> extends CacheDao<T, String>
	{
		private static final String DELIMITER = "::::";
		
		private String _className;
		
		public EntityDao(Dao<T, String> dao, Class<T> clazz, String className)
		{
			super(dao, clazz);
			_className = className;
		}
		
		/**
		 * Same cache-first lookup as CacheDao; the id is passed through unchanged.
		 */
		@Override
		public T queryForId(String id) throws SQLException
		{
			return super.queryForId(id);
		}
	}
}
