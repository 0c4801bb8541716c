/*
 * Builds the controllers, contexts and managers used by the collection view, handing each one a
 * share of the services injected into this single factory instance. Callers supply the objects
 * that belong to one screen, such as the activity, fragment, collection element or scroll position
 * manager. Each create method pairs those with just the services its target class takes. Two
 * methods choose the class at run time: entity controllers by the content element's type, and
 * article content controllers by an HTML check and then a fit-to-screen flag.
 * createCollectionContext passes the factory itself into the context it builds.
 */
package br.com.solvanex.android.collectionview.controller;

import br.com.solvanex.android.analytics.ArticleEvents;
import br.com.solvanex.android.analytics.BannerEvents;
import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.analytics.SearchEvents;
import br.com.solvanex.android.analytics.metrics.ReferralMetrics;
import br.com.solvanex.android.auth.AuthenticationModel;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.CollectionFragment;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.collectionview.paywall.MeteringDwellManager;
import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.collectionview.view.CollectionView;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.content.overlays.binding.OverlayBindingActionService;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.Publication;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.operation.download.ApplicationDownloadManager;
import br.com.solvanex.android.operation.download.CollectionDownloadManager;
import br.com.solvanex.android.operation.purge.PurgeManager;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.FontUtils;
import br.com.solvanex.android.utils.NetworkUtils;
import br.com.solvanex.android.utils.PreferencesService;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.utils.factories.ViewFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Marked as a singleton, so the object graph hands out one factory, and every object built from it
 * receives the same service objects held in its fields.
 */
@Singleton
public class ViewControllerFactory {

	/**
	 * These package-private fields are filled by the injection adapter after the no-argument
	 * constructor returns. They are therefore null during construction and must not be used there.
	 */
	@Inject SignalFactory _signalFactory;
	@Inject ArticleViewUtils _articleViewUtils;
	@Inject SettingsService _settingsService;
	@Inject ThreadUtils _threadUtils;
	@Inject BackgroundExecutor _executor;
	@Inject DeviceUtils _deviceUtils;
	@Inject ViewFactory _viewFactory;
	@Inject NetworkUtils _networkUtils;
	@Inject CollectionEvents _collectionEvents;
	@Inject ArticleEvents _articleEvents;
	@Inject BannerEvents _bannerEvents;
	@Inject ReferralMetrics _referralMetrics;
	@Inject EntitlementService _entitlementService;
	@Inject AuthenticationModel _authenticationModel;
	@Inject PreferencesService _preferencesService;
	@Inject PurgeManager _purgeManager;
	@Inject SearchEvents _searchEvents;
	@Inject PinManager _pinManager;
	@Inject FontUtils _fontUtils;
	@Inject ChromeCustomization _chromeCustomization;
	
	@Inject public ViewControllerFactory() {}
	
	/**
	 * Picks the controller from the content element's type, checking Article before Collection.
	 * Any other type throws IllegalArgumentException naming its class. A null content element also
	 * reaches that branch, where the getClass call throws NullPointerException. Only the article
	 * branch receives startingLocationIsInView, and only the browse branch gets the analytics,
	 * purge, pinning and authentication services.
	 */
	public AbstractEntityViewController createEntityViewController(
			CollectionContext collectionContext,
			CollectionElement collectionElement,
			int startingLocationDistance,
			int startingLocationSubPriority,
			boolean startingLocationIsInView,
			boolean userChangedThePropertiesOfAutoDownloadTargets) {
		final AbstractEntityViewController result;
		final ContentElement<?> element = collectionElement.getContentElement();
		if (element instanceof Article)
			result = new ArticleViewController(
					collectionContext,
					collectionElement,
					(Article)element,
					startingLocationDistance,
					startingLocationSubPriority,
					startingLocationIsInView,
					userChangedThePropertiesOfAutoDownloadTargets,
					_viewFactory,
					_executor,
					_threadUtils,
					_deviceUtils,
					_signalFactory,
					_articleViewUtils);
		else if (element instanceof Collection)
			result = new BrowseViewController(
					collectionContext,
					collectionElement,
					startingLocationDistance,
					startingLocationSubPriority,
					userChangedThePropertiesOfAutoDownloadTargets,
					_threadUtils,
					_executor,
					_settingsService,
					_deviceUtils,
					_viewFactory,
					_networkUtils,
					_collectionEvents,
					_articleEvents,
					_bannerEvents,
					_signalFactory,
					_purgeManager,
					_authenticationModel,
					_searchEvents,
					_pinManager,
					_chromeCustomization);
		else
			throw new IllegalArgumentException(
					"Unhandled collection element type: " + element.getClass().getSimpleName());
		return result;
	}

