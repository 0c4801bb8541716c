/*
 * Prefetches what a selected card is likely to show next, as three stages run in array order.
 * Stage 1 refreshes the card's collection when it is a shell. Stage 2 refreshes offers for shell
 * collections and for collections that open to content. Stage 3 finds the first visible child and
 * updates an Article or refreshes a shell collection. The stages share mutable fields: stage 1's
 * check sets the shell flag and element name used by stage 2 and by the logs, and stage 3's check
 * stores the child that its submit step acts on. On successful completion, a shared resource
 * update check is requested for the relevant collection.
 */
package br.com.solvanex.android.operation.prefetch;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Card;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.DynamicContentSharedResource;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationList;
import br.com.solvanex.android.operation.OperationProgress;
import br.com.solvanex.android.operation.OperationState;
import br.com.solvanex.android.operation.OperationTaskType;
import br.com.solvanex.android.operation.exceptions.OperationException;
import br.com.solvanex.android.operation.update.CollectionSharedResourceUpdateCheckOperationCreator;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;

import java.io.FileNotFoundException;

/**
 * This operation let's a Collection know about a user's navigational intent.
 * What does this mean?
 *      You selected a card
 *      The next time your view updates some number of views will be visible
 *      You think you will be interested in one of these new views
 *      So, prefetch them!
 *
 */
public class PrefetchCardOperationList extends OperationList {
    /**
     * The hashCode() value is captured once at construction and used as a log prefix, so the lines
     * of all three stages can be tied to one run.
     */
    private final int _hashCode;

    private final Card _card;
    private final OperationFactory _operationFactory;

    /**
     * This stays false unless stage 1's check found a shell Collection. Stage 2 then falls back to
     * its open-to-content test.
     */
    private boolean _isShellCollection = false;
    /**
     * Written by stage 3's check and read by stage 3's submit step, so the submit step needs the
     * check to have run first and found a non-null child.
     */
    private CollectionElement _visibleChildCollectionElement = null;
    /**
     * This is null until stage 1's check runs; later stage logs print whatever it holds.
     */
    private String _cardElementName = null;

    public PrefetchCardOperationList(Card card, OperationFactory operationFactory) {
        _card = card;
        _operationFactory = operationFactory;
        _hashCode = hashCode();
    }

