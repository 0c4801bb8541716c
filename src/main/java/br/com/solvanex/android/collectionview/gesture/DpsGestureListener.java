package br.com.solvanex.android.collectionview.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;

/**
 * The central gesture listener. Views do not consume raw touches: the activity feeds every event
 * to DpsGestureDetector, which calls this listener. On each down it hit-tests the view tree from
 * the root (in raw screen coordinates, because the web view's JS bridge sends raw coordinates)
 * and keeps the chain of views under the finger that expose a gesture, double tap or scale
 * listener, innermost first. Taps go to the innermost view that claimed the down; scrolls are
 * offered innermost first and what a view does not consume bubbles to its ancestors (an article
 * scrolls vertically inside the horizontally paged CollectionView). The external listener (the
 * HUD toggle) hears downs and confirmed taps last.
 */
@Singleton
public class DpsGestureListener implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

    private WeakReference<View> _root = new WeakReference<View>(null);
    private OnGestureListener _externalListener = null;

    /** Gesture listeners under the finger, innermost first. */
    private final List<OnGestureListener> _targets = new ArrayList<OnGestureListener>();
    /** Those of _targets that returned true from onDown. */
    private final List<OnGestureListener> _claimedTargets = new ArrayList<OnGestureListener>();
    private final List<GestureDetector.OnDoubleTapListener> _doubleTapTargets = new ArrayList<GestureDetector.OnDoubleTapListener>();
    private final List<ScaleGestureDetector.OnScaleGestureListener> _scaleTargets = new ArrayList<ScaleGestureDetector.OnScaleGestureListener>();
    private ScaleGestureDetector.OnScaleGestureListener _activeScaleTarget = null;

    @Inject
    public DpsGestureListener() {
    }

    /**
     * The decor view of the current activity; hit tests start here.
     */
    public void setRoot(View root) {
        _root = new WeakReference<View>(root);
    }

    public void setExternalOnGestureListener(OnGestureListener listener) {
        _externalListener = listener;
    }

    /**
     * Drops the targets of the running gesture.
     */
    public void reset() {
        _targets.clear();
        _claimedTargets.clear();
        _doubleTapTargets.clear();
        _scaleTargets.clear();
        _activeScaleTarget = null;
    }

    /*
     * Hit testing
     */

    private void collectTargets(MotionEvent e) {
        reset();
        View root = _root.get();
        if (root == null) {
            return;
        }
        List<View> path = new ArrayList<View>();
        hitTest(root, Math.round(e.getRawX()), Math.round(e.getRawY()), path);
        // innermost first
        for (int i = path.size() - 1; i >= 0; i--) {
            View view = path.get(i);
            if (view instanceof HasOnGestureListener) {
                OnGestureListener l = ((HasOnGestureListener) view).getOnGestureListener();
                if (l != null) _targets.add(l);
            }
            if (view instanceof HasOnDoubleTapListener) {
                GestureDetector.OnDoubleTapListener l = ((HasOnDoubleTapListener) view).getOnDoubleTapListener();
                if (l != null) _doubleTapTargets.add(l);
            }
            if (view instanceof HasOnScaleGestureListener) {
                ScaleGestureDetector.OnScaleGestureListener l = ((HasOnScaleGestureListener) view).getOnScaleGestureListener();
                if (l != null) _scaleTargets.add(l);
            }
        }
    }

    private static boolean isActingVisible(View view) {
        return view.getVisibility() == View.VISIBLE
                || (view instanceof VisibilityOverrider && ((VisibilityOverrider) view).actingVisible());
    }

    /**
     * Adds the view and, recursively, the topmost child under the point to the path.
     */
    private static void hitTest(View view, int x, int y, List<View> path) {
        if (!isActingVisible(view)) {
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (x < location[0] || y < location[1]
                || x >= location[0] + view.getWidth() || y >= location[1] + view.getHeight()) {
            return;
        }
        path.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The last child is drawn on top, so it is tested first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                int sizeBefore = path.size();
                hitTest(group.getChildAt(i), x, y, path);
                if (path.size() > sizeBefore) {
                    return;
                }
            }
        }
    }

    /*
     * GestureDetector.OnGestureListener
     */

    @Override
    public boolean onDown(MotionEvent e) {
        collectTargets(e);
        for (OnGestureListener target : _targets) {
            if (target.onDown(e)) {
                _claimedTargets.add(target);
            }
        }
        if (_externalListener != null) {
            _externalListener.onDown(e);
        }
        // Always true, so the detector goes on reporting taps and scrolls for this gesture.
        return true;
    }

    /**
     * Called by DpsGestureDetector on every ACTION_UP.
     */
    public boolean onUp(MotionEvent e) {
        boolean handled = false;
        for (OnGestureListener target : _targets) {
            handled |= target.onUp(e);
        }
        if (_externalListener != null) {
            handled |= _externalListener.onUp(e);
        }
        return handled;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        for (OnGestureListener target : _claimedTargets) {
            target.onShowPress(e);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        for (OnGestureListener target : _claimedTargets) {
            if (target.onSingleTapUp(e)) {
                return true;
            }
        }
        return _externalListener != null && _externalListener.onSingleTapUp(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        OnGestureListener.Vector2D remaining =
                new OnGestureListener.Vector2D(Math.round(distanceX), Math.round(distanceY));
        boolean handled = false;
        for (OnGestureListener target : _targets) {
            if (remaining.x == 0 && remaining.y == 0) {
                break;
            }
            OnGestureListener.ScrollDescriptor descriptor = target.canScroll(remaining);
            if (descriptor == null) {
                continue;
            }
            OnGestureListener.Vector2D allowed = target.allowScroll(new OnGestureListener.Vector2D(remaining));
            if (allowed == null) {
                continue;
            }
            OnGestureListener.Vector2D consumed = target.doScroll(allowed, remaining, descriptor);
            if (consumed != null) {
                handled = true;
                remaining = new OnGestureListener.Vector2D(remaining.x - consumed.x, remaining.y - consumed.y);
            }
        }
        return handled;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        for (OnGestureListener target : _claimedTargets) {
            target.onLongPress(e);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        for (OnGestureListener target : _targets) {
            if (target.onFling(e1, e2, velocityX, velocityY)) {
                return true;
            }
        }
        return false;
    }

    /*
     * GestureDetector.OnDoubleTapListener
     */

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        for (GestureDetector.OnDoubleTapListener target : _doubleTapTargets) {
            if (target.onSingleTapConfirmed(e)) {
                return true;
            }
        }
        if (_externalListener instanceof GestureDetector.OnDoubleTapListener) {
            return ((GestureDetector.OnDoubleTapListener) _externalListener).onSingleTapConfirmed(e);
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        for (GestureDetector.OnDoubleTapListener target : _doubleTapTargets) {
            if (target.onDoubleTap(e)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        for (GestureDetector.OnDoubleTapListener target : _doubleTapTargets) {
            if (target.onDoubleTapEvent(e)) {
                return true;
            }
        }
        return false;
    }

    /*
     * ScaleGestureDetector.OnScaleGestureListener
     */

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        _activeScaleTarget = null;
        for (ScaleGestureDetector.OnScaleGestureListener target : _scaleTargets) {
            if (target.onScaleBegin(detector)) {
                _activeScaleTarget = target;
                DpsLog.v(DpsLogCategory.VIEW_CONTROLLER, "Scale gesture goes to %s", target);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return _activeScaleTarget != null && _activeScaleTarget.onScale(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (_activeScaleTarget != null) {
            _activeScaleTarget.onScaleEnd(detector);
            _activeScaleTarget = null;
        }
    }
}
