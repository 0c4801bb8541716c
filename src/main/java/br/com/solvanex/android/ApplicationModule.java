/*
 * Declares to Dagger 1 which types the application graph may inject and which classes receive
 * static injection, and supplies the graph's bindings for platform, library and app-wide objects.
 * The providers return one of three things: the MainApplication passed to the constructor, a value
 * read from it or from the static MainApplication context, or an object they build themselves. The
 * database helper provider also injects the helper through the application graph before returning
 * it. @Singleton providers run once per graph and their result is then reused; the others run on
 * every request. ApplicationModule$$ModuleAdapter mirrors these lists and methods as string keys
 * and bindings.
 */
package br.com.solvanex.android;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import br.com.solvanex.android.analytics.AnalyticsAppEvents;
import br.com.solvanex.android.analytics.AnalyticsTracker;
import br.com.solvanex.android.analytics.ArticleEvents;
import br.com.solvanex.android.analytics.BannerEvents;
import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.analytics.OverlayTracker;
import br.com.solvanex.android.analytics.SearchEvents;
import br.com.solvanex.android.analytics.VideoOverlayTracker;
import br.com.solvanex.android.analytics.metrics.ReferralMetrics;
import br.com.solvanex.android.articlemodel.parser.ArticleXmlReader;
import br.com.solvanex.android.articlemodel.parser.DynamicContentManifestXmlReader;
import br.com.solvanex.android.articlemodel.parser.FolioXmlReader;
import br.com.solvanex.android.articlemodel.parser.ManifestJsonParser;
import br.com.solvanex.android.articlemodel.parser.ManifestJsonReader;
import br.com.solvanex.android.auth.AuthProgressDialogFactory;
import br.com.solvanex.android.auth.AuthenticationHandler;
import br.com.solvanex.android.auth.AuthenticationHandlerFactory;
import br.com.solvanex.android.auth.AuthenticationProvider;
import br.com.solvanex.android.auth.NativeAuthenticationFragment;
import br.com.solvanex.android.auth.WebViewAuthenticationFragment;
import br.com.solvanex.android.browseview.view.BrowseView;
import br.com.solvanex.android.browseview.view.HtmlCardView;
import br.com.solvanex.android.browseview.view.HtmlCardWebView;
import br.com.solvanex.android.browseview.view.ImageCardView;
import br.com.solvanex.android.browseview.view.UpdatePill;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.collectionview.CollectionFragment;
import br.com.solvanex.android.collectionview.controller.ArticleViewController;
import br.com.solvanex.android.collectionview.controller.ArticleViewUtils;
import br.com.solvanex.android.collectionview.controller.BrowseViewController;
import br.com.solvanex.android.collectionview.controller.CollectionViewController;
import br.com.solvanex.android.collectionview.controller.CollectionViewUtils;
import br.com.solvanex.android.collectionview.controller.FixedLayoutArticleContentViewController;
import br.com.solvanex.android.collectionview.controller.HtmlArticleContentViewController;
import br.com.solvanex.android.collectionview.controller.NavigationController;
import br.com.solvanex.android.collectionview.controller.PdfFitWidthArticleContentViewController;
import br.com.solvanex.android.collectionview.controller.ViewControllerFactory;
import br.com.solvanex.android.collectionview.drawer.DrawerItemHolder;
import br.com.solvanex.android.collectionview.drawer.DrawerView;
import br.com.solvanex.android.collectionview.gesture.DpsGestureDetector;
import br.com.solvanex.android.collectionview.gesture.DpsGestureListener;
import br.com.solvanex.android.collectionview.model.VideoOverlayViewModel;
import br.com.solvanex.android.collectionview.paywall.MeteringDwellManager;
import br.com.solvanex.android.collectionview.paywall.PaywallDialogFragment;
import br.com.solvanex.android.collectionview.pinning.PinCollectionDialogFragment;
import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.collectionview.pinning.PinNotificationService;
import br.com.solvanex.android.collectionview.pinning.PinUtils;
import br.com.solvanex.android.collectionview.view.CollectionDrawerLayout;
import br.com.solvanex.android.collectionview.view.InvalidateLifecycleButton;
import br.com.solvanex.android.collectionview.view.OperationProgressBar;
import br.com.solvanex.android.collectionview.view.OperationProgressWheel;
import br.com.solvanex.android.collectionview.view.SplashScreenView;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.content.AssetView;
import br.com.solvanex.android.content.ContentFactory;
import br.com.solvanex.android.content.CrossfadeView;
import br.com.solvanex.android.content.HtmlAssetView;
import br.com.solvanex.android.content.MediaPlaybackManager;
import br.com.solvanex.android.content.MemoryManager;
import br.com.solvanex.android.content.PdfAssetView;
import br.com.solvanex.android.content.RendererFactory;
import br.com.solvanex.android.content.ScrollView2D;
import br.com.solvanex.android.content.delegates.ContentLifecycleDelegateFactory;
import br.com.solvanex.android.content.overlays.AnimatorSetFactory;
import br.com.solvanex.android.content.overlays.BackgroundAudioService;
import br.com.solvanex.android.content.overlays.ButtonOverlayView;
import br.com.solvanex.android.content.overlays.CrossfadeOverlayView;
import br.com.solvanex.android.content.overlays.CustomVideoControls;
import br.com.solvanex.android.content.overlays.CustomVideoView;
import br.com.solvanex.android.content.overlays.FullscreenCustomVideoControls;
import br.com.solvanex.android.content.overlays.FullscreenVideoActivity;
import br.com.solvanex.android.content.overlays.ImageOverlayView;
import br.com.solvanex.android.content.overlays.ImagePanOverlayView;
import br.com.solvanex.android.content.overlays.ImageSequenceOverlayView;
import br.com.solvanex.android.content.overlays.MultiStateOverlayView;
import br.com.solvanex.android.content.overlays.ScrollableFrameOverlayView;
import br.com.solvanex.android.content.overlays.SlideshowAnimator;
import br.com.solvanex.android.content.overlays.VideoOverlayView;
import br.com.solvanex.android.content.overlays.binding.BindingsFactory;
import br.com.solvanex.android.content.overlays.binding.OverlayActionTasks;
import br.com.solvanex.android.content.overlays.binding.OverlayBindingActionService;
import br.com.solvanex.android.content.overlays.web.WebOverlayView;
import br.com.solvanex.android.downloadmanager.DpsDownloadManager;
import br.com.solvanex.android.downloadmanager.DpsDownloadRunnable;
import br.com.solvanex.android.downloadmanager.DpsDownloadRunnableFactory;
import br.com.solvanex.android.entitlement.Entitlement;
import br.com.solvanex.android.entitlement.EntitlementHelper;
import br.com.solvanex.android.entitlement.EntitlementParser;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.extensibility.application.CQMApplication;
import br.com.solvanex.android.extensibility.context.CQMContext;
import br.com.solvanex.android.extensibility.entitlement.CQMEntitlement;
import br.com.solvanex.android.extensibility.user.CQMUser;
import br.com.solvanex.android.glide.DpsContentElementFetcher;
import br.com.solvanex.android.glide.DpsOkHttpFetcher;
import br.com.solvanex.android.glide.DpsSafeKeyGenerator;
import br.com.solvanex.android.image.BitmapFactory;
import br.com.solvanex.android.image.BitmapPool;
import br.com.solvanex.android.library.settings.AcknowledgementActivity;
import br.com.solvanex.android.library.settings.SettingsActivity;
import br.com.solvanex.android.library.settings.SettingsFragment;
import br.com.solvanex.android.library.settings.StorageSelectorFragment;
import br.com.solvanex.android.logging.LoggingService;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Banner;
import br.com.solvanex.android.model.CardMatrix;
import br.com.solvanex.android.model.CardTemplate;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.CollectionChunks;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.DistilledCardTemplate;
import br.com.solvanex.android.model.DynamicBanner;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.Entity;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.FilteredCollectionData;
import br.com.solvanex.android.model.Layout;
import br.com.solvanex.android.model.PagedChunk;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.enums.Marketplace;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.joins.ArticleSharedResource;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.DynamicBannerSharedResource;
import br.com.solvanex.android.model.joins.DynamicContentSharedResource;
import br.com.solvanex.android.model.joins.LayoutCardTemplate;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.model.preflight.MasterAccount;
import br.com.solvanex.android.model.preflight.PreflightPublication;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationManager;
import br.com.solvanex.android.operation.PersistenceUtils;
import br.com.solvanex.android.operation.PurchaseOperation;
import br.com.solvanex.android.operation.RefreshEntitlementsOperation;
import br.com.solvanex.android.operation.RefreshOffersOperation;
import br.com.solvanex.android.operation.SignInOperation;
import br.com.solvanex.android.operation.SignOutOperation;
import br.com.solvanex.android.operation.VersionedEntityMimeTypes;
import br.com.solvanex.android.operation.collection.CollectionElementsDownloadOperationBucket;
import br.com.solvanex.android.operation.collection.CollectionLoadElementsOperation;
import br.com.solvanex.android.operation.collection.CollectionLoadMoreElementsOperation;
import br.com.solvanex.android.operation.collection.CollectionShellInPlaceUpdateOperation;
import br.com.solvanex.android.operation.download.ApplicationDownloadManager;
import br.com.solvanex.android.operation.download.CollectionDownloadManager;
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
import br.com.solvanex.android.operation.helpers.CollectionDependencyHelper;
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
import br.com.solvanex.android.operation.purge.CollectionPurgeOperation;
import br.com.solvanex.android.operation.purge.DynamicContentPurgeOperation;
import br.com.solvanex.android.operation.purge.PurgeManager;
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
import br.com.solvanex.android.pdf.MuPdfLibrary;
import br.com.solvanex.android.pdf.PdfManager;
import br.com.solvanex.android.persistence.ApplicationOpenHelper;
import br.com.solvanex.android.persistence.ModelObjectCache;
import br.com.solvanex.android.persistence.PersistenceManager;
import br.com.solvanex.android.persistence.UpgradeHelper;
import br.com.solvanex.android.placeholder.SdcardBrowserFragment;
import br.com.solvanex.android.placeholder.TestDpsDownloadTaskFragment;
import br.com.solvanex.android.placeholder.TestService;
import br.com.solvanex.android.placeholder.TestSettingsFragment;
import br.com.solvanex.android.placeholder.peekaboo.PeekabooManager;
import br.com.solvanex.android.preflightview.PreflightDrawerActivity;
import br.com.solvanex.android.preflightview.PreflightLoginActivity;
import br.com.solvanex.android.preflightview.PreflightModel;
import br.com.solvanex.android.preflightview.PreflightProfileActivity;
import br.com.solvanex.android.preflightview.PreflightProjectsAdapter;
import br.com.solvanex.android.preflightview.PreflightProjectsFragment;
import br.com.solvanex.android.proofing.ProofingService;
import br.com.solvanex.android.proofing.ProofingUtils;
import br.com.solvanex.android.purchasing.GooglePurchasingService;
import br.com.solvanex.android.purchasing.PurchasingService;
import br.com.solvanex.android.push.DpsGcmListenerService;
import br.com.solvanex.android.push.PushService;
import br.com.solvanex.android.push.RegistrationIntentService;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.signal.collection.SignalingArrayList;
import br.com.solvanex.android.signal.collection.SignalingHashMap;
import br.com.solvanex.android.socialshare.SocialShareService;
import br.com.solvanex.android.utils.ActivityLifecycleService;
import br.com.solvanex.android.utils.AlertUtils;
import br.com.solvanex.android.utils.AmasParser;
import br.com.solvanex.android.utils.ArticlesJsonParser;
import br.com.solvanex.android.utils.BackdoorUtils;
import br.com.solvanex.android.utils.BitmapUtils;
import br.com.solvanex.android.utils.DatabaseUtils;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.DownloadAndParseArticlesJsonOperation;
import br.com.solvanex.android.utils.DpsActivity;
import br.com.solvanex.android.utils.EntityDeliveryServiceParser;
import br.com.solvanex.android.utils.ExceptionUtils;
import br.com.solvanex.android.utils.ExtensibilityUtils;
import br.com.solvanex.android.utils.ExternalIntentHandler;
import br.com.solvanex.android.utils.FileUtils;
import br.com.solvanex.android.utils.FontUtils;
import br.com.solvanex.android.utils.HttpUtils;
import br.com.solvanex.android.utils.LoggingInterceptor;
import br.com.solvanex.android.utils.MediaUtils;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.NotificationHelper;
import br.com.solvanex.android.utils.PdfUtils;
import br.com.solvanex.android.utils.PreferencesService;
import br.com.solvanex.android.utils.SharedPreferencesFactory;
import br.com.solvanex.android.utils.SharedResourceUtils;
import br.com.solvanex.android.utils.StorageLocation;
import br.com.solvanex.android.utils.StorageLocationFactory;
import br.com.solvanex.android.utils.StorageUtils;
import br.com.solvanex.android.utils.TimeUtils;
import br.com.solvanex.android.utils.UriUtils;
import br.com.solvanex.android.utils.ViewUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.NetworkExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.utils.factories.ScrollerFactory;
import br.com.solvanex.android.utils.factories.StreamFactory;
import br.com.solvanex.android.utils.factories.ViewFactory;
import br.com.solvanex.android.web.WebViewUtils;
import br.com.solvanex.android.webview.DpsCordovaWebViewFactory;
import br.com.solvanex.android.webview.DpsPluginJSInterceptor;
import br.com.solvanex.android.webview.DpsSystemWebView;
import br.com.solvanex.android.webview.DpsSystemWebViewClient;
import br.com.solvanex.android.webview.DpsWebViewGestureListener;
import br.com.solvanex.android.webview.DpsWebViewJavascriptInterface;
import br.com.solvanex.android.webview.InAppBrowserClient;
import br.com.solvanex.android.webview.InAppBrowserFragment;
import br.com.solvanex.android.webview.JavascriptEventToViewerGesture;
import br.com.solvanex.android.webview.JupiterHtmlContract;

