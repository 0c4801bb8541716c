/*
 * Android SQLite open helper for the app database, built on OrmLite and configured from a raw
 * resource. It allows one instance per process by counting constructions. It leaves onCreate empty
 * and hands every version upgrade to the injected UpgradeHelper.
 */
package br.com.solvanex.android.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.solvanex.android.R;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "br.com.solvanex.android.db";
    private static final int DATABASE_VERSION = 33;
    /**
     * Static, so it counts constructions across the whole process.
     */
    private static final AtomicInteger _instanceCount = new AtomicInteger(0);

    @Inject
    UpgradeHelper _upgradeHelper;

    @Inject
    public ApplicationOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
        // A second construction raises the count to 2; it is decremented back to 1 before
        // throwing, so the first instance remains the only one counted.
        if(_instanceCount.incrementAndGet() != 1) {
            _instanceCount.decrementAndGet();
            throw new IllegalStateException("Only one instance of ApplicationOpenHelper should exist. Use Dagger Injection!");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        // onUpgrade runs when the database is opened at a newer version, so _upgradeHelper must
        // already have been injected by then.
        _upgradeHelper.upgradeDatabase(sqLiteDatabase, oldVersion, newVersion);
    }
}
