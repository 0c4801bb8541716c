/*
 * Background operation that asks the entitlement service to refresh offers for one content
 * element, logging timing markers under the performance category before and after the call.
 */
package br.com.solvanex.android.operation;

import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.model.ContentElement;

import javax.inject.Inject;

/**
 * Responsible for calling EntitlementService.refreshOffers().
 */
public class RefreshOffersOperation extends Operation<OperationProgress> {
	@Inject
	EntitlementService _entitlementService;
	
	private final ContentElement<?> _element;
	
	public RefreshOffersOperation(ContentElement<?> element) {
		super(false);
		_element = element;
	}
	
	@Override
	protected void doWork() throws Throwable {
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers: %s", DpsLog.getName(_element));
		_entitlementService.refreshOffers(_element);
		// Written only when refreshOffers returns normally; a thrown error skips this line and
		// propagates out of doWork.
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers Done: %s", DpsLog.getName(_element));
	}
}
