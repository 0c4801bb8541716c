/*
 * Prepares one dynamic content with two operation items: an update for shell content or for
 * articles that ArticleViewUtils reports as needing one, and then the download-and-parse bucket
 * built by the OperationFactory. The fields marked @Inject must be set before getItems runs, since
 * both items use them. The prefetch flag limits the second item to entitled content and is passed
 * on to the bucket.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.collectionview.controller.ArticleViewUtils;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.DynamicContentSharedResource;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationList;
import br.com.solvanex.android.operation.OperationProgress;

import java.io.FileNotFoundException;
import java.util.List;

import javax.inject.Inject;

public class DynamicContentUpdateAndDownloadOperationList extends OperationList {

    @Inject OperationFactory _operationFactory;
    @Inject ArticleViewUtils _articleViewUtils;
    private final Collection _collection;
    private final CollectionElement _collectionElement;
    private final DynamicContent _dynamicContent;
    private final boolean _isPrefetch;

    public DynamicContentUpdateAndDownloadOperationList(Collection collection, CollectionElement collectionElement,
                                                        DynamicContent dynamicContent, boolean isPrefetch) {
        _collection = collection;
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;
        _isPrefetch = isPrefetch;
    }

    @Override
    protected OperationListItem[] getItems() {
        final OperationListItem update = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Shell content always needs an update. An article needs one when ArticleViewUtils
                // says so for this collection. Any other non-shell content returns false.
                return _dynamicContent.isShell() || (_dynamicContent instanceof Article &&
                        _articleViewUtils.needsUpdateOperation((Article)_dynamicContent, _collection));
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws DoubleStartException, FileNotFoundException {
                Operation op = _operationFactory.createDynamicContentUpdateOperationList(_dynamicContent, _collection);
                op.start();
                return op;
            }
        };

        final OperationListItem downloadAndParse = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // This check comes first, so content that is not entitled is skipped during a
                // prefetch even when it is not installed.
                if (_isPrefetch && !_dynamicContent.isEntitled()) {
                    // content that is not entitled is not prefetched
                    return false;
                }

                if (!_dynamicContent.isInstalled() || !_dynamicContent.isParsed()) {
                    return true;
                }

                List<DynamicContentSharedResource> contentSharedResources
                        = _dynamicContent.getSharedResources();
                // Returns at the first shared resource that should auto-update or whose current
                // version is not installed. For example, with two resources where only the second
                // has an uninstalled current version, the loop returns true on the second.
                for (DynamicContentSharedResource contentSharedResource : contentSharedResources) {
                    // a shared resource that should be auto updated or whose current
                    // version is not installed requires the operation
                    if (contentSharedResource.getSharedResource().shouldTryAutoUpdate()) {
                        return true;
                    } else {
                        SharedResource current =
                                contentSharedResource.getSharedResource().getCurrent();
                        // Requires getCurrent() to be non-null for each reference.
                        if (!current.isInstalled()) {
                            return true;
                        }
                    }
                }

                // Reached only when the content is installed and parsed and every shared
                // resource's current version is installed with no auto-update due.
                return false;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws DoubleStartException, FileNotFoundException {
                // The bucket receives the same prefetch flag, which again decides whether it
                // checks shared resources that are not installed.
                Operation op = _operationFactory.createDynamicContentDownloadAndParseOperationBucket(_dynamicContent, _collectionElement, _isPrefetch);
                op.start();
                return op;
            }
        };

        return new OperationListItem[] { update, downloadAndParse };
    }
}
