/*
 * Connects ApplicationModule to Dagger 1's runtime. The constructor hands the base ModuleAdapter
 * the member-injection keys, the classes for static injection and the module flags. newModule
 * builds a module instance, and getBindings registers one ProvidesBinding per provider method,
 * keyed by the fully qualified name of the type that method returns. Each nested adapter keeps the
 * module instance it was given, asks the Linker in attach for the bindings its method takes as
 * arguments, reports them in getDependencies, and in get calls the module method with their
 * current values. On any adapter that has a dependency field, attach must run before get.
 */
package br.com.solvanex.android;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import br.com.solvanex.android.analytics.metrics.ReferralMetrics;
import br.com.solvanex.android.auth.AuthenticationProvider;
import br.com.solvanex.android.collectionview.controller.CollectionViewUtils;
import br.com.solvanex.android.collectionview.pinning.PinNotificationService;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.content.overlays.AnimatorSetFactory;
import br.com.solvanex.android.entitlement.Entitlement;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Banner;
import br.com.solvanex.android.model.CardMatrix;
import br.com.solvanex.android.model.CardTemplate;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.CollectionChunks;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.DistilledCardTemplate;
import br.com.solvanex.android.model.DynamicBanner;
import br.com.solvanex.android.model.FilteredCollectionData;
import br.com.solvanex.android.model.Layout;
import br.com.solvanex.android.model.PagedChunk;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.joins.ArticleSharedResource;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.DynamicBannerSharedResource;
import br.com.solvanex.android.model.joins.LayoutCardTemplate;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.model.preflight.MasterAccount;
import br.com.solvanex.android.model.preflight.PreflightPublication;
import br.com.solvanex.android.pdf.MuPdfLibrary;
import br.com.solvanex.android.persistence.ApplicationOpenHelper;
import br.com.solvanex.android.preflightview.PreflightModel;
import br.com.solvanex.android.proofing.ProofingService;
import br.com.solvanex.android.purchasing.PurchasingService;
import br.com.solvanex.android.signal.collection.SignalingArrayList;
import br.com.solvanex.android.signal.collection.SignalingHashMap;
import br.com.solvanex.android.utils.DpsActivity;
import br.com.solvanex.android.utils.PdfUtils;
import br.com.solvanex.android.utils.UriUtils;

import com.adobe.reader.ARApp;
import com.fasterxml.jackson.core.JsonFactory;

