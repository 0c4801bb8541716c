/*
 * Builds and looks up the app's content model objects (publications, articles, banners,
 * collections, layouts, card templates, shared resources, join records and chunks) and gives each
 * new one its dependencies from the application object graph. Most getOrCreate methods follow one
 * pattern: hold a per-kind factory lock, take that model class's DATABASE_LOCK just long enough to
 * query its DAO by a "Kind::::" prefix plus the self href, and, if nothing comes back, build a new
 * object, inject it and call postConstruct. The adapter shown above creates the instance with the
 * no-arg constructor and then fills the four injected fields, so those must be set before any
 * other method runs. Helpers at the end build entity ids and versioned hrefs from the project id,
 * device segment and entity name.
 */
package br.com.solvanex.android.model.factory;

import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.Entitlement;
import br.com.solvanex.android.entitlement.EntitlementDescriptor;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Banner;
import br.com.solvanex.android.model.CardTemplate;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.CollectionChunks;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.DynamicBanner;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.FilteredCollectionChunks;
import br.com.solvanex.android.model.FilteredCollectionData;
import br.com.solvanex.android.model.Layout;
import br.com.solvanex.android.model.PagedChunk;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.enums.EntityType;
import br.com.solvanex.android.model.joins.ArticleSharedResource;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.DynamicBannerSharedResource;
import br.com.solvanex.android.model.joins.LayoutCardTemplate;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.model.preflight.MasterAccount;
import br.com.solvanex.android.model.preflight.PreflightPublication;
import br.com.solvanex.android.model.vo.ArticleDescriptor;
import br.com.solvanex.android.model.vo.BannerDescriptor;
import br.com.solvanex.android.model.vo.CardTemplateDescriptor;
import br.com.solvanex.android.model.vo.CollectionDescriptor;
import br.com.solvanex.android.model.vo.DynamicBannerDescriptor;
import br.com.solvanex.android.model.vo.ElementsDescriptor;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.model.vo.LayoutDescriptor;
import br.com.solvanex.android.model.vo.LinkDescriptor;
import br.com.solvanex.android.model.vo.PublicationDescriptor;
import br.com.solvanex.android.model.vo.Resource;
import br.com.solvanex.android.model.vo.SharedResourceDescriptor;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.collection.CollectionShellInPlaceUpdateOperation;
import br.com.solvanex.android.operation.refresh.EntityRefreshOperation;
import br.com.solvanex.android.operation.update.EntityUpdateCheckOperation;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.HttpUtils;

import dagger.ObjectGraph;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Scoped as a singleton so that one set of lock objects covers every caller; the locks only
 * prevent duplicate creation among callers that share this instance.
 */
@Singleton
public class EntityFactory {

    /**
     * Graph used to inject every newly built model object before postConstruct is called on it.
     */
    @Inject
    ObjectGraph _applicationGraph;
    /**
     * Used only to build the in-place update that refreshes an existing shell collection.
     */
    @Inject
    OperationFactory _operationFactory;
    /**
     * Supplies the device segment name used in every href and the project id used in entity ids.
     */
    @Inject
    SettingsService _settingsService;
    /**
     * Builds entity hrefs, expands the URL and URN templates and adds the embedAll parameter for
     * views.
     */
    @Inject
    HttpUtils _httpUtils;
    
    /**
     * One monitor per entity kind. Each is held across the database lookup and the creation that
     * follows, so two threads asking for the same href cannot both miss and each build an object;
     * different kinds do not block each other. The factory lock is always the outer lock, with the
     * model class's DATABASE_LOCK taken inside it.
     */
    private final Object _articleLock = new Object();
    private final Object _bannerLock = new Object();
    private final Object _dynamicBannerLock = new Object();
    private final Object _cardLock = new Object();
    private final Object _layoutCardTemplateLock = new Object();
    /**
     * Also held for the whole of a shell in-place update, so collection lookups wait while one
     * runs.
     */
    private final Object _collectionLock = new Object();
    private final Object _filteredCollectionDataLock = new Object();
    /**
     * Taken before _collectionLock in getOrCreateFilteredCollection and createSearch, which fixes
     * that nesting order.
     */
    private final Object _filteredCollectionLock = new Object();
    /**
     * Only createCollectionElementForSideloading takes this lock; createCollectionElement builds
     * without it.
     */
    private final Object _collectionElementLock = new Object();
    private final Object _layoutLock = new Object();
    private final Object _publicationLock = new Object();
    /**
     * Guards the query and the in-place sort of the master account list.
     */
    private final Object _preflightMasterAccountsLock = new Object();
    private final Object _sharedResourceLock = new Object();
    private final Object _articleSharedResourceLock = new Object();

    /**
     * Empty because the fields are filled by member injection after construction, so none of them
     * may be used here.
     */
    @Inject
    public EntityFactory() {
    }

