package br.com.solvanex.android.glide;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.MainApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.request.FutureTarget;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Images load as the app loads them: Glide picks up DpsGlideModule from the manifest meta-data, so
 * its disk cache is the app's DpsDiskLruCacheWrapper and a URL is fetched by DpsOkHttpUrlLoader's
 * fetcher from the stand-in server into the cache file where pinning looks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class DpsGlideModuleTest {
	private StandInServer _server;

	@Before
	public void setUp() throws Exception {
		_server = StandInServer.start(0);
	}

	@After
	public void tearDown() {
		_server.stop();
	}

	@Test
	public void loadsAnImageThroughTheAppsModule() throws Exception {
		String url = _server.getBaseUrl() + "/delivery/publication/sample/images/home.png";
		FutureTarget<File> target = Glide.with(MainApplication.getAppContext()).load(url).downloadOnly(100, 100);
		assertTrue("image loaded", AppHarness.runUntil(target::isDone, 10000));

		// Glide hands the result out on a background thread only.
		ExecutorService background = Executors.newSingleThreadExecutor();
		File file = background.submit(() -> target.get(1, TimeUnit.SECONDS)).get(2, TimeUnit.SECONDS);
		background.shutdown();
		assertNotNull("the module's disk cache is in use", DpsDiskLruCacheWrapper.get());
		assertTrue(file.getPath(), file.getParentFile().getName().equals("DpsDiskCache"));
		assertArrayEquals(FileUtils.readFileToByteArray(new File("stubs/server/data/images/home.png")), FileUtils.readFileToByteArray(file));
		// Pinning finds the cached image by its URL, as PinCollectionBrowsePageOperation looks it up.
		assertEquals(file, DpsDiskLruCacheWrapper.get().get(new DpsOriginalKey(new GlideUrl(url).getCacheKey(), EmptySignature.obtain())));
	}
}
