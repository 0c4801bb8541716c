package br.com.solvanex.android.collectionview.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.inject.Inject;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.chrome.ChromeCustomization;

/**
 * Root of the collection screen with the navigation drawer. A closed drawer takes only touches
 * that start within SWIPE_OPEN_THRESHOLD of the left edge (the edge swipe that opens it); every
 * other touch is left unconsumed, so it reaches the activity and the central gesture detector.
 * The drawer stays locked closed when the chrome hides it.
 */
public class CollectionDrawerLayout extends DrawerLayout {

    /**
     * Width in px of the left edge strip where a swipe opens the drawer. Content views reject
     * gestures that start there.
     */
    public static int SWIPE_OPEN_THRESHOLD = 0;

    @Inject ChromeCustomization _chromeCustomization;

    private Activity _activity = null;
    private boolean _handlingGesture = false;

    public CollectionDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);

        SWIPE_OPEN_THRESHOLD = Math.round(24 * context.getResources().getDisplayMetrics().density);

        if (_chromeCustomization.shouldHideDrawer()) {
            setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void setActivity(Activity activity) {
        _activity = activity;
    }

    public Activity getActivity() {
        return _activity;
    }

    /**
     * Every down passes here, also one that a child consumes before onTouchEvent could see it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            _handlingGesture = isDrawerVisible(GravityCompat.START)
                    || (getDrawerLockMode(GravityCompat.START) == LOCK_MODE_UNLOCKED
                        && ev.getX() < SWIPE_OPEN_THRESHOLD);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!_handlingGesture) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