import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Module adapter for {@link ApplicationModule}: lists its member-injected types ({@link #INJECTS}),
 * its statically injected types ({@link #STATIC_INJECTIONS}) and registers its provider methods.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
  /**
   * A manifest of the {@code @ObjectGraph} element types.
   */
  private static final String[] INJECTS = {
    "members/br.com.solvanex.android.library.settings.AcknowledgementActivity",
    "members/br.com.solvanex.android.utils.ActivityLifecycleService",
    "members/br.com.solvanex.android.utils.AlertUtils",
    "members/br.com.solvanex.android.utils.AmasParser",
    "members/br.com.solvanex.android.analytics.AnalyticsAppEvents",
    "members/br.com.solvanex.android.analytics.AnalyticsTracker",
    "members/br.com.solvanex.android.operation.download.ApplicationDownloadManager",
    "members/br.com.solvanex.android.persistence.ApplicationOpenHelper",
    "members/br.com.solvanex.android.model.Article",
    "members/br.com.solvanex.android.model.joins.ArticleSharedResource",
    "members/br.com.solvanex.android.analytics.ArticleEvents",
    "members/br.com.solvanex.android.utils.ArticlesJsonParser",
    "members/br.com.solvanex.android.collectionview.controller.ArticleViewController",
    "members/br.com.solvanex.android.collectionview.controller.ArticleViewUtils",
    "members/br.com.solvanex.android.articlemodel.parser.ArticleXmlReader",
    "members/br.com.solvanex.android.content.AssetView",
    "members/br.com.solvanex.android.auth.AuthenticationHandler",
    "members/br.com.solvanex.android.auth.AuthenticationHandlerFactory",
    "members/br.com.solvanex.android.auth.AuthProgressDialogFactory",
    "members/br.com.solvanex.android.utils.BackdoorUtils",
    "members/br.com.solvanex.android.content.overlays.BackgroundAudioService",
    "members/br.com.solvanex.android.utils.concurrent.BackgroundExecutor",
    "members/br.com.solvanex.android.model.Banner",
    "members/br.com.solvanex.android.analytics.BannerEvents",
    "members/br.com.solvanex.android.content.overlays.binding.BindingsFactory",
    "members/br.com.solvanex.android.image.BitmapFactory",
    "members/br.com.solvanex.android.image.BitmapPool",
    "members/br.com.solvanex.android.utils.BitmapUtils",
    "members/br.com.solvanex.android.browseview.view.BrowseView",
    "members/br.com.solvanex.android.collectionview.controller.BrowseViewController",
    "members/br.com.solvanex.android.content.overlays.ButtonOverlayView",
    "members/br.com.solvanex.android.model.CardTemplate",
    "members/br.com.solvanex.android.chrome.ChromeCustomization",
    "members/br.com.solvanex.android.operation.pinning.ClearPinFlagsOperation",
    "members/br.com.solvanex.android.model.Collection",
    "members/br.com.solvanex.android.collectionview.CollectionActivity",
    "members/br.com.solvanex.android.model.CollectionChunks",
    "members/br.com.solvanex.android.operation.helpers.CollectionDependencyHelper",
    "members/br.com.solvanex.android.operation.download.CollectionDownloadManager",
    "members/br.com.solvanex.android.collectionview.view.CollectionDrawerLayout",
    "members/br.com.solvanex.android.model.joins.CollectionElement",
    "members/br.com.solvanex.android.operation.collection.CollectionElementsDownloadOperationBucket",
    "members/br.com.solvanex.android.analytics.CollectionEvents",
    "members/br.com.solvanex.android.collectionview.CollectionFragment",
    "members/br.com.solvanex.android.operation.collection.CollectionLoadElementsOperation",
    "members/br.com.solvanex.android.operation.collection.CollectionLoadMoreElementsOperation",
    "members/br.com.solvanex.android.operation.update.CollectionUpdateCheckOperation",
    "members/br.com.solvanex.android.operation.update.CollectionVisibilityCheckOperation",
    "members/br.com.solvanex.android.operation.purge.CollectionPurgeOperation",
    "members/br.com.solvanex.android.operation.refresh.CollectionRefreshOperation",
    "members/br.com.solvanex.android.operation.update.CollectionSharedResourceUpdateCheckOperation",
    "members/br.com.solvanex.android.operation.update.CollectionSharedResourceUpdateCheckOperationBucket",
    "members/br.com.solvanex.android.operation.collection.CollectionShellInPlaceUpdateOperation",
    "members/br.com.solvanex.android.collectionview.controller.CollectionViewController",
    "members/br.com.solvanex.android.collectionview.controller.CollectionViewUtils",
    "members/br.com.solvanex.android.model.ContentElement",
    "members/br.com.solvanex.android.content.ContentFactory",
    "members/br.com.solvanex.android.content.delegates.ContentLifecycleDelegateFactory",
    "members/br.com.solvanex.android.extensibility.application.CQMApplication",
    "members/br.com.solvanex.android.extensibility.context.CQMContext",
    "members/br.com.solvanex.android.extensibility.entitlement.CQMEntitlement",
    "members/br.com.solvanex.android.extensibility.user.CQMUser",
    "members/br.com.solvanex.android.content.overlays.CrossfadeOverlayView",
    "members/br.com.solvanex.android.content.CrossfadeView",
    "members/br.com.solvanex.android.content.overlays.CustomVideoControls",
    "members/br.com.solvanex.android.content.overlays.CustomVideoView",
    "members/br.com.solvanex.android.utils.DatabaseUtils",
    "members/br.com.solvanex.android.utils.DeviceUtils",
    "members/br.com.solvanex.android.utils.DownloadAndParseArticlesJsonOperation",
    "members/br.com.solvanex.android.glide.DpsContentElementFetcher",
    "members/br.com.solvanex.android.webview.DpsCordovaWebViewFactory",
    "members/br.com.solvanex.android.downloadmanager.DpsDownloadManager",
    "members/br.com.solvanex.android.downloadmanager.DpsDownloadRunnable",
    "members/br.com.solvanex.android.downloadmanager.DpsDownloadRunnableFactory",
    "members/br.com.solvanex.android.push.DpsGcmListenerService",
    "members/br.com.solvanex.android.collectionview.gesture.DpsGestureDetector",
    "members/br.com.solvanex.android.collectionview.gesture.DpsGestureListener",
    "members/br.com.solvanex.android.glide.DpsOkHttpFetcher",
    "members/br.com.solvanex.android.webview.DpsPluginJSInterceptor",
    "members/br.com.solvanex.android.glide.DpsSafeKeyGenerator",
    "members/br.com.solvanex.android.webview.DpsSystemWebView",
    "members/br.com.solvanex.android.webview.DpsSystemWebViewClient",
    "members/br.com.solvanex.android.webview.DpsWebViewGestureListener",
    "members/br.com.solvanex.android.webview.DpsWebViewJavascriptInterface",
    "members/br.com.solvanex.android.collectionview.drawer.DrawerItemHolder",
    "members/br.com.solvanex.android.collectionview.drawer.DrawerView",
    "members/br.com.solvanex.android.model.DynamicBanner",
    "members/br.com.solvanex.android.model.joins.DynamicBannerSharedResource",
    "members/br.com.solvanex.android.model.DynamicContent",
    "members/br.com.solvanex.android.operation.download.DynamicContentDownloadAndParseOperation",
    "members/br.com.solvanex.android.operation.download.DynamicContentDownloadAndParseOperationBucket",
    "members/br.com.solvanex.android.operation.download.DynamicContentDownloadAndParseOperationList",
    "members/br.com.solvanex.android.articlemodel.parser.DynamicContentManifestXmlReader",
    "members/br.com.solvanex.android.operation.purge.DynamicContentPurgeOperation",
    "members/br.com.solvanex.android.model.joins.DynamicContentSharedResource",
    "members/br.com.solvanex.android.operation.download.DynamicContentUpdateAndDownloadOperationList",
    "members/br.com.solvanex.android.operation.download.DynamicContentUpdateOperationList",
    "members/br.com.solvanex.android.entitlement.Entitlement",
    "members/br.com.solvanex.android.entitlement.EntitlementHelper",
    "members/br.com.solvanex.android.entitlement.EntitlementParser",
    "members/br.com.solvanex.android.entitlement.EntitlementService",
    "members/br.com.solvanex.android.model.Entity",
    "members/br.com.solvanex.android.utils.EntityDeliveryServiceParser",
    "members/br.com.solvanex.android.model.factory.EntityFactory",
    "members/br.com.solvanex.android.operation.refresh.EntityRefreshOperation",
    "members/br.com.solvanex.android.operation.update.EntityUpdateCheckOperation",
    "members/br.com.solvanex.android.utils.ExtensibilityUtils",
    "members/br.com.solvanex.android.utils.ExternalIntentHandler",
    "members/br.com.solvanex.android.utils.FileUtils",
    "members/br.com.solvanex.android.model.FilteredCollection",
    "members/br.com.solvanex.android.collectionview.controller.FixedLayoutArticleContentViewController",
    "members/br.com.solvanex.android.utils.ExceptionUtils",
    "members/br.com.solvanex.android.model.FilteredCollectionData",
    "members/br.com.solvanex.android.articlemodel.parser.FolioXmlReader",
    "members/br.com.solvanex.android.utils.FontUtils",
    "members/br.com.solvanex.android.content.overlays.FullscreenCustomVideoControls",
    "members/br.com.solvanex.android.content.overlays.FullscreenVideoActivity",
    "members/br.com.solvanex.android.purchasing.GooglePurchasingService",
    "members/br.com.solvanex.android.collectionview.controller.HtmlArticleContentViewController",
    "members/br.com.solvanex.android.content.HtmlAssetView",
    "members/br.com.solvanex.android.browseview.view.HtmlCardView",
    "members/br.com.solvanex.android.browseview.view.HtmlCardWebView",
    "members/br.com.solvanex.android.utils.HttpUtils",
    "members/br.com.solvanex.android.browseview.view.ImageCardView",
    "members/br.com.solvanex.android.content.overlays.ImageOverlayView",
    "members/br.com.solvanex.android.content.overlays.ImagePanOverlayView",
    "members/br.com.solvanex.android.content.overlays.ImageSequenceOverlayView",
    "members/br.com.solvanex.android.InAppBrowserActivity",
    "members/br.com.solvanex.android.webview.InAppBrowserClient",
    "members/br.com.solvanex.android.webview.InAppBrowserFragment",
    "members/br.com.solvanex.android.collectionview.view.InvalidateLifecycleButton",
    "members/br.com.solvanex.android.webview.JavascriptEventToViewerGesture",
    "members/br.com.solvanex.android.webview.JupiterHtmlContract",
    "members/br.com.solvanex.android.model.Layout",
    "members/br.com.solvanex.android.model.joins.LayoutCardTemplate",
    "members/br.com.solvanex.android.operation.refresh.LayoutRefreshOperation",
    "members/br.com.solvanex.android.logging.LoggingService",
    "members/br.com.solvanex.android.operation.download.ManifestJsonDownloadOperation",
    "members/br.com.solvanex.android.articlemodel.parser.ManifestJsonReader",
    "members/br.com.solvanex.android.articlemodel.parser.ManifestJsonParser",
    "members/br.com.solvanex.android.operation.download.ManifestJsonParseOperation",
    "members/br.com.solvanex.android.operation.download.ManifestXmlDownloadOperation",
    "members/br.com.solvanex.android.operation.download.ManifestXmlParseOperation",
    "members/br.com.solvanex.android.model.preflight.MasterAccount",
    "members/br.com.solvanex.android.content.MediaPlaybackManager",
    "members/br.com.solvanex.android.utils.MediaUtils",
    "members/br.com.solvanex.android.content.MemoryManager",
    "members/br.com.solvanex.android.collectionview.paywall.MeteringDwellManager",
    "members/br.com.solvanex.android.persistence.ModelObjectCache",
    "members/br.com.solvanex.android.content.overlays.MultiStateOverlayView",
    "members/br.com.solvanex.android.auth.NativeAuthenticationFragment",
    "members/br.com.solvanex.android.collectionview.controller.NavigationController",
    "members/br.com.solvanex.android.utils.concurrent.NetworkExecutor",
    "members/br.com.solvanex.android.utils.NetworkUtils",
    "members/br.com.solvanex.android.utils.NotificationHelper",
    "members/br.com.solvanex.android.operation.OperationFactory",
    "members/br.com.solvanex.android.operation.OperationManager",
    "members/br.com.solvanex.android.collectionview.view.OperationProgressBar",
    "members/br.com.solvanex.android.collectionview.view.OperationProgressWheel",
    "members/br.com.solvanex.android.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask",
    "members/br.com.solvanex.android.content.overlays.binding.OverlayActionTasks$ParallelActionTask",
    "members/br.com.solvanex.android.content.overlays.binding.OverlayBindingActionService",
    "members/br.com.solvanex.android.analytics.OverlayTracker",
    "members/br.com.solvanex.android.model.PagedChunk",
    "members/br.com.solvanex.android.collectionview.paywall.PaywallDialogFragment",
    "members/br.com.solvanex.android.content.PdfAssetView",
    "members/br.com.solvanex.android.collectionview.controller.PdfFitWidthArticleContentViewController",
    "members/br.com.solvanex.android.pdf.PdfManager",
    "members/br.com.solvanex.android.placeholder.peekaboo.PeekabooManager",
    "members/br.com.solvanex.android.persistence.PersistenceManager",
    "members/br.com.solvanex.android.operation.PersistenceUtils",
    "members/br.com.solvanex.android.operation.pinning.PinCollectionArticlesOperation",
    "members/br.com.solvanex.android.operation.pinning.PinCollectionBrowsePageOperation",
    "members/br.com.solvanex.android.operation.pinning.PinCollectionPagedChunksOperation",
    "members/br.com.solvanex.android.collectionview.pinning.PinCollectionDialogFragment",
    "members/br.com.solvanex.android.operation.pinning.PinCollectionDynamicBannersOperationList",
    "members/br.com.solvanex.android.operation.pinning.PinCollectionOperationList",
    "members/br.com.solvanex.android.collectionview.pinning.PinManager",
    "members/br.com.solvanex.android.collectionview.pinning.PinNotificationService",
    "members/br.com.solvanex.android.collectionview.pinning.PinUtils",
    "members/br.com.solvanex.android.utils.PreferencesService",
    "members/br.com.solvanex.android.operation.prefetch.PrefetchCardOperationList",
    "members/br.com.solvanex.android.preflightview.PreflightLoginActivity",
    "members/br.com.solvanex.android.preflightview.PreflightDrawerActivity",
    "members/br.com.solvanex.android.preflightview.PreflightModel",
    "members/br.com.solvanex.android.preflightview.PreflightProfileActivity",
    "members/br.com.solvanex.android.preflightview.PreflightProjectsAdapter",
    "members/br.com.solvanex.android.preflightview.PreflightProjectsFragment",
    "members/br.com.solvanex.android.model.preflight.PreflightPublication",
    "members/br.com.solvanex.android.proofing.ProofingService",
    "members/br.com.solvanex.android.proofing.ProofingUtils",
    "members/br.com.solvanex.android.model.Publication",
    "members/br.com.solvanex.android.operation.update.PublicationUpdateCheckOperation",
    "members/br.com.solvanex.android.operation.PurchaseOperation",
    "members/br.com.solvanex.android.purchasing.PurchasingService",
    "members/br.com.solvanex.android.operation.purge.PurgeManager",
    "members/br.com.solvanex.android.push.PushService",
    "members/br.com.solvanex.android.operation.RefreshEntitlementsOperation",
    "members/br.com.solvanex.android.operation.RefreshOffersOperation",
    "members/br.com.solvanex.android.operation.download.RefreshProductIdsOperation",
    "members/br.com.solvanex.android.push.RegistrationIntentService",
    "members/br.com.solvanex.android.content.RendererFactory",
    "members/br.com.solvanex.android.content.overlays.ScrollableFrameOverlayView",
    "members/br.com.solvanex.android.utils.factories.ScrollerFactory",
    "members/br.com.solvanex.android.content.ScrollView2D",
    "members/br.com.solvanex.android.placeholder.SdcardBrowserFragment",
    "members/br.com.solvanex.android.analytics.SearchEvents",
    "members/br.com.solvanex.android.operation.refresh.SearchRefreshOperation",
    "members/br.com.solvanex.android.operation.pinning.SetPinInProgressOperation",
    "members/br.com.solvanex.android.operation.pinning.SetPinnedOperation",
    "members/br.com.solvanex.android.operation.pinning.SetPinnedWithErrorOperation",
    "members/br.com.solvanex.android.operation.download.SetSharedResourcesOperation",
    "members/br.com.solvanex.android.library.settings.SettingsActivity",
    "members/br.com.solvanex.android.library.settings.SettingsFragment",
    "members/br.com.solvanex.android.configuration.SettingsService",
    "members/br.com.solvanex.android.utils.SharedPreferencesFactory",
    "members/br.com.solvanex.android.model.SharedResource",
    "members/br.com.solvanex.android.operation.download.SharedResourceJsonDownloadOperation",
    "members/br.com.solvanex.android.operation.download.SharedResourceJsonParseOperation",
    "members/br.com.solvanex.android.operation.download.SharedResourceDownloadOperation",
    "members/br.com.solvanex.android.operation.download.SharedResourceDownloadOperationList",
    "members/br.com.solvanex.android.operation.download.SharedResourcesDownloadOperationBucket",
    "members/br.com.solvanex.android.operation.download.SharedResourcesDownloadOperationList",
    "members/br.com.solvanex.android.operation.purge.SharedResourcePurgeOperation",
    "members/br.com.solvanex.android.operation.update.SharedResourceUpdateCheckOperation",
    "members/br.com.solvanex.android.utils.SharedResourceUtils",
    "members/br.com.solvanex.android.signal.SignalFactory",
    "members/br.com.solvanex.android.operation.SignInOperation",
    "members/br.com.solvanex.android.operation.SignOutOperation",
    "members/br.com.solvanex.android.socialshare.SocialShareService",
    "members/br.com.solvanex.android.collectionview.view.SplashScreenView",
    "members/br.com.solvanex.android.utils.StorageLocation",
    "members/br.com.solvanex.android.utils.StorageLocationFactory",
    "members/br.com.solvanex.android.library.settings.StorageSelectorFragment",
    "members/br.com.solvanex.android.utils.StorageUtils",
    "members/br.com.solvanex.android.content.overlays.SlideshowAnimator",
    "members/br.com.solvanex.android.utils.factories.StreamFactory",
    "members/br.com.solvanex.android.placeholder.TestDpsDownloadTaskFragment",
    "members/br.com.solvanex.android.placeholder.TestService",
    "members/br.com.solvanex.android.placeholder.TestSettingsFragment",
    "members/br.com.solvanex.android.utils.concurrent.ThreadUtils",
    "members/br.com.solvanex.android.utils.TimeUtils",
    "members/br.com.solvanex.android.operation.pinning.UnpinCollectionOperation",
    "members/br.com.solvanex.android.operation.pinning.UnpinCollectionOperationList",
    "members/br.com.solvanex.android.model.joins.UnversionedReference",
    "members/br.com.solvanex.android.operation.purge.UpdateAccessedTimeOperation",
    "members/br.com.solvanex.android.browseview.view.UpdatePill",
    "members/br.com.solvanex.android.persistence.UpgradeHelper",
    "members/br.com.solvanex.android.operation.VersionedEntityMimeTypes",
    "members/br.com.solvanex.android.analytics.VideoOverlayTracker",
    "members/br.com.solvanex.android.content.overlays.VideoOverlayView",
    "members/br.com.solvanex.android.collectionview.model.VideoOverlayViewModel",
    "members/br.com.solvanex.android.collectionview.controller.ViewControllerFactory",
    "members/br.com.solvanex.android.utils.factories.ViewFactory",
    "members/br.com.solvanex.android.utils.ViewUtils",
    "members/br.com.solvanex.android.auth.WebViewAuthenticationFragment",
    "members/br.com.solvanex.android.content.overlays.web.WebOverlayView",
    "members/br.com.solvanex.android.web.WebViewUtils",
  };

  /**
   * A manifest of the statically-linked {@code @ObjectGraph} element types.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {
    SignalingHashMap.class,
    SignalingArrayList.class,
    ARApp.class,
    Article.class,
    ArticleSharedResource.class,
    Banner.class,
    CardMatrix.class,
    CardTemplate.class,
    Collection.class,
    CollectionChunks.class,
    CollectionElement.class,
    CollectionViewUtils.class,
    ContentElement.class,
    DistilledCardTemplate.class,
    DpsActivity.class,
    DynamicBanner.class,
    DynamicBannerSharedResource.class,
    Entitlement.class,
    EntitlementService.class,
    FilteredCollectionData.class,
    Layout.class,
    LayoutCardTemplate.class,
    MasterAccount.class,
    MuPdfLibrary.class,
    PagedChunk.class,
    PdfUtils.class,
    PinNotificationService.class,
    PreflightPublication.class,
    PreflightModel.class,
    ProofingService.class,
    Publication.class,
    SharedResource.class,
    UnversionedReference.class,
    UriUtils.class,
  };

  /**
   * The modules whose objects may be provided by this module.
   */
  private static final Class<?>[] INCLUDES = {
  };

  /**
   * Takes no arguments: the module instance is not held by this adapter but is passed to
   * getBindings, or created through newModule.
   */
  public ApplicationModule$$ModuleAdapter() {
    // Arguments follow ModuleAdapter's order: module class, INJECTS, STATIC_INJECTIONS, overrides
    // false, the empty INCLUDES, complete true and library true. With overrides false, these
    // bindings cannot replace a binding another module contributes under the same key; a clash is
    // an error instead. library true matches library = true on the module annotation. INJECTS and
    // STATIC_INJECTIONS must list the same types as the annotation's injects and staticInjections,
    // in any order, with INJECTS entries written as "members/" plus the fully qualified name; a
    // type left out of INJECTS cannot be used as an entry point of the graph.
    super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * Called when Dagger has to create the module itself rather than receive an instance. The module
   * returned comes from the no-argument constructor, so it holds no MainApplication:
   * provideApplication, provideMainApplication and provideContext then return null, and the
   * providers that call methods on that field throw NullPointerException when first asked.
   */
  @Override
  public ApplicationModule newModule() {
    return new ApplicationModule();
  }

  /**
   * Each key is the exact fully qualified name of a provider method's return type, which is the
   * key an injection site of that type asks for; a misspelled key leaves the binding unreachable
   * and the site unsatisfied. Every adapter receives the same module instance, so all of them read
   * the one MainApplication that module holds. Lookups go by key, so the order of these calls does
   * not matter, but a second contribution under a key already present is rejected.
   */
  @Override
  public void getBindings(BindingsGroup map, ApplicationModule module) {
    // Application, MainApplication and Context are three separate, non-singleton bindings that all
    // return the module's one MainApplication object.
    map.contributeProvidesBinding("android.app.Application", new ProvideApplicationProvidesAdapter(module));
    // A field declared as MainApplication only matches this exact key; the Application binding
    // above does not satisfy it, because keys are compared as strings, not by subtype.
    map.contributeProvidesBinding("br.com.solvanex.android.MainApplication", new ProvideMainApplicationProvidesAdapter(module));
    map.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    // The graph publishes itself under the ObjectGraph key; since the binding is not singleton,
    // each injection reads MainApplication.getApplicationGraph again.
    map.contributeProvidesBinding("dagger.ObjectGraph", new ProvideGraphProvidesAdapter(module));
    // Resources are fetched through the application on every request, not kept.
    map.contributeProvidesBinding("android.content.res.Resources", new ProvideResourcesProvidesAdapter(module));
    // ApplicationOpenHelper is both provided here and listed in INJECTS: the provider fetches the
    // helper and then has the application graph fill its fields.
    map.contributeProvidesBinding("br.com.solvanex.android.persistence.ApplicationOpenHelper", new ProvidesApplicationOpenHelperProvidesAdapter(module));
    map.contributeProvidesBinding("br.com.solvanex.android.content.overlays.AnimatorSetFactory", new ProvideAnimatorSetFactoryProvidesAdapter(module));
    // The ConnectivityManager comes from the system service, looked up through the static
    // MainApplication context rather than the module's field.
    map.contributeProvidesBinding("android.net.ConnectivityManager", new ProvideConnectivityManagerProvidesAdapter(module));
    map.contributeProvidesBinding("br.com.solvanex.android.analytics.metrics.ReferralMetrics", new ProvideReferralMetricsProvidesAdapter(module));
    // Keyed by the interface name, so injection sites must declare ScheduledExecutorService; a
    // field typed as a concrete executor class would not match this key.
    map.contributeProvidesBinding("java.util.concurrent.ScheduledExecutorService", new ProvideScheduledExecutorProvidesAdapter(module));
    // One OkHttpClient per graph, configured once when first requested.
    map.contributeProvidesBinding("okhttp3.OkHttpClient", new ProvideHttpClientProvidesAdapter(module));
    // No separate object stands behind this key: the value is the EntitlementService the graph
    // supplies, seen through its AuthenticationProvider type.
    map.contributeProvidesBinding("br.com.solvanex.android.auth.AuthenticationProvider", new ProvideAuthenticationProviderProvidesAdapter(module));
    map.contributeProvidesBinding("com.fasterxml.jackson.core.JsonFactory", new ProvideJsonFactoryProvidesAdapter(module));
    // The value under this key can be null, so every PurchasingService injection site has to cope
    // with null when the configured marketplace is not GOOGLE.
    map.contributeProvidesBinding("br.com.solvanex.android.purchasing.PurchasingService", new ProvidePurchasingServiceProvidesAdapter(module));
  }

  /**
   * A {@code Binding<PurchasingService>} implementation which delegates
   * all methods to {@link ApplicationModule#providePurchasingService}.
   * This can be used to delay initialization until the first call to
   * {@link PurchasingService} is made.
   */
  public static final class ProvidePurchasingServiceProvidesAdapter extends ProvidesBinding<PurchasingService> implements Provider<PurchasingService> {
    /**
     * Module instance whose providePurchasingService get calls; every adapter getBindings creates
     * shares this same object.
     */
    private final ApplicationModule module;
    /**
     * Filled in by attach; until then it is null and get throws NullPointerException.
     */
    private Binding<SettingsService> settingsService;

    /**
     * One adapter is created per getBindings call, always with the module passed there.
     */
    public ProvidePurchasingServiceProvidesAdapter(ApplicationModule module) {
      // true marks the binding singleton, matching @Singleton on providePurchasingService, so the
      // graph keeps the first value it gets; get here does not cache and runs the module method
      // every time it is called. The last two arguments name the module class and method the
      // binding stands for.
      super("br.com.solvanex.android.purchasing.PurchasingService", true, "br.com.solvanex.android.ApplicationModule", "providePurchasingService");
      // Needed because provider methods are instance methods that read the module's application
      // field, so get must call them on this particular instance.
      this.module = module;
      // Flags the binding as coming from a library module, so the graph does not report it when no
      // injected type uses it.
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Looks up SettingsService by its key, recording ApplicationModule.class as the type that
      // needs it and using this class's loader to find the binding. The cast is unchecked: only
      // the key string decides what comes back, so the string and the generic type must name the
      // same class.
      settingsService = (Binding<SettingsService>) linker.requestBinding("br.com.solvanex.android.configuration.SettingsService", ApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reports SettingsService as an input of get, so graph checks see the edge from
      // PurchasingService to SettingsService; injectMembersBindings stays untouched because this
      // binding fills no fields.
      getBindings.add(settingsService);
    }

    @Override
    public PurchasingService get() {
      // Fetches SettingsService at call time and lets the module pick the service from its
      // marketplace. Example: marketplace GOOGLE gives a new GooglePurchasingService, which the
      // singleton wrapper then keeps; any other value, or null, gives null.
      return module.providePurchasingService(settingsService.get());
    }
  }

  /**
   * A {@code Binding<JsonFactory>} implementation which delegates
   * all methods to {@link ApplicationModule#provideJsonFactory}.
   * This can be used to delay initialization until the first call to
   * {@link JsonFactory} is made.
   */
  public static final class ProvideJsonFactoryProvidesAdapter extends ProvidesBinding<JsonFactory> implements Provider<JsonFactory> {
    /**
     * Module instance that provideJsonFactory is called on.
     */
    private final ApplicationModule module;

    public ProvideJsonFactoryProvidesAdapter(ApplicationModule module) {
      // Singleton, so the graph shares one JsonFactory between every class that injects it;
      // Jackson factories are meant to be shared across threads once configured.
      super("com.fasterxml.jackson.core.JsonFactory", true, "br.com.solvanex.android.ApplicationModule", "provideJsonFactory");
      this.module = module;
      setLibrary(true);
    }

    /**
     * No dependencies: attach and getDependencies keep the base versions, which link and report
     * nothing.
     */
    @Override
    public JsonFactory get() {
      // Each call builds a new factory with default settings; only the singleton wrapper prevents
      // several factories from existing.
      return module.provideJsonFactory();
    }
  }

  /**
   * A {@code Binding<AuthenticationProvider>} implementation which delegates
   * all methods to {@link ApplicationModule#provideAuthenticationProvider}.
   * This can be used to delay initialization until the first call to
   * {@link AuthenticationProvider} is made.
   */
  public static final class ProvideAuthenticationProviderProvidesAdapter extends ProvidesBinding<AuthenticationProvider> implements Provider<AuthenticationProvider> {
    /**
     * Module instance whose provideAuthenticationProvider get calls.
     */
    private final ApplicationModule module;
    /**
     * EntitlementService binding found in attach; null before linking.
     */
    private Binding<EntitlementService> entitlementService;

    public ProvideAuthenticationProviderProvidesAdapter(ApplicationModule module) {
      // Singleton: the first EntitlementService obtained through this binding stays the
      // AuthenticationProvider for the life of the graph, whatever the EntitlementService binding
      // itself does on later requests.
      super("br.com.solvanex.android.auth.AuthenticationProvider", true, "br.com.solvanex.android.ApplicationModule", "provideAuthenticationProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // If no binding for EntitlementService can be found, linking fails, and the error names
      // ApplicationModule.class as the type that required it.
      entitlementService = (Binding<EntitlementService>) linker.requestBinding("br.com.solvanex.android.entitlement.EntitlementService", ApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // EntitlementService is the only input, so it is the only entry reported.
      getBindings.add(entitlementService);
    }

    @Override
    public AuthenticationProvider get() {
      // Hands the EntitlementService straight through; the module builds nothing new, so this
      // value and the EntitlementService behind it are the same object.
      return module.provideAuthenticationProvider(entitlementService.get());
    }
  }

  /**
   * A {@code Binding<OkHttpClient>} implementation which delegates
   * all methods to {@link ApplicationModule#provideHttpClient}.
   * This can be used to delay initialization until the first call to
   * {@link OkHttpClient} is made.
   */
  public static final class ProvideHttpClientProvidesAdapter extends ProvidesBinding<OkHttpClient> implements Provider<OkHttpClient> {
    /**
     * Module instance that provideHttpClient is called on.
     */
    private final ApplicationModule module;

    public ProvideHttpClientProvidesAdapter(ApplicationModule module) {
      // Singleton, so the timeouts, and whether the logging interceptor is added, are fixed when
      // the client is first built; later changes to MainApplication.isPerformance have no effect
      // on it.
      super("okhttp3.OkHttpClient", true, "br.com.solvanex.android.ApplicationModule", "provideHttpClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public OkHttpClient get() {
      // Builds a fresh client on each call; the singleton wrapper is what gives all callers one
      // client, and so one shared connection pool.
      return module.provideHttpClient();
    }
  }

  /**
   * A {@code Binding<ScheduledExecutorService>} implementation which delegates
   * all methods to {@link ApplicationModule#provideScheduledExecutor}.
   * This can be used to delay initialization until the first call to
   * {@link ScheduledExecutorService} is made.
   */
  public static final class ProvideScheduledExecutorProvidesAdapter extends ProvidesBinding<ScheduledExecutorService> implements Provider<ScheduledExecutorService> {
    /**
     * Module instance that provideScheduledExecutor is called on.
     */
    private final ApplicationModule module;

    public ProvideScheduledExecutorProvidesAdapter(ApplicationModule module) {
      // The singleton flag is what keeps the thread count bounded: get below starts a new pool of
      // six threads each time it runs.
      super("java.util.concurrent.ScheduledExecutorService", true, "br.com.solvanex.android.ApplicationModule", "provideScheduledExecutor");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ScheduledExecutorService get() {
      // Returns the module's pool of six threads; tasks beyond six running at once wait in the
      // pool's queue.
      return module.provideScheduledExecutor();
    }
  }

  /**
   * A {@code Binding<ReferralMetrics>} implementation which delegates
   * all methods to {@link ApplicationModule#provideReferralMetrics}.
   * This can be used to delay initialization until the first call to
   * {@link ReferralMetrics} is made.
   */
  public static final class ProvideReferralMetricsProvidesAdapter extends ProvidesBinding<ReferralMetrics> implements Provider<ReferralMetrics> {
    /**
     * Module instance that provideReferralMetrics is called on.
     */
    private final ApplicationModule module;

    public ProvideReferralMetricsProvidesAdapter(ApplicationModule module) {
      // Singleton: one ReferralMetrics per graph.
      super("br.com.solvanex.android.analytics.metrics.ReferralMetrics", true, "br.com.solvanex.android.ApplicationModule", "provideReferralMetrics");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ReferralMetrics get() {
      // ReferralMetrics does not appear in INJECTS, and the module creates it with its no-argument
      // constructor; get passes that object on unchanged.
      return module.provideReferralMetrics();
    }
  }

  /**
   * A {@code Binding<ConnectivityManager>} implementation which delegates
   * all methods to {@link ApplicationModule#provideConnectivityManager}.
   * This can be used to delay initialization until the first call to
   * {@link ConnectivityManager} is made.
   */
  public static final class ProvideConnectivityManagerProvidesAdapter extends ProvidesBinding<ConnectivityManager> implements Provider<ConnectivityManager> {
    /**
     * Module instance that provideConnectivityManager is called on.
     */
    private final ApplicationModule module;

    public ProvideConnectivityManagerProvidesAdapter(ApplicationModule module) {
      // Singleton: the system service object is fetched once and reused.
      super("android.net.ConnectivityManager", true, "br.com.solvanex.android.ApplicationModule", "provideConnectivityManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ConnectivityManager get() {
      // The module reads the service through the static MainApplication.getAppContext, not its own
      // application field, so the value depends on what that static context is when this is first
      // requested.
      return module.provideConnectivityManager();
    }
  }

  /**
   * A {@code Binding<AnimatorSetFactory>} implementation which delegates
   * all methods to {@link ApplicationModule#provideAnimatorSetFactory}.
   * This can be used to delay initialization until the first call to
   * {@link AnimatorSetFactory} is made.
   */
  public static final class ProvideAnimatorSetFactoryProvidesAdapter extends ProvidesBinding<AnimatorSetFactory> implements Provider<AnimatorSetFactory> {
    /**
     * Module instance that provideAnimatorSetFactory is called on.
     */
    private final ApplicationModule module;

    public ProvideAnimatorSetFactoryProvidesAdapter(ApplicationModule module) {
      super("br.com.solvanex.android.content.overlays.AnimatorSetFactory", true, "br.com.solvanex.android.ApplicationModule", "provideAnimatorSetFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public AnimatorSetFactory get() {
      // Plain construction with no inputs; with the singleton flag, every overlay that injects
      // AnimatorSetFactory gets the same factory.
      return module.provideAnimatorSetFactory();
    }
  }

  /**
   * A {@code Binding<ApplicationOpenHelper>} implementation which delegates
   * all methods to {@link ApplicationModule#providesApplicationOpenHelper}.
   * This can be used to delay initialization until the first call to
   * {@link ApplicationOpenHelper} is made.
   */
  public static final class ProvidesApplicationOpenHelperProvidesAdapter extends ProvidesBinding<ApplicationOpenHelper> implements Provider<ApplicationOpenHelper> {
    /**
     * Module instance that providesApplicationOpenHelper is called on.
     */
    private final ApplicationModule module;
    /**
     * Context binding the helper is opened with. Within this module the Context key resolves to
     * provideContext, so the helper is opened on the MainApplication.
     */
    private Binding<Context> appContext;

    /**
     * Receives the module from getBindings and calls only its providesApplicationOpenHelper.
     */
    public ProvidesApplicationOpenHelperProvidesAdapter(ApplicationModule module) {
      // Singleton: the helper is fetched from OpenHelperManager and injected once per graph, and
      // the same helper is reused afterwards.
      super("br.com.solvanex.android.persistence.ApplicationOpenHelper", true, "br.com.solvanex.android.ApplicationModule", "providesApplicationOpenHelper");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requested under the plain Context key; an overriding module that binds Context differently
      // changes which context the database helper sees.
      appContext = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Context is the only input reported. The fields the module fills on the helper afterwards
      // are injected through the application graph directly, not through injectMembersBindings.
      getBindings.add(appContext);
    }

    @Override
    public ApplicationOpenHelper get() {
      // Gets the Context at call time and passes it to the module, which opens the helper and
      // injects its fields before returning it.
      return module.providesApplicationOpenHelper(appContext.get());
    }
  }

  /**
   * A {@code Binding<Resources>} implementation which delegates
   * all methods to {@link ApplicationModule#provideResources}.
   * This can be used to delay initialization until the first call to
   * {@link Resources} is made.
   */
  public static final class ProvideResourcesProvidesAdapter extends ProvidesBinding<Resources> implements Provider<Resources> {
    /**
     * Module instance that provideResources is called on.
     */
    private final ApplicationModule module;

    public ProvideResourcesProvidesAdapter(ApplicationModule module) {
      // false: not singleton, so each request calls getResources on the application again instead
      // of keeping the first Resources object.
      super("android.content.res.Resources", false, "br.com.solvanex.android.ApplicationModule", "provideResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Resources get() {
      // Throws NullPointerException on a module built without an application.
      return module.provideResources();
    }
  }

  /**
   * A {@code Binding<ObjectGraph>} implementation which delegates
   * all methods to {@link ApplicationModule#provideGraph}.
   * This can be used to delay initialization until the first call to
   * {@link ObjectGraph} is made.
   */
  public static final class ProvideGraphProvidesAdapter extends ProvidesBinding<ObjectGraph> implements Provider<ObjectGraph> {
    /**
     * Module instance that provideGraph is called on.
     */
    private final ApplicationModule module;

    public ProvideGraphProvidesAdapter(ApplicationModule module) {
      // Not singleton, so the graph is read from the application on each request; the value is
      // whatever getApplicationGraph returns at that moment.
      super("dagger.ObjectGraph", false, "br.com.solvanex.android.ApplicationModule", "provideGraph");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ObjectGraph get() {
      return module.provideGraph();
    }
  }

  /**
   * A {@code Binding<Context>} implementation which delegates
   * all methods to {@link ApplicationModule#provideContext}.
   * This can be used to delay initialization until the first call to
   * {@link Context} is made.
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    /**
     * Module instance that provideContext is called on.
     */
    private final ApplicationModule module;

    public ProvideContextProvidesAdapter(ApplicationModule module) {
      // Not singleton. Caching would change nothing, because provideContext returns the module's
      // application field, which only the constructor writes.
      super("android.content.Context", false, "br.com.solvanex.android.ApplicationModule", "provideContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      // The Context handed out is the MainApplication itself, an application context rather than
      // an activity.
      return module.provideContext();
    }
  }

  /**
   * A {@code Binding<MainApplication>} implementation which delegates
   * all methods to {@link ApplicationModule#provideMainApplication}.
   * This can be used to delay initialization until the first call to
   * {@link MainApplication} is made.
   */
  public static final class ProvideMainApplicationProvidesAdapter extends ProvidesBinding<MainApplication> implements Provider<MainApplication> {
    /**
     * Module instance that provideMainApplication is called on.
     */
    private final ApplicationModule module;

    public ProvideMainApplicationProvidesAdapter(ApplicationModule module) {
      // Not singleton; the result is the same MainApplication object that the Application and
      // Context keys return.
      super("br.com.solvanex.android.MainApplication", false, "br.com.solvanex.android.ApplicationModule", "provideMainApplication");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public MainApplication get() {
      // Lets injection sites declare the concrete MainApplication type instead of casting an
      // injected Application.
      return module.provideMainApplication();
    }
  }

  /**
   * A {@code Binding<Application>} implementation which delegates
   * all methods to {@link ApplicationModule#provideApplication}.
   * This can be used to delay initialization until the first call to
   * {@link Application} is made.
   */
  public static final class ProvideApplicationProvidesAdapter extends ProvidesBinding<Application> implements Provider<Application> {
    /**
     * Module instance that provideApplication is called on.
     */
    private final ApplicationModule module;

    public ProvideApplicationProvidesAdapter(ApplicationModule module) {
      // Not singleton: each request re-reads the module's application field.
      super("android.app.Application", false, "br.com.solvanex.android.ApplicationModule", "provideApplication");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Application get() {
      // Returns null when the module came from newModule, because the no-argument constructor
      // leaves that field unset.
      return module.provideApplication();
    }
  }
}
