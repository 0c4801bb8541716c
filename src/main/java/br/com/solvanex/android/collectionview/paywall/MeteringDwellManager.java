/*
 * Times how long the reader stays on a previewable, unentitled article in a collection view. When
 * that dwell runs its full length, it registers the article as viewed and reports a preview event.
 * Scroll-position and article page-change signals move the focus element and call restartDwell,
 * which starts _dwellRunnable on a background executor with a fresh one-count latch; stopDwell
 * counts that latch down to end the wait early. Fragment start and stop signals resume and pause
 * dwelling, and on a finishing activity the handlers are detached. Shared fields are guarded by
 * the instance lock.
 */
package br.com.solvanex.android.collectionview.paywall;

import android.app.Activity;
import android.widget.Toast;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.analytics.ArticleEvents;
import br.com.solvanex.android.chrome.ChromeCustomization;
import br.com.solvanex.android.chrome.ChromeToast;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.controller.CollectionScrollPositionManager;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.ArticleScrollPosition;
import br.com.solvanex.android.model.CollectionScrollPosition;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.ScrollPosition;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.DeviceUtils;
import br.com.solvanex.android.utils.DpsActivity;
import br.com.solvanex.android.utils.FontUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class MeteringDwellManager {

	@Inject BackgroundExecutor _executor;

	@Inject EntitlementService _entitlementService;
	@Inject DeviceUtils _deviceUtils;
	@Inject SettingsService _settingsService;
	@Inject ThreadUtils _threadUtils;
	@Inject ArticleEvents _articleEvents;
	@Inject ChromeCustomization _chromeCustomization;
	@Inject FontUtils _fontUtils;

	private final CollectionContext _context;
	private final CollectionScrollPositionManager _scrollPositionManager;		
	private CollectionElement _focusElement = null;	
	/**
	 * Displayed elements whose article can be previewed and is not entitled; a dwell starts only
	 * when the focus element is in this set.
	 */
	private final Set<CollectionElement> _dwellableElements = new HashSet<>();

	/**
	 * Dwell length in seconds, fixed in the constructor from settings or a device default.
	 */
	private final int _dwellTime;

	/**
	 * Latch of the current dwell, null when none is running; a count of zero tells the runnable
	 * the dwell was stopped early.
	 */
	private CountDownLatch _dwellLatch = null;

	/**
	 * Start time and focus content captured when the runnable picks up a request, used to report
	 * how long a stopped dwell lasted.
	 */
	private long _analyticsDwellTimestamp = 0l;
	private ContentElement _analyticsCachedContent = null;

	private CollectionScrollPosition _scrollPosition = null;

	/**
	 * Set by restartDwell and cleared by the runnable, so a second restart before the runnable
	 * runs cannot queue another dwell.
	 */
	private final AtomicBoolean _dwellRequested = new AtomicBoolean(false);
	private boolean _isFragmentStopped = false;

	private Runnable _dwellRunnable = new Runnable() {
		@Override
		public void run() {
			CountDownLatch dwellLatch = null;
			long dwellTimestamp = 0l;
			ContentElement cachedContent = null;
			
			// Latch and focus are read under the lock so stopDwell or a focus change cannot swap
			// them midway; with no pending request the runnable does nothing.
			synchronized (MeteringDwellManager.this) {
				if (_dwellRequested.getAndSet(false)) {
					dwellLatch = _dwellLatch;

					_analyticsDwellTimestamp = System.currentTimeMillis();
                    _analyticsCachedContent = _focusElement != null ? _focusElement.getContentElement() : null;
					dwellTimestamp = _analyticsDwellTimestamp;
					cachedContent = _analyticsCachedContent;
				}
			}

			if (dwellLatch != null) {
				DpsLog.v(DpsLogCategory.METERING, "Starting new dwell.");

				try {
					// The wait ends early when stopDwell counts the latch down, or after
					// _dwellTime seconds with the count still at one.
					dwellLatch.await(_dwellTime, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					DpsLog.e(DpsLogCategory.METERING, "Dwell timer interrupted. We should decrement the latch instead.");
                    return;
                }

				// A count of zero means the dwell was stopped before its end, so only the partial
				// time is reported: a stop 4200 ms after the start reports 4.2 seconds, and
				// nothing is registered.
				if (dwellLatch.getCount() == 0l) {

					if (cachedContent != null && cachedContent instanceof Article) {
						Article cachedArticle = (Article) cachedContent;
						if(cachedArticle.canPreview()){
							long milliseconds = System.currentTimeMillis() - dwellTimestamp;
							double timeSinceDwellStarted = milliseconds / 1000.0;
							_articleEvents.trackPreview(cachedContent, timeSinceDwellStarted);
						}
					}

					DpsLog.v(DpsLogCategory.METERING, "Stopped dwell");
				} else {

					// For a full dwell the focus is read again under the lock, because it may have
					// moved during the wait; the article is registered only if that element is
					// still dwellable.
					Article articleToRegister = null;

					synchronized (MeteringDwellManager.this) {
						ContentElement<?> content = _focusElement != null ? _focusElement.getContentElement() : null;
						if (_dwellableElements.contains(_focusElement) && content instanceof Article) {
							articleToRegister = (Article) content;
						}
					}

					if (articleToRegister != null && articleToRegister.canPreview()) {
						DpsLog.d(DpsLogCategory.METERING, "Dwell completed for article %s", articleToRegister.getId());
						_entitlementService.registerArticleViewed(articleToRegister);
						_articleEvents.trackPreview(articleToRegister, _dwellTime);
					}
				}
			}
		}
	};

	private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _collectionScrollPositionChangeHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
		@Override
		public void onDispatch(PropertyChange<CollectionScrollPositionManager> data) {
			// Only scroll-position changes matter, and only a new focus index or changed viewable
			// elements move the focus.
			if ("scrollPosition".equals(data.getPropertyName())) {

				CollectionScrollPosition oldScrollPosition = (CollectionScrollPosition) data.getOldValue();
				_scrollPosition = (CollectionScrollPosition) data.getNewValue();

				if (oldScrollPosition.getFocusIndex() != _scrollPosition.getFocusIndex() || oldScrollPosition.getViewableElements() != _scrollPosition.getViewableElements()) {
					updateFocusIndex(_scrollPosition.getFocusIndex());
				}
			}
		}
	};

	private final Signal.Handler<List<PropertyChange<CollectionElement>>> _articlePageChangedHandler = new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
		@Override
		public void onDispatch(List<PropertyChange<CollectionElement>> propertyChanges) {
			for (PropertyChange<CollectionElement> change : propertyChanges) {
				if ("scrollPosition".equals(change.getPropertyName())) {
					ScrollPosition oldPosition = (ScrollPosition) change.getOldValue();
					ScrollPosition newPosition = (ScrollPosition) change.getNewValue();
					
					// Restart when the element now has an article position that it did not have
					// before, or whose focus index differs from the old one.
					if (newPosition instanceof ArticleScrollPosition
							&& (!(oldPosition instanceof ArticleScrollPosition) || ((ArticleScrollPosition) oldPosition).getFocusIndex() != ((ArticleScrollPosition) newPosition).getFocusIndex())) {
						restartDwell();
					}
				}
			}
		}
	};

	private final Signal.Handler<Void> _fragmentStoppedHandler = new Signal.Handler<Void>() {
		@Override
		public void onDispatch(Void data) {
			Activity activity = _context.getActivity();
			// Stops and starts caused by a configuration change are ignored, so such a change does
			// not end the running dwell.
			if (!activity.isChangingConfigurations()) {
				_isFragmentStopped = true;
				stopDwell();
				// On a finishing activity, all four handlers are removed so the signals hold no
				// reference to this manager.
				if (activity.isFinishing()) {
					_context.getFragment().getStoppedSignal().remove(_fragmentStoppedHandler);
					_context.getFragment().getStartedSignal().remove(_fragmentStartedHandler);
					_scrollPositionManager.getPositionChangedSignal().remove(_collectionScrollPositionChangeHandler);
					if (_focusElement != null) {
						_focusElement.getChangedSignal().remove(_articlePageChangedHandler);
					}
				}
			}
		}
	};

	private final Signal.Handler<Void> _fragmentStartedHandler = new Signal.Handler<Void>() {
		@Override
		public void onDispatch(Void data) {
			if (!_context.getActivity().isChangingConfigurations()) {
				_isFragmentStopped = false;
				restartDwell();
			}
		}
	};

	public MeteringDwellManager(CollectionContext context, CollectionScrollPositionManager scrollPositionManager) {
		MainApplication.getApplication().getApplicationGraph().inject(this);

		final boolean isTablet = MainApplication.isTablet();

        // The setting key depends on the device type; with no value set, the dwell lasts 25
        // seconds on tablets and 15 on phones.
        final Integer configuredDwell = _settingsService.getInteger(isTablet ? "MeteringDwell/Tablet" : "MeteringDwell/Phone");
		_dwellTime = configuredDwell == null ? (isTablet ? 25 : 15) : configuredDwell.intValue();

		_scrollPositionManager = scrollPositionManager;
		_scrollPositionManager.getPositionChangedSignal().add(_collectionScrollPositionChangeHandler);
		_scrollPosition = _scrollPositionManager.getScrollPosition();
		_context = context;
		// Starts out stopped if the activity is a DpsActivity already reported as stopped, so no
		// dwell begins before the next start signal.
		_isFragmentStopped = _context.getActivity() instanceof DpsActivity && _context.getActivity().isActivityStopped();
		_context.getFragment().getStoppedSignal().add(_fragmentStoppedHandler);
		_context.getFragment().getStartedSignal().add(_fragmentStartedHandler);
	}

	/* Dwell Timer Methods */
    private synchronized void restartDwell() {
        // Any running dwell is ended first, so its runnable wakes and reports a stopped dwell
        // before a new one starts.
        stopDwell();

        // A dwell starts only when the fragment is not stopped, the focus is dwellable and no
        // earlier request is still waiting; getAndSet checks and claims the request in one step.
        if(!_isFragmentStopped && _dwellableElements.contains(_focusElement) && !_dwellRequested.getAndSet(true)){
            _dwellLatch = new CountDownLatch(1);
            _executor.execute(_dwellRunnable);

            ContentElement<?> content = _focusElement.getContentElement();

            // For articles that are not smooth-scrolling, a page change inside the article
            // restarts the dwell through _articlePageChangedHandler.
            if(content instanceof Article && !((Article) content).isSmoothscrolling()) {
                    _focusElement.getChangedSignal().add(_articlePageChangedHandler);
            }

            if(_entitlementService.shouldShowMeteringToast()) {
                // Toasts must be shown on the UI thread, so the message is posted there instead of
                // being shown from the calling thread.
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ChromeToast.show(MainApplication.getAppContext(), String.format(MainApplication.getAppContext().getResources().getString(R.string.paywall_metering_toast), _deviceUtils.getApplicationLabel()), Toast.LENGTH_LONG, _chromeCustomization);
                    }
                });
            }
        }
    }

	private synchronized void stopDwell() {
		// Counting down to zero wakes the waiting runnable and marks the dwell as stopped;
		// clearing the field makes repeated calls do nothing.
		if (_dwellLatch != null) {
			DpsLog.v(DpsLogCategory.METERING, "Stopping dwell");
			_dwellLatch.countDown();
            _dwellLatch = null;
		}
	}

	/**
	 * The page-change handler is removed from the old focus before switching, so only the current
	 * focus can restart the dwell.
	 */
	private synchronized void updateFocusIndex(int focusIndex) {
		if (_focusElement != null) {
			_focusElement.getChangedSignal().remove(_articlePageChangedHandler);
			_focusElement = null;
		}

		// With no element at that index, the focus stays null and restartDwell is not called.
		final CollectionElement focused = _scrollPosition.getElementAtViewableIndex(focusIndex);
		if (focused != null) {
			_focusElement = focused;
			restartDwell();
		}
	}

	public synchronized void registerDisplayedElement(CollectionElement element) {
		if (element == null) {
			throw new IllegalArgumentException("Cannot register null element.");
		}

		// The first registration sets the focus from the current scroll position if no scroll
		// change has done so yet.
		if (_focusElement == null) {
			updateFocusIndex(_scrollPosition.getFocusIndex());
		}

		ContentElement<?> content = element.getContentElement();
		if (!(content instanceof Article)) {
			return;
		}


		final Article article = (Article) content;
		// Content entitled through its collection or by itself is never metered.
		if(element.getCollection().isEntitled() || article.isEntitled()){
			return;
		}

		if (article.canPreview()) {
			// add returns false for an element that is already registered, so a duplicate
			// registration does not restart the dwell.
			if (_dwellableElements.add(element)) {
				DpsLog.v(DpsLogCategory.METERING, "Registered dwellable content element %s", article.getId());
				if (_focusElement == element) {
					restartDwell();
				}
			}
		}
	}

	public synchronized void unregisterDisplayedElement(CollectionElement element) {
		if (element == null) {
			throw new IllegalArgumentException("Cannot unregister null element.");
		}

		// Only elements in the dwellable set are acted on; removing the focus element ends its
		// dwell.
		if (_dwellableElements.remove(element)) {
			DpsLog.v(DpsLogCategory.METERING, "Unregistered dwellable content element %s", element.getContentElement().getId());
			if (_focusElement == element) {
				stopDwell();
			}
		}
	}
}
