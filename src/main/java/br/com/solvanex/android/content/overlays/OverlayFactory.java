/*
 * Builds the view for one article overlay by testing the overlay's runtime type and constructing
 * the matching view with the services injected into this singleton. Image overlays may be layered
 * into a crossfade of thumbnail, full asset and PDF viewport layers. Hyperlink overlays are
 * converted into an equivalent button overlay with a click binding that opens the link, so both
 * kinds end up as a ButtonOverlayView. The factory also passes itself to multi-state and state
 * views, and it provides helpers for audio notification layouts. Its fields are filled after
 * construction, so no method should be called before injection finishes.
 */
package br.com.solvanex.android.content.overlays;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.articlemodel.AudioOverlay;
import br.com.solvanex.android.articlemodel.ButtonOverlay;
import br.com.solvanex.android.articlemodel.Dimension;
import br.com.solvanex.android.articlemodel.HyperlinkOverlay;
import br.com.solvanex.android.articlemodel.ImageOverlay;
import br.com.solvanex.android.articlemodel.ImagePanOverlay;
import br.com.solvanex.android.articlemodel.ImageSequenceOverlay;
import br.com.solvanex.android.articlemodel.MultiStateOverlay;
import br.com.solvanex.android.articlemodel.OnEventOverlayBinding;
import br.com.solvanex.android.articlemodel.OpenLinkAction;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.articlemodel.PdfAsset;
import br.com.solvanex.android.articlemodel.RasterAsset;
import br.com.solvanex.android.articlemodel.ScrollableFrameOverlay;
import br.com.solvanex.android.articlemodel.VideoOverlay;
import br.com.solvanex.android.articlemodel.WebviewOverlay;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.collectionview.controller.ArticleViewUtils;
import br.com.solvanex.android.collectionview.model.VideoOverlayViewModel;
import br.com.solvanex.android.content.LoadPriority;
import br.com.solvanex.android.content.MediaPlaybackManager;
import br.com.solvanex.android.content.RendererFactory;
import br.com.solvanex.android.content.overlays.web.WebOverlayView;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.image.BitmapFactory;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.BitmapUtils;
import br.com.solvanex.android.utils.MediaUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class OverlayFactory {

    /**
     * Set by the injection adapter after the no-argument constructor runs. Each is null until
     * then.
     */
    @Inject RendererFactory _rendererFactory;
    @Inject ArticleViewUtils _articleViewUtils;
    @Inject BitmapFactory _bitmapFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject SignalFactory _signalFactory;
    @Inject BitmapUtils _bitmapUtils;
    @Inject BackgroundExecutor _executor;
    @Inject MediaPlaybackManager _mediaManager;
    @Inject MediaUtils _mediaUtils;

    /**
     * Types are checked in a fixed order and the first instanceof match wins, so a class that
     * matches several tests is built by the earliest branch. Returns null for any other overlay
     * type, and the image and hyperlink branches can also return null, so callers must handle a
     * null view. Video views are not built from the overlay itself: their view model comes from
     * collectionContext.getOverlay and is cast to VideoOverlayViewModel.
     */
    public IOverlayView contentForOverlay(CollectionContext collectionContext, DynamicContentContext contentContext, Overlay overlay, float contentAspectRatio, IOverlayDataStore overlayDataStore) {
        return (overlay instanceof ImageOverlay) ? contentForImageOverlay(collectionContext, contentContext, (ImageOverlay)overlay, contentAspectRatio) :
            (overlay instanceof HyperlinkOverlay) ? contentForHyperlinkOverlay(collectionContext, contentContext, (HyperlinkOverlay)overlay, overlayDataStore) :
            (overlay instanceof MultiStateOverlay) ? new MultiStateOverlayView(collectionContext, contentContext, (MultiStateOverlay)overlay, overlayDataStore, this, new MultiStateOverlayView.PlaySlideshowTaskFactory(), _signalFactory ,_threadUtils) :
            (overlay instanceof ButtonOverlay) ? contentForButtonOverlay(collectionContext, contentContext, (ButtonOverlay)overlay, overlayDataStore) :
            (overlay instanceof WebviewOverlay) ? new WebOverlayView(collectionContext, contentContext, (WebviewOverlay)overlay, _signalFactory, _threadUtils) :
            (overlay instanceof VideoOverlay) ? new VideoOverlayView(collectionContext, contentContext, (VideoOverlayViewModel)collectionContext.getOverlay(collectionContext, contentContext, overlay), _signalFactory) :
            (overlay instanceof ScrollableFrameOverlay) ? new ScrollableFrameOverlayView(collectionContext, contentContext, (ScrollableFrameOverlay)overlay, contentAspectRatio, _signalFactory) :
            (overlay instanceof ImageSequenceOverlay) ? new ImageSequenceOverlayView(collectionContext, contentContext, (ImageSequenceOverlay)overlay, _bitmapUtils) :
            (overlay instanceof ImagePanOverlay) ? new ImagePanOverlayView(collectionContext, contentContext, (ImagePanOverlay)overlay, contentAspectRatio, _signalFactory) :
            (overlay instanceof AudioOverlay) ? new AudioOverlayView(collectionContext, contentContext, (AudioOverlay)overlay, _executor, _threadUtils, _mediaUtils, _mediaManager, _bitmapFactory, _bitmapUtils, _signalFactory) :
            null;
    }

    /**
     * Returns null when the overlay has no asset. Otherwise builds up to three ImageOverlayViews
     * for the same overlay: an optional thumbnail layer at background priority, the primary asset
     * layer, and a viewport layer for PDF assets only. For example, a raster asset with a
     * thumbnail yields a CrossfadeOverlayView over thumbnail and primary. A PDF without a
     * thumbnail yields one over primary and viewport. A raster asset without a thumbnail yields
     * the primary view alone.
     */
    private IOverlayView contentForImageOverlay(CollectionContext collectionContext, DynamicContentContext contentContext, ImageOverlay imageOverlay, float contentAspectRatio) {
        IOverlayView imageOverlayView = null;

        if (imageOverlay.asset == null) {
            DpsLog.w(DpsLogCategory.OVERLAYS, "OverlayFactory.contentForImageOverlay asset is NULL for %s", imageOverlay.id);
            return null;
        }

        boolean isPdfOverlay = imageOverlay.asset instanceof PdfAsset;

        // The last constructor argument is true for every layer of a non-PDF overlay and false for
        // every layer of a PDF overlay.
        ImageOverlayView lowresView = null;
        if (imageOverlay.thumbnail != null) {
            lowresView = new ImageOverlayView(collectionContext,
                    contentContext,
                    imageOverlay,
                    imageOverlay.thumbnail,
                    _rendererFactory.rendererForAsset(imageOverlay.thumbnail),
                    LoadPriority.ContentType.OVERLAY_BACKGROUND,
                    contentAspectRatio,
                    _signalFactory,
                    !isPdfOverlay);
        }

        // PDF assets use the PDF renderer with false as its second argument, and the viewport
        // layer below passes true. Other assets use the generic renderer.
        ImageOverlayView primaryView = new ImageOverlayView(collectionContext, contentContext, imageOverlay, imageOverlay.asset,
                (isPdfOverlay) ? _rendererFactory.rendererForPdfAsset((PdfAsset) imageOverlay.asset, false, null) : _rendererFactory.rendererForAsset(imageOverlay.asset),
                LoadPriority.ContentType.OVERLAY,
                contentAspectRatio,
                _signalFactory,
                !isPdfOverlay);

        imageOverlayView = primaryView;

        ImageOverlayView viewportView = null;
        if (isPdfOverlay) {
            viewportView = new ImageOverlayView(collectionContext, contentContext, imageOverlay, imageOverlay.asset,
                    _rendererFactory.rendererForPdfAsset((PdfAsset) imageOverlay.asset, true, null),
                    LoadPriority.ContentType.OVERLAY_VIEWPORT,
                    contentAspectRatio,
                    _signalFactory,
                    !isPdfOverlay);
        }

        // Wrap the layers in a single crossfade view when there is a thumbnail or a PDF viewport
        if (viewportView != null || lowresView != null) {
            // Missing layers are passed as null, so CrossfadeOverlayView receives whichever of the
            // thumbnail and viewport layers exist, alongside the primary layer.
            imageOverlayView = new CrossfadeOverlayView(collectionContext.getActivity(), LoadPriority.ContentType.OVERLAY, lowresView, primaryView, viewportView, _signalFactory, contentContext, imageOverlay, -1);
        }

        // The description is set on the returned view, which is the crossfade wrapper when one was
        // built. Automation therefore finds it on the outermost view.
        if (imageOverlay.contentDescriptionForAutomation != null) {
            imageOverlayView.getView().setContentDescription(imageOverlay.contentDescriptionForAutomation);
        }

        return imageOverlayView;
    }

    /**
     * Returns null when bounds is null, because the bounds size both state images below.
     */
    private ButtonOverlayView contentForHyperlinkOverlay(CollectionContext collectionContext, DynamicContentContext contentContext, HyperlinkOverlay hyperlinkOverlay, IOverlayDataStore overlayDataStore) {
       if (hyperlinkOverlay.bounds == null) {
           return null;
       }

       ButtonOverlay buttonOverlayConverted = new ButtonOverlay(hyperlinkOverlay.id);

       buttonOverlayConverted.bounds = hyperlinkOverlay.bounds;

       // The URI text is used only when no description is given. For example, a set uri with a
       // null description gives the URI string, while a null uri copies the description, which may
       // itself be null.
       if ((hyperlinkOverlay.uri != null) && (hyperlinkOverlay.contentDescriptionForAutomation == null)) {
           buttonOverlayConverted.contentDescriptionForAutomation = hyperlinkOverlay.uri.toString();
       }
       else {
           buttonOverlayConverted.contentDescriptionForAutomation = hyperlinkOverlay.contentDescriptionForAutomation;
       }

       // A single click binding carries an OpenLinkAction built from the link's URI, confirmation
       // flag and open-in-application flag, so tapping the button opens the link.
       OnEventOverlayBinding onEvent = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);

       OpenLinkAction linkAction = new OpenLinkAction(hyperlinkOverlay.uri, hyperlinkOverlay.requestNavigationConfirmation,
               hyperlinkOverlay.openInApplication);

       onEvent.action = linkAction;

       buttonOverlayConverted.bindings.add(onEvent);

       // normalAsset -> upStateAssetUri
       // downAsset -> downStateAssetUri
       if (hyperlinkOverlay.upStateAssetUri != null) {
           // Each state image is a RasterAsset sized to the overlay bounds, so bounds 200 wide and
           // 50 high give a Dimension of 200 by 50. A null URI leaves that button asset unset.
           RasterAsset upStateAsset = new RasterAsset(hyperlinkOverlay.upStateAssetUri,
                                                      hyperlinkOverlay.upStateAssetSource,
                                                      new Dimension(hyperlinkOverlay.bounds.width(),
                                                                    hyperlinkOverlay.bounds.height()));

           buttonOverlayConverted.normalAsset = upStateAsset;
       }

       if (hyperlinkOverlay.downStateAssetUri != null) {
           RasterAsset downStateAsset = new RasterAsset(hyperlinkOverlay.downStateAssetUri,
                                                        hyperlinkOverlay.downStateAssetSource,
                   new Dimension(hyperlinkOverlay.bounds.width(), hyperlinkOverlay.bounds.height()));
           buttonOverlayConverted.downAsset = downStateAsset;
       }

       // Routing through contentForButtonOverlay gives hyperlinks the same view type and
       // dependencies as native button overlays.
       return contentForButtonOverlay(collectionContext, contentContext, buttonOverlayConverted, overlayDataStore);
    }

    private ButtonOverlayView contentForButtonOverlay(CollectionContext collectionContext, DynamicContentContext contentContext, ButtonOverlay buttonOverlay, IOverlayDataStore overlayDataStore) {
       ButtonOverlayView buttonOverlayView = new ButtonOverlayView(collectionContext, contentContext, buttonOverlay,
                                                                   overlayDataStore, _rendererFactory, _signalFactory,
                                                                   _threadUtils, _bitmapUtils);

        return buttonOverlayView;
    }

    /**
     * Builds the view for one state of a multi-state overlay, passing the injected services and
     * this factory along.
     */
    StateView createStateView(CollectionContext collectionContext,
                              DynamicContentContext contentContext,
                              MultiStateOverlay.State state,
                              float aspectRatio,
                              IOverlayDataStore overlayDataStore) {
        return new StateView(collectionContext,
                contentContext,
                state,
                aspectRatio,
                overlayDataStore, this, _articleViewUtils, _threadUtils, _signalFactory);
    }

    /**
     * Uses the application context's package name, so the layout is resolved within this app
     * whatever context the caller holds.
     */
    RemoteViews getViewForAudioNotification() {
        return new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.view_audio_notification);
    }

    /**
     * Returns a fresh builder on every call, so notification settings are never shared between
     * calls.
     */
    NotificationCompat.Builder getBuilderForAudioNotification(Context context) {
        return new NotificationCompat.Builder(context);
    }

}