import com.adobe.reader.ARApp;
import com.fasterxml.jackson.core.JsonFactory;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import dagger.ObjectGraph;
import dagger.Provides;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

@dagger.Module(injects = {

        // content
        AssetView.class,
        PdfAssetView.class,
        HtmlAssetView.class,
        CrossfadeView.class,
        FullscreenVideoActivity.class,
        FullscreenCustomVideoControls.class,
        CrossfadeOverlayView.class,
        ButtonOverlayView.class,
        MultiStateOverlayView.class,
        BackgroundAudioService.class,
        VideoOverlayView.class,
        CustomVideoView.class,
        CustomVideoControls.class,
        ImageOverlayView.class,
        ImagePanOverlayView.class,
        ImageSequenceOverlayView.class,
        ScrollableFrameOverlayView.class,
        WebOverlayView.class,
        ScrollView2D.class,
        SlideshowAnimator.class,
        ContentFactory.class,
        MediaPlaybackManager.class,
        MemoryManager.class,
        RendererFactory.class,
        ContentLifecycleDelegateFactory.class,

        // collectionview
        CollectionActivity.class,
        CollectionFragment.class,
        ArticleViewController.class,
        FixedLayoutArticleContentViewController.class,
        PdfFitWidthArticleContentViewController.class,
        HtmlArticleContentViewController.class,
        BrowseViewController.class,
        CollectionViewController.class,
        NavigationController.class,
        ViewControllerFactory.class,
        CollectionViewUtils.class,
        ArticleViewUtils.class,
        DpsGestureListener.class,
        DpsGestureDetector.class,
        SplashScreenView.class,
        OperationProgressBar.class,
        OperationProgressWheel.class,
        InvalidateLifecycleButton.class,
        CollectionDrawerLayout.class,
        DrawerView.class,
        DrawerItemHolder.class,
        VideoOverlayViewModel.class,

        // browseview
        BrowseView.class,
        HtmlCardView.class,
        HtmlCardWebView.class,
        ImageCardView.class,
        UpdatePill.class,

        // downloadmanager
        DpsDownloadManager.class,
        DpsDownloadRunnable.class,
        DpsDownloadRunnableFactory.class,

        // socialshare
        SocialShareService.class,

        // in-app browser
        InAppBrowserClient.class,
        InAppBrowserFragment.class,

        // dwell
        MeteringDwellManager.class,

        // paywall
        PaywallDialogFragment.class,

        // pdf
        PdfManager.class,

        // persistence
        ApplicationOpenHelper.class,
        ModelObjectCache.class,
        PersistenceManager.class,
        UpgradeHelper.class,

        // push
        DpsGcmListenerService.class,
        PushService.class,
        RegistrationIntentService.class,

        // glide
        DpsContentElementFetcher.class,
        DpsOkHttpFetcher.class,
        DpsSafeKeyGenerator.class,

        // model
        Article.class,
        ArticleSharedResource.class,
        Banner.class,
        CardTemplate.class,
        Entity.class,
        Collection.class,
        CollectionChunks.class,
        CollectionElement.class,
        ContentElement.class,
        DynamicBanner.class,
        DynamicBannerSharedResource.class,
        EntityFactory.class,
        FilteredCollection.class,
        FilteredCollectionData.class,
        Layout.class,
        LayoutCardTemplate.class,
        Publication.class,
        PagedChunk.class,
        SharedResource.class,
        UnversionedReference.class,
        MasterAccount.class,
        PreflightPublication.class,
        DynamicContent.class,
        DynamicContentSharedResource.class,

        // entitlement
        Entitlement.class,

        // purchasing
        PurchasingService.class,
        GooglePurchasingService.class,

        // operation
        OperationFactory.class,
        OperationManager.class,
        PurchaseOperation.class,
        SetSharedResourcesOperation.class,
        SignInOperation.class,
        SignOutOperation.class,
        PersistenceUtils.class,
        SharedResourceUpdateCheckOperation.class,
        SharedResourceDownloadOperation.class,
        SharedResourceDownloadOperationList.class,
        SharedResourcesDownloadOperationList.class,
        SharedResourcesDownloadOperationBucket.class,
        SharedResourceJsonParseOperation.class,
        SharedResourceJsonDownloadOperation.class,
        EntityUpdateCheckOperation.class,
        CollectionVisibilityCheckOperation.class,
        CollectionUpdateCheckOperation.class,
        CollectionSharedResourceUpdateCheckOperation.class,
        CollectionSharedResourceUpdateCheckOperationBucket.class,
        CollectionLoadMoreElementsOperation.class,
        CollectionLoadElementsOperation.class,
        PublicationUpdateCheckOperation.class,
        VersionedEntityMimeTypes.class,
        ManifestXmlDownloadOperation.class,
        ManifestXmlParseOperation.class,
        ManifestJsonDownloadOperation.class,
        ManifestJsonParseOperation.class,
        RefreshProductIdsOperation.class,
        RefreshEntitlementsOperation.class,
        RefreshOffersOperation.class,
        DownloadAndParseArticlesJsonOperation.class,
        LayoutRefreshOperation.class,
        SearchRefreshOperation.class,
        EntityRefreshOperation.class,
        CollectionRefreshOperation.class,
        CollectionShellInPlaceUpdateOperation.class,
        PinCollectionArticlesOperation.class,
        PinCollectionBrowsePageOperation.class,
        PinCollectionPagedChunksOperation.class,
        PinCollectionDynamicBannersOperationList.class,
        PinCollectionOperationList.class,
        SetPinInProgressOperation.class,
        SetPinnedOperation.class,
        SetPinnedWithErrorOperation.class,
        UnpinCollectionOperation.class,
        UnpinCollectionOperationList.class,
        ClearPinFlagsOperation.class,
        CollectionElementsDownloadOperationBucket.class,
        DynamicContentDownloadAndParseOperation.class,
        DynamicContentDownloadAndParseOperationBucket.class,
        DynamicContentDownloadAndParseOperationList.class,
        DynamicContentUpdateAndDownloadOperationList.class,
        DynamicContentUpdateOperationList.class,
        PrefetchCardOperationList.class,

        // signal
        SignalFactory.class,

        // operation purge
        PurgeManager.class,
        CollectionPurgeOperation.class,
        DynamicContentPurgeOperation.class,
        SharedResourcePurgeOperation.class,
        UpdateAccessedTimeOperation.class,

        // pin manager
        PinManager.class,
        PinCollectionDialogFragment.class,
        PinNotificationService.class,
        PinUtils.class,

        // webview plugin
        DpsWebViewJavascriptInterface.class,
        DpsWebViewGestureListener.class,
        DpsCordovaWebViewFactory.class,
        JavascriptEventToViewerGesture.class,
        DpsPluginJSInterceptor.class,
        DpsSystemWebView.class,
        DpsSystemWebViewClient.class,
        JupiterHtmlContract.class,

        // utils
        SharedPreferencesFactory.class,
        AlertUtils.class,
        BackdoorUtils.class,
        BitmapUtils.class,
        DatabaseUtils.class,
        DeviceUtils.class,
        FileUtils.class,
        FontUtils.class,
        HttpUtils.class,
        MediaUtils.class,
        NetworkUtils.class,
        NotificationHelper.class,
        PreferencesService.class,
        StorageLocation.class,
        StorageLocationFactory.class,
        StorageUtils.class,
        TimeUtils.class,
        ExternalIntentHandler.class,
        ViewFactory.class,
        ActivityLifecycleService.class,
        ViewUtils.class,
        ScrollerFactory.class,
        StreamFactory.class,
        WebViewUtils.class,
        ExceptionUtils.class,
        AmasParser.class,
        EntitlementHelper.class,
        SharedResourceUtils.class,
        ExtensibilityUtils.class,

        // utils.concurrent
        BackgroundExecutor.class,
        NetworkExecutor.class,
        ThreadUtils.class,

        // settings
        SettingsService.class,
        AcknowledgementActivity.class,
        SettingsActivity.class,
        StorageSelectorFragment.class,
        SettingsFragment.class,
        SdcardBrowserFragment.class,

        // entitlement
        EntitlementParser.class,
        EntitlementService.class,

        // authentication
        AuthenticationHandler.class,
        AuthenticationHandlerFactory.class,
        AuthProgressDialogFactory.class,
        WebViewAuthenticationFragment.class,
        NativeAuthenticationFragment.class,

        // preflight view
        PreflightModel.class,
        PreflightLoginActivity.class,
        PreflightDrawerActivity.class,
        PreflightProfileActivity.class,
        PreflightProjectsAdapter.class,
        PreflightProjectsFragment.class,

        // proofing
        ProofingUtils.class,
        ProofingService.class,
        OverlayBindingActionService.class,

        // logging
        LoggingService.class,

        // peekaboo
        PeekabooManager.class,

        // test
        TestDpsDownloadTaskFragment.class,
        TestSettingsFragment.class,
        TestService.class,

        // collection parsing
        ArticleXmlReader.class,
        DynamicContentManifestXmlReader.class,
        FolioXmlReader.class,
        ManifestJsonReader.class,
        ManifestJsonParser.class,
        EntityDeliveryServiceParser.class,
        ArticlesJsonParser.class,

        // bindings factory
        BindingsFactory.class,
        OverlayActionTasks.ParallelActionTask.class,
        OverlayActionTasks.OpenLinkActionTask.class,

        // analytics
        AnalyticsTracker.class,
        AnalyticsAppEvents.class,
        ArticleEvents.class,
        BannerEvents.class,
        CollectionEvents.class,
        OverlayTracker.class,
        VideoOverlayTracker.class,
        SearchEvents.class,

        // bitmap pool
        BitmapPool.class,

        // bitmap factory
        BitmapFactory.class,

        // chrome
        ChromeCustomization.class,

        // collection dependency checking
        CollectionDependencyHelper.class,

        // downloadmanager
        CollectionDownloadManager.class,
        ApplicationDownloadManager.class,

        // in-app browser activity
        InAppBrowserActivity.class,

        // extensibility application
        CQMApplication.class,
        CQMContext.class,
        CQMEntitlement.class,
        CQMUser.class

}, library = true, staticInjections = {

        // custom utils
        UriUtils.class,
        PdfUtils.class,
        SignalingHashMap.class,
        SignalingArrayList.class,

        // utils
        DpsActivity.class,

        // external
        ARApp.class,

        // collectionview
        CollectionViewUtils.class,

        // collectionview.pinning
        PinNotificationService.class,

        // model
        Article.class,
        ArticleSharedResource.class,
        Banner.class,
        CardTemplate.class,
        DistilledCardTemplate.class,
        CardMatrix.class,
        Collection.class,
        CollectionChunks.class,
        CollectionElement.class,
        ContentElement.class,
        DynamicBanner.class,
        DynamicBannerSharedResource.class,
        FilteredCollectionData.class,
        Layout.class,
        LayoutCardTemplate.class,
        Publication.class,
        PagedChunk.class,
        SharedResource.class,
        UnversionedReference.class,
        MasterAccount.class,
        PreflightPublication.class,

        // entitlement
        Entitlement.class,
        EntitlementService.class,

        // preflightview
        PreflightModel.class,

        // proofing
        ProofingService.class,

        // pdf
        MuPdfLibrary.class
})
public class ApplicationModule {

