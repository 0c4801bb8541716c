package br.com.solvanex.android.collectionview.model;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.signal.SignalFactory;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * Generic view model wrapping a model instance and its
 * dynamic content, with a read/write lock for its state.
 */
public abstract class AbstractContentViewModel<T> {

    /**
     * {@link ReentrantReadWriteLock} used to lock any access to the
     * state held by the view model.
     */
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();

    /**
     * The write lock of {@link #_lock}
     */
    protected final Lock _writeLock = _lock.writeLock();

    /**
     * The read lock of {@link #_lock}
     */
    protected final Lock _readLock = _lock.readLock();

    /**
     * Filled by the inject(this) call in the constructor. Subclass field initializers run after
     * this constructor returns, so they can already use it, as the signals in
     * VideoOverlayViewModel do. It stays package-private so the injection adapter in this package
     * can assign it.
     */
    @Inject
    SignalFactory _signalFactory;

    /**
     * The wrapped model instance
     */
    public final T model;

    /**
     * The dynamic content of the model
     */
    public final DynamicContent dynamicContent;

    /**
     * Passed to the setters to choose whether listeners are notified.
     */
    public enum DispatchChange {YES, NO}

    /**
     * overlay must not be null. dynamicContent is not checked and may be null.
     */
    public AbstractContentViewModel(T overlay, DynamicContent dynamicContent) {
        if (overlay == null) {
            throw new IllegalArgumentException("Overlay must not be null");
        }
        this.model = overlay;
        this.dynamicContent = dynamicContent;

        //Inject the reference of the signal factory.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }
}
