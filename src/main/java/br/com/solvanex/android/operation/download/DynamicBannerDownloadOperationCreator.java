/*
 * Creates, on each create() call, a fresh download-and-parse operation for one dynamic banner
 * through the OperationFactory. It keeps the most recent operation so that the caller's
 * removed-signal handler stays attached to only the latest one.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.DynamicBanner;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationCreator;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.signal.Signal;

public class DynamicBannerDownloadOperationCreator implements OperationCreator {

    private final Collection _collection;
    private final CollectionElement _collectionElement;
    private final DynamicBanner _banner;
    private final String _bannerName;
    private final Signal.Handler<Operation> _removedHandler;
    private final OperationFactory _operationFactory;
    /**
     * Null until the first create(); afterwards it holds the last operation built, which
     * unregisterRemovedHandler detaches from.
     */
    private Operation _operation = null;

    public DynamicBannerDownloadOperationCreator(Collection collection, CollectionElement collectionElement,
                                                 DynamicBanner banner, Signal.Handler<Operation> removedHandler, OperationFactory operationFactory) {
        _collection = collection;
        _collectionElement = collectionElement;
        _banner = banner;
        _bannerName = banner.getName();
        _removedHandler = removedHandler;
        _operationFactory = operationFactory;
    }

    /**
     * Does nothing before the first create(); otherwise it detaches the handler only from the last
     * operation created, not from earlier ones.
     */
    public void unregisterRemovedHandler() {
        if (_operation != null) {
            _operation.getRemovedSignal().remove(_removedHandler);
        }
    }

    public Signal.Handler<Operation> getRemovedHandler() {
        return _removedHandler;
    }

    @Override
    public Operation create() {
        // Detaching from the previous operation first means its removed signal no longer reaches
        // the handler once it is replaced.
        unregisterRemovedHandler();
        _operation = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(_collection, _collectionElement, _banner, false);
        _operation.getRemovedSignal().add(_removedHandler);
        return _operation;
    }

    @Override
    public String getStringForLogging() {
        return _bannerName;
    }
}