    /**
     * Dispatches on the runtime descriptor type to the matching getOrCreate method, and the first
     * matching instanceof branch wins. Collection descriptors yield a FilteredCollection rather
     * than the raw Collection. A null desc, or any descriptor type not listed, passes every test
     * and returns null.
     */
    public Entity<?> getOrCreateEntity(EntityDescriptor desc) {
        Entity<?> result = null;
        if (desc instanceof PublicationDescriptor) {
            result = getOrCreatePublication((PublicationDescriptor) desc);
        }
        else if (desc instanceof ArticleDescriptor) {
            result = getOrCreateArticle((ArticleDescriptor) desc);
        }
        else if (desc instanceof BannerDescriptor) {
            result = getOrCreateBanner((BannerDescriptor) desc);
        }
        else if (desc instanceof DynamicBannerDescriptor) {
            result = getOrCreateDynamicBanner((DynamicBannerDescriptor) desc);
        }
        else if (desc instanceof CollectionDescriptor) {
            result = getOrCreateFilteredCollection((CollectionDescriptor) desc);
        }
        else if (desc instanceof LayoutDescriptor) {
            result = getOrCreateLayout((LayoutDescriptor) desc);
        }
        else if (desc instanceof CardTemplateDescriptor) {
            result = getOrCreateCardTemplate((CardTemplateDescriptor) desc);
        }
        return result;
    }

    /**
     * Checks the database only and never creates anything. The id probed is the kind name, four
     * colons and the self href; an article with selfHref "/a/1" is probed as "Article::::/a/1". A
     * SQL error is logged and reported as false, as are null and unlisted descriptor types.
     */
    public boolean hasEntity(EntityDescriptor desc) {
        boolean result = false;
        try {
            if (desc instanceof PublicationDescriptor) {
                synchronized (Publication.DATABASE_LOCK) {
                    result = Publication.getDao().idExists("Publication::::" + desc.selfHref);
                }
            } else if (desc instanceof ArticleDescriptor) {
                synchronized (Article.DATABASE_LOCK) {
                    result = Article.getDao().idExists("Article::::" + desc.selfHref);
                }
            } else if (desc instanceof CollectionDescriptor) {
                synchronized (Collection.DATABASE_LOCK) {
                    result = Collection.getDao().idExists("Collection::::" + desc.selfHref);
                }
            } else if (desc instanceof LayoutDescriptor) {
                synchronized (Layout.DATABASE_LOCK) {
                    result = Layout.getDao().idExists("Layout::::" + desc.selfHref);
                }
            } else if (desc instanceof CardTemplateDescriptor) {
                synchronized (CardTemplate.DATABASE_LOCK) {
                    result = CardTemplate.getDao().idExists("CardTemplate::::" + desc.selfHref);
                }
            } else if (desc instanceof BannerDescriptor) {
                synchronized (Banner.DATABASE_LOCK) {
                    result = Banner.getDao().idExists("Banner::::" + desc.selfHref);
                }
            } else if (desc instanceof DynamicBannerDescriptor) {
                synchronized (DynamicBanner.DATABASE_LOCK) {
                    result = DynamicBanner.getDao().idExists("DynamicBanner::::" + desc.selfHref);
                }
            }
        }
        catch (SQLException ex) {
            DpsLog.e(DpsLogCategory.DATABASE, ex, "Failed to request Entity for the database");
        }
        return result;
    }
    
    /**
     * Does a collection exist and has the provided filter been applied?
     * @param desc The descriptor of the collection.
     * @return True iff the collection exists and the filter has been applied.
     */
    public boolean hasFilteredCollection(CollectionDescriptor desc){
        boolean result = false;
        try{
            synchronized (Collection.DATABASE_LOCK) {
                // A missing collection or a SQL error leaves result false.
                Collection unfilteredCollection = Collection.getDao().queryForId("Collection::::" + desc.selfHref);
                if (unfilteredCollection != null){
                    // An unfilterable descriptor passes a null hash, so the collection is asked
                    // about its unfiltered view; otherwise the content visibility hash selects the
                    // filter.
                    String hash = desc.isFilterable() ? desc.contentVisibilityResponse.hash : null;
                    result = unfilteredCollection.hasFilteredCollection(hash);
                }
            }
        }
        catch (SQLException ex){
            DpsLog.e(DpsLogCategory.DATABASE, ex, "Failed to request Collection for the database");
        }
        return result;
    }

    /**
     * Builds a shell publication from just a project id and href and never queries the database,
     * so each call yields a new object. The entityId is "urn:" plus the project id, e.g. project
     * "p1" gives "urn:p1", and the same project id serves as name and publicationId. The link map
     * holds a single "self" entry pointing at selfHref.
     */
    public Publication createPublication(String projectId, String selfHref) {
        PublicationDescriptor shellPublicationDescriptor = new PublicationDescriptor();
        shellPublicationDescriptor.links = new HashMap<>();
        LinkDescriptor self = new LinkDescriptor();
        self.name = "self"; self.href = selfHref;
        shellPublicationDescriptor.links.put(self.name, self);
        shellPublicationDescriptor.isShell = true;
        shellPublicationDescriptor.name = projectId;
        shellPublicationDescriptor.entityId = "urn:" + projectId;
        shellPublicationDescriptor.publicationId = projectId;
        shellPublicationDescriptor.selfHref = selfHref;
        return createPublication(shellPublicationDescriptor);
    }

