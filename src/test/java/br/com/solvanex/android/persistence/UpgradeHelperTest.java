package br.com.solvanex.android.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.solvanex.android.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A database left by an older version of the app is brought up to date when it is opened: its model tables go (they
 * are created again, empty, on first use and refilled from the server) together with the content they pointed to.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperTest {

	@Test
	public void olderDatabaseLosesItsModelTablesAndDownloadedContent() throws Exception {
		Context context = MainApplication.getAppContext();
		File oldContent = new File(context.getExternalFilesDir(null), "0b1f4f1e-8e9a-4f61-9d2f-3a1c5e7d9b20");
		new File(oldContent, "pages").mkdirs();
		assertTrue(new File(oldContent, "pages/p1.pdf").createNewFile());
		File otherFolder = new File(context.getExternalFilesDir(null), "fonts");
		otherFolder.mkdirs();

		// An old layout: untyped ids and the legacy tile table. The app's own database stays untouched.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old-layout.db"), null);
		try {
			db.execSQL("CREATE TABLE `publication` (`id` VARCHAR PRIMARY KEY, `publicationId` VARCHAR, `title` VARCHAR)");
			db.execSQL("INSERT INTO `publication` VALUES ('12', 'pub1', 'Old')");
			db.execSQL("CREATE TABLE `tile` (`articleId` VARCHAR)");
			db.setVersion(30);

			// As SQLiteOpenHelper calls the app's open helper, inside its upgrade transaction.
			ApplicationOpenHelper helper = MainApplication.getApplication().getApplicationGraph().get(ApplicationOpenHelper.class);
			db.beginTransaction();
			try {
				helper.onUpgrade(db, helper.getConnectionSource(), 30, 33);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			assertFalse(UpgradeHelper.tableExists(db, "publication"));
			assertFalse(UpgradeHelper.tableExists(db, "tile"));
			assertTrue("Android's own table stays", UpgradeHelper.tableExists(db, "android_metadata"));
		} finally {
			db.close();
		}

		long end = System.currentTimeMillis() + 5000;
		while (oldContent.exists() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertFalse("the content of dropped rows is deleted", oldContent.exists());
		assertTrue("folders that are not content stay", otherFolder.exists());
	}
}
