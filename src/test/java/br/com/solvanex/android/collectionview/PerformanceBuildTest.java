/*
 * Sets the system property app.flavour to performance before the class's test runs, then checks
 * two menus of the start screen. The overflow menu's "Write Network Log" item writes
 * network_log.csv to the app's external files directory, and the file must contain the sample
 * publication's request path. A drag from the left edge opens the drawer, and its test-screen row
 * starts TestActivity.
 */
package br.com.solvanex.android.collectionview;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.ActionMenuView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.R;
import br.com.solvanex.android.collectionview.view.CollectionDrawerLayout;
import br.com.solvanex.android.content.ContentTestSupport;
import br.com.solvanex.android.placeholder.TestActivity;
import br.com.solvanex.android.webview.StandInServerTestBase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The performance build: its menu writes the network log of the requests the start made; its drawer opens the test screen. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceBuildTest extends StandInServerTestBase {

	@BeforeClass
	public static void performanceBuild() throws Exception {
		System.setProperty("app.flavour", "performance");
	}

	@Test
	public void menuWritesTheNetworkLogAndTheDrawerOpensTheTestScreen() throws Exception {
		ActivityController<CollectionActivity> home = AppHarness.launchHome();
		View root = home.get().getWindow().getDecorView();
		// The start is taken as finished once "Welcome" appears among the decor view's visible
		// texts.
		assertTrue(AppHarness.runUntil(() -> AppHarness.visibleTexts(root).contains("Welcome"), 30000));

		ActionMenuView actions = ContentTestSupport.first(root, ActionMenuView.class);
		// Taps the last child of the action menu view, then reads the popup that this opened from
		// Robolectric's record of the latest popup window.
		ContentTestSupport.tap(home.get(), actions.getChildAt(actions.getChildCount() - 1));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View item = null;
		// Keeps the last TextView in tree order whose text equals the item's title.
		for (TextView text : ContentTestSupport.find(menu.getContentView(), TextView.class)) {
			item = "Write Network Log".equals(text.getText().toString()) ? text : item;
		}
		// The touch point is 10 px right of and below the item's top-left corner in window
		// coordinates. It is sent to the popup's root view, because the popup has its own window.
		int[] at = new int[2];
		item.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		View window = menu.getContentView().getRootView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
		// The list performs the click once the pressed state has shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		File log = new File(home.get().getExternalFilesDir(null), "network_log.csv");
		assertTrue(log.isFile());
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// The file's text is the failure message, so a failed check shows what was logged.
		assertTrue(text, text.contains("/publication/sample"));

		// The drawer's row for the test screen.
		ContentTestSupport.drag(home.get(), 2, root.getHeight() / 2f, root.getWidth() / 2f, 0);
		CollectionDrawerLayout drawer = ContentTestSupport.first(root, CollectionDrawerLayout.class);
		// Frames are drawn until the drawer reports that it is open.
		assertTrue(AppHarness.drawFramesUntil(home.get(), () -> drawer.isDrawerOpen(Gravity.LEFT)));
		TextView row = null;
		// Same last-match scan, this time against the drawer string resource for the test screen.
		for (TextView shown : ContentTestSupport.find(home.get().findViewById(R.id.drawer_list), TextView.class)) {
			row = home.get().getString(R.string.drawer_test_activity).equals(shown.getText().toString()) ? shown : row;
		}
		ContentTestSupport.tap(home.get(), row);
		// Robolectric records activity starts instead of running them, so the next started
		// intent's component must name TestActivity.
		assertEquals(TestActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
