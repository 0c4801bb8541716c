/*
 * Two tests launch the home activity, wait for the "More Stories" entry, tap it, and check whether
 * the fragment tagged "PaywallDialog" appears. The first test stays signed out and expects the
 * dialog to be showing with a "Sign in" text. The second signs in as the editor from the drawer
 * first, then expects the "more" collection to open with no fragment and no showing dialog.
 */
package br.com.solvanex.android.collectionview.paywall;

import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.content.ContentTestSupport;
import br.com.solvanex.android.webview.StandInServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static br.com.solvanex.android.entitlement.EntitlementTestSupport.findText;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.fragment;
import static br.com.solvanex.android.entitlement.EntitlementTestSupport.signInFromDrawer;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A reader who opens a collection that needs an entitlement they lack (the sample's "more") meets the paywall dialog;
 * one who holds it does not.
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallDialogTest extends StandInServerTestBase {
	@Test
	public void collectionWithoutEntitlementShowsThePaywallDialog() {
		CollectionActivity activity = AppHarness.launchHome().get();
		View root = activity.getWindow().getDecorView();
		// Waits up to thirty seconds for the home page to show the entry; the lookup runs again on
		// the next line because the lambda's result is not kept.
		assertTrue(AppHarness.runUntil(() -> findText(root, "More Stories") != null, 30000));
		ContentTestSupport.tap(activity, findText(root, "More Stories"));
		// Polls up to twenty seconds for the fragment tagged PaywallDialog to be added after the
		// tap.
		assertTrue(AppHarness.runUntil(() -> fragment(activity, "PaywallDialog") != null, 20000));
		DialogFragment dialog = fragment(activity, "PaywallDialog");
		// Idles so the dialog's window is laid out before its texts are read; a text not yet
		// visible would be missing from the list.
		AppHarness.idle();
		List<String> texts = AppHarness.visibleTexts(dialog.getDialog().getWindow().getDecorView());
		// The texts are the failure message, so a missing "Sign in" shows what the dialog did
		// contain.
		assertTrue(texts.toString(), dialog.getDialog().isShowing() && texts.contains("Sign in"));
	}

	/** The editor, entitled to "more" though nothing has asked about it yet, reads it without the dialog. */
	@Test
	public void entitledReaderReadsTheCollectionWithoutThePaywallDialog() {
		CollectionActivity activity = AppHarness.launchHome().get();
		View root = activity.getWindow().getDecorView();
		assertTrue(AppHarness.runUntil(() -> findText(root, "More Stories") != null, 30000));
		signInFromDrawer(activity, "editor@example.com", "editor");

		ContentTestSupport.tap(activity, findText(root, "More Stories"));
		// Waits until the focused collection element is named "more", so the tap has reached the
		// collection.
		assertTrue(AppHarness.runUntil(() -> "more".equals(activity.getFocusCollectionFragment().getCollectionContext()
				.getCollectionElementInFocus().getContentElement().getName()), 20000));
		// A condition that is never true makes runUntil wait the full five seconds, giving a late
		// dialog time to appear before its absence is asserted; the result, always false, is not
		// checked.
		AppHarness.runUntil(() -> false, 5000);
		assertNull(fragment(activity, "PaywallDialog"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checks the window as well as the fragment tag: a dialog shown some other way still fails
		// the test if it is showing.
		assertTrue(dialog == null || !dialog.isShowing());
	}
}
