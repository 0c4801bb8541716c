package br.com.solvanex.android.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.solvanex.android.MainApplication;
import br.com.solvanex.android.analytics.AnalyticsAppEvents;
import br.com.solvanex.android.configuration.SettingsService;
import br.com.solvanex.android.debug.log.DpsLog;
import br.com.solvanex.android.debug.log.DpsLogCategory;
import br.com.solvanex.android.entitlement.EntitlementService;
import br.com.solvanex.android.utils.FileUtils;
import br.com.solvanex.android.utils.SharedPreferencesFactory;
import br.com.solvanex.android.utils.StorageUtils;
import br.com.solvanex.android.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Brings an older database up to the current version. The model tables of this code base were
 * first laid out at version 33 and are created lazily on first use, so an older database cannot be
 * converted column by column: its model tables are dropped (they come back empty and are filled
 * from the server again), and the downloaded content they pointed to is deleted.
 */
@Singleton
public class UpgradeHelper {

	/**
	 * The oldest version whose tables match the model classes.
	 */
	static final int FIRST_CURRENT_SCHEMA_VERSION = 33;

	/**
	 * Content folders are named by a random UUID (the localStorageId of their entity).
	 */
	private static final Pattern CONTENT_FOLDER = Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

	@Inject SharedPreferencesFactory _sharedPreferencesFactory;
	@Inject EntitlementService _entitlementService;
	@Inject FileUtils _fileUtils;
	@Inject BackgroundExecutor _backgroundExecutor;
	@Inject StorageUtils _storageUtils;
	@Inject SettingsService _settingsService;
	@Inject AnalyticsAppEvents _appEvents;

	@Inject
	public UpgradeHelper() {
	}

	/**
	 * True when the database has a table of that (lower-case) name.
	 */
	public static boolean tableExists(SQLiteDatabase db, String table) {
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { table });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
		DpsLog.i(DpsLogCategory.DATABASE, "Upgrading database from version %d to %d", oldVersion, newVersion);
		if (oldVersion < FIRST_CURRENT_SCHEMA_VERSION) {
			dropModelTables(db);
			deleteDownloadedContent();
		}
	}

	/**
	 * Drops every table but SQLite's and Android's own, in one transaction.
	 */
	private void dropModelTables(SQLiteDatabase db) {
		List<String> tables = new ArrayList<String>();
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		try {
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				if (!name.startsWith("sqlite_") && !name.equals("android_metadata")) {
					tables.add(name);
				}
			}
		} finally {
			cursor.close();
		}

		db.beginTransaction();
		try {
			for (String table : tables) {
				DpsLog.d(DpsLogCategory.DATABASE, "Dropping table %s", table);
				db.execSQL("DROP TABLE IF EXISTS `" + table.replace("`", "``") + "`");
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes the content folders the dropped rows owned, in the background.
	 */
	private void deleteDownloadedContent() {
		Context context = MainApplication.getAppContext();
		final List<File> parents = new ArrayList<File>();
		parents.add(context.getExternalFilesDir(null));
		parents.add(context.getExternalCacheDir());
		parents.add(context.getCacheDir());

		_backgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				for (File parent : parents) {
					File[] children = parent == null ? null : parent.listFiles();
					if (children == null) {
						continue;
					}
					for (File child : children) {
						if (child.isDirectory() && CONTENT_FOLDER.matcher(child.getName()).matches()) {
							_fileUtils.recursiveDelete(child, null);
						}
					}
				}
			}
		});
	}
}
