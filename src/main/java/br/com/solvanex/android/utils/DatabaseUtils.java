/*
 * Runs cross-table queries and batch writes through the ORMLite DAOs of the model classes. Each
 * method holds the DATABASE_LOCK of the model it reads while calling that DAO, catches
 * SQLException, logs it under DATABASE and returns null or the list it has so far. Callers
 * therefore see a database failure only as missing data. Filtered collections are read as
 * FilteredCollectionData rows and rebuilt in toFilteredCollections, which finds each row's parent
 * Collection with getCollection and asks it for the matching FilteredCollection. The
 * latest-by-name lookups sort by published, newest first, and keep the first row.
 */
package br.com.solvanex.android.utils;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Banner;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.DynamicBanner;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.FilteredCollectionData;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.UnversionedReference;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Queries across model tables that no single model class owns: latest versions by name, other
 * versions of an entity, pinned collections, and batch writes.
 */
@Singleton
public class DatabaseUtils {

	@Inject
	public DatabaseUtils() {
	}

	/**
	 * Writes the elements in one transaction. Failures are logged.
	 */
	public void persistCollectionElementsInBatch(final List<CollectionElement> elements) {
		// Null and empty lists return before any lock is taken or batch opened.
		if (elements == null || elements.isEmpty()) {
			return;
		}
		try {
			// The lock is taken before the transaction, in the same order persist() uses.
			synchronized (CollectionElement.DATABASE_LOCK) {
				// callBatchTasks runs the callable as one batch on the CollectionElement DAO. An
				// exception from any element's persist() ends the loop and comes out of
				// callBatchTasks into the catch below, which logs only the element count, not the
				// element that failed.
				CollectionElement.getDao().callBatchTasks(new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						for (CollectionElement element : elements) {
							element.persist();
						}
						return null;
					}
				});
			}
		} catch (Exception e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist %d CollectionElements", elements.size());
		}
	}

	/**
	 * Writes each content element that changed. Failures are logged per element.
	 */
	public void persistContentElementsInBatch(List<ContentElement> elements) {
		// Unlike the collection batch, each element is written on its own with no shared batch, so
		// a failing element is logged and the loop goes on with the next one.
		if (elements == null) {
			return;
		}
		for (ContentElement element : elements) {
			try {
				element.persist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist %s", element);
			}
		}
	}

	/**
	 * References whose current version is a filtered collection with a visibility hash, i.e.
	 * collections showing restricted content.
	 */
	public List<UnversionedReference> getAllUnversionedReferenceCollectionWithHash() {
		// Created before the query so that a failed query still returns an empty list rather than
		// null.
		List<UnversionedReference> result = new ArrayList<UnversionedReference>();
		try {
			synchronized (UnversionedReference.DATABASE_LOCK) {
				Dao<UnversionedReference, String> dao = UnversionedReference.getDao();
				Where<UnversionedReference, String> where = dao.queryBuilder().where();
				where.like("currentVersion", "FilteredCollection::::%").and().not().like("currentVersion", "%::::NO_HASH");
				result.addAll(where.query());
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query restricted collection references");
		}
		return result;
	}

	/**
	 * Accepts a Collection or a FilteredCollection id; both give the unfiltered collection.
	 */
	public Collection getCollection(String id) {
		// A null id returns null without touching the lock or the DAO.
		if (id == null) {
			return null;
		}
		try {
			// Ids with the FilteredCollection prefix are turned into their parent Collection id by
			// the Collection helper; any other id is used as the primary key unchanged. The result
			// is null when no row has that key.
			String collectionId = id.startsWith("FilteredCollection::::") ? Collection.getCollectionIdFromFilteredCollectionId(id) : id;
			synchronized (Collection.DATABASE_LOCK) {
				return Collection.getDao().queryForId(collectionId);
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load Collection %s", id);
			return null;
		}
	}

	public FilteredCollection getFilteredCollection(String filteredCollectionId) {
		try {
			// Entity.queryForId is given the type name, and its result is cast to
			// FilteredCollection; a SQLException is logged and gives null.
			return (FilteredCollection) Entity.queryForId(filteredCollectionId, "FilteredCollection");
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load FilteredCollection %s", filteredCollectionId);
			return null;
		}
	}

	/**
	 * Filtered collections whose pin state is not the excluded one, optionally of one entity,
	 * ordered by the given column of their stored data.
	 */
	public List<FilteredCollection> getCollectionsWithoutPinState(FilteredCollection.PinState excluded, String orderByColumn,
			String entityId, boolean ascending) {
		List<FilteredCollectionData> rows = new ArrayList<FilteredCollectionData>();
		try {
			synchronized (FilteredCollectionData.DATABASE_LOCK) {
				Where<FilteredCollectionData, String> where = FilteredCollectionData.getDao().queryBuilder()
						.orderBy(orderByColumn, ascending).where().ne("pinState", excluded.mask);
				// A null entityId leaves the query over every entity.
				if (entityId != null) {
					where.and().eq("entityId", entityId);
				}
				rows.addAll(where.query());
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query pinned collections");
		}
		// Conversion runs after the FilteredCollectionData lock is released, because it takes the
		// Collection lock inside getCollection for each row.
		return toFilteredCollections(rows);
	}

	/**
	 * Keeps the row order. A row whose Collection no longer exists, or for which the Collection
	 * gives no FilteredCollection, is dropped, so the result can be shorter than rows.
	 */
	private List<FilteredCollection> toFilteredCollections(List<FilteredCollectionData> rows) {
		List<FilteredCollection> result = new ArrayList<FilteredCollection>();
		for (FilteredCollectionData data : rows) {
			Collection collection = getCollection(data.getCollectionId());
			FilteredCollection filtered = collection == null ? null : collection.getOrCreateFilteredCollection(data);
			if (filtered != null) {
				result.add(filtered);
			}
		}
		return result;
	}

	/**
	 * Elements (of any collection) whose card is the given collection.
	 */
	public List<CollectionElement> getCollectionElementsWithContentElement(FilteredCollection collection) {
		List<CollectionElement> result = new ArrayList<CollectionElement>();
		try {
			synchronized (CollectionElement.DATABASE_LOCK) {
				// The contentElementId column is compared with the collection's entity id, so
				// elements from any collection are returned.
				result.addAll(CollectionElement.getDao().queryForEq("contentElementId", collection.getEntityId()));
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query CollectionElements of %s", collection);
		}
		return result;
	}

	public Article getLatestArticleByName(String name, boolean includeShells) {
		try {
			synchronized (Article.DATABASE_LOCK) {
				// orderBy("published", false) sorts descending, so queryForFirst returns the
				// newest published row of that name, or null when none matches.
				Where<Article, String> where = Article.getDao().queryBuilder().orderBy("published", false).where().eq("name", name);
				// When shells are excluded, only rows with isShell false are candidates, so a
				// newer shell does not hide an older complete version.
				if (!includeShells) {
					where.and().eq("isShell", false);
				}
				return where.queryForFirst();
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query Article %s", name);
			return null;
		}
	}

	public Banner getLatestBannerByName(String name) {
		try {
			synchronized (Banner.DATABASE_LOCK) {
				// Same newest-first lookup as for articles but with no shell filter; the
				// collection and dynamic banner lookups below follow the same pattern.
				return Banner.getDao().queryBuilder().orderBy("published", false).where().eq("name", name).queryForFirst();
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query Banner %s", name);
			return null;
		}
	}

	public Collection getLatestCollectionByName(String name) {
		try {
			synchronized (Collection.DATABASE_LOCK) {
				return Collection.getDao().queryBuilder().orderBy("published", false).where().eq("name", name).queryForFirst();
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query Collection %s", name);
			return null;
		}
	}

	public DynamicBanner getLatestDynamicBannerByName(String name) {
		try {
			synchronized (DynamicBanner.DATABASE_LOCK) {
				return DynamicBanner.getDao().queryBuilder().orderBy("published", false).where().eq("name", name).queryForFirst();
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query DynamicBanner %s", name);
			return null;
		}
	}

	/**
	 * Other stored versions (same entity id, other id) of an article or dynamic banner; never null.
	 */
	public List<DynamicContent> getOtherVersionDynamicContent(DynamicContent content) {
		List<DynamicContent> result = new ArrayList<DynamicContent>();
		// Without an entity id there is nothing to match versions on, so an empty list is returned
		// without a query.
		if (content.getEntityId() == null) {
			return result;
		}
		try {
			// Only Article and DynamicBanner have a query here; any other DynamicContent subclass
			// gets the empty list.
			if (content instanceof Article) {
				synchronized (Article.DATABASE_LOCK) {
					// Same entity id with a different primary key: for versions v1, v2 and v3 of
					// one article, asking with v2 gives v1 and v3.
					result.addAll(Article.getDao().queryBuilder().where().eq("entityId", content.getEntityId())
							.and().ne("id", content.getId()).query());
				}
			} else if (content instanceof DynamicBanner) {
				synchronized (DynamicBanner.DATABASE_LOCK) {
					result.addAll(DynamicBanner.getDao().queryBuilder().where().eq("entityId", content.getEntityId())
							.and().ne("id", content.getId()).query());
				}
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query other versions of %s", content);
		}
		return result;
	}

	public List<SharedResource> getOtherVersionSharedResources(SharedResource sharedResource) {
		List<SharedResource> result = new ArrayList<SharedResource>();
		// Same guard and query shape as for dynamic content, on the SharedResource table.
		if (sharedResource.getEntityId() == null) {
			return result;
		}
		try {
			synchronized (SharedResource.DATABASE_LOCK) {
				result.addAll(SharedResource.getDao().queryBuilder().where().eq("entityId", sharedResource.getEntityId())
						.and().ne("id", sharedResource.getId()).query());
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query other versions of %s", sharedResource);
		}
		return result;
	}

	/**
	 * A mutable list of the other filtered collections of the entity.
	 */
	public List<FilteredCollection> getOtherVersionFilteredCollections(String entityId, String excludeId) {
		List<FilteredCollectionData> rows = new ArrayList<FilteredCollectionData>();
		try {
			synchronized (FilteredCollectionData.DATABASE_LOCK) {
				// Excludes by collectionId rather than by row id, so every data row of excludeId's
				// collection is left out. The remaining rows are rebuilt by toFilteredCollections,
				// as in the pinned query.
				rows.addAll(FilteredCollectionData.getDao().queryBuilder().where().eq("entityId", entityId)
						.and().ne("collectionId", excludeId).query());
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to query other versions of %s", entityId);
		}
		return toFilteredCollections(rows);
	}

	public UnversionedReference getUnversionedReference(String entityId) {
		try {
			synchronized (UnversionedReference.DATABASE_LOCK) {
				// The UnversionedReference table is keyed by entity id; the result is null when no
				// row exists or the query fails.
				return UnversionedReference.getDao().queryForId(entityId);
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load UnversionedReference %s", entityId);
			return null;
		}
	}
}
