/*
 * Each test builds a SharedResource whose manifest a LocalFileServer serves, asks OperationFactory
 * for its download list or bucket, starts it, and pumps the app with AppHarness.runUntil until it
 * is done. It then checks the end state, the error and the server's request counts. setUp makes a
 * fresh server and takes the factory from the application's object graph, and tearDown stops the
 * server, so no test sees another's requests. The tests read a request to a folder path as the
 * manifest fetch and a request to a file path as that file's fetch.
 */
package br.com.solvanex.android.operation;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.ViewerExceptionCode;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.vo.SharedResourceDescriptor;
import br.com.solvanex.android.operation.exceptions.DistributionException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import dagger.ObjectGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules the download jobs rest on: an operation's lifecycle (double start, cancel before run,
 * pause and resume), a bucket failing with its first failed child's error, and the download's own
 * checks (md5 of the file, network present). Driven through the app's shared-resource list and bucket from OperationFactory.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationRulesTest {
	/**
	 * Bytes served as a.css in every resource these tests publish.
	 */
	private static final byte[] A = "body { color: red; }".getBytes();

	private LocalFileServer _server;
	private ObjectGraph _graph;
	private OperationFactory _factory;

	@Before
	public void setUp() throws Exception {
		_server = new LocalFileServer();
		_graph = MainApplication.getApplication().getApplicationGraph();
		_factory = _graph.get(OperationFactory.class);
	}

	@After
	public void tearDown() {
		_server.stop();
	}

	/**
	 * Publishes a one-file resource under folder and builds its model entity. A null md5 gives the
	 * server no md5 map; otherwise a.css is listed with that md5, which the download checks
	 * against the served bytes. Different folders give different entityIds.
	 */
	private SharedResource sharedResource(String folder, String md5) {
		SharedResourceDescriptor desc = new SharedResourceDescriptor();
		desc.selfHref = _server.sharedResource(folder, LocalFileServer.files("a.css", A),
				md5 == null ? null : Collections.singletonMap("a.css", md5));
		desc.entityId = _server.url(folder + "latest");
		return _graph.get(EntityFactory.class).getOrCreateSharedResource(desc);
	}

	private OperationList list(SharedResource sr) {
		// The last argument is the progress listener, which these tests do not need; the first two
		// are left null.
		return _factory.createSharedResourceDownloadOperationList(null, null, sr, null);
	}

	@Test
	public void secondStartThrows() throws Exception {
		OperationList list = list(sharedResource("/sr/v1/", null));
		list.start();
		try {
			// The first start has already been accepted, so this call must throw
			// DoubleStartException while the first run goes on.
			list.start();
			fail("second start accepted");
		} catch (Operation.DoubleStartException expected) {
			// the rule
		}
		// The rejected second start must not disturb the first run: it still completes and fetches
		// the file exactly once.
		assertTrue(AppHarness.runUntil(list::isDone, 10000));
		assertEquals(OperationState.COMPLETED, list.getState());
		assertEquals(1, _server.count("/sr/v1/a.css"));
	}

	@Test
	public void cancelBeforeRunEndsAtOnceWithoutWork() throws Exception {
		OperationList list = list(sharedResource("/sr/v1/", null));
		boolean[] removed = new boolean[1];
		// A one-element array lets the lambda set a flag that the test can read afterwards.
		list.getRemovedSignal().add(op -> removed[0] = true);

		// Cancelling a list that never started is accepted.
		assertTrue(list.cancel());
		// Runs pending work once, so anything cancel posted has run before the checks.
		AppHarness.idle();
		assertEquals(OperationState.CANCELLED, list.getState());
		assertTrue("removed signal", removed[0]);

		list.start();
		// The condition is never true, so this just pumps the app for the full 300 ms and the
		// result is ignored.
		AppHarness.runUntil(() -> false, 300);
		assertEquals(OperationState.CANCELLED, list.getState());
		// A start after cancel makes no request, not even for the manifest.
		assertEquals(0, _server.count("/sr/v1/"));
	}

	/** Paused while the manifest downloads: the next step waits until resume. */
	@Test
	public void pauseHoldsTheNextStepUntilResume() throws Exception {
		OperationList list = list(sharedResource("/sr/v1/", null));
		// The manifest response is held until release, so the pause lands while the first step is
		// still running.
		_server.hold("/sr/v1/");
		list.start();
		assertTrue(AppHarness.runUntil(() -> _server.count("/sr/v1/") == 1, 5000));

		assertTrue(list.pause());
		_server.release("/sr/v1/");
		// The manifest now arrives, but while the list is paused no file fetch may follow.
		AppHarness.runUntil(() -> false, 500);
		assertEquals(OperationState.PAUSED, list.getState());
		assertEquals(0, _server.count("/sr/v1/a.css"));

		assertTrue(list.resume());
		assertTrue(AppHarness.runUntil(list::isDone, 10000));
		assertEquals(list.getThrowable() + "", OperationState.COMPLETED, list.getState());
		assertEquals(1, _server.count("/sr/v1/a.css"));
	}

	/** Both children fail; the bucket waits for both and reports the first one's error. */
	@Test
	public void bucketFailsWithTheFirstChildsError() throws Exception {
		// The file is removed after publishing, so the manifest still lists it and its fetch fails
		// as not found.
		SharedResource missing = sharedResource("/sr/v1/", null);
		_server.remove("/sr/v1/a.css");
		SharedResource badMd5 = sharedResource("/sr/v2/", "00000000000000000000000000000000");
		Article owner = _graph.get(EntityFactory.class).getOrCreateArticle("welcome");

		// Order matters: missing comes first, so its NOT_FOUND is the error the bucket must
		// report, even though badMd5 fails as well.
		OperationBucket bucket = _factory.createSharedResourcesDownloadOperationBucket(null, owner, Arrays.asList(missing, badMd5), null);
		bucket.start();
		assertTrue(AppHarness.runUntil(bucket::isDone, 10000));

		assertEquals(OperationState.FAILED, bucket.getState());
		assertTrue(String.valueOf(bucket.getThrowable()), bucket.getThrowable() instanceof DistributionException);
		assertEquals(ViewerExceptionCode.NOT_FOUND, ((DistributionException) bucket.getThrowable()).getErrorCode());
		// The second child still fetched its file once, so the first child's failure did not stop
		// it.
		assertEquals(1, _server.count("/sr/v2/a.css"));
	}

	/** A file whose bytes do not match the manifest's md5 fails the download and is not kept. */
	@Test
	public void md5MismatchFailsAndKeepsNoFile() throws Exception {
		SharedResource sr = sharedResource("/sr/v1/", "00000000000000000000000000000000");
		OperationList list = list(sr);
		list.start();
		assertTrue(AppHarness.runUntil(list::isDone, 10000));

		assertEquals(OperationState.FAILED, list.getState());
		assertTrue(String.valueOf(list.getThrowable()), list.getThrowable() instanceof DistributionException);
		// Neither the final root nor the temp root may keep the rejected file.
		assertFalse(new File(sr.getRoot(), "a.css").exists());
		assertFalse(new File(sr.getTempRoot(), "a.css").exists());
	}

	/** Offline, a download fails with NETWORK_UNAVAILABLE (a recoverable error) without trying the server. */
	@Test
	public void offlineDownloadFailsAsNetworkUnavailable() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app sees itself as offline.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		OperationList list = list(sharedResource("/sr/v1/", null));
		list.start();
		assertTrue(AppHarness.runUntil(list::isDone, 10000));

		assertEquals(OperationState.FAILED, list.getState());
		assertTrue(String.valueOf(list.getThrowable()), list.getThrowable() instanceof DistributionException);
		assertEquals(ViewerExceptionCode.NETWORK_UNAVAILABLE, ((DistributionException) list.getThrowable()).getErrorCode());
		// Not even the manifest was requested.
		assertEquals(0, _server.count("/sr/v1/"));
	}
}
