package br.com.solvanex.android.configuration;

import android.content.Context;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.model.enums.Marketplace;
import br.com.solvanex.android.utils.BackdoorUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * The settings the app reads from its shipped application_settings resource, and the endpoints it
 * takes from the configuration service, through the SettingsService the app's graph builds.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsServiceTest {
	private StandInServer _server;

	@After
	public void stopServer() {
		if (_server != null) {
			_server.stop();
		}
	}

	private static SettingsService settings() {
		return MainApplication.getApplication().getApplicationGraph().get(SettingsService.class);
	}

	/** Adds override lines to the backdoor file the harness wrote, and reloads it. */
	private static void override(String... lines) throws IOException {
		BackdoorUtils backdoor = MainApplication.getApplication().getApplicationGraph().get(BackdoorUtils.class);
		File file = backdoor.getBackdoorFile();
		file.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
			for (String line : lines) {
				out.println(line);
			}
		}
		backdoor.loadBackdoorFile();
	}

	@Test
	public void readsTheShippedSettings() {
		SettingsService settings = settings();
		assertEquals("sample", settings.getProjectId());
		assertEquals("default", settings.getSegmentName());
		assertEquals("/publication/sample?deviceSegment=default", settings.getPublicationHref());
		assertFalse(settings.isPreview());
		assertFalse(settings.isPushEnabled());
		assertEquals("Both", settings.getString("ScreenOrientation/Phone"));
		assertEquals(Integer.valueOf(25), settings.getInteger("MeteringDwell/Tablet"));
		assertEquals(Boolean.TRUE, settings.getBoolean("EnableImageSizeOptimization"));
		assertEquals(Boolean.FALSE, settings.getBoolean("Analytics/ShowOptInDialog"));
		assertEquals(Marketplace.GOOGLE, settings.getMarketplace());
		// An empty element is no setting at all, so the privacy entry is hidden.
		assertNull(settings.getString("PrivacyPolicyUrl"));
	}

	@Test
	public void takesTheEndpointsFromTheConfigurationService() throws IOException {
		_server = AppHarness.startServerAndPointAppAtIt();
		String base = _server.getBaseUrl();
		assertEquals(base + "/delivery/publication/sample", settings().createDeliveryUrl("/publication/sample"));
		assertEquals(base + "/auth", settings().getAuthEndpoint());
		// The copy a later failed request falls back to.
		assertEquals(base + "/delivery", MainApplication.getAppContext()
				.getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE).getString("delivery", null));
	}

	@Test
	public void overridesAndFailuresOfTheConfigurationService() throws IOException {
		_server = AppHarness.startServerAndPointAppAtIt();
		// An override replaces a shipped value.
		override("ProjectId=other", "ConfigurationServiceUrl=" + _server.getBaseUrl() + "/missing");
		assertEquals("other", settings().getProjectId());

		// The service answers 404 and nothing is stored: no endpoint, an IOException.
		try {
			settings().getDeliveryEndpoint();
			fail("no endpoint without the service or a stored copy");
		}
		catch (IOException expected) {
		}
	}

	@Test
	public void fallsBackToTheStoredEndpointsWhenTheServiceFails() throws IOException {
		_server = AppHarness.startServerAndPointAppAtIt();
		MainApplication.getAppContext().getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE).edit()
				.putString("delivery", "http://stored.example/delivery/").commit();
		_server.stop();
		_server = null;
		// The trailing slash of the stored URL is dropped so that hrefs join with one "/".
		assertEquals("http://stored.example/delivery/publication/sample", settings().createDeliveryUrl("/publication/sample"));
	}
}
