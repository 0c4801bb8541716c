/*
 * Builds the app's background operations and prepares them before handing them to callers: sign-in
 * and sign-out, manifest and shared-resource downloads and parsing, refreshes, update checks,
 * purges, pinning and prefetching. Dagger fills the fields below once for this single instance.
 * Most create methods then construct an operation, passing some of those shared services through
 * its constructor, let the application graph inject its remaining members, call postConstruct and
 * finally set its owner. The order matters: postConstruct runs only after injection, and the owner
 * is set on an operation that is already prepared. Several list, bucket and update-check
 * operations receive this factory itself, which gives them access to its other create methods.
 */
package br.com.solvanex.android.operation;

import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.analytics.SearchEvents;
import br.com.solvanex.android.articlemodel.parser.ArticleXmlReader;
import br.com.solvanex.android.articlemodel.parser.DynamicContentManifestXmlReader;
import br.com.solvanex.android.articlemodel.parser.FolioXmlReader;
import br.com.solvanex.android.articlemodel.parser.ManifestJsonReader;
import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.collectionview.controller.ArticleViewUtils;
import br.com.solvanex.android.collectionview.controller.LoadAtTarget;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.downloadmanager.DpsDownloadManager;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Card;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.Layout;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.model.Purgeable;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.model.vo.CollectionDescriptor;
import br.com.solvanex.android.operation.collection.CollectionElementsDownloadOperationBucket;
import br.com.solvanex.android.operation.collection.CollectionLoadElementsOperation;
import br.com.solvanex.android.operation.collection.CollectionLoadMoreElementsOperation;
import br.com.solvanex.android.operation.collection.CollectionShellInPlaceUpdateOperation;
import br.com.solvanex.android.operation.download.DynamicContentDownloadAndParseOperation;
import br.com.solvanex.android.operation.download.DynamicContentDownloadAndParseOperationBucket;
import br.com.solvanex.android.operation.download.DynamicContentDownloadAndParseOperationList;
import br.com.solvanex.android.operation.download.DynamicContentUpdateAndDownloadOperationList;
import br.com.solvanex.android.operation.download.DynamicContentUpdateOperationList;
import br.com.solvanex.android.operation.download.ManifestJsonDownloadOperation;
import br.com.solvanex.android.operation.download.ManifestJsonParseOperation;
import br.com.solvanex.android.operation.download.ManifestXmlDownloadOperation;
import br.com.solvanex.android.operation.download.ManifestXmlParseOperation;
import br.com.solvanex.android.operation.download.RefreshProductIdsOperation;
import br.com.solvanex.android.operation.download.SetSharedResourcesOperation;
import br.com.solvanex.android.operation.download.SharedResourceDownloadOperation;
import br.com.solvanex.android.operation.download.SharedResourceDownloadOperationList;
import br.com.solvanex.android.operation.download.SharedResourceJsonDownloadOperation;
import br.com.solvanex.android.operation.download.SharedResourceJsonParseOperation;
import br.com.solvanex.android.operation.download.SharedResourcesDownloadOperationBucket;
import br.com.solvanex.android.operation.download.SharedResourcesDownloadOperationList;
import br.com.solvanex.android.operation.pinning.ClearPinFlagsOperation;
import br.com.solvanex.android.operation.pinning.PinCollectionArticlesOperation;
import br.com.solvanex.android.operation.pinning.PinCollectionBrowsePageOperation;
import br.com.solvanex.android.operation.pinning.PinCollectionDynamicBannersOperationList;
import br.com.solvanex.android.operation.pinning.PinCollectionOperationList;
import br.com.solvanex.android.operation.pinning.PinCollectionPagedChunksOperation;
import br.com.solvanex.android.operation.pinning.SetPinInProgressOperation;
import br.com.solvanex.android.operation.pinning.SetPinnedOperation;
import br.com.solvanex.android.operation.pinning.SetPinnedWithErrorOperation;
import br.com.solvanex.android.operation.pinning.UnpinCollectionOperation;
import br.com.solvanex.android.operation.pinning.UnpinCollectionOperationList;
import br.com.solvanex.android.operation.prefetch.PrefetchCardOperationList;
import br.com.solvanex.android.operation.purge.AbstractPurgeOperation;
import br.com.solvanex.android.operation.purge.CollectionPurgeOperation;
import br.com.solvanex.android.operation.purge.DynamicContentPurgeOperation;
import br.com.solvanex.android.operation.purge.SharedResourcePurgeOperation;
import br.com.solvanex.android.operation.purge.UpdateAccessedTimeOperation;
import br.com.solvanex.android.operation.refresh.CollectionRefreshOperation;
import br.com.solvanex.android.operation.refresh.EntityRefreshOperation;
import br.com.solvanex.android.operation.refresh.LayoutRefreshOperation;
import br.com.solvanex.android.operation.refresh.SearchRefreshOperation;
import br.com.solvanex.android.operation.update.CollectionSharedResourceUpdateCheckOperation;
import br.com.solvanex.android.operation.update.CollectionSharedResourceUpdateCheckOperationBucket;
import br.com.solvanex.android.operation.update.CollectionUpdateCheckOperation;
import br.com.solvanex.android.operation.update.CollectionVisibilityCheckOperation;
import br.com.solvanex.android.operation.update.EntityUpdateCheckOperation;
import br.com.solvanex.android.operation.update.PublicationUpdateCheckOperation;
import br.com.solvanex.android.operation.update.SharedResourceUpdateCheckOperation;
import br.com.solvanex.android.purchasing.PurchasingService;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;
import br.com.solvanex.android.utils.DatabaseUtils;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.DownloadAndParseArticlesJsonOperation;
import br.com.solvanex.android.utils.DpsActivity;
import br.com.solvanex.android.utils.FileUtils;
import br.com.solvanex.android.utils.SharedResourceUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.utils.factories.StreamFactory;

