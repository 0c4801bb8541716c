package br.com.solvanex.android;

import java.lang.reflect.Field;

/**
 * Robolectric keeps one class loader for the tests of a run, so ORMLite's static open helper (the database) and
 * the model classes' static DAOs outlive the application of the test that made them: the next test's app would
 * otherwise read the previous app's database and entities bound to its graph. Tests that start the app's content call this before
 * the app is created (@BeforeClass) and after each test (@After).
 */
public final class StaticState {
	private static final String[] DAO_HOLDERS = {
			"model.Article", "model.Banner", "model.CardTemplate", "model.Collection", "model.DynamicBanner",
			"model.FilteredCollectionData", "model.Layout", "model.PagedChunk", "model.Publication",
			"model.SharedResource", "model.preflight.MasterAccount", "model.joins.ArticleSharedResource",
			"model.joins.CollectionElement", "model.joins.DynamicBannerSharedResource",
			"model.joins.LayoutCardTemplate", "model.joins.UnversionedReference", "entitlement.Entitlement"};

	private StaticState() {
	}

	public static void resetDaos() throws ReflectiveOperationException {
		com.j256.ormlite.android.apptools.OpenHelperManager.setHelper(null);
		Field helpers = Class.forName("br.com.solvanex.android.persistence.ApplicationOpenHelper").getDeclaredField("_instanceCount");
		helpers.setAccessible(true);
		((java.util.concurrent.atomic.AtomicInteger) helpers.get(null)).set(0);
		for (String name : DAO_HOLDERS) {
			Field dao = Class.forName("br.com.solvanex.android." + name).getDeclaredField("_dao");
			dao.setAccessible(true);
			dao.set(null, null);
		}
	}
}
