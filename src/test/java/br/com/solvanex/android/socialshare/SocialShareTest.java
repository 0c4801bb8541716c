package br.com.solvanex.android.socialshare;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import br.com.solvanex.android.R;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.webview.StandInServerTestBase;
import br.com.solvanex.android.webview.WebContentDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share from the article menu: with sharing on for the publication, the article in view is offered to the apps
 * that take shared text, each with its own text, through the system chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialShareTest extends StandInServerTestBase {

	/** An app on the device that takes shared text. */
	private static void installShareTarget(String packageName, String activityName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = activityName;
		info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	@Test
	public void shareFromTheArticleMenuOffersTheArticleToShareApps() throws Exception {
		installShareTarget("com.example.notes", "com.example.notes.ShareActivity");
		installShareTarget("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		ActivityController<CollectionActivity> home = WebContentDriver.launchHome();
		WebContentDriver.open(home, "Welcome", "/index.html");

		shadowOf(home.get()).clickMenuItem(R.id.social_share_button);
		Intent chooser = shadowOf(home.get()).getNextStartedActivity();
		assertNotNull(chooser);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

		// The plain app is the chooser's target, with the article's title; the mail app comes first, as HTML mail.
		Intent notes = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.notes", notes.getPackage());
		assertEquals("text/plain", notes.getType());
		assertEquals("Welcome ", notes.getStringExtra(Intent.EXTRA_TEXT));
		Parcelable[] first = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(1, first.length);
		Intent mail = (Intent) first[0];
		assertEquals("com.google.android.gm", mail.getPackage());
		assertEquals("Welcome", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("text/html", mail.getType());
		home.pause().stop().destroy();
	}
}
