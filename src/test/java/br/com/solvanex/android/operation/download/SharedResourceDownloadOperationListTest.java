/*
 * Each test publishes manifest-listed files on a LocalFileServer, builds the SharedResource entity
 * that points at them, and drives OperationFactory's list to its end through run. It then checks
 * the state, the files under the resource's root, the progress totals and the server's per-path
 * request counts. All versions share one entityId, so a second version can reuse a file the first
 * version already holds. tearDown stops the server so counts never carry over.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.vo.SharedResourceDescriptor;
import br.com.solvanex.android.operation.FileListDownloadOperation;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationState;
import br.com.solvanex.android.operation.LocalFileServer;
import br.com.solvanex.android.operation.exceptions.DistributionException;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import dagger.ObjectGraph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The shared-resource download job as the app runs it (OperationFactory's list: manifest.json
 * download, parse, then the file list through the DpsDownloadManager) against a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedResourceDownloadOperationListTest {
	private static final byte[] A = "body { color: red; }".getBytes();
	/**
	 * Filled in setUp with (byte) i, so the values wrap every 256: B[300] is (byte) 300, which is
	 * 44.
	 */
	private static final byte[] B = new byte[100000];

	private LocalFileServer _server;
	private ObjectGraph _graph;

	@Before
	public void setUp() throws Exception {
		_server = new LocalFileServer();
		_graph = MainApplication.getApplication().getApplicationGraph();
		// B is static, so it is refilled with the same pattern before each test.
		for (int i = 0; i < B.length; i++) {
			B[i] = (byte) i;
		}
	}

	@After
	public void tearDown() {
		_server.stop();
	}

	/** A version of the "styles" shared resource, as ManifestJsonParseOperation makes it. */
	private SharedResource sharedResource(String selfHref) {
		SharedResourceDescriptor desc = new SharedResourceDescriptor();
		desc.selfHref = selfHref;
		// The same entityId for every version makes v1 and v2 versions of one resource, which the
		// copy-instead-of-fetch test depends on.
		desc.entityId = _server.url("/sr/styles/latest");
		desc.lastModified = "Thu, 17 Dec 2026 05:00:00 GMT";
		return _graph.get(EntityFactory.class).getOrCreateSharedResource(desc);
	}

	private SharedResourceDownloadOperationList run(SharedResource sr, FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception {
		SharedResourceDownloadOperationList list = _graph.get(OperationFactory.class)
				.createSharedResourceDownloadOperationList(null, null, sr, listener);
		list.start();
		// Fails the test if the list has not ended within 10 s; callers then check state and
		// files.
		assertTrue("list ends", AppHarness.runUntil(list::isDone, 10000));
		return list;
	}

	@Test
	public void downloadsTheFileListWithProgress() throws Exception {
		SharedResource sr = sharedResource(_server.sharedResource("/sr/v1/", LocalFileServer.files("a.css", A, "b.bin", B), null));
		// AtomicLong gives the anonymous listener totals it can add to from inside its methods.
		AtomicLong queued = new AtomicLong();
		AtomicLong transferred = new AtomicLong();
		SharedResourceDownloadOperationList list = run(sr, new FileListDownloadOperation.DownloadTaskProgressListener() {
			@Override
			public void onDownloadBytesQueued(long bytes) {
				queued.addAndGet(bytes);
			}

			@Override
			public void onDownloadBytesTransferred(long bytes) {
				transferred.addAndGet(bytes);
			}
		});

		assertEquals(list.getThrowable() + "", OperationState.COMPLETED, list.getState());
		assertTrue(sr.isDownloaded(SharedResource.DownloadPart.JSON, SharedResource.DownloadPart.JSON_RESOURCES));
		assertArrayEquals(A, FileUtils.readFileToByteArray(new File(sr.getRoot(), "a.css")));
		assertArrayEquals(B, FileUtils.readFileToByteArray(new File(sr.getRoot(), "b.bin")));
		// Every byte is both queued and transferred once: A is 20 bytes, so each total is 20 +
		// 100000 = 100020.
		assertEquals(A.length + B.length, queued.get());
		assertEquals(A.length + B.length, transferred.get());
	}

	/** A file the prior version of the resource already has (same md5) is copied, not fetched. */
	@Test
	public void doesNotFetchAFileAlreadyDownloaded() throws Exception {
		SharedResource v1 = sharedResource(_server.sharedResource("/sr/v1/", LocalFileServer.files("a.css", A), null));
		// v1 is fully downloaded first, so its a.css is on disk when v2 runs.
		assertEquals(OperationState.COMPLETED, run(v1, null).getState());

		SharedResource v2 = sharedResource(_server.sharedResource("/sr/v2/", LocalFileServer.files("a.css", A, "b.bin", B), null));
		SharedResourceDownloadOperationList list = run(v2, null);

		assertEquals(list.getThrowable() + "", OperationState.COMPLETED, list.getState());
		// a.css has the same bytes in v2, so it is never requested from the v2 folder but still
		// lands in v2's root, while b.bin is fetched once.
		assertEquals(0, _server.count("/sr/v2/a.css"));
		assertEquals(1, _server.count("/sr/v2/b.bin"));
		assertArrayEquals(A, FileUtils.readFileToByteArray(new File(v2.getRoot(), "a.css")));
	}

	@Test
	public void aFailedDownloadEndsFailed() throws Exception {
		SharedResource sr = sharedResource(_server.sharedResource("/sr/v1/", LocalFileServer.files("a.css", A, "b.bin", B), null));
		// The manifest still lists b.bin, but its fetch now fails.
		_server.remove("/sr/v1/b.bin");

		SharedResourceDownloadOperationList list = run(sr, null);

		assertEquals(OperationState.FAILED, list.getState());
		assertTrue(String.valueOf(list.getThrowable()), list.getThrowable() instanceof DistributionException);
		// The file list is not marked downloaded, and the missing file leaves nothing in the root.
		assertFalse(sr.isDownloaded(SharedResource.DownloadPart.JSON_RESOURCES));
		assertFalse(new File(sr.getRoot(), "b.bin").exists());
	}

	/** Cancelled while the manifest is being fetched: the list ends CANCELLED and fetches no file. */
	@Test
	public void cancelStopsTheList() throws Exception {
		SharedResource sr = sharedResource(_server.sharedResource("/sr/v1/", LocalFileServer.files("a.css", A), null));
		// Holding the manifest response keeps the list in its first step when cancel is called.
		_server.hold("/sr/v1/");
		SharedResourceDownloadOperationList list = _graph.get(OperationFactory.class)
				.createSharedResourceDownloadOperationList(null, null, sr, null);
		boolean[] removed = new boolean[1];
		list.getRemovedSignal().add(op -> removed[0] = true);
		list.start();
		// Waits until the manifest request has reached the server.
		assertTrue(AppHarness.runUntil(() -> _server.count("/sr/v1/") == 1, 5000));

		assertTrue(list.cancel());
		// Released so the running step can end, which is when the list ends.
		_server.release("/sr/v1/");

		// The state reads CANCELLED at once; the list ends once its running step has ended.
		assertTrue(AppHarness.runUntil(() -> removed[0], 10000));
		assertEquals(OperationState.CANCELLED, list.getState());
		// No file fetch follows the cancelled manifest step.
		assertEquals(0, _server.count("/sr/v1/a.css"));
		assertFalse(sr.isDownloaded(SharedResource.DownloadPart.JSON_RESOURCES));
	}
}
