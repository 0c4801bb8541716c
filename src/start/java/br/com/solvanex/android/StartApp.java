package br.com.solvanex.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.solvanex.android.browseview.view.ImageCardView;
import br.com.solvanex.android.collectionview.CollectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.server.StandInServer;

/**
 * The start command (README): starts the stand-in server, launches the launcher activity as Android does and
 * runs the app until the home collection shows its cards, then writes target/start/home.png and home.txt.
 * In the preview build (-Dapp.flavour=preflight) the launcher is the preview's sign-in screen, shown in home.png.
 * With -Dnavto=navto://... it opens that collection or article through the app's own NAVTO entry point.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = AppHarness.startServerAndPointAppAtIt();
		try {
			File out = new File("target/start");
			if (MainApplication.isPreflight()) {
				AppHarness.screenshot(AppHarness.launchPreview().get(), new File(out, "home.png"));
				System.out.println("Preview sign-in shown: " + new File(out, "home.png"));
				return;
			}
			ActivityController<CollectionActivity> home = AppHarness.launchHome();
			boolean shown = AppHarness.runUntil(() -> hasCards(home.get().getWindow().getDecorView()), 60000);
			// The card images load after the cards show.
			AppHarness.runUntil(() -> thumbnailsLoaded(home.get().getWindow().getDecorView(), false), 10000);
			AppHarness.screenshot(home.get(), new File(out, "home.png"));
			System.out.println("Home collection " + (shown ? "shown" : "NOT shown") + ": " + new File(out, "home.png"));

			String navto = System.getProperty("navto");
			if (navto != null && navto.length() > 0) {
				Intent link = new Intent("dps.action.NAVTO", Uri.parse(navto));
				link.setClass(RuntimeEnvironment.getApplication(), CollectionActivity.class);
				// The app takes a pending deep link when it resumes, as after Android delivers a new intent.
				home.pause().newIntent(link).resume();
				AppHarness.runUntil(() -> false, 15000);
				Activity current = MainApplication.getCurrentActivity();
				AppHarness.screenshot(current != null ? current : home.get(), new File(out, "navto.png"));
				System.out.println("Deep link opened: " + new File(out, "navto.png"));
			}
			home.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}

	/** Whether every shown image of a card has its picture. */
	private static boolean thumbnailsLoaded(View view, boolean inCard) {
		if (!view.isShown()) {
			return true;
		}
		if (inCard && view instanceof ImageView && ((ImageView) view).getDrawable() == null) {
			return false;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (!thumbnailsLoaded(group.getChildAt(i), inCard || view instanceof ImageCardView)) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean hasCards(View view) {
		if (view instanceof RecyclerView && view.isShown()) {
			RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
			if (adapter != null && adapter.getClass().getSimpleName().contains("Card")
					&& ((RecyclerView) view).getChildCount() > 0) {
				return true;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (hasCards(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}
}
