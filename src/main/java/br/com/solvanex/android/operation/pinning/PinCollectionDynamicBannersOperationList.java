/*
 * Builds the list of steps that bring every dynamic banner in a collection up to date for pinning.
 * getItems walks each paged chunk of the collection and adds one item per element whose content is
 * a DynamicBanner. Each item decides when it runs whether its banner still needs work, and if so
 * starts an update-and-download operation from the injected factory.
 */
package br.com.solvanex.android.operation.pinning;

import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.DynamicBanner;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.DynamicContentSharedResource;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationList;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;
import br.com.solvanex.android.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The injected fields are only set by the Dagger adapter after construction, so getItems must not
 * run before injection.
 */
public class PinCollectionDynamicBannersOperationList extends OperationList {

    private final Collection _collection;

    public PinCollectionDynamicBannersOperationList(Collection collection) {
        _collection = collection;
    }

    @Inject
    OperationFactory _operationFactory;
    @Inject
    SharedResourceUtils _sharedResourceUtils;

    @Override
    protected OperationListItem[] getItems() {
        final List<OperationListItem> itemList = new ArrayList<>();

        // Walks every chunk currently held by the collection, so banners in pages not yet loaded
        // are not covered.
        List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
        for(ISignalingPagedChunk chunk : chunks)
        {
            List<CollectionElement> collectionElements =  chunk.getElementsClone();
            for (final CollectionElement collectionElement : collectionElements) {
                ContentElement contentElement = collectionElement.getContentElement();
                // Elements with any other content type get no item at all.
                if (contentElement instanceof DynamicBanner) {
                    final DynamicBanner banner = (DynamicBanner) contentElement;

                    // The anonymous item captures banner and collectionElement from this loop
                    // pass, so each item acts on its own banner.
                    itemList.add(new OperationListItem() {
                        @Override
                        public boolean needsToPerformOperation() {
                            // Work is needed by default; only an installed banner whose manifest
                            // needs no update can skip it.
                            boolean needsOp = true;
                            if (banner.isInstalled() && !_sharedResourceUtils.shouldUpdateManifestJson(banner)) {

                                needsOp = false;

                                // Even then, any shared resource whose latest version is not
                                // installed forces the operation. Example: installed banner,
                                // current manifest, two shared resources with one missing gives
                                // true.
                                for (DynamicContentSharedResource item : banner.getManifestJson().sharedResourcesMap.values()) {
                                    UnversionedReference<SharedResource> sharedResourceRef = item.getSharedResource();
                                    SharedResource latestSharedResource = sharedResourceRef.getLatest();
                                    if (!latestSharedResource.isInstalled()) {
                                        needsOp = true;
                                        break;
                                    }
                                }
                            }
                            return needsOp;
                        }

                        @Override
                        public Operation<OperationProgress> submitOperation() throws Exception {
                            // The false argument is passed through to the factory unchanged.
                            Operation<OperationProgress> op = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(_collection, collectionElement, banner, false);
                            op.start();
                            return op;
                        }
                    });
                }
            }
        }

        // Copies the list into an array of exactly the same size, keeping the order in which
        // banners were found.
        OperationListItem[] items = new OperationListItem[itemList.size()];
        for (int i = 0; i < items.length; ++i) {
            items[i] = itemList.get(i);
        }
        return items;
    }

    /**
     * The collection id labels the thread that runs this list.
     */
    @Override
    public String getThreadDescription() {
        return _collection.getId();
    }
}