    /**
     * SQL errors are swallowed and treated as not found, so a failing database yields a fresh
     * object rather than an exception. Creation happens while _publicationLock is still held,
     * which is what keeps the check and the create atomic against other callers.
     */
    public Publication getOrCreatePublication(PublicationDescriptor desc) {
        Publication result = null;
        synchronized (_publicationLock) {
            synchronized (Publication.DATABASE_LOCK) {
                try {
                    result = Publication.getDao().queryForId("Publication::::" + desc.selfHref);
                } catch (SQLException ignore) {/**/}
            }
            if (result == null) {
                // Entity does not yet exist in database; generate it
                result = createPublication(desc);
            }
        }
        return result;
    }
    
    /**
     * Takes _publicationLock again; Java monitors are reentrant, so the nested call from
     * getOrCreatePublication does not deadlock, and the public shell path is serialized with
     * lookups as well. The steps run construct, inject, postConstruct, the same order every
     * builder in this class uses.
     */
    private Publication createPublication(PublicationDescriptor publicationDescriptor) {
        synchronized (_publicationLock) {
            Publication newPublication = new Publication(publicationDescriptor);
            _applicationGraph.inject(newPublication);
            newPublication.postConstruct();
            return newPublication;
        }
    }
    
    /**
     * The selfHref is computed exactly as the lookup key in getOrCreateArticle(String), so the
     * shell matches the row that method queries for the same name and segment.
     */
    private Article createArticle(String entityName) {
        synchronized (_articleLock) {
            ArticleDescriptor descriptor = new ArticleDescriptor();
            
            descriptor.isShell = true;
            descriptor.selfHref = _httpUtils.createGetEntityHref(EntityType.ARTICLE, entityName, _settingsService.getSegmentName());
            descriptor.entityId = generateEntityId(EntityType.ARTICLE, entityName);
            descriptor.name = entityName;

            return createArticle(descriptor);
        }
    }
    
    /**
     * The key depends on the current segment name, so the same entity name under another segment
     * is a different row. A null name skips the lookup and creates a shell whose entityId is null,
     * because generateEntityId returns null for a null name.
     */
    public Article getOrCreateArticle(String entityName) {
        Article result = null;
        synchronized (_articleLock) {
            if (entityName != null) {
                synchronized (Article.DATABASE_LOCK) {
                    try {
                        result = Article.getDao().queryForId("Article::::"
                            + _httpUtils.createGetEntityHref(EntityType.ARTICLE, entityName, _settingsService.getSegmentName()));
                    } catch (SQLException e) {/**/}
                }
            }
            if (result == null) {
                // Entity does not yet exist in database; generate it
                result = createArticle(entityName);
            }
        }
        return result;
    }
    
    private Article createArticle(ArticleDescriptor articleDescriptor) {
        Article newArticle = new Article(articleDescriptor);
        _applicationGraph.inject(newArticle);
        newArticle.postConstruct();
        return newArticle;
    }

    /**
     * Sideloaded descriptors skip the database and always get a new Article, so a sideloaded copy
     * never reuses a stored row with the same href.
     */
    public Article getOrCreateArticle(ArticleDescriptor articleDescriptor) {
        Article result = null;
        synchronized (_articleLock) {
            if (! articleDescriptor.isSideloaded) {
                synchronized (Article.DATABASE_LOCK) {
                    try {
                        result = Article.getDao().queryForId("Article::::" + articleDescriptor.selfHref);
                    } catch (SQLException e) {/**/}
                }
            }
            if (result == null) {
                // Entity does not yet exist in database; generate it
                result = createArticle(articleDescriptor);
            }
        }
        return result;
    }

    /**
     * Not locked itself; callers hold _collectionLock or _filteredCollectionLock around it.
     */
    private Collection createCollection(CollectionDescriptor collectionDescriptor) {
        Collection newCollection = new Collection(collectionDescriptor);
        _applicationGraph.inject(newCollection);
        newCollection.postConstruct();
        
        return newCollection;
    }
    
    /**
     * No lock and no lookup: every call builds a new FilteredCollection from the given collection
     * and data.
     */
    public FilteredCollection createFilteredCollection(Collection unfilteredCollection,  FilteredCollectionData filteredCollectionData){
    	FilteredCollection newCollection = new FilteredCollection(unfilteredCollection, filteredCollectionData);
        _applicationGraph.inject(newCollection);
        newCollection.postConstruct();
        
        return newCollection;
    }
    
