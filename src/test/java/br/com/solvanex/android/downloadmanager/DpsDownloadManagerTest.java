/*
 * Runs the app's download manager against a local file server that serves a 200000-byte body. Each
 * task gets a temp file under tmp/, a destination and the body's MD5. All tasks report through one
 * shared callback, which records the latest byte count and each task's final status. One test
 * expects two tasks for one destination to cause one fetch. The other expects exactly one Range
 * request after a pause.
 */
package br.com.solvanex.android.downloadmanager;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.operation.LocalFileServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The download manager's rules the file-list operations rest on: one download per destination file
 * whatever the number of tasks asking for it, and a paused download resuming where it stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class DpsDownloadManagerTest {
	/**
	 * Refilled before each test with (byte)(i * 7), so the content varies: for i = 37, 259 wraps
	 * to 3.
	 */
	private static final byte[] BODY = new byte[200000];

	@Rule
	public TemporaryFolder _dir = new TemporaryFolder();

	private LocalFileServer _server;
	private DpsDownloadManager _manager;
	/**
	 * Written from the download callbacks and read by the polling test code, hence the concurrent
	 * map and atomic counter.
	 */
	private final Map<DpsDownloadTask, DpsDownloadTaskStatus> _done = new ConcurrentHashMap<>();
	private final AtomicLong _read = new AtomicLong();

	private final IDpsDownloadTaskResponse _response = new IDpsDownloadTaskResponse() {
		@Override
		public void onTaskStarted(DpsDownloadTask task) {
		}

		@Override
		public void onTaskProgress(DpsDownloadTask task, long cTotalBytesRead, long cTotalBytesExpected) {
			_read.set(cTotalBytesRead);
		}

		@Override
		public void onTaskDone(DpsDownloadTask task, DpsDownloadTaskStatus status, Throwable e) {
			_done.put(task, status);
		}
	};

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < BODY.length; i++) {
			BODY[i] = (byte) (i * 7);
		}
		_server = new LocalFileServer();
		_manager = MainApplication.getApplication().getApplicationGraph().get(DpsDownloadManager.class);
	}

	@After
	public void tearDown() {
		_server.stop();
	}

	private DpsDownloadTask download(String url, File dest) throws Exception {
		// The temp path keeps only the destination's file name under tmp/, so two tasks for the
		// same destination also share one temp file.
		return _manager.createDownload(new URL(url), new File(_dir.getRoot(), "tmp/" + dest.getName()), dest,
				LocalFileServer.md5(BODY), null, null, null, false, _response);
	}

	@Test
	public void twoTasksForOneFileShareOneFetch() throws Exception {
		String url = _server.file("/f.bin", BODY);
		File dest = new File(_dir.getRoot(), "f.bin");
		DpsDownloadTask first = download(url, dest);
		DpsDownloadTask second = download(url, dest);
		first.start();
		second.start();

		assertTrue(AppHarness.runUntil(() -> _done.size() == 2, 10000));
		assertEquals(DpsDownloadTaskStatus.SUCCEEDED, _done.get(first));
		assertEquals(DpsDownloadTaskStatus.SUCCEEDED, _done.get(second));
		assertEquals(1, _server.count("/f.bin"));
		assertArrayEquals(BODY, FileUtils.readFileToByteArray(dest));
	}

	/** Paused halfway, then resumed: the rest is asked for with a Range request and the file is whole. */
	@Test
	public void pausedDownloadResumesWhereItStopped() throws Exception {
		String url = _server.file("/f.bin", BODY);
		_server.split("/f.bin");
		File dest = new File(_dir.getRoot(), "f.bin");
		DpsDownloadTask task = download(url, dest);
		task.start();
		// Half the body is 100000 bytes. Waiting for it makes the pause interrupt a transfer that
		// is under way.
		assertTrue(AppHarness.runUntil(() -> _read.get() >= BODY.length / 2, 5000));

		task.pause();
		_server.release("/f.bin");
		// The condition is never true, so this simply runs the loopers for 300 ms. A paused task
		// that finished anyway would show up in _done.
		AppHarness.runUntil(() -> false, 300);
		assertTrue("nothing done while paused", _done.isEmpty());

		task.resume();
		assertTrue(AppHarness.runUntil(() -> _done.size() == 1, 10000));
		assertEquals(DpsDownloadTaskStatus.SUCCEEDED, _done.get(task));
		assertEquals(1, _server.ranges().size());
		assertArrayEquals(BODY, FileUtils.readFileToByteArray(dest));
	}
}
