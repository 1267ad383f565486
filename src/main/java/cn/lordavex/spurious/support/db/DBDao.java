/*
 * Binds a table class to the database helper and hands out its ORMLite DAO on demand.
 */
package cn.lordavex.spurious.support.db;

import cn.lordavex.spurious.global.SpuriousApplication;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * The ORMLite DAO of one table. It is looked up on use (ORMLite keeps one per class), so a failure
 * reaches the caller as the SQLException it already handles.
 */
public class DBDao<T> {

    private final Class<T> dataClass;
    private final OpenDatabaseHelper helper;

    public DBDao(Class<T> dataClass, OpenDatabaseHelper helper, SpuriousApplication application) {
        this.dataClass = dataClass;
        this.helper = helper;
    }

    /**
     * Calls the helper on each use rather than holding the Dao; any lookup error is thrown as
     * SQLException.
     */
    public Dao<T, ?> getRawDao() throws SQLException {
        return helper.getDao(dataClass);
    }
}