    /**
     * Same lookup pattern, but a found collection may also be refreshed in place. That happens
     * only if the stored one and the descriptor are both shells, their versions differ
     * (Objects.equals treats two nulls as equal) and no refresh or update-check operation
     * currently owns the collection's state. E.g. stored shell version "2", descriptor shell
     * version "3", no active operation: the update runs. A sideloaded descriptor skips the lookup
     * and always gets a new collection.
     */
    public Collection getOrCreateCollection(CollectionDescriptor collectionDescriptor) {
        Collection result = null;
        synchronized (_collectionLock) {
            if (! collectionDescriptor.isSideloaded) {
                synchronized (Collection.DATABASE_LOCK) {
                    try {
                        result = Collection.getDao().queryForId("Collection::::" + collectionDescriptor.selfHref);
                    } catch (SQLException e) {/**/}
                }
            }
            if (result != null) {
                // Entity already exists, update if shell
                Operation<?> currentStateChangingOperation = result.getCurrentStateChangingOperation();
                if (result.isShell() && collectionDescriptor.isShell
                    && ! Objects.equals(collectionDescriptor.version, result.getVersion())
                    && ! (currentStateChangingOperation instanceof EntityRefreshOperation)
                    && ! (currentStateChangingOperation instanceof EntityUpdateCheckOperation)) {

                    try {
                        CollectionShellInPlaceUpdateOperation op = _operationFactory.createCollectionShellInPlaceUpdateOperation(result, collectionDescriptor);
                        op.start();
                        // Blocks until the update finishes while still holding _collectionLock.
                        // Any failure is logged and the existing collection is returned anyway.
                        op.waitForCompletion();
                    } catch (Exception e) {
                        DpsLog.e(DpsLogCategory.OPERATIONS, e);
                    }
                }
            } else {
                // Entity does not yet exist in database; generate it
                result = createCollection(collectionDescriptor);
            }
        }
        return result;
    }
    
    /**
     * Holds _filteredCollectionLock across both steps so the collection and its filtered view
     * resolve as one unit, with _collectionLock nested inside getOrCreateCollection.
     */
    public FilteredCollection getOrCreateFilteredCollection(CollectionDescriptor collectionDescriptor) {
        synchronized (_filteredCollectionLock) {
            Collection collection = getOrCreateCollection(collectionDescriptor);
            return collection.getOrCreateFilteredCollection(collectionDescriptor);
        }
    }

    /**
     * Builds a shell descriptor using the VIEW type for both href and entity id, then resolves it
     * through the descriptor overload, so a stored view with the same href is reused.
     */
    public FilteredCollection getOrCreateFilteredCollection(String entityName){
        CollectionDescriptor collectionDescriptor = new CollectionDescriptor();

        collectionDescriptor.isShell = true;
        collectionDescriptor.selfHref = _httpUtils.createGetEntityHref(EntityType.VIEW, entityName, _settingsService.getSegmentName());
        collectionDescriptor.entityId = generateEntityId(EntityType.VIEW, entityName);
        collectionDescriptor.name = entityName;

        return getOrCreateFilteredCollection(collectionDescriptor);
    }
    
    /**
     * Never queries the database: each search gets a fresh Collection and then its filtered view.
     */
    public FilteredCollection createSearch(CollectionDescriptor collectionDescriptor){
        synchronized (_filteredCollectionLock) {
            Collection collection = createCollection(collectionDescriptor);
            return collection.getOrCreateFilteredCollection(collectionDescriptor);
        }
    }
    
    private FilteredCollectionData createFilteredCollectionData(CollectionDescriptor collectionDescriptor) {
    	FilteredCollectionData filteredCollectionData = new FilteredCollectionData(collectionDescriptor);
        _applicationGraph.inject(filteredCollectionData);
        filteredCollectionData.postConstruct();
        return filteredCollectionData;
    }
    
    /**
     * The row id comes from FilteredCollection.generateId rather than the prefixed href used
     * elsewhere. Sideloaded descriptors skip the lookup and always get new data; SQL errors also
     * fall through to creation.
     */
    public FilteredCollectionData getOrCreateFilteredCollectionData(CollectionDescriptor collectionDescriptor) {
    	FilteredCollectionData result = null;
        synchronized (_filteredCollectionDataLock) {
            if (! collectionDescriptor.isSideloaded) {
                synchronized (FilteredCollectionData.DATABASE_LOCK) {
                    try {
                        result = FilteredCollectionData.getDao().queryForId(FilteredCollection.generateId(collectionDescriptor));
                    } catch (SQLException e) {/**/}
                }
            }
            if (result == null) {
                // Entity does not yet exist in database; generate it
                result = createFilteredCollectionData(collectionDescriptor);
            }
        }
        return result;
    }

