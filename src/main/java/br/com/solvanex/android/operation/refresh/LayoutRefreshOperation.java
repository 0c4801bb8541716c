/*
 * Refreshes a layout and then makes sure its card templates are present. The inherited refresh
 * calls processDependencies with the parsed layout descriptor. That method persists each listed
 * card template and hands each shell template to the background executor for its own refresh. A
 * CountDownLatch holds the refresh thread until every template has been counted down. A failure
 * recorded by any worker in the shared _exception field is then rethrown, which fails the layout
 * refresh.
 */
package br.com.solvanex.android.operation.refresh;

import br.com.solvanex.android.model.CardTemplate;
import br.com.solvanex.android.model.Layout;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.vo.CardTemplateDescriptor;
import br.com.solvanex.android.model.vo.EntityDescriptor;
import br.com.solvanex.android.model.vo.LayoutDescriptor;
import br.com.solvanex.android.model.vo.LinkDescriptor;
import br.com.solvanex.android.operation.OperationState;
import br.com.solvanex.android.operation.exceptions.OperationException;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * This refreshes a Layout based on what the DPS delivers for a Layout entity's self HREF.
 */
public class LayoutRefreshOperation extends EntityRefreshOperation {

    private final Layout _layout;
    @Inject BackgroundExecutor _executor;
    @Inject EntityFactory _entityFactory;
    /**
     * Written by the worker runnables and read once the latch opens; if several templates fail,
     * whichever writes last is the one thrown.
     */
    private Exception _exception;

    /**
     * Create a refresh operation for the delivered Layout metadata.
     */
    public LayoutRefreshOperation(Layout layout) {
        super(layout);
        _layout = layout;
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
        LayoutDescriptor desc = (LayoutDescriptor) newDesc;

        // Layouts without a cardTemplates link skip the template step entirely.
        LinkDescriptor link = desc.links.get("cardTemplates");
        if (link != null) {
            List<CardTemplateDescriptor> cardTemplateDescriptors = (List<CardTemplateDescriptor>)link.otherData.get("cardTemplates");

            // The latch starts at one per descriptor and each descriptor counts it down exactly
            // once. For example, with three templates of which one is a shell, two are counted
            // down inline and the third when its worker finishes.
            CountDownLatch latch = new CountDownLatch(cardTemplateDescriptors.size());
            for (CardTemplateDescriptor cardTemplateDescriptor: cardTemplateDescriptors) {
                CardTemplate cardTemplate = _entityFactory.getOrCreateCardTemplate(cardTemplateDescriptor);
                cardTemplate.persist();
                // Only shell templates are refreshed; templates that already have content are just
                // persisted.
                if (cardTemplate.isShell()) {
                    _executor.execute(refreshCardTemplate(cardTemplate, latch));
                } else {
                    latch.countDown();
                }
            }

            // Blocks the refresh thread until all template refreshes have ended, whether they
            // succeeded or not.
            latch.await();
            if (_exception != null) {
                throw _exception;
            }
        }
    }

    /**
     * Builds the worker that refreshes one card template and waits for that refresh to finish,
     * recording any failure in _exception.
     */
    private Runnable refreshCardTemplate(final CardTemplate cardTemplate, final CountDownLatch latch) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    EntityRefreshOperation op = cardTemplate.refresh();
                    op.waitForCompletion();
                    // Any end state other than COMPLETED counts as a failure of the whole layout
                    // refresh.
                    if (!op.getState().equals(OperationState.COMPLETED)) {
                        _exception = new Exception("Failed to refresh CardTemplate");
                    }
                } catch (InterruptedException e) {
                    _exception = new Exception("CardTemplate update was interrupted", e);
                } catch (OperationException e) {
                    _exception = new Exception("CardTemplate update didn't start correctly", e);
                } finally {
                    // Counting down in finally keeps the layout refresh from waiting forever when
                    // a template refresh throws.
                    latch.countDown();
                }
            }
        };
    }

    /**
     * Labels the thread with the layout's text form.
     */
    @Override
    public String getThreadDescription() {
        return _layout.toString();
    }
}
