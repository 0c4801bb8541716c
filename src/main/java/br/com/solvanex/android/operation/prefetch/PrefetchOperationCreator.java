/*
 * Decides, for one card, whether a prefetch operation should be built. create builds the prefetch
 * operation list through the factory when the card's content is an Article or a Collection, and
 * returns null for any other content type. The card's content name is read once at construction
 * and reused both for logging and as the creator's logging string.
 */
package br.com.solvanex.android.operation.prefetch;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Card;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.ContentElement;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationCreator;
import br.com.solvanex.android.operation.OperationFactory;

public class PrefetchOperationCreator implements OperationCreator {
    private final OperationFactory _operationFactory;
    private final Card _card;
    private final String _cardName;

    public PrefetchOperationCreator(OperationFactory operationFactory, Card card) {
        _operationFactory = operationFactory;
        _card = card;
        // The name is read at construction, so later log lines show the name the content had at
        // that time.
        _cardName = _card.getContentElement().getName();
    }

    @Override
    public Operation create() {

        Operation operation;

        ContentElement<?> contentElement = _card.getContentElement();
        if (contentElement instanceof Article || contentElement instanceof Collection) {
            DpsLog.v(DpsLogCategory.PREFETCH, "Building operation to prefetch card \"%s\"", _cardName);
            operation = _operationFactory.createPrefetchCardOperationsList(_card);
        } else {
            DpsLog.v(DpsLogCategory.PREFETCH, "Not prefetching content for %s card \"%s\"", contentElement.getClass().getSimpleName(), _cardName);
            // Callers of create must handle a null result for unsupported content types.
            operation = null;
        }

        return operation;
    }

    @Override
    public String getStringForLogging() {
        return _cardName;
    }
}