    // MainApplication
    private MainApplication _app;

    // Constructor for normal use: the given application backs every provider that reads _app,
    // namely Application, MainApplication, Context, Resources, ObjectGraph and the database
    // helper.
    public ApplicationModule(MainApplication app) {
        // _app is written only here, so the providers that return it hand out one object for the
        // life of the module.
        _app = app;
    }

    // Leaves _app null; ApplicationModule$$ModuleAdapter.newModule uses this constructor. With
    // such a module, the Application, MainApplication and Context providers return null, and the
    // providers that call methods on _app throw NullPointerException. Providers that never read
    // _app are unaffected.
    public ApplicationModule() {
    }

    /*
     * Provides the Application
     */
    @Provides
    Application provideApplication() {
        // No @Singleton, but every call still returns the same object, since it only returns the
        // field.
        return _app;
    }

    /**
     * Provides the MainApplication in case injection needs it
     */
    @Provides
    MainApplication provideMainApplication() {
        // Returns the same object as provideApplication and provideContext, under the concrete
        // type.
        return _app;
    }

    /*
     * Provides the context
     */
    @Provides
    Context provideContext() {
        // Context requests get the application object itself, so anything built from this Context
        // lives as long as the application and has no activity theme or window.
        return _app;
    }

    /*
     * Provides the ObjectGraph
     */
    @Provides
    ObjectGraph provideGraph() {
        // Reads the graph from the application on every request, so the value follows whatever
        // getApplicationGraph returns at that moment; a null _app throws NullPointerException
        // here.
        return _app.getApplicationGraph();
    }

