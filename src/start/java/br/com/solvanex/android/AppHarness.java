package br.com.solvanex.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.preflightview.PreflightLoginActivity;
import br.com.solvanex.android.utils.BackdoorUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric the way Android does: the manifest's application is already created by
 * Robolectric, the app's own override file points it at the stand-in server on this machine, activities are
 * created from intents, and the main looper and the app's executors run until a screen is shown.
 */
public final class AppHarness {
	private AppHarness() {
	}

	/**
	 * Starts the stand-in server on a free port of 127.0.0.1 and points the app's settings at it through the
	 * override file that {@link BackdoorUtils} reads.
	 */
	public static StandInServer startServerAndPointAppAtIt() throws IOException {
		// The first native graphics call is made here, on the main thread: made first from one of the
		// app's executor threads, it can abort the JVM under Robolectric's native graphics. The same holds for
		// the first call that hands a buffer to native code (the PDF pages' pixels).
		Bitmap warmUp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		warmUp.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
		warmUp.recycle();
		StandInServer server = StandInServer.start(0);
		BackdoorUtils backdoor = MainApplication.getApplication().getApplicationGraph().get(BackdoorUtils.class);
		File file = backdoor.getBackdoorFile();
		file.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
			for (String line : server.getSettingsOverrides()) {
				out.println(line);
			}
		}
		backdoor.loadBackdoorFile();
		return server;
	}

	public static <A extends Activity> ActivityController<A> launch(Class<A> activityClass, Intent intent) {
		ActivityController<A> controller = Robolectric.buildActivity(activityClass, intent);
		controller.setup();
		idle();
		return controller;
	}

	/** Launches the manifest's launcher activity as the home screen does. */
	public static ActivityController<CollectionActivity> launchHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(RuntimeEnvironment.getApplication(), CollectionActivity.class);
		return launch(CollectionActivity.class, intent);
	}

	/**
	 * Launches the preview build's launcher as the home screen does: its sign-in screen, which goes straight on to
	 * the projects when an account is signed in (the publication view is opened from a project, README).
	 */
	public static ActivityController<PreflightLoginActivity> launchPreview() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(RuntimeEnvironment.getApplication(), PreflightLoginActivity.class);
		return launch(PreflightLoginActivity.class, intent);
	}

	/** Runs what the main looper has queued. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the app's executors work and runs the main looper until the condition holds or the time is up.
	 */
	public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		idle();
		return condition.getAsBoolean();
	}

	/** The texts of the shown text views under the root, in layout order. */
	public static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<>();
		collectTexts(root, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/** Draws frames of the activity's window a frame time apart until the condition holds (a drawer slides so). */
	public static boolean drawFramesUntil(Activity activity, BooleanSupplier condition) {
		View decor = activity.getWindow().getDecorView();
		Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			decor.draw(frame);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		return condition.getAsBoolean();
	}

	/**
	 * Draws the activity's window into a PNG, and writes its shown texts beside it (same name, .txt).
	 */
	public static void screenshot(Activity activity, File png) throws IOException {
		View decor = activity.getWindow().getDecorView();
		png.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		File txt = new File(png.getParentFile(), png.getName().replaceAll("\\.png$", ".txt"));
		try (PrintWriter out = new PrintWriter(txt, StandardCharsets.UTF_8.name())) {
			for (String text : visibleTexts(decor)) {
				out.println(text);
			}
		}
	}
}