    private Banner createBanner(BannerDescriptor bannerDescriptor) {
        Banner newBanner = new Banner(bannerDescriptor);
        _applicationGraph.inject(newBanner);
        newBanner.postConstruct();

        return newBanner;
    }

    /**
     * This overload has no sideload branch; it always queries by the "Banner::::" key first.
     */
    public Banner getOrCreateBanner(BannerDescriptor bannerDescriptor) {
        Banner result = null;
        synchronized (_bannerLock) {
            synchronized (Banner.DATABASE_LOCK) {
                try {
                    result = Banner.getDao().queryForId("Banner::::" + bannerDescriptor.selfHref);
                } catch (SQLException e) {/**/}
            }
            if (result == null) {
                result = createBanner(bannerDescriptor);
            }
        }
        return result;
    }

    /**
     * Called from getOrCreateBanner(String), which already holds _bannerLock; the reentrant
     * monitor is simply taken again.
     */
    private Banner createBanner(String entityName) {
        synchronized (_bannerLock) {

            BannerDescriptor descriptor = new BannerDescriptor();

            descriptor.isShell = true;
            descriptor.selfHref = _httpUtils.createGetEntityHref(EntityType.BANNER, entityName, _settingsService.getSegmentName());
            descriptor.entityId = generateEntityId(EntityType.BANNER, entityName);
            descriptor.name = entityName;
            return createBanner(descriptor);
        }
    }

    /**
     * Mirrors the article-by-name path with the BANNER type: the key is built from the current
     * segment, and a null name skips the query and creates a shell.
     */
    public Banner getOrCreateBanner(String entityName) {
        Banner result = null;
        synchronized (_bannerLock) {
            if (entityName != null) {
                synchronized (Banner.DATABASE_LOCK) {
                    try {
                        result = Banner.getDao().queryForId("Banner::::"
                                + _httpUtils.createGetEntityHref(EntityType.BANNER, entityName, _settingsService.getSegmentName()));
                    } catch (SQLException e) {/**/}
                }
            }
            if (result == null) {
                // Entity does not yet exist in database; generate it
                result = createBanner(entityName);
            }
        }
        return result;
    }

    /**
     * Builds a shell descriptor whose selfHref matches the key getOrCreateDynamicBanner(String)
     * queries.
     */
    private DynamicBanner createDynamicBanner(String entityName) {
        synchronized (_dynamicBannerLock) {

            DynamicBannerDescriptor descriptor = new DynamicBannerDescriptor();

            descriptor.isShell = true;
            descriptor.selfHref = _httpUtils.createGetEntityHref(EntityType.DYNAMIC_BANNER, entityName, _settingsService.getSegmentName());
            descriptor.entityId = generateEntityId(EntityType.DYNAMIC_BANNER, entityName);
            descriptor.name = entityName;

            return createDynamicBanner(descriptor);
        }
    }

    /**
     * Mirrors the article-by-name path with the DYNAMIC_BANNER type; a null name skips the query.
     */
    public DynamicBanner getOrCreateDynamicBanner(String entityName) {
        DynamicBanner result = null;
        synchronized (_dynamicBannerLock) {
            if (entityName != null) {
                synchronized (DynamicBanner.DATABASE_LOCK) {
                    try {
                        result = DynamicBanner.getDao().queryForId("DynamicBanner::::"
                                + _httpUtils.createGetEntityHref(EntityType.DYNAMIC_BANNER, entityName, _settingsService.getSegmentName()));
                    } catch (SQLException e) {/**/}
                }
            }
            if (result == null) {
                // Entity does not yet exist in database; generate it
                result = createDynamicBanner(entityName);
            }
        }
        return result;
    }

    private DynamicBanner createDynamicBanner(DynamicBannerDescriptor dynamicBannerDescriptor) {
        DynamicBanner newDynamicBanner = new DynamicBanner(dynamicBannerDescriptor);
        _applicationGraph.inject(newDynamicBanner);
        newDynamicBanner.postConstruct();

        return newDynamicBanner;
    }

    /**
     * Sideloaded dynamic banners bypass the lookup and always get a new object, as articles do.
     */
    public DynamicBanner getOrCreateDynamicBanner(DynamicBannerDescriptor dynamicBannerDescriptor) {
        DynamicBanner result = null;
        synchronized (_dynamicBannerLock) {
            if (! dynamicBannerDescriptor.isSideloaded) {
                synchronized (DynamicBanner.DATABASE_LOCK) {
                    try {
                        result = DynamicBanner.getDao().queryForId("DynamicBanner::::" + dynamicBannerDescriptor.selfHref);
                    } catch (SQLException e) {/**/}
                }
            }
            if (result == null) {
                // Entity does not yet exist in database; generate it
                result = createDynamicBanner(dynamicBannerDescriptor);
            }
        }
        return result;
    }

    private Layout createLayout(LayoutDescriptor layoutDescriptor) {
        Layout newLayout = new Layout(layoutDescriptor);
        _applicationGraph.inject(newLayout);
        newLayout.postConstruct();
        return newLayout;
    }
    
