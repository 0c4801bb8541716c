package br.com.solvanex.android.collectionview;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.Serializable;

import javax.inject.Inject;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.collectionview.controller.CollectionViewController;
import br.com.solvanex.android.collectionview.controller.CollectionViewUtils;
import br.com.solvanex.android.collectionview.controller.LoadAt;
import br.com.solvanex.android.collectionview.controller.ViewControllerFactory;
import br.com.solvanex.android.collectionview.pinning.PinManager;
import br.com.solvanex.android.collectionview.view.CollectionView;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.signal.SignalFactory;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;
import br.com.solvanex.android.utils.factories.ViewFactory;

/**
 * One level of the collection back stack: a CollectionView paged by its CollectionViewController.
 * What it shows comes from the "load_at" argument (set by navigateTo), else from the activity's
 * intent, else the top-level content. Once the controller has built the CollectionContext, the
 * fragment hands it to the activity. The view and controller outlive the fragment's view while it
 * waits on the back stack, so going back shows it as it was. Its started, resumed, stopped and
 * destroyed signals tell the content (web views, video, metering) about its lifecycle.
 */
public class CollectionFragment extends Fragment {

    @Inject ViewControllerFactory _controllerFactory;
    @Inject CollectionViewUtils _collectionViewUtils;
    @Inject SignalFactory _signalFactory;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject DeviceUtils _deviceUtils;
    @Inject BackgroundExecutor _executor;
    @Inject ThreadUtils _threadUtils;
    @Inject ViewFactory _viewFactory;
    @Inject PinManager _pinManager;

    private final SignalFactory.SignalImpl<Void> _startedSignal;
    private final SignalFactory.SignalImpl<Void> _resumedSignal;
    private final SignalFactory.SignalImpl<Void> _stoppedSignal;
    private final SignalFactory.SignalImpl<Void> _destroyedSignal;

    private FrameLayout _rootView = null;
    private CollectionView _collectionView = null;
    private View _transitionView = null;
    private String _transitionName = null;
    private CollectionViewController _controller = null;
    private CollectionContext _collectionContext = null;

    public CollectionFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // Created before any context, because the metering manager subscribes while the context
        // is built.
        _startedSignal = _signalFactory.createSignal();
        _resumedSignal = _signalFactory.createSignal();
        _stoppedSignal = _signalFactory.createSignal();
        _destroyedSignal = _signalFactory.createSignal();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CollectionActivity activity = (CollectionActivity) getActivity();
        if (_rootView != null) {
            // Back from the back stack: reuse the pages as they were.
            if (_rootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) _rootView.getParent()).removeView(_rootView);
            }
            if (_controller != null) {
                _controller.setFragmentAdded(true);
            }
            return _rootView;
        }

        _rootView = new FrameLayout(activity);
        _collectionView = _viewFactory.createCollectionFragmentLayout(activity);
        _rootView.addView(_collectionView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The shared-element target of the card that opened this fragment. The move draws it over
        // the pages (as a ghost in the overlay). It lies under them and hideTransitionView makes it
        // see-through, because the ghost makes it visible again when the whole transition ends.
        _transitionView = new View(activity);
        _transitionView.setBackgroundColor(getResources().getColor(R.color.card_transition));
        _transitionView.setVisibility(_transitionName != null ? View.VISIBLE : View.INVISIBLE);
        if (_transitionName != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            _transitionView.setTransitionName(_transitionName);
        }
        _rootView.addView(_transitionView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LoadAt loadAt = getLoadAt(activity);
        DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "CollectionFragment(%x) loading %s", hashCode(), loadAt);
        _controller = _controllerFactory.createCollectionViewController(activity,
                activity.getHudViewController(), this, _collectionView, loadAt);
        if (savedInstanceState != null) {
            _controller.onRestoreInstanceState(savedInstanceState.getBundle("controllers"));
        }
        return _rootView;
    }

    /**
     * The "load_at" argument, else the one the activity's intent carries (the first fragment is
     * added without arguments).
     */
    private LoadAt getLoadAt(CollectionActivity activity) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable loadAt = arguments.getSerializable("load_at");
            if (loadAt instanceof LoadAt) {
                return (LoadAt) loadAt;
            }
        }
        return _collectionViewUtils.getLoadAtFromIntent(activity.getIntent());
    }

    /**
     * Called by the controller on the UI thread once the context exists.
     */
    public void setCollectionContext(CollectionContext collectionContext) {
        _collectionContext = collectionContext;
        CollectionActivity activity = (CollectionActivity) getActivity();
        if (activity != null && activity.getFocusCollectionFragment() == this) {
            activity.setCollectionContext(collectionContext);
        }
    }

    public CollectionContext getCollectionContext() {
        return _collectionContext;
    }

    public View getTransitionView() {
        return _transitionView;
    }

    public void hideTransitionView() {
        if (_transitionView != null) {
            _transitionView.setVisibility(View.INVISIBLE);
            _transitionView.setAlpha(0);
        }
    }

    /**
     * The transition name of the card that opens this fragment, so the shared-element move pairs
     * the card with this fragment's transition view.
     */
    public void setTransitionName(String transitionName) {
        _transitionName = transitionName;
        if (_transitionView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            _transitionView.setTransitionName(transitionName);
        }
    }

    public Signal<Void> getStartedSignal() {
        return _startedSignal;
    }

    public Signal<Void> getResumedSignal() {
        return _resumedSignal;
    }

    public Signal<Void> getStoppedSignal() {
        return _stoppedSignal;
    }

    public Signal<Void> getDestroyedSignal() {
        return _destroyedSignal;
    }

    @Override
    public void onStart() {
        super.onStart();
        _startedSignal.dispatch(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        _resumedSignal.dispatch(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        _stoppedSignal.dispatch(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (_controller != null) {
            outState.putBundle("controllers", _controller.onSaveInstanceState());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is kept for the way back; only its content stops counting as shown.
        if (_controller != null) {
            _controller.setFragmentAdded(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (_controller != null) {
            _controller.onDestroy();
            _controller = null;
        }
        _destroyedSignal.dispatch(null);
    }
}
