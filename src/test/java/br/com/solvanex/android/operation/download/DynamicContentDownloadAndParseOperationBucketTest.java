/*
 * firstHomeElement reaches the home collection as the app does. It refreshes a filtered-collection
 * shell, reads the latest version through the UnversionedReference table and loads its leading
 * chunk, pumping each operation with AppHarness.runUntil. The test then runs the
 * download-and-parse bucket for that element's article. It compares the files written under the
 * article's root and its one shared resource's root byte for byte with the server's data files.
 * setUp starts the server and points the app at it before the object graph is read, and tearDown
 * stops it.
 */
package br.com.solvanex.android.operation.download;

import br.com.solvanex.android.AppHarness;
import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.model.Article;
import br.com.solvanex.android.model.Collection;
import br.com.solvanex.android.model.DynamicContent;
import br.com.solvanex.android.model.SharedResource;
import br.com.solvanex.android.model.factory.EntityFactory;
import br.com.solvanex.android.model.joins.CollectionElement;
import br.com.solvanex.android.model.joins.DynamicContentSharedResource;
import br.com.solvanex.android.model.joins.UnversionedReference;
import br.com.solvanex.android.operation.Operation;
import br.com.solvanex.android.operation.OperationBucket;
import br.com.solvanex.android.operation.OperationFactory;
import br.com.solvanex.android.operation.OperationState;
import br.com.solvanex.android.signal.collection.ISignalingPagedChunk;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import dagger.ObjectGraph;
import stubs.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Downloading an article for reading, as CollectionDownloadManager.requestArticleDownload asks
 * OperationFactory for it: the article of the stand-in server's home collection is fetched (manifest,
 * content files, its shared style sheet) and parsed.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicContentDownloadAndParseOperationBucketTest {
	private StandInServer _server;
	private ObjectGraph _graph;

	@Before
	public void setUp() throws Exception {
		// A fresh server for each test, with the app's endpoints aimed at it.
		_server = AppHarness.startServerAndPointAppAtIt();
		_graph = MainApplication.getApplication().getApplicationGraph();
	}

	@After
	public void tearDown() {
		_server.stop();
	}

	/** The home collection's first element, loaded the way the browse view loads it. */
	private CollectionElement firstHomeElement() throws Exception {
		Collection shell = _graph.get(EntityFactory.class).getOrCreateFilteredCollection("home");
		Operation<?> refresh = shell.refresh();
		assertTrue(AppHarness.runUntil(refresh::isDone, 10000));
		// The refreshed data is reached through the reference, looked up by the shell's entity id,
		// and not through the shell object itself.
		Collection home = (Collection) UnversionedReference.getDao().queryForId(shell.getEntityId()).getLatest();
		// INIT loads the first page into the leading chunk, which is the chunk read below.
		Operation<?> load = home.loadMoreElements(home.getLeadingChunk(), ISignalingPagedChunk.LoadMoreOption.INIT);
		assertTrue(AppHarness.runUntil(load::isDone, 10000));
		return home.getLeadingChunk().getElements().getFirst();
	}

	@Test
	public void downloadsAndParsesAnArticle() throws Exception {
		CollectionElement element = firstHomeElement();
		Article article = (Article) element.getContentElement();
		// Guards the sample data: the rest of the test expects the "welcome" article files.
		assertEquals("welcome", article.getName());

		OperationBucket bucket = _graph.get(OperationFactory.class).createDynamicContentDownloadAndParseOperationBucket(article, element, false);
		bucket.start();
		// 15 s rather than 10 s, because the bucket both downloads the manifest, content files and
		// style sheet and parses them.
		assertTrue(AppHarness.runUntil(bucket::isDone, 15000));

		assertEquals(bucket.getThrowable() + "", OperationState.COMPLETED, bucket.getState());
		assertTrue(article.isParsed());
		assertTrue(article.isDownloaded(DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS));
		// The expected bytes are read from the server's data files, with the path resolved against
		// the working directory.
		assertArrayEquals(FileUtils.readFileToByteArray(new File("stubs/server/data/article/welcome/index.html")),
				FileUtils.readFileToByteArray(new File(article.getRoot(), "index.html")));

		List<DynamicContentSharedResource> shared = article.getSharedResources();
		// The article links exactly one shared resource, the style sheet.
		assertEquals(1, shared.size());
		SharedResource styles = shared.get(0).getSharedResource().getLatest();
		assertNotNull(styles);
		// JSON_RESOURCES marks the resource's file list as downloaded, beyond its manifest.
		assertTrue(styles.isDownloaded(SharedResource.DownloadPart.JSON_RESOURCES));
		assertArrayEquals(FileUtils.readFileToByteArray(new File("stubs/server/data/sharedresource/styles/style.css")),
				FileUtils.readFileToByteArray(new File(styles.getRoot(), "style.css")));
	}
}
