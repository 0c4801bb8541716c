package br.com.solvanex.android.content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.collectionview.view.ArticleView;
import br.com.solvanex.android.collectionview.view.SplashScreenView;
import br.com.solvanex.android.content.overlays.IOverlayView;
import br.com.solvanex.android.content.overlays.MultiStateOverlayView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens an article of the sample publication the way the app is asked to: CollectionActivity started with the
 * NAVTO deep link, and finds the views the article's content is made of.
 */
public final class ContentTestSupport {
	private ContentTestSupport() {
	}

	/**
	 * Native graphics initialise their JNI class references on the first call; made from an executor thread it
	 * can abort the JVM ("Class not found: java/nio/..."), so the first call is made here on the main thread.
	 */
	public static void warmUpNativeGraphics() {
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(16));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}

	public static ActivityController<CollectionActivity> openArticle(String name) {
		Intent intent = new Intent("dps.action.NAVTO", Uri.parse("navto://article/" + name));
		intent.setClass(RuntimeEnvironment.getApplication(), CollectionActivity.class);
		return AppHarness.launch(CollectionActivity.class, intent);
	}

	/** The overlay view of the given overlay id under the root, or null. */
	public static View overlay(View root, String id) {
		for (View view : find(root, View.class)) {
			if (view instanceof IOverlayView && id.equals(((IOverlayView) view).getData().id)) {
				return view;
			}
		}
		return null;
	}

	/** The index of the state a multi-state overlay shows, or -1. */
	public static int shownState(MultiStateOverlayView slides) {
		int shown = -1;
		for (int i = 0; i < slides.getChildCount(); i++) {
			if (slides.getChildAt(i).getVisibility() == View.VISIBLE) {
				shown = i;
			}
		}
		return shown;
	}

	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(root, type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	public static <T extends View> T first(View root, Class<T> type) {
		List<T> found = find(root, type);
		return found.isEmpty() ? null : found.get(0);
	}

	public static ArticleView articleViewOf(View view) {
		View v = view;
		while (v != null && !(v instanceof ArticleView)) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		return (ArticleView) v;
	}

	/** Whether the article holding view has put its splash screen away. */
	public static boolean splashHidden(View view) {
		ArticleView article = articleViewOf(view);
		SplashScreenView splash = article == null ? null : first(article, SplashScreenView.class);
		return article != null && (splash == null || splash.getVisibility() != View.VISIBLE);
	}

	/** Taps the middle of view through its window (an activity's or a dialog's), as a finger would. */
	public static void tap(Window.Callback activity, View view) {
		tap(activity, view, 0.5f, 0.5f);
	}

	/** Taps view through the activity at a fraction of its width and height (the toolbar covers the page top). */
	public static void tap(Window.Callback activity, View view, float fx, float fy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() * fx;
		float y = at[1] + view.getHeight() * fy;
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		activity.dispatchTouchEvent(down);
		activity.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		AppHarness.idle();
	}

	/** Drags a finger from the middle of view by (dx, dy) pixels through the activity, in small steps. */
	public static void drag(Activity activity, View view, float dx, float dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		drag(activity, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, dx, dy);
	}

	/** Drags a finger from (x, y) of the window by (dx, dy) pixels through the activity, in small steps. */
	public static void drag(Activity activity, float x, float y, float dx, float dy) {
		long start = SystemClock.uptimeMillis();
		int steps = 10;
		dispatch(activity, start, start, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= steps; i++) {
			dispatch(activity, start, start + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps);
		}
		dispatch(activity, start, start + steps * 16 + 200, MotionEvent.ACTION_UP, x + dx, y + dy);
		AppHarness.idle();
	}

	/** Drags a finger from the left edge of the window across half its width, as the drawer is opened. */
	public static void edgeSwipe(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		float y = decor.getHeight() / 2f;
		long start = SystemClock.uptimeMillis();
		dispatch(activity, start, start, MotionEvent.ACTION_DOWN, 2, y);
		for (int i = 1; i <= 10; i++) {
			dispatch(activity, start, start + i * 16, MotionEvent.ACTION_MOVE, 2 + decor.getWidth() * i / 20f, y);
		}
		dispatch(activity, start, start + 200, MotionEvent.ACTION_UP, 2 + decor.getWidth() / 2f, y);
		drawFrames(activity);
	}

	/** Draws the window frame by frame for a second, as the screen does: a drawer settles as it is drawn. */
	public static void drawFrames(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(new Canvas(bitmap));
		}
	}

	/** Spreads two fingers apart around the middle of view through the activity, from gap to gap * factor. */
	public static void pinchOut(Activity activity, View view, float gap, float factor) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float cx = at[0] + view.getWidth() / 2f;
		float cy = at[1] + view.getHeight() / 2f;
		long start = SystemClock.uptimeMillis();
		dispatch(activity, start, start, MotionEvent.ACTION_DOWN, cx - gap / 2, cy);
		twoFingers(activity, start, start + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, gap);
		int steps = 10;
		for (int i = 1; i <= steps; i++) {
			twoFingers(activity, start, start + 10 + i * 16, MotionEvent.ACTION_MOVE, cx, cy, gap + gap * (factor - 1) * i / steps);
		}
		float end = gap * factor;
		twoFingers(activity, start, start + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, end);
		dispatch(activity, start, start + 220, MotionEvent.ACTION_UP, cx - end / 2, cy);
		AppHarness.idle();
	}

	private static void twoFingers(Activity activity, long down, long time, int action, float cx, float cy, float gap) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = cx + (i == 0 ? -gap / 2 : gap / 2);
			coords[i].y = cy;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent event = MotionEvent.obtain(down, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void dispatch(Activity activity, long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The colour drawn at the middle of view. */
	public static int centerColor(View view) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
