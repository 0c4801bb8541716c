package br.com.solvanex.android.entitlement;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.StaticState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

import static org.junit.Assert.assertTrue;

/** A failed entitlement refresh is reported to the publisher's logging service. */
@RunWith(RobolectricTestRunner.class)
public class EntitlementRefreshErrorTest {
	private StandInServer _server;

	@After
	public void tearDown() throws Exception {
		_server.stop();
		StaticState.resetDaos();
	}

	@Test
	public void failedEntitlementRefreshReachesTheLoggingService() throws Exception {
		StaticState.resetDaos();
		// A malformed line in its data file makes the entitlement service answer 500.
		_server = EntitlementTestSupport.startServer(false, "broken=\\uZZZZ");
		EntitlementTestSupport.launch(null);
		assertTrue(_server.getLoggedEvents().toString(), AppHarness.runUntil(() -> _server.getLoggedEvents().stream()
				.anyMatch(e -> e.contains("EntitlementUpdateError") && e.contains("/article\\/premium;")), 20000));
	}
}
