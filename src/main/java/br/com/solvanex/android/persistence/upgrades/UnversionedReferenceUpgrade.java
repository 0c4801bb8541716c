/*
 * Creates the unversionedreference table if needed and fills it with one row per distinct entityId
 * found in the publication and collection tables. For each entityId, upgradeTable reads that
 * entity's rows, newest published first, and stores the first row's id as both currentVersion and
 * latestVersion. Tables that do not exist are skipped.
 */
package br.com.solvanex.android.persistence.upgrades;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.solvanex.android.persistence.UpgradeHelper;

/**
 * Db upgrade that does the one-time work to populate the UnversionedReference table.
 */
public class UnversionedReferenceUpgrade {
    public static void execute(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `unversionedreference` " +
                "(`entityId` VARCHAR , `currentVersion` VARCHAR , `latestVersion` VARCHAR , " +
                "PRIMARY KEY (`entityId`) );");

        upgradeTable(database, "publication");
        upgradeTable(database, "collection");
    }

    /**
     * entityId is the primary key of unversionedreference, so an entityId that already has a row
     * there makes the INSERT throw; the finally blocks still close both cursors.
     */
    private static void upgradeTable(SQLiteDatabase database, String name) {
        if (UpgradeHelper.tableExists(database, name)) {
            Cursor outerCursor = null;

            try {
                String[] entityIdColumns = { "entityId" };
                outerCursor = database.query(true, name, entityIdColumns, null, null, null, null,
                        null, null);

                while (outerCursor.moveToNext()) {
                    String entityId = outerCursor.getString(0);
                    Cursor innerCursor = null;

                    try {
                        String[] columns = { "id", "published"};
                        String selection = "`entityId` = ?";
                        String[] selectionArgs = { entityId };
                        // Sorting by published in descending order puts the most recently
                        // published version first; with rows published at 1 and 3, the id of the
                        // row published at 3 is stored.
                        innerCursor = database.query(false, name, columns, selection,
                                selectionArgs, null, null, "published DESC", null);

                        innerCursor.moveToFirst();
                        String id = innerCursor.getString(0);

                        String sql = "INSERT INTO  `unversionedreference` (`entityId`, " +
                                "`currentVersion`, `latestVersion`) VALUES (?, ?, ?);";

                        database.execSQL(sql, new Object[] { entityId, id, id });
                    } finally {
                        if (innerCursor != null) {
                            innerCursor.close();
                        }
                    }
                }
            } finally {
                if (outerCursor != null) {
                    outerCursor.close();
                }
            }
        }
    }
}
