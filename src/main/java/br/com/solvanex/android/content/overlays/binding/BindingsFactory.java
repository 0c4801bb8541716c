package br.com.solvanex.android.content.overlays.binding;

import br.com.solvanex.android.articlemodel.OnEventOverlayBinding;
import br.com.solvanex.android.articlemodel.Overlay;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.content.overlays.IOverlayView;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Turns an overlay's event bindings into action tasks and runs them.
 */
@Singleton
public class BindingsFactory {

	@Inject
	public BindingsFactory() {
	}

	/**
	 * Runs the actions bound to eventType on sender's overlay.
	 *
	 * @return true when at least one binding matched.
	 */
	public boolean dispatchEvent(CollectionContext collectionContext, IOverlayView sender, OnEventOverlayBinding.Type eventType) {
		final Overlay overlay = sender.getData();
		boolean matched = false;
		for (OnEventOverlayBinding binding : overlay.bindings) {
			if (binding.type == eventType && binding.action != null) {
				final Runnable task = OverlayActionTasks.createTaskForAction(collectionContext, binding.action, sender, overlay.id, eventType);
				if (task != null) {
					collectionContext.getOverlayBindingActionService().execute(task);
					matched = true;
				}
			}
		}
		return matched;
	}
}