    /**
     * No sideload branch: layouts are always looked up by the "Layout::::" key before a new one is
     * built.
     */
    public Layout getOrCreateLayout(LayoutDescriptor layoutDescriptor) {
        Layout result = null;
        synchronized (_layoutLock) {
            synchronized (Layout.DATABASE_LOCK) {
                try {
                    result = Layout.getDao().queryForId("Layout::::" + layoutDescriptor.selfHref);
                } catch (SQLException e) {/**/}
            }
            if (result == null) {
                // Entity does not yet exist in database; generate it
                result = createLayout(layoutDescriptor);
            }
        }
        return result;
    }

    /**
     * A found row with a null entityId is given the descriptor's entityId and saved in the
     * background before being returned; a found row that already has an entityId is returned
     * unchanged, even if the descriptor's differs. A SQL error falls through to building a new
     * object.
     */
    public SharedResource getOrCreateSharedResource(SharedResourceDescriptor descriptor) {
        SharedResource sharedResource = null;
        synchronized (_sharedResourceLock) {
            synchronized (SharedResource.DATABASE_LOCK) {
                try {
                    sharedResource = SharedResource.getDao().queryForId("SharedResource::::" + descriptor.selfHref);
                } catch (SQLException e) {
                    /* Catch the SQL exception, but fall through to the below if. */
                }
            }

            if (sharedResource != null) {
                if (sharedResource.getEntityId() == null) {
                    DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Updating entityId on shared resource that was missing an entityId. This should only happen after updating the database to version 31. %s", descriptor.entityId);
                    sharedResource.setEntityId(descriptor.entityId);
                    sharedResource.backgroundPersist();
                }
            }

            else {
                // Entity does not yet exist in database; generate it
                sharedResource = createSharedResource(descriptor);
            }
        }

        return sharedResource;
    }

    private SharedResource createSharedResource(SharedResourceDescriptor descriptor) {
        SharedResource newSharedResource = new SharedResource(descriptor);
        _applicationGraph.inject(newSharedResource);
        newSharedResource.postConstruct();
        return newSharedResource;
    }

    /**
     * Join records are built fresh on every call, with no lookup and no lock.
     */
    public ArticleSharedResource createArticleSharedResource(Article article, Resource resource, UnversionedReference<SharedResource> sharedResourceReference) {
        ArticleSharedResource articleSharedResource = new ArticleSharedResource(article, resource, sharedResourceReference);
        _applicationGraph.inject(articleSharedResource);
        articleSharedResource.postConstruct();
        return articleSharedResource;
    }

    public DynamicBannerSharedResource createDynamicBannerSharedResource(DynamicBanner dynamicBanner, Resource resource, UnversionedReference<SharedResource> sharedResourceReference) {
        DynamicBannerSharedResource dynamicBannerSharedResource = new DynamicBannerSharedResource(dynamicBanner, resource, sharedResourceReference);
        _applicationGraph.inject(dynamicBannerSharedResource);
        dynamicBannerSharedResource.postConstruct();
        return dynamicBannerSharedResource;
    }
    
    /**
     * Passes true as the last constructor flag, while the sideloading variant passes false with a
     * null chunkingValue and cardTemplate. No lookup and no lock here.
     */
    public CollectionElement createCollectionElement(Collection collection, ContentElement<?> contentElement,
            int chunkId, int chunkIndex, String chunkingValue, CardTemplate cardTemplate) {
        CollectionElement collectionElement = new CollectionElement(collection, contentElement,
                chunkId, chunkIndex, chunkingValue, cardTemplate, true);
        _applicationGraph.inject(collectionElement);
        collectionElement.postConstruct();
        return collectionElement;
    }
    
    /**
     * The only collection element builder serialized on _collectionElementLock.
     */
    public CollectionElement createCollectionElementForSideloading(Collection collection, ContentElement<?> contentElement,
            int chunkId, int chunkIndex) {
        synchronized (_collectionElementLock) {
            CollectionElement collectionElement = new CollectionElement(collection, contentElement, chunkId,
                    chunkIndex, null, null, false);
            _applicationGraph.inject(collectionElement);
            collectionElement.postConstruct();
            return collectionElement;
        }
    }
    
    private CardTemplate createCardTemplate(CardTemplateDescriptor desc) {
        CardTemplate cardTemplate = new CardTemplate(desc);
        _applicationGraph.inject(cardTemplate);
        cardTemplate.postConstruct();
        return cardTemplate;
    }
    
    /**
     * Same lookup pattern keyed by "CardTemplate::::" plus the href, with no sideload branch.
     */
    public CardTemplate getOrCreateCardTemplate(CardTemplateDescriptor desc) {
        CardTemplate result = null;
        synchronized (_cardLock) {
            synchronized (CardTemplate.DATABASE_LOCK) {
                try {
                    result = CardTemplate.getDao().queryForId("CardTemplate::::" + desc.selfHref);
                } catch (SQLException e) {/**/}
            }
            if (result == null) {
                // Entity does not yet exist in database; generate it
                result = createCardTemplate(desc);
            }
        }
        return result;
    }
    