    /*
     * Provides application resources
     */
    @Provides
    Resources provideResources() {
        // Not cached by the graph; each injection calls getResources on the application again.
        return _app.getResources();
    }

    /*
     * Provides the singleton ApplicationOpenHelper
     */
    @Provides
    @Singleton
    ApplicationOpenHelper providesApplicationOpenHelper(Context appContext) {
        // Get a reference to the helper
        OpenHelperManager.setOpenHelperClass(ApplicationOpenHelper.class);
        // ORMLite's OpenHelperManager keeps one helper per process and counts its users; getHelper
        // creates the helper on first use, opening it with appContext, and adds one user. The
        // setOpenHelperClass call just before registers ApplicationOpenHelper as the helper class.
        // Nothing in this module calls releaseHelper, so the use taken here is held for as long as
        // the graph keeps this singleton.
        ApplicationOpenHelper helper = OpenHelperManager.getHelper(appContext, ApplicationOpenHelper.class);
        // Inject
        _app.getApplicationGraph().inject(helper);
        // Dagger does not fill fields of an object a @Provides method returns, so the helper is
        // injected by hand before it is returned, and the first injection site already sees it
        // injected. The ApplicationOpenHelper entry in injects is what allows this inject call. If
        // getApplicationGraph returns null at this point, the inject call throws
        // NullPointerException and no helper is provided.
        return helper;
    }