import dagger.ObjectGraph;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance per graph. The create methods only read these fields and keep no per-call state in
 * the factory.
 */
@Singleton
public class OperationFactory {

    @Inject
    ObjectGraph _applicationGraph;
    /**
     * The remaining fields are services handed to particular operations through their
     * constructors. They are package-private so the injection adapter in this package can assign
     * them.
     */
    @Inject
    DpsDownloadManager _downloadManager;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    FileUtils _fileUtils;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    StreamFactory _streamFactory;
    @Inject
    ArticleXmlReader _articleXmlReader;
    @Inject
    FolioXmlReader _folioXmlReader;
    @Inject
    DynamicContentManifestXmlReader _manifestXmlReader;
    @Inject
    ManifestJsonReader _manifestJsonReader;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    SettingsService _settingsService;
    @Inject
    DatabaseUtils _databaseUtils;
    @Inject
    ArticleViewUtils _articleViewUtils;
    @Inject
    SignalFactory _signalFactory;
    @Inject
    SearchEvents _searchEvents;
    @Inject
    CollectionEvents _collectionEvents;
    @Inject
    SharedResourceUtils _sharedResourceUtils;

    /**
     * Empty because all dependencies arrive through field injection after construction. Any code
     * placed here would run before those fields are set and would see them as null.
     */
    @Inject
    public OperationFactory() {

    }