    private LayoutCardTemplate createLayoutCardTemplate(Layout layout, CardTemplate template) {
        LayoutCardTemplate newLayoutCardTemplate = new LayoutCardTemplate(layout, template);
        _applicationGraph.inject(newLayoutCardTemplate);
        newLayoutCardTemplate.postConstruct();
        return newLayoutCardTemplate;
    }
    
    /**
     * Finds the join by its two foreign-key columns rather than by an id; queryForFirst returns
     * the first match or null, and null leads to a new join being built.
     */
    public LayoutCardTemplate getOrCreateLayoutCardTemplate(Layout layout, CardTemplate template) {
        LayoutCardTemplate result = null;
        synchronized (_layoutCardTemplateLock) {
            synchronized (LayoutCardTemplate.DATABASE_LOCK) {
                try {
                    result = LayoutCardTemplate.getDao().queryBuilder().where()
                            .eq("layoutId", layout).and()
                            .eq("cardTemplateId", template).queryForFirst();
                } catch (SQLException e) {/**/}
            }
            if (result == null) {
                // Entity does not yet exist in database; generate it
                result = createLayoutCardTemplate(layout, template);
            }
        }
        return result;
    }
    
    /**
     * Built without injection or postConstruct, unlike most objects here.
     */
    public FilteredCollectionChunks createFilteredCollectionChunks(CollectionChunks unfilteredCollectionChunks,
            Map<String, Boolean> visibilityMap, SignalFactory signalFactory){
        return new FilteredCollectionChunks(unfilteredCollectionChunks,
                visibilityMap, signalFactory);
    }
    
    /**
     * Injected, but postConstruct is not called.
     */
    public CollectionChunks createCollectionChunks(Collection collection){
        CollectionChunks chunks = new CollectionChunks(collection);
        _applicationGraph.inject(chunks);
        return chunks;
    }
    
    /**
     * Builds, injects and persists an empty chunk; a failed persist is logged and the chunk is
     * still returned. The public overloads then fill it and persist again, so each chunk is
     * written twice.
     */
    private PagedChunk createSignalingChunk(CollectionChunks chunks){
        PagedChunk chunk = new PagedChunk(chunks, true);
        _applicationGraph.inject(chunk);
        chunk.postConstruct();
        try {
            chunk.persist();
        }
        catch (SQLException persistFailed){
            DpsLog.e(DpsLogCategory.DATABASE, persistFailed, "Persist PagedChunk failed.");
        }
        
        return chunk;
    }
    /**
     * Fills the chunk from a descriptor and saves it; a save failure is logged, not thrown.
     */
    public PagedChunk createSignalingChunk(CollectionChunks chunks, ElementsDescriptor desc){
        PagedChunk chunk = createSignalingChunk(chunks);
        chunk.init(desc);
        try {
            chunk.persist();
        }
        catch (SQLException persistFailed){
            DpsLog.e(DpsLogCategory.DATABASE, persistFailed, "Persist PagedChunk failed.");
        }
        return chunk;
    }
    /**
     * Fills the chunk from existing elements and saves it; a save failure is logged, not thrown.
     */
    public PagedChunk createSignalingChunk(CollectionChunks chunks, List<CollectionElement> elements){
        PagedChunk chunk = createSignalingChunk(chunks);
        chunk.init(elements);
        try {
            chunk.persist();
        }
        catch (SQLException persistFailed){
            DpsLog.e(DpsLogCategory.DATABASE, persistFailed, "Persist PagedChunk failed.");
        }
        return chunk;
    }

    /**
     * No lock or lookup; a new entitlement on every call.
     */
    public Entitlement createEntitlement(EntitlementDescriptor entitlementDescriptor) {
        Entitlement entitlement = new Entitlement(entitlementDescriptor);
        _applicationGraph.inject(entitlement);
        entitlement.postConstruct();
        return entitlement;
    }
    
    /**
     * Uses a null descriptor and skips postConstruct, only injecting the object.
     */
    public Entitlement createNonEntitlement(){
        Entitlement entitlement = new Entitlement(null);
        _applicationGraph.inject(entitlement);
        return entitlement;
    }
    
    /**
     * Never checks the database; getOrCreateUnversionedReference wraps this with a lookup.
     */
    public <T extends Entity> UnversionedReference<T> createUnversionedReference(String entityId, T currentVersion){
        UnversionedReference<T> ref = new UnversionedReference<>(entityId, currentVersion);
        _applicationGraph.inject(ref);
        ref.postConstruct();
        return ref;
    }
    
