/*
 * Holds everything a web view needs about where it is shown. The activity and the
 * IDpsWebViewSetting are fixed at construction. The gesture sources, content and callback arrive
 * later through config. Getters backed by the setting simply forward to it. Getters backed by
 * config return false, null or do nothing while their source is unset, so the context can be used
 * safely before config runs.
 */
package br.com.solvanex.android.webview;

import android.view.GestureDetector;
import android.view.MotionEvent;

import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.DynamicContentContext;
import br.com.solvanex.android.collectionview.gesture.HasOnDoubleTapListener;
import br.com.solvanex.android.collectionview.gesture.HasOnGestureListener;
import br.com.solvanex.android.collectionview.gesture.OnGestureListener;
import br.com.solvanex.android.collectionview.gesture.VisibilityOverrider;
import br.com.solvanex.android.content.IContent;
import br.com.solvanex.android.content.delegates.IContentLifecycle;
import br.com.solvanex.android.content.overlays.IOverlayView;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.utils.DpsActivity;

public class DpsWebViewContext {

    private final DpsActivity _dpsActivity;
    private final IDpsWebViewSetting _dpsWebViewSetting;
    /**
     * This field and the four below stay null until config. Passing null to config keeps the
     * neutral defaults.
     */
    private VisibilityOverrider _visibilityOverrider = null;
    private HasOnGestureListener _hasOnGestureListener = null;
    private HasOnDoubleTapListener _hasOnDoubleTapListener = null;
    private IContent _content = null;
    private IDpsWebViewCallback _dpsWebViewCallback = null;

    public DpsWebViewContext(DpsActivity dpsActivity, IDpsWebViewSetting dpsWebViewSetting) {
        _dpsActivity = dpsActivity;
        _dpsWebViewSetting = dpsWebViewSetting;
    }

    /**
     * Config is for anything that can't be instantiated in the constructor
     */
    public void config(VisibilityOverrider visibilityOverrider,
            HasOnGestureListener hasOnGestureListener,
            HasOnDoubleTapListener hasOnDoubleTapListener,
            IContent content,
            IDpsWebViewCallback dpsWebViewCallback) {
        // Each call replaces all five collaborators at once, so anything passed as null is cleared
        // rather than kept.
        _visibilityOverrider = visibilityOverrider;
        _hasOnGestureListener = hasOnGestureListener;
        _hasOnDoubleTapListener = hasOnDoubleTapListener;
        _content = content;
        _dpsWebViewCallback = dpsWebViewCallback;
    }

    public DpsActivity getDpsActivity() {
        return _dpsActivity;
    }

    public CollectionContext getCollectionContext() {
        return _dpsWebViewSetting.getCollectionContext();
    }

    public ContentElement getContentElement() {
        return _dpsWebViewSetting.getContentElement();
    }

    public String getWebViewId() {
        return _dpsWebViewSetting.getWebViewId();
    }

    public IDpsWebViewSetting.WebViewType getWebViewType() {
        return _dpsWebViewSetting.getWebViewType();
    }

    public boolean isMigrated() {
        return _dpsWebViewSetting.isMigrated();
    }

    public boolean scaleContentToFit() {
        return _dpsWebViewSetting.scaleContentToFit();
    }

    public boolean useTransparentBackground() {
        return _dpsWebViewSetting.useTransparentBackground();
    }

    public boolean userInteractionEnabled() {
        return _dpsWebViewSetting.userInteractionEnabled();
    }

    public boolean actingVisible() {
        // Without an overrider, the view never acts as visible.
        return (_visibilityOverrider != null) ? _visibilityOverrider.actingVisible() : false;
    }

    public OnGestureListener getOnGestureListener() {
        // Null when no gesture source was configured, so callers must handle a missing listener.
        return (_hasOnGestureListener != null) ? _hasOnGestureListener.getOnGestureListener() : null;
    }

    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return (_hasOnDoubleTapListener != null) ? _hasOnDoubleTapListener.getOnDoubleTapListener() : null;
    }

    public IContentLifecycle getLifecycleDelegate() {
        // Null when no content was configured.
        return (_content != null) ? _content.getLifecycleDelegate() : null;
    }

    /**
     * Returns overlay data only for content that is an IOverlayView. Other content, or no content,
     * gives null because instanceof is false for null.
     */
    public Overlay getData() {
        // TODO: don't cast
        return (_content instanceof IOverlayView) ? ((IOverlayView)_content).getData() : null;
    }

    public DynamicContentContext getContentContext() {
        return _dpsWebViewSetting.getContentContext();
    }

    public boolean rejectOnTouchEvent(MotionEvent event) {
        // With no callback, touches are never rejected.
        return (_dpsWebViewCallback != null) ? _dpsWebViewCallback.rejectOnTouchEvent(event) : false;
    }

    /**
     * Does nothing until config sets a callback.
     */
    public void onPageFinished() {
        if (_dpsWebViewCallback != null) {
            _dpsWebViewCallback.onPageFinished();
        }
    }

    /**
     * The arguments are the new and old horizontal and vertical scroll offsets, passed through
     * unchanged. Nothing happens without a callback.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (_dpsWebViewCallback != null) {
            _dpsWebViewCallback.onScrollChanged(l, t, oldl, oldt);
        }
    }

}
