package br.com.solvanex.android.entitlement;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.collectionview.view.CollectionDrawerLayout;
import br.com.solvanex.android.content.ContentTestSupport;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.stream.Stream;

import stubs.server.StandInServer;

/**
 * Shared steps of the sign-in, paywall and entitlement tests: a stand-in server on a changed copy of its data,
 * the app started from its launcher or NAVTO intent, and the native sign-in form filled in as a user would.
 */
public final class EntitlementTestSupport {
	public static final String PREMIUM = "navto://article/premium";

	private EntitlementTestSupport() {
	}

	/**
	 * Starts the stand-in server on a copy of its data whose entitlement.properties gets the given lines
	 * appended (later keys win), and points the app at it. With metered set, the protected article is metered.
	 */
	public static StandInServer startServer(boolean metered, String... entitlementLines) throws IOException {
		Path source = new File("stubs/server/data").getAbsoluteFile().toPath();
		Path copy = Files.createTempDirectory("standin-data");
		Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteTree(copy)));
		try (Stream<Path> walk = Files.walk(source)) {
			for (Path p : (Iterable<Path>) walk::iterator) {
				Path target = copy.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		}
		Files.write(copy.resolve("entitlement.properties"), ("\n" + String.join("\n", entitlementLines) + "\n")
				.getBytes(StandardCharsets.ISO_8859_1), StandardOpenOption.APPEND);
		// Robolectric keeps static model state between the tests of a class; a fresh version of the protected
		// article keeps a test from meeting the article object of an earlier test's app.
		Files.write(copy.resolve("article/premium/article.xml"), ("<!-- " + System.nanoTime() + " -->\n")
				.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		if (metered) {
			Path article = copy.resolve("article/premium.json");
			Files.write(article, new String(Files.readAllBytes(article), StandardCharsets.UTF_8)
					.replace("\"accessState\": \"protected\"", "\"accessState\": \"metered\"").getBytes(StandardCharsets.UTF_8));
		}
		System.setProperty("standin.data", copy.toString());
		try {
			return AppHarness.startServerAndPointAppAtIt();
		} finally {
			System.clearProperty("standin.data");
		}
	}

	private static void deleteTree(Path root) {
		try (Stream<Path> walk = Files.walk(root)) {
			walk.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			// Only a temporary copy is left behind.
		}
	}

	/** Adds developer overrides (Key=value lines) to the settings file the harness wrote, and reloads it. */
	public static void addSettingsOverrides(String... lines) throws IOException {
		br.com.solvanex.android.utils.BackdoorUtils backdoor = MainApplication.getApplication().getApplicationGraph()
				.get(br.com.solvanex.android.utils.BackdoorUtils.class);
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(backdoor.getBackdoorFile().toPath(),
				StandardCharsets.UTF_8, StandardOpenOption.APPEND))) {
			for (String line : lines) {
				out.println(line);
			}
		}
		backdoor.loadBackdoorFile();
	}

	/** The activity launched last; destroyed when its test ends, so that its late posts skip their work. */
	private static ActivityController<CollectionActivity> _launched;

	/** Launches the launcher activity, or with a navto URI the app's NAVTO intent. */
	public static ActivityController<CollectionActivity> launch(String navto) {
		if (navto == null) {
			return _launched = AppHarness.launchHome();
		}
		Intent intent = new Intent("dps.action.NAVTO", Uri.parse(navto));
		intent.setClass(RuntimeEnvironment.getApplication(), CollectionActivity.class);
		return _launched = AppHarness.launch(CollectionActivity.class, intent);
	}

	/** Ends the activity launched last, as leaving the app does. */
	public static void destroyLaunched() {
		if (_launched != null) {
			_launched.pause().stop().destroy();
			_launched = null;
		}
	}

	/** The first shown view of the type under the root, or null. */
	public static <T extends View> T findShown(View view, Class<T> type) {
		if (!view.isShown()) {
			return null;
		}
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = findShown(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text view showing exactly this text under the root, shown or not (the drawer is closed), or null. */
	public static TextView findText(View view, String text) {
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The drawer row with that label, once the app shows it. */
	public static TextView waitForDrawerItem(Activity activity, String label) {
		View drawer = activity.findViewById(R.id.drawer_list_container);
		AppHarness.runUntil(() -> findText(drawer, label) != null, 10000);
		return findText(drawer, label);
	}

	public static DialogFragment fragment(Activity activity, String tag) {
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	/** Fills in the native sign-in form and taps its sign-in button through the dialog's window; returns once the attempt has ended. */
	public static void submitNativeForm(Activity activity, String user, String password) {
		DialogFragment form = fragment(activity, "NativeAuthenticationFragment");
		View view = form.getView();
		((EditText) view.findViewById(R.id.auth_id)).setText(user);
		((EditText) view.findViewById(R.id.auth_password)).setText(password);
		EditText passwordView = (EditText) view.findViewById(R.id.auth_password);
		ContentTestSupport.tap(form.getDialog(), view.findViewById(R.id.auth_sign_in));
		AppHarness.runUntil(() -> !form.isAdded() || passwordView.getError() != null, 10000);
	}

	/** Opens the drawer, taps its sign-in row through the window, signs in with the native form and closes the drawer. */
	public static void signInFromDrawer(Activity activity, String user, String password) {
		CollectionDrawerLayout drawer = ContentTestSupport.find(activity.getWindow().getDecorView(), CollectionDrawerLayout.class).get(0);
		drawer.openDrawer(GravityCompat.START, false);
		AppHarness.runUntil(() -> false, 500);
		ContentTestSupport.tap(activity, waitForDrawerItem(activity, "Sign in"));
		AppHarness.runUntil(() -> fragment(activity, "NativeAuthenticationFragment") != null, 10000);
		submitNativeForm(activity, user, password);
		Assert.assertTrue(entitlementService().isAuthenticated());
		drawer.closeDrawer(GravityCompat.START, false);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	public static EntitlementService entitlementService() {
		return MainApplication.getApplication().getApplicationGraph().get(EntitlementService.class);
	}
}