    /**
     * A stored reference is returned whatever currentVersion is. With none stored, a null
     * currentVersion returns null instead of building a reference with no target. A SQL error also
     * returns null, without logging.
     */
    public <T extends Entity> UnversionedReference<T> getOrCreateUnversionedReference(String entityId, T currentVersion){
        synchronized(UnversionedReference.DATABASE_LOCK) {
            try {
                UnversionedReference reference = UnversionedReference.getDao().queryForId(entityId);
                if (reference != null)
                    return reference;
                if (currentVersion == null)
                    return null;
                reference = createUnversionedReference(entityId, currentVersion);
                return reference;
            }
            catch (SQLException ex){
                return null;
            }
        }
    }
    
    /**
     * Looks up the reference by the entity's id. If found and the entity's version differs from
     * the latest one it points to (two null versions count as equal), it is repointed at this
     * entity and update(true) is called. Returns null when none exists or the query failed, which
     * is logged. The comparison and update run after DATABASE_LOCK is released.
     */
    public <T extends Entity> UnversionedReference<T> getAndUpdateUnversionedReference(Entity entity) {
        UnversionedReference ref = null;
        synchronized (UnversionedReference.DATABASE_LOCK) {
            try {
                ref = UnversionedReference.getDao().queryForId(entity.getEntityId());
            }
            catch (SQLException ex){
                DpsLog.e(DpsLogCategory.DATABASE, ex);
            }
        }
        if (ref != null && !Objects.equals(entity.getVersion(), ref.getLatest().getVersion())) {
            ref.setLatest(entity);
            ref.update(true);
        }
        return ref;
    }
    
    /**
     * Injected and post-constructed like the entity builders.
     */
    public MasterAccount createMasterAccount(String id, String title, ArrayList<String> permissions, ArrayList<PreflightPublication> publications) {
        MasterAccount masterAccount = new MasterAccount(id, title, permissions, publications);
        _applicationGraph.inject(masterAccount);
        masterAccount.postConstruct();
        return masterAccount;
    }
    
    /**
     * Plain construction: no injection and no postConstruct.
     */
    public PreflightPublication createPreflightPublication(String id, String title, String name, String publicationLink, ArrayList<String> permissions) {
        return new PreflightPublication(id, title, name, publicationLink, permissions);
    }
    
    /**
     * Returns null on a SQL error rather than an empty list; otherwise the list is sorted in place
     * by MasterAccount's natural ordering.
     */
    public List<MasterAccount> getPreflightMasterAccounts(){
        List<MasterAccount> result = null;
        synchronized(_preflightMasterAccountsLock){
            synchronized (MasterAccount.DATABASE_LOCK) {
                try {
                    result = MasterAccount.getDao().queryForAll();
                }
                catch (SQLException ex){ /**/ }
            }
            if (result != null && !result.isEmpty())
                Collections.sort(result);
        }
        return result;
    }

    /**
     * Expects an id of exactly four colon-separated parts and returns null for any other count,
     * including names that contain a colon. E.g. "urn:p1:article:cover" gives project "p1", type
     * parsed from "article" and name "cover"; with version "3", segment "phone", and if the type's
     * id string lowercases back to "article", the template expands to
     * "/publication/p1/article/cover;version=3?deviceSegment=phone".
     */
    public String generateVersionedHref(String entityId, String version) {
        String s = null;
        String[] stringTokens = entityId.split(":");

        if (stringTokens != null && stringTokens.length == 4) {
            String projectId = stringTokens[1];
            EntityType type = EntityType.parse(stringTokens[2]);
            String entityName = stringTokens[3];

            Map<String, String> vars = new HashMap<>();

            vars.put("publicationId", projectId);
            vars.put("entityType", type.toEdsIdString().toLowerCase());
            vars.put("entityName", entityName);
            vars.put("deviceSegment", _settingsService.getSegmentName());
            vars.put("version", version);

            s = _httpUtils.expandTemplates("/publication/{publicationId}/{entityType}/{entityName};version={version}?deviceSegment={deviceSegment}", vars);

            //Views have to include the embedAll parameter
            if (type == EntityType.VIEW) {
                // Views get the embedAll parameter added after expansion.
                s = _httpUtils.includeEmbedAllParam(s);
            }
        }

        return s;
    }

    /**
     * Returns null when type or name is null. E.g. project "p1", name "cover" and a type whose id
     * string lowercases to "article" give "urn:p1:article:cover", the form generateVersionedHref
     * splits back apart.
     */
    public String generateEntityId(EntityType type, String entityName) {
        String s = null;

        if (type != null && entityName != null) {
            Map<String, String> vars = new HashMap<>();

            vars.put("publicationId", _settingsService.getProjectId());
            vars.put("entityType", type.toEdsIdString().toLowerCase());
            vars.put("entityName", entityName);

            s = _httpUtils.expandTemplates("urn:{publicationId}:{entityType}:{entityName}", vars);
        }

        return s;
    }
}
