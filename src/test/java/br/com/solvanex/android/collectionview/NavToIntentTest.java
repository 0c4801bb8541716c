/*
 * Delivers a NAVTO intent to the home activity that is already running, then checks that the
 * article named in the intent's data URI takes focus.
 */
package br.com.solvanex.android.collectionview;

import android.content.Intent;
import android.net.Uri;

import br.com.solvanex.android.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NavToIntentTest extends ContentViewTestBase {
	/** A "dps.action.NAVTO" intent delivered to the running activity (singleTop) opens its link on resume. */
	@Test
	public void navToIntentReachesTheRunningActivity() {
		Intent link = new Intent("dps.action.NAVTO", Uri.parse("navto://article/report"));
		link.setClass(RuntimeEnvironment.getApplication(), CollectionActivity.class);
		// The controller passes the intent to the activity between pause and resume, the same path
		// a singleTop activity already on top gets from the system.
		_home.pause().newIntent(link).resume();
		assertTrue(AppHarness.runUntil(() -> "report".equals(focusName()), 10000));
	}
}