    /**
     * Provides a helper class for constructing overlay animations
     */
    @Provides
    @Singleton
    AnimatorSetFactory provideAnimatorSetFactory() {
        // No configuration or inputs; @Singleton gives every overlay the same factory.
        return new AnimatorSetFactory();
    }

    /**
     * Provides the connectivity manager for checking network capabilities
     */
    @Provides
    @Singleton
    ConnectivityManager provideConnectivityManager() {
        // Uses the static MainApplication.getAppContext instead of _app, so this provider does not
        // depend on which constructor built the module. Android returns a ConnectivityManager for
        // CONNECTIVITY_SERVICE, which makes the cast hold, and @Singleton means the service is
        // fetched once per graph.
        return (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Provides the referral metrics manager
     */
    @Provides
    @Singleton
    ReferralMetrics provideReferralMetrics() {
        // Built with no inputs; @Singleton keeps one instance per graph.
        return new ReferralMetrics();
    }

    /**
     * Provides the scheduled executor service for timed task queueing
     */
    @Provides
    @Singleton
    ScheduledExecutorService provideScheduledExecutor() {
        // Six core threads from the factory that ThreadUtils.getNamedThreadFactory returns for
        // "ScheduledExecutor". A scheduled pool keeps to its core size and queues everything else
        // without limit. Example: with six tasks running, a seventh that comes due waits in the
        // queue until one of the six finishes. Threads are started as tasks are scheduled, up to
        // six, and @Singleton keeps a single pool per graph.
        return Executors.newScheduledThreadPool(6, ThreadUtils.getNamedThreadFactory("ScheduledExecutor"));
    }

    /**
     * Provides the HTTP client
     */
    @Provides
    @Singleton
    OkHttpClient provideHttpClient() {
        // Each 30-second limit applies separately, to connecting and to each individual socket
        // read or write, not to the whole call. Example: a response whose chunks arrive 20 seconds
        // apart never trips the read timeout, however long the full download takes, while a
        // 31-second silence does.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS);

        // Checked once, when the singleton client is built; switching the performance flag later
        // neither adds nor removes the interceptor.
        if (MainApplication.isPerformance()) {
            // As a network interceptor it sees requests that actually go to the network, including
            // redirects and retries, and is skipped for responses served from cache.
            builder.addNetworkInterceptor(new LoggingInterceptor());
        }

        // Building fixes the configuration. The client carries its own connection pool and
        // dispatcher, which every injection site shares through the singleton.
        return builder.build();
    }

    /**
     * Provides a single instance of the AuthenticationProvider
     */
    @Provides
    @Singleton
    AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
        // Returns its argument unchanged, so AuthenticationProvider is only another view of a
        // service: whoever injects it gets the EntitlementService the graph resolved on the first
        // request.
        return entitlementService;
    }

    /**
     * Provides the JSON factory for parsing json
     */
    @Provides
    @Singleton
    JsonFactory provideJsonFactory() {
        // Default Jackson settings; @Singleton makes every parser created through the graph come
        // from this one factory.
        return new JsonFactory();
    }

    /**
     * Provides the purchasing service for the configured marketplace, or null if there is none
     */
    @Provides
    @Singleton
    PurchasingService providePurchasingService(SettingsService settingsService) {
        // Starts as null and stays null unless a recognised marketplace is found below, so code
        // injecting PurchasingService must handle null.
        PurchasingService purchasingService = null;

        // Read once, on the first request, because @Singleton caches this provider's result; a
        // later settings change does not swap the service.
        Marketplace marketplace = settingsService.getMarketplace();
        // Reference comparison against an enum constant, which needs no null check: a null
        // marketplace simply fails the test. GOOGLE is the only marketplace recognised here.
        if (marketplace == Marketplace.GOOGLE) {
            // Built with new rather than taken from the graph; listing GooglePurchasingService in
            // injects does not cause Dagger to fill the fields of an object returned from a
            // @Provides method.
            purchasingService = new GooglePurchasingService();
        }

        // Example: GOOGLE returns a new GooglePurchasingService; any other marketplace, or null,
        // returns null.
        return purchasingService;
    }

}