	public AbstractArticleContentViewController createArticleContentViewController(
			CollectionContext collectionContext,
			DynamicContentContext dynamicContentContext,
			int startingLocationDistance,
			boolean startingLocationIsInView) {
		AbstractArticleContentViewController articleContentViewController;
		final DynamicContent dynamicContent = dynamicContentContext.getDynamicContent();
		// The HTML check runs first, so HTML content goes to the HTML controller even when it is
		// an Article flagged fit-to-screen. Content that is neither HTML nor a fit-to-screen
		// Article falls through to the PDF fit-width controller, and that includes any non-Article
		// DynamicContent. Only the fixed-layout controller receives startingLocationIsInView.
		if (_articleViewUtils.isHtmlArticle(dynamicContent)) {
			articleContentViewController = new HtmlArticleContentViewController(
					collectionContext,
					dynamicContentContext,
					startingLocationDistance,
					_signalFactory,
					_collectionEvents,
					_articleEvents);
		} else if (dynamicContent instanceof Article && ((Article)dynamicContent).isFitToScreen()) {
			articleContentViewController = new FixedLayoutArticleContentViewController(
					collectionContext,
					dynamicContentContext,
					startingLocationDistance,
					startingLocationIsInView,
					_signalFactory,
					_collectionEvents,
					_articleEvents);
		} else {
			articleContentViewController = new PdfFitWidthArticleContentViewController(
					collectionContext,
					dynamicContentContext,
					startingLocationDistance,
					_signalFactory,
					_collectionEvents,
					_articleEvents);
		}
		return articleContentViewController;
	}

	public CollectionViewController createCollectionViewController(
			CollectionActivity activity,
			HudViewController hudViewController,
			CollectionFragment collectionFragment,
			CollectionView view,
			LoadAt loadAt) {
		// Uses only the objects supplied by the caller and passes on none of the injected
		// services.
		return new CollectionViewController(
				activity,
				hudViewController,
				collectionFragment,
				view,
				loadAt);
	}

	public HudViewController createHudViewController(
			CollectionActivity activity) {
		// Referral metrics, entitlement, preferences and font utilities reach no other class built
		// here; the HUD controller is the only one that receives them.
		return new HudViewController(
				activity,
				_threadUtils,
				_referralMetrics,
				_executor,
				_networkUtils,
				_entitlementService,
				_authenticationModel,
				_viewFactory,
				_preferencesService,
				_deviceUtils,
				_searchEvents,
				_fontUtils,
				_chromeCustomization);
	}
	
	public CollectionContext createCollectionContext(
			CollectionActivity collectionActivity,
			HudViewController hudViewController,
			CollectionElement collectionElement,
			UnversionedReference<Publication> publicationRef,
			CollectionElement collectionElementFromDrawer,
			CollectionFragment collectionFragment,
			ApplicationDownloadManager applicationDownloadManager,
			boolean isDirectOpenTo) {
		// Passes this factory into the context along with the caller's arguments, so each context
		// is built holding a reference to the singleton factory.
		return new CollectionContext(
				collectionActivity,
				hudViewController,
				collectionElement,
				publicationRef,
				collectionElementFromDrawer,
				collectionFragment,
				applicationDownloadManager,
				this,
				isDirectOpenTo);
	}

	public OverlayBindingActionService createOverlayBindingActionService(
			CollectionFragment collectionFragment) {
		// The background executor is the only injected service passed on; the fragment comes from
		// the caller.
		return new OverlayBindingActionService(
				_executor,
				collectionFragment);
	}

	public CollectionDownloadManager createCollectionDownloadManager(
			Collection collection,
			CollectionScrollPositionManager collectionScrollPositionManager) {
		// The second constructor argument is fixed to true for every download manager built here,
		// and the signal factory is the only injected service it receives.
		return new CollectionDownloadManager(
				collection,
				true,
				collectionScrollPositionManager,
				_signalFactory);
	}
	
	public MeteringDwellManager createMeteringDwellManager(
			CollectionContext collectionContext,
			CollectionScrollPositionManager collectionScrollPositionManager) {
		// Takes no injected services, so everything it depends on comes from the context and
		// scroll position manager supplied by the caller.
		return new MeteringDwellManager(collectionContext, collectionScrollPositionManager);
	}

	public CollectionScrollPositionManager createCollectionScrollPositionManager(CollectionElement collectionElement,
            Collection collection,
            CollectionScrollPositionManager.ScrollPositionManagerMode mode,
            boolean isDirectOpenTo) {
		// isDirectOpenTo is passed through unchanged, next to the injected signal factory.
		return new CollectionScrollPositionManager(collectionElement, collection, mode, _signalFactory, isDirectOpenTo);
	}
}
