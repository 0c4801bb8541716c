/*
 * Opens SettingsActivity through an explicit intent, or through the drawer's SETTINGS item, and
 * checks which rows it lays out and what tapping them starts. The settings that shape the screen
 * come from lines appended to the developer override file, which must be reloaded before an
 * activity is opened. Taps go through the preference fragment's ListView, and intents the activity
 * starts are read back from Robolectric's shadow. The opt-out test reads the stored values through
 * a fresh PreferencesService, apart from any live activity.
 */
package br.com.solvanex.android.library.settings;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.R;
import br.com.solvanex.android.collectionview.CollectionActivity;
import br.com.solvanex.android.collectionview.drawer.DrawerMenuItem;
import br.com.solvanex.android.utils.BackdoorUtils;
import br.com.solvanex.android.utils.PreferencesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen and the acknowledgements screen, started as the drawer's SETTINGS item starts
 * them: an explicit intent for SettingsActivity. The screen is tall enough for every row to be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class SettingsActivityTest {
	private static final String PRIVACY_URL = "https://example.com/privacy";

	/** Adds lines to the developer override file the settings are read through. */
	private static void override(String... lines) throws IOException {
		// The override file lives behind the app graph's BackdoorUtils, so lines written here
		// reach every reader of that object.
		BackdoorUtils backdoor = MainApplication.getApplication().getApplicationGraph().get(BackdoorUtils.class);
		File file = backdoor.getBackdoorFile();
		// The folder may not exist yet on a clean run, and FileWriter would fail without it.
		file.getParentFile().mkdirs();
		// The true flag opens the file for appending, so earlier lines stay and a test can add
		// overrides in steps.
		try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
			for (String line : lines) {
				out.println(line);
			}
		}
		// Writing alone changes nothing; only this reload makes the new lines visible to a screen
		// opened afterwards.
		backdoor.loadBackdoorFile();
	}

	private static ActivityController<SettingsActivity> openSettings() {
		Intent intent = new Intent(MainApplication.getAppContext(), SettingsActivity.class);
		return AppHarness.launch(SettingsActivity.class, intent);
	}

	private static PreferenceFragment fragment(SettingsActivity activity) {
		// SettingsActivity places its preference fragment in the content container, so this lookup
		// only works once the activity is created.
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/**
	 * Preference keys are string resources, so the caller passes the resource id and the key is
	 * resolved through the activity.
	 */
	private static Preference preference(SettingsActivity activity, int keyRes) {
		return fragment(activity).findPreference(activity.getString(keyRes));
	}

	/** Clicks a row of the shown preference list, as a tap does. */
	private static void click(SettingsActivity activity, int keyRes) {
		Preference preference = preference(activity, keyRes);
		ListView list = (ListView) fragment(activity).getView().findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The match is by identity against the adapter's items, so a preference the screen
			// hides is never found even though findPreference returns it.
			if (adapter.getItem(i) == preference) {
				// A null view is passed because only the position and id matter to the list's
				// click handling.
				list.performItemClick(null, i, adapter.getItemId(i));
				// Idling runs the work the click posted, such as starting the next activity,
				// before the caller checks for it.
				AppHarness.idle();
				return;
			}
		}
		// Failing here makes a hidden row an explicit test failure rather than a silent no-op.
		throw new AssertionError("not shown: " + activity.getString(keyRes));
	}

	private static List<String> texts(SettingsActivity activity) {
		return AppHarness.visibleTexts(activity.getWindow().getDecorView());
	}

	@Test
	public void showsTheSettingsScreen() throws IOException {
		// Both lines must be in place before the activity opens, since the screen reads them while
		// building its rows.
		override("PrivacyPolicyUrl=" + PRIVACY_URL, "EnablePush=true");
		SettingsActivity activity = openSettings().get();

		List<String> texts = texts(activity);
		for (String shown : new String[] {"Settings", "Privacy policy", "Usage analytics", "Push notifications",
				"Acknowledgements", "Version", "1.0.0", "Build", "1.0.0 (0000000)"}) {
			assertTrue(shown + " in " + texts, texts.contains(shown));
		}

		click(activity, R.string.pref_privacy_policy);
		// Robolectric records started activities instead of running them; the privacy row's tap
		// should record a view intent for the override URL.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(PRIVACY_URL, browser.getDataString());
	}

	@Test
	public void opensTheAcknowledgements() {
		SettingsActivity settings = openSettings().get();
		click(settings, R.string.pref_acknowledgement);

		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(AcknowledgementActivity.class.getName(), intent.getComponent().getClassName());
		// The recorded intent is launched by hand, as the system would launch it.
		AcknowledgementActivity activity = AppHarness.launch(AcknowledgementActivity.class, intent).get();
		String text = AppHarness.visibleTexts(activity.getWindow().getDecorView()).toString();
		assertTrue(text, text.contains("Acknowledgements"));
		assertTrue(text, text.contains("This app is built with the following open source software."));
	}

	@Test
	public void optOutsSurviveARestart() throws IOException {
		StandInServer server = AppHarness.startServerAndPointAppAtIt();
		try {
			// The launcher settles the opt-in defaults before the drawer can open the settings.
			override("EnablePush=true");
			ActivityController<CollectionActivity> home = AppHarness.launch(CollectionActivity.class,
					new Intent(MainApplication.getAppContext(), CollectionActivity.class));
			// Calling the drawer callback directly gives the same intent a tap on the SETTINGS row
			// would start.
			home.get().onDrawerItemSelected(new DrawerMenuItem(DrawerMenuItem.Type.SETTINGS, "Settings", null));
			Intent intent = shadowOf(home.get()).getNextStartedActivity();
			ActivityController<SettingsActivity> controller = AppHarness.launch(SettingsActivity.class, intent);
			SettingsActivity activity = controller.get();
			assertTrue(((CheckBoxPreference) preference(activity, R.string.pref_track_usage)).isChecked());
			assertTrue(((CheckBoxPreference) preference(activity, R.string.pref_push_notification)).isChecked());

			// Each click toggles a box that was just asserted checked, so both end unchecked.
			click(activity, R.string.pref_track_usage);
			click(activity, R.string.pref_push_notification);
			controller.pause().stop().destroy();
			home.pause().stop().destroy();
		}
		finally {
			server.stop();
		}

		// What a new process reads at its start.
		PreferencesService fresh = new PreferencesService(MainApplication.getAppContext());
		// Reading through a new instance shows the opt-outs were stored, not just held by the
		// closed activity.
		assertEquals(Boolean.FALSE, fresh.getBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS));
		assertEquals(Boolean.FALSE, fresh.getBoolean(PreferencesService.PUSH_ENABLED_STATUS));
		SettingsActivity again = openSettings().get();
		assertFalse(((CheckBoxPreference) preference(again, R.string.pref_track_usage)).isChecked());
		assertFalse(((CheckBoxPreference) preference(again, R.string.pref_push_notification)).isChecked());
	}

	@Test
	public void hidesWhatTheSettingsTurnOff() throws IOException {
		// Shipped settings: no privacy URL, push disabled.
		List<String> texts = texts(openSettings().get());
		assertFalse(texts.toString(), texts.contains("Privacy policy"));
		assertFalse(texts.toString(), texts.contains("Push notifications"));
		assertTrue(texts.toString(), texts.contains("Usage analytics"));
		// Entries never offered on this screen.
		assertFalse(texts.toString(), texts.contains("Storage location"));
		assertFalse(texts.toString(), texts.contains("Service endpoint"));

		// A preview app offers neither opt-in, even with push enabled; the emptied category goes too.
		override("Preview=true", "EnablePush=true");
		texts = texts(openSettings().get());
		assertFalse(texts.toString(), texts.contains("Usage analytics"));
		assertFalse(texts.toString(), texts.contains("Push notifications"));
		assertFalse(texts.toString(), texts.contains("General"));
		assertTrue(texts.toString(), texts.contains("Acknowledgements"));
	}
}