    @Override
    protected OperationListItem[] getItems() {
        OperationListItem refreshShellCollection = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                ContentElement element = _card.getContentElement();
                _cardElementName = element.getName();
                boolean needToRefresh = false;
                if (element instanceof Collection) {
                    // Only Collections can be refreshed in this stage. Any other element type
                    // leaves needToRefresh false.
                    _isShellCollection = element.isShell();
                    if (!_isShellCollection) {
                        DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 1: Element is not a shell. Not refreshing.", _hashCode, _cardElementName);
                    }
                    needToRefresh = _isShellCollection;
                } else {
                    DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 1: Element is not a Collection. Element is a %s. Not refreshing.", _hashCode, _cardElementName, element.getClass().getSimpleName());
                }
                return needToRefresh;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 1: Refreshing shell Collection \"%s\"", _hashCode, _cardElementName, _cardElementName);
                // The content element is fetched again here rather than reused from the check, and
                // its refresh operation is returned unstarted.
                return _card.getContentElement().refresh();
            }
        };

        OperationListItem refreshCollectionOffers = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // A shell Collection always gets its offers refreshed. Otherwise only a Collection
                // opening to CONTENT_VIEW does, so a non-shell Article returns false.
                if (!_isShellCollection) {
                    ContentElement element = _card.getContentElement();
                    if (!(element instanceof Collection && ((Collection) element).getOpenTo() == Collection.OpenTo.CONTENT_VIEW)) {
                        DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 2: Not refreshing offers. We only refresh offers on shell Collections or Collections that open to content.", _hashCode, _cardElementName);
                        return false;
                    }
                }

                return true;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                ContentElement<?> element = _card.getContentElement();
                DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 2: Refreshing shell Collection offers \"%s\"", _hashCode, _cardElementName, element.getName());
                // Unlike stage 1, this step can run for non-Collection elements only if the shell
                // flag was somehow set, because the check above gates it.
                return element.refreshOffers();
            }
        };

        OperationListItem prefetchVisibleChildElement = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                ContentElement cardContentElement = _card.getContentElement();

                if (cardContentElement instanceof Collection) {
                    Collection cardContentAsCollection = (Collection) cardContentElement;
                    if (cardContentAsCollection.getOpenTo() == Collection.OpenTo.CONTENT_VIEW) {
                        // This card IS the collection, we need to be looking at it's children
                        ISignalingPagedChunk leadingChunk = cardContentAsCollection.getLeadingChunk();
                        // The first viewable element is taken only when the leading chunk exists
                        // and is non-empty. Otherwise the child is null and the stage does
                        // nothing.
                        _visibleChildCollectionElement = leadingChunk != null && !leadingChunk.isEmpty() ? leadingChunk.getViewableElement(0) : null;
                    } else {
                        // For a Collection that does not open to content, as for any
                        // non-Collection card, the card's own collection element is the one that
                        // becomes visible.
                        _visibleChildCollectionElement = _card.getCollectionElement();
                    }
                } else {
                    _visibleChildCollectionElement = _card.getCollectionElement();
                }

                if (_visibleChildCollectionElement != null) {
                    ContentElement visibleChildContentElement = _visibleChildCollectionElement.getContentElement();

                    // Only Article and shell Collections are prefetched past the initial shells in stages 1 and 2
                    if (visibleChildContentElement instanceof Article) {
                        Article article = (Article) visibleChildContentElement;
                        // Any one of these conditions means the article's state is unknown or
                        // incomplete, so the stage runs without checking shared resources.
                        if (article.isShell() || !article.isDownloaded(DynamicContent.DownloadPart.MANIFEST_XML) || (article.getManifest() == null)) {
                            // Either this article isn't downloaded yet, or we're unsure of it's current state
                            // We should check in and see what's the up'n'up!
                            return true;
                        } else {
                            // We believe this is the most up to date manifest. If every shared resource has been downloaded and parsed, then clearly we're current
                            for (DynamicContentSharedResource dcsr : article.getSharedResources()) {
                                SharedResource sharedResource = dcsr.getSharedResource().getLatest();
                                if (sharedResource.getManifestJson() == null ||
                                        !sharedResource.isDownloaded(SharedResource.DownloadPart.JSON)) {
                                    return true;
                                }
                            }

                            DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 3: Article is updated and the manifest(s) are downloaded and parsed. Doing nothing. \"%s\"", _hashCode, _cardElementName, article.getName());
                        }
                    } else if (visibleChildContentElement.isShell()) {
                        return true;
                    } else {
                        DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 3: Not downloading anything for initial visible %s \"%s\". We only process Articles or shell Collections in this stage.", _hashCode, _cardElementName, visibleChildContentElement.getClass().getSimpleName(), visibleChildContentElement.getName());
                    }
                } else {
                    DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 3: We do not have a visible collection element. Doing nothing.", _hashCode, _cardElementName);
                }

                return false;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                ContentElement visibleChildContentElement = _visibleChildCollectionElement.getContentElement();
                Operation op;
                // The check above only returns true for an Article or a shell element, so the else
                // branch here handles the shell case.
                if (visibleChildContentElement instanceof Article) {
                    // We're looking at an article, update it to make sure we're not missing any shared resources
                    Article article = (Article) _visibleChildCollectionElement.getContentElement();
                    DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 3: Updating, downloading manifest(s), and/or parsing manifest(s) for article \"%s\"", _hashCode, _cardElementName, article.getName());
                    op = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(_visibleChildCollectionElement.getCollection(), _visibleChildCollectionElement, article, true);
                } else {
                    // We're looking at a shell Collection, refresh it!
                    DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 3: Refreshing first item in the Collection. It is a shell \"%s\".", _hashCode, _cardElementName, visibleChildContentElement.getName());
                    op = visibleChildContentElement.refresh();
                }
                // This stage resumes the operation itself before returning it; stages 1 and 2
                // return theirs without resuming them.
                op.resume();
                return op;
            }
        };

        // The array order is the stage order that the shared fields depend on.
        return new OperationListItem[]{refreshShellCollection, refreshCollectionOffers, prefetchVisibleChildElement};
    }

    /**
     * If the operation completed successfully, request a shared resource update check
     * for the card's collection
     *
     * @throws OperationException
     */
    @Override
    protected void triggerCompletion() throws OperationException {
        // The base completion runs first so that getState below reflects the list's final state.
        super.triggerCompletion();
        if (getState() == OperationState.COMPLETED) {
            ContentElement cardContentElement = _card.getContentElement();

            Collection sharedResourceCollection;
            // This mirrors stage 3's choice: a collection that opens to content supplies its own
            // shared resources, while any other card uses the collection that contains it.
            if (cardContentElement instanceof Collection &&
                    ((Collection) cardContentElement).getOpenTo() == Collection.OpenTo.CONTENT_VIEW) {
                // This card IS the collection, we need to be looking at it's shared resources
                sharedResourceCollection = (Collection) cardContentElement;
            } else {
                sharedResourceCollection = _card.getCollectionElement().getCollection();
            }

            // When no collection is found, no update check is requested.
            if (sharedResourceCollection != null) {
                _operationManager.requestOperation(OperationTaskType.COLLECTION_SHARED_RESOURCE_UPDATE_CHECK, sharedResourceCollection, new CollectionSharedResourceUpdateCheckOperationCreator(sharedResourceCollection, _operationFactory), false);
            }
        }
    }
}
