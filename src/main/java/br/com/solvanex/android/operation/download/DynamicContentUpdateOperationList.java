/*
 * Builds the ordered refresh steps that an OperationList runs for one DynamicContent. Every
 * content gets a metadata refresh. Articles also get a collection entitlement refresh, an article
 * product-id refresh and an article entitlement refresh. Each step asks the injected
 * ArticleViewUtils whether it must run, and returns the Operation to submit if so. Every step's
 * check reads _articleViewUtils, so member injection must finish before the list is run.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.collectionview.controller.ArticleViewUtils;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationList;
import br.com.solvanex.android.operation.OperationProgress;

import java.io.FileNotFoundException;

import javax.inject.Inject;

/**
 * Refreshes a DynamicContent's metadata and, for articles, the collection and article entitlements.
 */
public class DynamicContentUpdateOperationList extends OperationList {

    /**
     * Both fields are set once in the constructor and are read by the anonymous steps that
     * getItems creates.
     */
    private final DynamicContent _dynamicContent;
    private final Collection _collection;

    @Inject
    ArticleViewUtils _articleViewUtils;

    public DynamicContentUpdateOperationList(DynamicContent dynamicContent, Collection collection) {
        _collection = collection;
        _dynamicContent = dynamicContent;
    }

    @Override
    protected OperationListItem[] getItems() {
        // The metadata refresh is element 0 in both returned arrays, so it is always the first
        // step.
        OperationListItem refresh = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                return _articleViewUtils.needsRefresh(_dynamicContent);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Updating article metadata for %s", _dynamicContent.getId());
                return _dynamicContent.refresh();
            }
        };

        // Only articles need the entitlement steps
        if (!(_dynamicContent instanceof Article)) {
            return new OperationListItem[]{refresh};
        }

        OperationListItem refreshCollectionEntitlements = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // This cast cannot fail, because a non-Article content has already returned the
                // one-step array above.
                return _articleViewUtils.needsSynchronousEntitlementRefresh(_collection, (Article) _dynamicContent);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating collection entitlements for %s", _collection.getId());

                return _collection.refreshEntitlements();
            }
        };

        OperationListItem refreshArticleProductIds = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // This step runs only when both the collection and the article need an entitlement
                // refresh. The last step uses the same test, so these two steps run together or
                // not at all.
                return _articleViewUtils.needsEntitlementRefresh(_collection) && _articleViewUtils.needsEntitlementRefresh(_dynamicContent);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating article product ids for %s", _dynamicContent.getId());
                return ((Article) _dynamicContent).refreshProductIds();
            }

            @Override
            public boolean isFailureTerminal() {
                // Returning false marks a failed product-id refresh as non-terminal, unlike the
                // other three steps, which keep the OperationListItem default.
                return false;
            }
        };

        OperationListItem refreshArticleEntitlements = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                return _articleViewUtils.needsEntitlementRefresh(_collection) && _articleViewUtils.needsEntitlementRefresh(_dynamicContent);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating article entitlements for %s", _dynamicContent.getId());
                return _dynamicContent.refreshEntitlements();
            }
        };

        // Order matters: metadata first, then collection entitlements, then product ids, and
        // finally article entitlements.
        return new OperationListItem[]{refresh, refreshCollectionEntitlements, refreshArticleProductIds, refreshArticleEntitlements};
    }

    @Override
    public String getThreadDescription() {
        // The content id names the thread, which matches the ids written in the step log messages.
        return _dynamicContent.getId();
    }
}
