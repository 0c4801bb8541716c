package br.com.solvanex.android.collectionview.pinning;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.StaticState;
import br.com.solvanex.android.browseview.view.ImageCardView;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.collectionview.CollectionContext;
import br.com.solvanex.android.collectionview.CollectionFragment;
import br.com.solvanex.android.entitlement.Entitlement;
import br.com.solvanex.android.model.FilteredCollection;
import br.com.solvanex.android.model.FilteredCollection.PinState;
import br.com.solvanex.android.model.joins.CollectionElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServer;

import static br.com.solvanex.android.entitlement.EntitlementTestSupport.entitlementService;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.findShown;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.fragment;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.launch;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.submitNativeForm;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.waitForDrawerItem;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The toolbar's pin ("Save") button: the editor, entitled to the "more" collection's product, saves it for
 * offline reading and removes it again.
 */
@RunWith(RobolectricTestRunner.class)
public class PinTest {
	private StandInServer _server;
	/**
	 * The controller from launch(null); each helper reads its activity afresh through get().
	 */
	private ActivityController<CollectionActivity> _home;

	@Before
	public void setUp() throws Exception {
		// Reset before the server starts, so the launched app begins with fresh DAOs.
		StaticState.resetDaos();
		_server = AppHarness.startServerAndPointAppAtIt();
		_home = launch(null);
	}

	@After
	public void tearDown() throws Exception {
		// Takes the activity through pause, stop and destroy before the server stops.
		_home.pause().stop().destroy();
		_server.stop();
		StaticState.resetDaos();
	}

	@Test
	public void entitledUserPinsAndUnpinsACollection() throws Exception {
		CollectionActivity activity = _home.get();
		activity.navigateTo(Uri.parse("navto://collection/more?openTo=browsePage"));
		// All conditions must hold at once: the focus is "more", the pin view is shown reading
		// "Save", and exactly two cards are shown, so the page has loaded before the first tap.
		assertTrue(AppHarness.runUntil(() -> focus() != null && "more".equals(focus().getContentElement().getName())
				&& pinView() != null && "Save".equals(pinView().getText().toString()) && shownCards() == 2, 20000));
		// Kept for the rest of the test, so the pin state is read from this model object while the
		// views change.
		FilteredCollection more = (FilteredCollection) focus().getContentElement();

		// Signed out, nobody is entitled to "more": the tap asks the server and saves nothing.
		pinView().performClick();
		// assertFalse on runUntil means waiting the full three seconds and failing if the label
		// changes or the collection becomes pinned in that time.
		assertFalse(AppHarness.runUntil(() -> !"Save".equals(pinView().getText().toString())
				|| more.isPinStateSet(PinState.PINNED), 3000));

		// Signs in through the drawer item and the native form; isAuthenticated confirms it before
		// the pin is tapped again.
		waitForDrawerItem(activity, "Sign in").performClick();
		AppHarness.idle();
		submitNativeForm(activity, "editor@example.com", "editor");
		assertTrue(entitlementService().isAuthenticated());

		pinView().performClick();
		// The pinned state is checked on the model first, then the label.
		assertTrue(AppHarness.runUntil(() -> more.isPinStateSet(PinState.PINNED), 20000));
		assertTrue(AppHarness.runUntil(() -> "Saved".equals(pinView().getText().toString()), 5000));

		pinView().performClick();
		// Idles so the confirmation dialog fragment is added before it is looked up by its tag.
		AppHarness.idle();
		AlertDialog dialog = (AlertDialog) fragment(activity, "PinCollectionDialog").getDialog();
		// The positive button confirms the removal; the wait below fails if the collection is
		// still pinned after twenty seconds.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHarness.runUntil(() -> !more.isPinStateSet(PinState.PINNED), 20000));
		assertTrue(AppHarness.runUntil(() -> "Save".equals(pinView().getText().toString()), 5000));

		// The entitlement to "more" grants nothing else: the protected article stays locked.
		entitlementService().refreshEntitlements(Arrays.asList("com.solvanex.sample.premium"));
		// The lookup follows a refresh of the same product list; premium must be non-null here,
		// since the next line calls it.
		Entitlement premium = entitlementService().getExistingEntitlement(Arrays.asList("com.solvanex.sample.premium"), true);
		assertFalse(premium.isEntitlement());
	}

	/** The cards the browse page shows ("more" has two). */
	private int shownCards() {
		// Collects into a new list on each call, so the count matches the current tree.
		List<ImageCardView> cards = new ArrayList<>();
		collect(_home.get().getWindow().getDecorView(), cards);
		return cards.size();
	}

	private static void collect(View view, List<ImageCardView> out) {
		// A shown ImageCardView is counted without looking inside it; a view that is not shown is
		// skipped with its whole subtree.
		if (view.isShown() && view instanceof ImageCardView) {
			out.add((ImageCardView) view);
		} else if (view.isShown() && view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * Looked up from the decor view on each call rather than cached, so it reflects the current
	 * window.
	 */
	private PinView pinView() {
		return findShown(_home.get().getWindow().getDecorView(), PinView.class);
	}

	private CollectionElement focus() {
		CollectionFragment fragment = _home.get().getFocusCollectionFragment();
		// A null at either step gives null instead of throwing, so it can be polled before a
		// fragment or context exists.
		CollectionContext context = fragment != null ? fragment.getCollectionContext() : null;
		return context != null ? context.getCollectionElementInFocus() : null;
	}
}