    /**
     * The credentials go to the constructor. The owner is attached last with the one-argument
     * setOwner, unlike the entity-based operations further down, which pass a second true
     * argument.
     */
    public SignInOperation createSignIn(AuthenticationModel owner, String username, String password) {
        SignInOperation op = new SignInOperation(username, password);
        // Fills the operation's own injected members. It must come before postConstruct so that
        // setup can see them.
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner);
        return op;
    }

    /**
     * Same build order as sign-in but with no constructor arguments, so all of this operation's
     * dependencies come from graph injection.
     */
    public SignOutOperation createSignOut(AuthenticationModel owner) {
        SignOutOperation op = new SignOutOperation();
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner);
        return op;
    }

    public ManifestXmlParseOperation createManifestXmlParse(DynamicContent owner) {
        // The parser gets the XML manifest reader plus the file, database and stream services
        // directly through its constructor. The owner is passed both to the constructor and again
        // to setOwner.
        ManifestXmlParseOperation op = new ManifestXmlParseOperation(owner, _fileUtils, _databaseUtils,
                _streamFactory, _manifestXmlReader);
        _applicationGraph.inject(op);
        op.postConstruct();
        // The second argument true is used by most single-entity operations here, while most lists
        // and buckets use the one-argument form. Keep the form consistent with similar operations
        // when adding a new one.
        op.setOwner(owner, true);
        return op;
    }

    /**
     * Declares IOException, so a failure during construction or setup reaches the caller and no
     * operation is returned.
     */
    public ManifestXmlDownloadOperation createManifestXmlDownload(DynamicContent owner, Collection parentCollection)
            throws IOException {
        ManifestXmlDownloadOperation op = new ManifestXmlDownloadOperation(owner, parentCollection, _downloadManager,
                _threadUtils, _settingsService);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public DynamicContentDownloadAndParseOperation createDynamicContentDownloadAndParse(DynamicContent owner,
            Collection parentCollection, FileListDownloadOperation.DownloadTaskProgressListener progressListener)
            throws IOException {
        // Receives the download, threading, settings, file and stream services, both the article
        // and folio XML readers and the view utilities, together with the caller's progress
        // listener.
        DynamicContentDownloadAndParseOperation op = new DynamicContentDownloadAndParseOperation(owner,
                parentCollection, progressListener, _downloadManager, _threadUtils, _settingsService, _fileUtils,
                _streamFactory, _articleXmlReader, _folioXmlReader, _articleViewUtils);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    /**
     * Accepts any Entity type through the wildcard. Collections, searches and layouts have their
     * own refresh operations below.
     */
    public EntityRefreshOperation createEntityRefreshOperation(Entity<?> owner) {
        EntityRefreshOperation op = new EntityRefreshOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public CollectionRefreshOperation createCollectionRefreshOperation(Collection owner) {
        CollectionRefreshOperation op = new CollectionRefreshOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public SearchRefreshOperation createSearchRefreshOperation(Collection owner) {
        // Search refreshes get the search and collection analytics event services, which the plain
        // collection refresh does not receive.
        SearchRefreshOperation op = new SearchRefreshOperation(owner, _searchEvents, _collectionEvents);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public LayoutRefreshOperation createLayoutRefreshOperation(Layout owner) {
        LayoutRefreshOperation op = new LayoutRefreshOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    /**
     * The update-check operations take an UnversionedReference as owner instead of a loaded model
     * object.
     */
    public EntityUpdateCheckOperation createEntityUpdateCheckOperation(UnversionedReference<?> owner) {
        EntityUpdateCheckOperation op = new EntityUpdateCheckOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public PublicationUpdateCheckOperation createPublicationUpdateCheckOperation(UnversionedReference<Publication> owner) {
        PublicationUpdateCheckOperation op = new PublicationUpdateCheckOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public CollectionUpdateCheckOperation createCollectionUpdateCheckOperation(
            UnversionedReference<FilteredCollection> owner, boolean isTopLevelCollection,
            boolean forceVisibilityCheck) {
        // Both flags go straight to the operation; this factory does not interpret them.
        CollectionUpdateCheckOperation op = new CollectionUpdateCheckOperation(owner, isTopLevelCollection,
                forceVisibilityCheck);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public CollectionVisibilityCheckOperation createCollectionVisibilityCheckOperation(
            UnversionedReference<FilteredCollection> owner) {
        CollectionVisibilityCheckOperation op = new CollectionVisibilityCheckOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public CollectionShellInPlaceUpdateOperation createCollectionShellInPlaceUpdateOperation(Collection owner,
            CollectionDescriptor collectionDescriptor) {
        CollectionShellInPlaceUpdateOperation op = new CollectionShellInPlaceUpdateOperation(owner,
                collectionDescriptor);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public CollectionLoadMoreElementsOperation createCollectionLoadMoreElementsOperation(
            ISignalingPagedChunk owner, ISignalingPagedChunk.LoadMoreOption loadMoreOption) {
        // The owner is a paged chunk rather than a collection, and the load-more option is passed
        // through unchanged.
        CollectionLoadMoreElementsOperation op = new CollectionLoadMoreElementsOperation(owner, loadMoreOption);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public CollectionLoadElementsOperation createCollectionLoadElementsOperation(Collection owner,
            LoadAtTarget loadAtTarget) {
        CollectionLoadElementsOperation op = new CollectionLoadElementsOperation(owner, loadAtTarget);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    /**
     * Returns the general OperationList type. The concrete list receives the parent collection,
     * the collection element, the owner and the prefetch flag.
     */
    public OperationList createDynamicContentUpdateAndDownloadOperationList(Collection parentCollection,
            CollectionElement collectionElement, DynamicContent owner, boolean isPrefetch) {
        DynamicContentUpdateAndDownloadOperationList op = new DynamicContentUpdateAndDownloadOperationList(
                parentCollection, collectionElement, owner, isPrefetch);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner);
        return op;
    }

    public OperationList createDynamicContentUpdateOperationList(DynamicContent owner, Collection parentCollection) {
        DynamicContentUpdateOperationList op = new DynamicContentUpdateOperationList(owner, parentCollection);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner);
        return op;
    }

    public OperationBucket createDynamicContentDownloadAndParseOperationBucket(DynamicContent owner,
            CollectionElement collectionElement, boolean isPrefetch) {

        // The constructor takes the collection element before the owner, the reverse of this
        // method's parameter order.
        DynamicContentDownloadAndParseOperationBucket op = new DynamicContentDownloadAndParseOperationBucket(
                collectionElement, owner, isPrefetch);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner);
        return op;
    }

    public OperationList createDynamicContentDownloadAndParseOperationList(DynamicContent owner,
            CollectionElement collectionElement,
            FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean isPrefetch) {
        // Passes this factory into the list, giving it access to the other create methods here.
        // Like most lists here, it uses the one-argument setOwner.
        DynamicContentDownloadAndParseOperationList op = new DynamicContentDownloadAndParseOperationList(owner,
                collectionElement, progressListener, isPrefetch, this);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner);
        return op;
    }

    /**
     * Chooses the purge operation from the owner's runtime type, checked in the order shown, so an
     * owner matching more than one type takes the first branch. A null owner matches no branch and
     * throws NullPointerException when the error message reads its class.
     */
    public AbstractPurgeOperation createPurgeOperation(Purgeable owner) {

        AbstractPurgeOperation op;
        if (owner instanceof DynamicContent) {
            op = new DynamicContentPurgeOperation((DynamicContent) owner);
        } else if (owner instanceof SharedResource) {
            op = new SharedResourcePurgeOperation((SharedResource) owner);
        } else if (owner instanceof Collection) {
            // The check is for Collection but the cast is to FilteredCollection, so a Collection
            // owner must also be a FilteredCollection or a ClassCastException is thrown here.
            op = new CollectionPurgeOperation((FilteredCollection) owner);
        } else {
            // Any other Purgeable type is rejected before injection, so no partly prepared
            // operation is returned. The message names the owner's simple class name.
            throw new IllegalArgumentException("Unhandled purgeable type " + owner.getClass().getSimpleName());
        }
        // Injection, setup and owner assignment are shared by all three branches through the
        // common AbstractPurgeOperation type.
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public UpdateAccessedTimeOperation createUpdateAccessedTimeOperation(Purgeable owner, long time) {
        // The time value is passed to the operation unchanged; this factory does no conversion.
        UpdateAccessedTimeOperation op = new UpdateAccessedTimeOperation(owner, time);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public RefreshEntitlementsOperation createRefreshEntitlementsOperation(ContentElement<?> owner) {
        RefreshEntitlementsOperation op = new RefreshEntitlementsOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public RefreshOffersOperation createRefreshOffersOperation(ContentElement<?> owner) {
        // Uses the one-argument setOwner, unlike the entitlement refresh just above, which takes
        // the same kind of owner.
        RefreshOffersOperation op = new RefreshOffersOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner);
        return op;
    }

    public PurchaseOperation createPurchaseOperation(PurchasingService owner, String productId, DpsActivity activity) {
        // The purchasing service is used only as the owner and goes to setOwner, not to the
        // constructor. The constructor gets just the product id and the activity.
        PurchaseOperation op = new PurchaseOperation(productId, activity);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner);
        return op;
    }

    public RefreshProductIdsOperation createRefreshProductIdsOperation(Article owner) {
        RefreshProductIdsOperation op = new RefreshProductIdsOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public OperationList createDynamicContentSharedResourcesDownloadOperationList(DynamicContent owner,
            CollectionElement collectionElement,
            FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean isPrefetch) {
        // The result is a SharedResourcesDownloadOperationList for the dynamic content's shared
        // resources, returned as a general OperationList.
        SharedResourcesDownloadOperationList op = new SharedResourcesDownloadOperationList(owner, collectionElement,
                progressListener, isPrefetch);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner);
        return op;
    }

    public ManifestJsonDownloadOperation createManifestJsonDownloadOperation(DynamicContent owner,
            Collection parentCollection) throws IOException {
        // Receives the same services as the XML manifest download, but the owner is set with the
        // one-argument setOwner.
        ManifestJsonDownloadOperation op = new ManifestJsonDownloadOperation(owner, parentCollection, _downloadManager,
                _threadUtils, _settingsService);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner);
        return op;
    }

    public ManifestJsonParseOperation createManifestJsonParseOperation(CollectionElement collectionElement,
            DynamicContent owner) {
        // The same JSON manifest reader is also handed to the shared-resource parse and download
        // operations below.
        ManifestJsonParseOperation op = new ManifestJsonParseOperation(collectionElement, owner, _fileUtils,
                _streamFactory, _manifestJsonReader);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner);
        return op;
    }

    public SharedResourcesDownloadOperationBucket createSharedResourcesDownloadOperationBucket(Collection collection,
            DynamicContent dynamicContent, List<SharedResource> sharedResources,
            FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        SharedResourcesDownloadOperationBucket op = new SharedResourcesDownloadOperationBucket(collection,
                dynamicContent, sharedResources, progressListener);
        _applicationGraph.inject(op);
        op.postConstruct();
        // The owner is the dynamic content, not the collection or any one shared resource, even
        // though all of them are passed in.
        op.setOwner(dynamicContent);
        return op;
    }

    public SharedResourceDownloadOperationList createSharedResourceDownloadOperationList(Collection collection,
            DynamicContent dynamicContent, SharedResource sharedResource,
            FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        SharedResourceDownloadOperationList op = new SharedResourceDownloadOperationList(collection, dynamicContent,
                sharedResource, progressListener);
        _applicationGraph.inject(op);
        op.postConstruct();
        // Here the owner is the single shared resource, whereas the bucket above is owned by the
        // dynamic content.
        op.setOwner(sharedResource);
        return op;
    }

    public SharedResourceJsonDownloadOperation createSharedResourceJsonDownloadOperation(Collection collection,
            DynamicContent dynamicContent, SharedResource sharedResource) throws IOException {
        // Also receives the background executor, which the manifest download operations do not
        // get.
        SharedResourceJsonDownloadOperation op = new SharedResourceJsonDownloadOperation(collection, dynamicContent,
                sharedResource, _downloadManager, _threadUtils, _executor, _settingsService);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(sharedResource, true);
        return op;
    }

    public SharedResourceJsonParseOperation createSharedResourceJsonParseOperation(SharedResource sharedResource) {
        SharedResourceJsonParseOperation op = new SharedResourceJsonParseOperation(sharedResource, _fileUtils,
                _streamFactory, _manifestJsonReader);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(sharedResource, true);
        return op;
    }

    public SharedResourceDownloadOperation createSharedResourceDownloadOperation(SharedResource sharedResource,
            FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {
        // Receives both the download services and the file, stream, database and JSON reader
        // services, along with the caller's progress listener.
        SharedResourceDownloadOperation op = new SharedResourceDownloadOperation(sharedResource, progressListener,
                _downloadManager, _executor, _threadUtils, _settingsService, _databaseUtils, _fileUtils,
                _streamFactory, _manifestJsonReader);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(sharedResource, true);
        return op;
    }

    public SetSharedResourcesOperation createSetSharedResourcesOperation(DynamicContent owner) {
        SetSharedResourcesOperation op = new SetSharedResourcesOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public PinCollectionBrowsePageOperation createPinCollectionBrowsePageOperation(FilteredCollection owner,
            FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException {
        // Receives the device utilities; this is the only operation in the factory given them.
        PinCollectionBrowsePageOperation op = new PinCollectionBrowsePageOperation(owner, progressListener,
                _downloadManager, _executor, _threadUtils, _settingsService, _deviceUtils);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public PinCollectionOperationList createPinCollectionOperationList(CollectionElement collectionElement,
            FilteredCollection owner, boolean isSilent) {
        // The silent flag is passed through unchanged; the in-progress status operation below
        // takes the same flag.
        PinCollectionOperationList op = new PinCollectionOperationList(collectionElement, owner, isSilent);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner);
        return op;
    }

    public SetPinInProgressOperation createSetCollectionPinInProgressOperation(FilteredCollection owner,
            boolean isSilent) {
        // The pin status operations from here on (in progress, pinned, pinned with error and
        // cleared flags) each take just the filtered collection and use setOwner with true.
        SetPinInProgressOperation op = new SetPinInProgressOperation(owner, isSilent);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public SetPinnedOperation createSetCollectionPinnedOperation(FilteredCollection owner) {
        SetPinnedOperation op = new SetPinnedOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public SetPinnedWithErrorOperation createSetCollectionPinnedWithErrorOperation(FilteredCollection owner) {
        SetPinnedWithErrorOperation op = new SetPinnedWithErrorOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public ClearPinFlagsOperation createClearPinFlagsOperation(FilteredCollection owner) {
        ClearPinFlagsOperation op = new ClearPinFlagsOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public PinCollectionArticlesOperation createPinCollectionArticlesOperation(CollectionElement collectionElement,
            FilteredCollection owner) {
        // The signal factory is given only to this operation.
        PinCollectionArticlesOperation op = new PinCollectionArticlesOperation(collectionElement, owner,
                _signalFactory);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public PinCollectionDynamicBannersOperationList createPinCollectionDynamicBannersOperationList(
            FilteredCollection owner) {
        PinCollectionDynamicBannersOperationList op = new PinCollectionDynamicBannersOperationList(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner);
        return op;
    }

    public PinCollectionPagedChunksOperation createPinCollectionPagedChunksOperation(FilteredCollection owner) {
        PinCollectionPagedChunksOperation op = new PinCollectionPagedChunksOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public UnpinCollectionOperation createUnpinCollectionOperation(FilteredCollection owner) {
        UnpinCollectionOperation op = new UnpinCollectionOperation(owner);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner, true);
        return op;
    }

    public UnpinCollectionOperationList createUnpinCollectionOperationList(FilteredCollection owner,
            boolean isUserInitiated) {
        UnpinCollectionOperationList op = new UnpinCollectionOperationList(owner, isUserInitiated);
        _applicationGraph.inject(op);
        op.postConstruct();
        // This is the only create method that passes false as setOwner's second argument. The
        // user-initiated flag goes to the constructor instead.
        op.setOwner(owner, false);
        return op;
    }

    public OperationBucket createCollectionElementsDownloadOperationBucket(CollectionElement collectionElement,
            FilteredCollection collection) {
        CollectionElementsDownloadOperationBucket op = new CollectionElementsDownloadOperationBucket(
                collectionElement, collection);
        _applicationGraph.inject(op);
        op.postConstruct();
        // The owner is the filtered collection, not the collection element.
        op.setOwner(collection);
        return op;
    }

    public OperationList createPrefetchCardOperationsList(Card owner) {
        PrefetchCardOperationList op = new PrefetchCardOperationList(owner, this);
        _applicationGraph.inject(op);
        op.postConstruct();
        // The list receives the card, but the owner is the card's content element. A null card
        // throws NullPointerException when getContentElement is called.
        op.setOwner(owner.getContentElement());
        return op;
    }

    public DownloadAndParseArticlesJsonOperation createDownloadAndParseArticlesJsonOperation() {
        DownloadAndParseArticlesJsonOperation op = new DownloadAndParseArticlesJsonOperation();
        // Only injected: this method skips postConstruct and setOwner, so the returned operation
        // has no owner set by the factory.
        _applicationGraph.inject(op);
        return op;
    }

    public CollectionSharedResourceUpdateCheckOperationBucket createCollectionSharedResourceUpdateCheckOperationBucket(Collection owner) {
        // Receives this factory and the shared-resource utilities, giving the bucket access to the
        // create methods here.
        CollectionSharedResourceUpdateCheckOperationBucket op = new CollectionSharedResourceUpdateCheckOperationBucket(owner, this, _sharedResourceUtils);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner);
        return op;
    }

    public CollectionSharedResourceUpdateCheckOperation createCollectionSharedResourceUpdateCheckOperation(Collection owner) {
        // Built with the same arguments as the bucket above, and also owned by the collection.
        CollectionSharedResourceUpdateCheckOperation op = new CollectionSharedResourceUpdateCheckOperation(owner, this, _sharedResourceUtils);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner);
        return op;
    }

    public SharedResourceUpdateCheckOperation createSharedResourceUpdateCheckOperation(UnversionedReference<SharedResource> owner, Collection collection) {
        // Owned by the unversioned reference; the collection is passed only to the constructor.
        SharedResourceUpdateCheckOperation op = new SharedResourceUpdateCheckOperation(owner, collection);
        _applicationGraph.inject(op);
        op.postConstruct();
        op.setOwner(owner);
        return op;
    }
}
