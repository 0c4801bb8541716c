/*
 * Keeps a pin button in step with one pinnable collection by listening to three sources: the pin
 * manager's operation-added signal, the collection's changed signal, and the progress, state and
 * removal signals of the collection's current pin operation. Each handler moves to the UI thread
 * and ends in updateState. updateState reads the state back from the pin manager instead of from
 * the signal payload. postConstruct has to run before setCollectionElement or a tap, because both
 * use the pin manager it stores. onDestroy removes the subscriptions made by postConstruct and
 * setCollectionElement.
 */
package br.com.solvanex.android.collectionview.pinning;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.analytics.CollectionEvents;
import br.com.solvanex.android.chrome.ChromeStyleDescriptor;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.signal.PropertyChange;
import br.com.solvanex.android.signal.Signal;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;
import br.com.solvanex.android.utils.concurrent.ThreadUtils;

import java.util.List;

/**
 * The toolbar button that saves (pins) the browsed collection for offline reading. Its word and
 * colour follow the pin state: "Save" (not pinned), "Saving n%" (downloading), "Paused" (stopped or
 * failed) and "Saved" (pinned). A tap on an unpinned collection starts the pin off the main thread;
 * a tap in any other state opens the pin dialog (unpin, retry). Built by ViewFactory, which passes
 * the services in postConstruct; the HUD sets the collection element.
 */
public class PinView extends TextView {

    /**
     * The pin manager, thread helper and event tracker stay null until postConstruct sets them.
     */
    private PinManager _pinManager;
    private ThreadUtils _threadUtils;
    private CollectionEvents _collectionEvents;

