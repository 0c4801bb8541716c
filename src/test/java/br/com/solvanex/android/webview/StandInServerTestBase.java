package br.com.solvanex.android.webview;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.StaticState;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import stubs.server.StandInServer;

/**
 * Starts the stand-in server and points the app at it before each test; the test launches the app itself.
 */
public abstract class StandInServerTestBase {

	private StandInServer _server;

	@BeforeClass
	public static void forgetEarlierApps() throws Exception {
		StaticState.resetDaos();
	}

	@Before
	public void startServer() throws Exception {
		_server = AppHarness.startServerAndPointAppAtIt();
	}

	@After
	public void stopServer() throws Exception {
		_server.stop();
		StaticState.resetDaos();
	}
}
