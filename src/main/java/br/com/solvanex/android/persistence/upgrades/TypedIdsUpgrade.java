/*
 * Rewrites stored ids in place so that each carries a type prefix. It runs one SQL UPDATE per
 * table that exists, prefixing reference columns to match the ids of the rows they point at and
 * giving every publicationId the 'urn:' prefix. For example, a layout id of abc becomes
 * Layout::::abc both in layout and in the collection rows that reference it, so the link still
 * holds afterwards. Each statement prepends unconditionally, so execute must run only once per
 * database; a second run would give Layout::::Layout::::abc. Missing tables are skipped, and
 * because concatenating NULL yields NULL in SQLite, null columns stay null.
 */
package br.com.solvanex.android.persistence.upgrades;

import android.database.sqlite.SQLiteDatabase;

import br.com.solvanex.android.persistence.UpgradeHelper;

/**
 * This upgrade prefixes the id fields with the types of their entities and the
 * publication ids with "urn:".
 */
public class TypedIdsUpgrade {
    /**
     * The updates do not depend on each other; what matters is that each column is prefixed
     * exactly once across the whole method.
     */
    public static void execute(SQLiteDatabase database) {
        if (UpgradeHelper.tableExists(database, "collection")) {
            database.execSQL("UPDATE `collection` SET `layoutId` = 'Layout::::' || `layoutId`;");
        }

        if (UpgradeHelper.tableExists(database, "collectionelement")) {
            database.execSQL("UPDATE `collectionelement` SET `collectionId` = 'Collection::::' || " +
                    "`collectionId`, `cardTemplateId` = 'CardTemplate::::' || `cardTemplateId`;");
        }

        if (UpgradeHelper.tableExists(database, "layoutcardtemplate")) {
            database.execSQL("UPDATE `layoutcardtemplate` SET `layoutId` = 'Layout::::' || " +
                    "`layoutId`, `cardTemplateId` = 'CardTemplate::::' || `cardTemplateId`;");
        }

        if (UpgradeHelper.tableExists(database, "pagedchunk")) {
            database.execSQL("UPDATE `pagedchunk` SET `collectionId` = 'Collection::::' || " +
                    "`collectionId`;");
        }

        if (UpgradeHelper.tableExists(database, "tile")) {
            database.execSQL("UPDATE `tile` SET `articleId` = 'Article::::' || `articleId`;");
        }

        if (UpgradeHelper.tableExists(database, "articlesharedresource")) {
            database.execSQL("UPDATE `articlesharedresource` SET `article` = 'Article::::' || " +
                    "`article`, `sharedResource` = 'SharedResource::::' || `sharedResource`;");
        }

        if (UpgradeHelper.tableExists(database, "publication")) {
            database.execSQL("UPDATE `publication` SET `id` = 'Publication::::' || `id`, " +
                    "`publicationId` = 'urn:' || `publicationId`;");
        }

        // This is the second update of collection: the earlier one prefixed only layoutId, so this
        // one covers id and publicationId without touching any column twice.
        if (UpgradeHelper.tableExists(database, "collection")) {
            database.execSQL("UPDATE `collection` SET `id` = 'Collection::::' || `id`, " +
                    "`publicationId` = 'urn:' || `publicationId`;");
        }

        if (UpgradeHelper.tableExists(database, "layout")) {
            database.execSQL("UPDATE `layout` SET `id` = 'Layout::::' || `id`, `publicationId` " +
                    "= 'urn:' || `publicationId`;");
        }

        if (UpgradeHelper.tableExists(database, "cardtemplate")) {
            database.execSQL("UPDATE `cardtemplate` SET `id` = 'CardTemplate::::' || `id`, " +
                    "`publicationId` = 'urn:' || `publicationId`;");
        }

        if (UpgradeHelper.tableExists(database, "article")) {
            database.execSQL("UPDATE `article` SET `id` = 'Article::::' || `id`, " +
                    "`publicationId` = 'urn:' || `publicationId`;");
        }

        if (UpgradeHelper.tableExists(database, "banner")) {
            database.execSQL("UPDATE `banner` SET `id` = 'Banner::::' || `id`, " +
                    "`publicationId` = 'urn:' || `publicationId`;");
        }

        if (UpgradeHelper.tableExists(database, "sharedresource")) {
            database.execSQL("UPDATE `sharedresource` SET `id` = 'SharedResource::::' || `id`, " +
                    "`publicationId` = 'urn:' || `publicationId`;");
        }
    }
}
