package br.com.solvanex.android.persistence;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.FilteredCollectionData;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.model.enums.AccessState;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.model.vo.ArticleDescriptor;
import br.com.solvanex.android.model.vo.LinkDescriptor;
import br.com.solvanex.android.model.vo.PublicationDescriptor;
import br.com.solvanex.android.operation.OperationOwnerDelegate;
import br.com.solvanex.android.utils.DatabaseUtils;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.ModificationKey;

import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;

import dagger.ObjectGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

/**
 * The model kept in SQLite through the app's PersistenceManager: a publication with its top-level collection and
 * articles is stored and read back through its UnversionedReference, and later versions update it.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceManagerTest {

	private ObjectGraph _graph;
	private EntityFactory _factory;
	private EntityDeliveryServiceParser _parser;

	@Before
	public void setUp() throws Exception {
		_graph = MainApplication.getApplication().getApplicationGraph();
		_factory = _graph.get(EntityFactory.class);
		_parser = _graph.get(EntityDeliveryServiceParser.class);
		emptyModelTables();
	}

	private static Dao<?, ?>[] modelDaos() throws Exception {
		return new Dao<?, ?>[] { UnversionedReference.getDao(), Publication.getDao(), Collection.getDao(), Article.getDao(),
				CollectionElement.getDao(), FilteredCollectionData.getDao() };
	}

	/**
	 * The model classes keep their DAOs (each with the object cache of the application that made it) in statics,
	 * which outlive one test's application, so each test starts from empty tables and empty caches.
	 */
	private static void emptyModelTables() throws Exception {
		for (Dao<?, ?> dao : modelDaos()) {
			dao.deleteBuilder().delete();
			dao.getObjectCache().clearAll();
		}
	}

	private static InputStream sample(String name) {
		return PersistenceManagerTest.class.getResourceAsStream("/formats/" + name);
	}

	/** The key an operation holds while it changes the entity. */
	private static ModificationKey keyOf(Entity<?> entity) throws Exception {
		Field delegate = Entity.class.getDeclaredField("_operationOwnerDelegate");
		delegate.setAccessible(true);
		Field key = OperationOwnerDelegate.class.getDeclaredField("_modificationKey");
		key.setAccessible(true);
		return (ModificationKey) key.get(delegate.get(entity));
	}

	/**
	 * Drops the loaded objects, so the next reads come from the database as after a restart. The background writes
	 * started by postConstruct put objects back into the cache, so they are given a moment to end first.
	 */
	private void forgetLoadedObjects() throws Exception {
		Thread.sleep(300);
		for (Dao<?, ?> dao : modelDaos()) {
			dao.getObjectCache().clearAll();
		}
	}

	/** Stores the sample publication, its refreshed top-level collection and article a3; returns its reference. */
	@SuppressWarnings("unchecked")
	private UnversionedReference<Publication> storeSamplePublication() throws Exception {
		Publication publication = _factory.getOrCreatePublication(_parser.parsePublication(sample("eds-publication.json")));
		publication.persist();
		UnversionedReference<Publication> reference = publication.getPublication();
		reference.persist();

		// The shell top-level collection, filled in as its refresh does (the refresh runs on the unfiltered data).
		FilteredCollection home = (FilteredCollection) publication.getTopLevelContent().getContentElement();
		home.updateWith(keyOf(home.getEdsCollection()), this, _parser.parseCollection(sample("eds-collection.json")), true);
		home.persist();

		_factory.getOrCreateArticle(_parser.parseArticle(sample("eds-article.json"))).persist();
		return reference;
	}

	@Test
	public void publicationWithCollectionAndArticleReloadsThroughItsReference() throws Exception {
		UnversionedReference<Publication> stored = storeSamplePublication();
		forgetLoadedObjects();

		UnversionedReference<Publication> reference = UnversionedReference.getDao().queryForId("urn:pub1");
		assertNotSame(stored, reference);
		Publication publication = reference.getCurrent();
		assertEquals("Publication::::/publication/pub1;version=3", publication.getId());
		assertEquals("/publication/pub1/search?q={query}", publication.getSearchHref());
		assertEquals("/publication/pub1/article/{entityName}/productIds", publication.getGetArticleProductIdsHref());

		Collection home = (Collection) publication.getTopLevelContent().getContentElement();
		assertEquals("urn:pub1:view:home", home.getEntityId());
		assertEquals("Home", home.getTitle());
		assertEquals(Arrays.asList("com.example.sub"), home.getProductIds());
		assertEquals("urn:pub1", home.getPublication().getEntityId());

		Article article = _graph.get(DatabaseUtils.class).getLatestArticleByName("a3", false);
		assertEquals(AccessState.PROTECTED, article.getAccessState());
		assertEquals("/publication/pub1/article/a3;version=4/contents/manifest.xml", article.getManifestHref());
	}

	@Test
	public void newVersionBecomesLatestThenCurrent() throws Exception {
		UnversionedReference<Publication> reference = storeSamplePublication();
		PublicationDescriptor next = _parser.parsePublication(sample("eds-publication.json"));
		next.selfHref = "/publication/pub1;version=4";
		next.links.get("search").href = "/publication/pub1/search2?q={query}";

		// As a refresh that finds another version does it.
		Entity<?> newer = _factory.getOrCreateEntity(next);
		newer.persist();
		reference.setLatest((Publication) newer);
		assertEquals("Publication::::/publication/pub1;version=3", reference.getCurrent().getId());
		reference.update(true);
		reference.persist();

		forgetLoadedObjects();
		UnversionedReference<Publication> reloaded = UnversionedReference.getDao().queryForId("urn:pub1");
		assertEquals("Publication::::/publication/pub1;version=4", reloaded.getCurrent().getId());
		assertEquals("/publication/pub1/search2?q={query}", reloaded.getCurrent().getSearchHref());
	}

	@Test
	public void updateWithLeavesFieldsTheDescriptorDoesNotCarry() throws Exception {
		storeSamplePublication();
		Publication publication = Publication.getDao().queryForId("Publication::::/publication/pub1;version=3");

		// A refreshed descriptor that carries only the search link (and the flags that keep search on).
		PublicationDescriptor partial = new PublicationDescriptor();
		partial.searchEnabled = partial.searchProductionEnabled = partial.searchPreflightEnabled = true;
		partial.links = new HashMap<>();
		LinkDescriptor search = new LinkDescriptor();
		search.href = "/publication/pub1/find?q={query}";
		partial.links.put("search", search);
		publication.updateWith(keyOf(publication), this, partial, true);

		// As RefreshProductIdsOperation does: only the product ids are set.
		Article article = _graph.get(DatabaseUtils.class).getLatestArticleByName("a3", false);
		ArticleDescriptor productIds = new ArticleDescriptor();
		productIds.productIds = Arrays.asList("com.example.a3", "com.example.all");
		article.updateWith(keyOf(article), this, productIds, true);
		publication.persist();
		article.persist();

		forgetLoadedObjects();
		Publication reloaded = Publication.getDao().queryForId(publication.getId());
		assertEquals("/publication/pub1/find?q={query}", reloaded.getSearchHref());
		assertEquals("/publication/pub1/{entityType}/{entityName}", reloaded.getGetEntityHref());
		assertEquals("/publication/pub1/images/logo.png", reloaded.getLogoHref());
		assertEquals("urn:pub1", reloaded.getEntityId());
		Article reloadedArticle = Article.getDao().queryForId(article.getId());
		assertEquals(Arrays.asList("com.example.a3", "com.example.all"), reloadedArticle.getProductIds());
		assertEquals(AccessState.PROTECTED, reloadedArticle.getAccessState());
		assertEquals("Fixed layout", reloadedArticle.getTitle());
		assertNotNull(reloadedArticle.getContentHref());
	}
}
