/*
 * Opens spurious.db through ORMLite. On first open it creates a table for each class in
 * TABLE_CLASSES; on a version change it drops them all and builds them afresh.
 */
package cn.lordavex.spurious.support.db;

import android.database.sqlite.SQLiteDatabase;

import cn.lordavex.spurious.global.SpuriousApplication;
import cn.lordavex.spurious.model.db_model.HistoryItem;
import cn.lordavex.spurious.model.db_model.Message;
import cn.lordavex.spurious.model.db_model.MomentContent;
import cn.lordavex.spurious.model.db_model.User;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's SQLite database, with one table for each class that DatabaseManager reads and writes.
 */
public class OpenDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "spurious.db";
    /**
     * Raising this runs onUpgrade on existing installs, which deletes every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * A class added here gets a table only on a fresh database or after a version bump, since
     * onCreate runs only then.
     */
    private static final Class<?>[] TABLE_CLASSES = {User.class, Message.class, HistoryItem.class, MomentContent.class};

    public OpenDatabaseHelper(SpuriousApplication application) {
        super(application, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> c : TABLE_CLASSES) {
                TableUtils.createTable(connectionSource, c);
            }
        } catch (SQLException e) {
            // onCreate cannot throw a checked exception, so a failed create surfaces as a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * A new version starts with empty tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> c : TABLE_CLASSES) {
                // The true flag ignores errors, so a table that does not exist yet does not stop
                // the drop.
                TableUtils.dropTable(connectionSource, c, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // The tables are rebuilt empty after all drops have finished.
        onCreate(database, connectionSource);
    }
}