    /**
     * _collectionElement can be set while _collection stays null, because _collection is filled
     * only when the element's content is a pinnable FilteredCollection.
     */
    private CollectionElement _collectionElement = null;
    private FilteredCollection _collection = null;
    /**
     * The handlers of _operationChangedHandler are attached to this one operation. Only
     * observeOperation changes it, so every add has a matching remove.
     */
    private Operation<OperationProgress> _observedOperation = null;

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void postConstruct(PinManager pinManager, ThreadUtils threadUtils,
            CollectionEvents collectionEvents, ChromeStyleDescriptor navBarStyle) {
        _pinManager = pinManager;
        _threadUtils = threadUtils;
        _collectionEvents = collectionEvents;

        // A null style or a null font colour leaves the text colour from the layout.
        if (navBarStyle != null && navBarStyle.fontColor != null) {
            setTextColor(navBarStyle.fontColor);
        }

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTapped();
            }
        });
        // Subscribed once here rather than per collection, because a pin operation for the
        // collection can appear after setCollectionElement, and the view must then start observing
        // it.
        _pinManager.getOperationAddedSignal().add(_operationAddedHandler);
    }

    /**
     * The browse page's collection element; null or a non-pinnable collection hides the button.
     */
    public void setCollectionElement(CollectionElement collectionElement) {
        _collectionElement = collectionElement;
        // Detaching from the previous collection first stops a button reused for another page from
        // refreshing on the old collection's changes.
        if (_collection != null) {
            _collection.getChangedSignal().remove(_collectionChangedHandler);
        }
        _collection = null;
        if (collectionElement != null
                && collectionElement.getContentElement() instanceof FilteredCollection) {
            FilteredCollection collection = (FilteredCollection) collectionElement.getContentElement();
            if (collection.isPinnable()) {
                _collection = collection;
                // An unpin runs no pin operation; the collection's pin state change shows it.
                _collection.getChangedSignal().add(_collectionChangedHandler);
            }
        }
        // Runs even when _collection is null, so the handlers of a previously observed operation
        // are detached.
        observeOperation(_collection != null ? _pinManager.getPinOperation(_collection) : null);
        updateState();
    }

    /**
     * Stops listening to the pin manager; the HUD calls it when it drops the button.
     */
    public void onDestroy() {
        _pinManager.getOperationAddedSignal().remove(_operationAddedHandler);
        if (_collection != null) {
            _collection.getChangedSignal().remove(_collectionChangedHandler);
        }
        observeOperation(null);
    }

    @SuppressWarnings("unchecked")
    private UnversionedReference<FilteredCollection> getReference() {
        // The cast through UnversionedReference<?> lets the compiler accept the narrowing. It is
        // called only from onTapped after _collection was found non-null, which means the
        // element's content is a FilteredCollection.
        return (UnversionedReference<FilteredCollection>) (UnversionedReference<?>) _collectionElement.getUnversionedReference();
    }

    private void onTapped() {
        if (_collection == null) {
            return;
        }
        // Copied into finals so the background task uses the element and collection of this tap,
        // even if setCollectionElement replaces the fields in the meantime.
        final CollectionElement element = _collectionElement;
        final FilteredCollection collection = _collection;
        // Only the NONE state starts a pin. The active, paused and complete states go to the
        // dialog instead.
        if (_pinManager.getProgressState(collection) == PinProgressState.NONE) {
            DpsLog.d(DpsLogCategory.PINNING, "Pinning %s", collection.getEntityId());
            final UnversionedReference<FilteredCollection> reference = getReference();
            _collectionEvents.trackDownloadStart(collection);
            // The update check blocks, so it runs on the app's background executor (postConstruct
            // does not pass one in).
            MainApplication.getApplication().getApplicationGraph().get(BackgroundExecutor.class)
                    .execute(new Runnable() {
                @Override
                public void run() {
                    // A collection's entitlement is known only once asked for (opening one of its
                    // articles asks); ask now, so the pin manager's entitlement check can pass.
                    if (!collection.hasEntitlement()) {
                        // A failed refresh is only logged. The pin is still attempted, and the pin
                        // manager's own entitlement check decides.
                        try {
                            collection.refreshEntitlements().waitForCompletion();
                        } catch (Exception e) {
                            DpsLog.e(DpsLogCategory.PINNING, e, "Entitlement refresh of %s failed", collection.getEntityId());
                        }
                    }
                    // Runs on the background thread. The button learns of the new operation
                    // through _operationAddedHandler, not through this call.
                    _pinManager.checkForUpdateAndPinCollection(element, reference, false);
                }
            });
        } else if (getContext() instanceof Activity) {
            // Reached only when the context is an Activity. In any other context a tap in these
            // states does nothing.
            PinCollectionDialogFragment.showDialog((Activity) getContext(), element, collection);
        }
    }

    private void observeOperation(Operation<OperationProgress> operation) {
        // Returns early for the same operation, including null followed by null, so repeated calls
        // never attach the handler twice.
        if (_observedOperation == operation) {
            return;
        }
        if (_observedOperation != null) {
            // One handler serves all three signals, because each of them only schedules a full
            // state refresh.
            _observedOperation.getProgressSignal().remove(_operationChangedHandler);
            _observedOperation.getStateChangeSignal().remove(_operationChangedHandler);
            _observedOperation.getRemovedSignal().remove(_operationChangedHandler);
        }
        _observedOperation = operation;
        if (operation != null) {
            operation.getProgressSignal().add(_operationChangedHandler);
            operation.getStateChangeSignal().add(_operationChangedHandler);
            operation.getRemovedSignal().add(_operationChangedHandler);
        }
    }

    /**
     * Shows the word and colour of the current pin state. Must run on the UI thread.
     */
    private void updateState() {
        if (_collection == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int color;
        switch (_pinManager.getProgressState(_collection)) {
            case DOWNLOAD_ACTIVE:
                // The download percent is treated as a fraction: 0.456 × 100 = 45.6, which rounds
                // to 46 in the saving string.
                int percent = (int) Math.round(_pinManager.getDownloadPercent(_collection) * 100);
                setText(getResources().getString(R.string.pin_saving, percent));
                color = getResources().getColor(R.color.wheel_bar);
                break;
            case DOWNLOAD_PAUSED:
                setText(R.string.pin_paused);
                color = getResources().getColor(R.color.pin_failed);
                break;
            case DOWNLOAD_COMPLETE:
                setText(R.string.pin_saved);
                color = getResources().getColor(R.color.pin_pinned);
                break;
            case NONE:
            default:
                setText(R.string.pin);
                color = getResources().getColor(R.color.pin_unpinned);
                break;
        }
        // mutate gives this view its own drawable state, so the recolouring does not reach other
        // views that share the same background resource. A background that is not a
        // GradientDrawable keeps its colour.
        if (getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) getBackground().mutate()).setColor(color);
        }
    }

    /**
     * This single instance is reused for every post from the collection and operation change
     * handlers.
     */
    private final Runnable _updateStateRunnable = new Runnable() {
        @Override
        public void run() {
            updateState();
        }
    };

    private final Signal.Handler<FilteredCollection> _operationAddedHandler = new Signal.Handler<FilteredCollection>() {
        @Override
        public void onDispatch(final FilteredCollection collection) {
            // Moves to the UI thread before reading _collection, the field that
            // setCollectionElement changes on that thread.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Operations for other collections are ignored. The comparison is by reference
                    // against the collection instance shown now.
                    if (_collection != null && collection == _collection) {
                        observeOperation(_pinManager.getPinOperation(_collection));
                        updateState();
                    }
                }
            });
        }
    };

    private final Signal.Handler<List<PropertyChange<Collection>>> _collectionChangedHandler =
            new Signal.Handler<List<PropertyChange<Collection>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Collection>> changes) {
            _threadUtils.postOnUiThread(_updateStateRunnable, 0, true);
        }
    };

    private final Signal.Handler<Operation<OperationProgress>> _operationChangedHandler =
            new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> operation) {
            // Removal of the operation also arrives here. updateState then reads the manager's
            // state, while the removed operation stays observed until setCollectionElement or a
            // newly added operation for this collection replaces it.
            _threadUtils.postOnUiThread(_updateStateRunnable, 0, true);
        }
    };
}
