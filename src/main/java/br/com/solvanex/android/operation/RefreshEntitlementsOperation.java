/*
 * Brings a content element's entitlement status up to date by asking the entitlement service to
 * refresh that element's product ids. The call is skipped when the element already reports itself
 * entitled. Start and finish are logged under the performance category.
 */
package br.com.solvanex.android.operation;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.logging.LoggingService;
import br.com.solvanex.android.model.ContentElement;

import javax.inject.Inject;

public class RefreshEntitlementsOperation extends Operation<OperationProgress> {
    @Inject EntitlementService _entitlementService;
    @Inject LoggingService _loggingService;
    private final ContentElement<?> _element;

    public RefreshEntitlementsOperation(final ContentElement<?> element) {
        super(true);
        _element = element;
    }

    @Override
    protected void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements: %s", DpsLog.getName(_element));

        // Any exception, including one from isEntitled, is sent to the logging service as an
        // entitlement update error for the element's id and then rethrown. The finish log line is
        // therefore reached only on success.
        try {
            if (!_element.isEntitled()) {
                _entitlementService.refreshEntitlements(_element.getProductIds());
            }
        } catch (final Exception e) {
            _loggingService.createLogBuilder().setEntityId(_element.getId()).setClientEvent(LoggingService.ClientEvent.EntitlementUpdateError).setMessage("Error updating entitlements").send();
            throw e;
        }

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements Done: %s", DpsLog.getName(_element));
    }
}
