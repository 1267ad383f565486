/*
 * Gives one place to read and write the app's local database tables: users, messages, history
 * items and moment content. The constructor opens the database through OpenDatabaseHelper, and
 * getDaoByClass creates and caches one DBDao per entity class. Every table method fetches that
 * dao's raw dao and runs a create-or-update, delete or query-builder call. SQLExceptions are
 * caught and printed. After one, a query returns null, a save does nothing, and deleteUser returns
 * false.
 */
package cn.lordavex.spurious.support.db;

import android.util.Log;

import cn.lordavex.spurious.global.SpuriousApplication;
import cn.lordavex.spurious.model.db_model.HistoryItem;
import cn.lordavex.spurious.model.db_model.Message;
import cn.lordavex.spurious.model.db_model.MomentContent;
import cn.lordavex.spurious.model.db_model.User;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Singleton;

@Singleton
public class DatabaseManager {

    /**
     * Filled lazily by getDaoByClass and keyed by the entity's fully qualified class name, so each
     * class gets a single shared DBDao.
     */
    private Map<String, DBDao> daoMap = new HashMap<String, DBDao>();
    private OpenDatabaseHelper dbHelper;

    public DatabaseManager() {
        dbHelper = new OpenDatabaseHelper(SpuriousApplication.getApplication());
        // Asks for a writable database at construction, so the database is opened before any dao
        // is built.
        dbHelper.getWritableDatabase();

        daoMap.clear();
    }

    /**
     * On the first request for a class, builds a DBDao with the shared helper and stores it. Every
     * later call returns that same instance.
     */
    public <T> DBDao<T> getDaoByClass(Class<T> c) {
        DBDao dbDao = null;
        if (daoMap != null) {
            if (!daoMap.containsKey(c.getName())) {
                DBDao<T> dao = new DBDao<T>(c, dbHelper, SpuriousApplication.getApplication());
                daoMap.put(c.getName(), dao);
            }

            dbDao = daoMap.get(c.getName());
        }
        return dbDao;
    }

    /* --------------------------------------------------------------------------------------------
     * User table
     * -------------------------------------------------------------------------------------------- */
    public static final int TYPE_MY_ADDED_USERS = 1;
    public static final int TYPE_NETWORK_USERS  = 2;
    public static final int TYPE_ALL = 3;

    public void saveUserToDB(User user) {
        try {
            // createOrUpdate inserts a new row or updates the row whose id matches, so saving the
            // same user twice leaves one row.
            getDaoByClass(User.class).getRawDao().createOrUpdate(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only TYPE_ALL and TYPE_MY_ADDED_USERS are checked explicitly. Every other value,
     * TYPE_NETWORK_USERS (2) or an unknown one such as 0, falls to the last branch and returns
     * rows with isDefaultUsers true. Returns null if the query fails.
     */
    public List<User> getUserList(int type) {
        List<User> list = null;

        try {
            if (type == TYPE_ALL) {
                list = getDaoByClass(User.class).getRawDao().queryBuilder().query();
            } else if (type == TYPE_MY_ADDED_USERS) {
                list = getDaoByClass(User.class).getRawDao()
                        .queryBuilder()
                        .where()
                        .eq("isDefaultUsers", false)
                        .query();
            } else {
                list = getDaoByClass(User.class).getRawDao()
                        .queryBuilder()
                        .where()
                        .eq("isDefaultUsers", true)
                        .query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }
    /* --------------------------------------------------------------------------------------------
     * Message table
     * -------------------------------------------------------------------------------------------- */
    public void saveMessageToDB(Message message) {
        try {
            getDaoByClass(Message.class).getRawDao().createOrUpdate(message);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Message> getMessageList(String userId) {
        List<Message> list = null;
        try {
            // Returns the messages whose conversationItemID equals userId, oldest first (ascending
            // timestamp), which suits display in chat order.
            list = getDaoByClass(Message.class)
                    .getRawDao().queryBuilder()
                    .orderBy("timestamp", true)
                    .where()
                    .eq("conversationItemID", userId)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /* --------------------------------------------------------------------------------------------
     * HistoryItem table
     * -------------------------------------------------------------------------------------------- */
    public void saveHistoryItemToDB(HistoryItem historyItem) {
        try {
            getDaoByClass(HistoryItem.class).getRawDao().createOrUpdate(historyItem);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void removeHistoryItemToDB(HistoryItem historyItem) {
        try {
            // Deletes the row that matches the given item; nothing is removed if the item was
            // never stored.
            getDaoByClass(HistoryItem.class).getRawDao().delete(historyItem);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<HistoryItem> getHistoryItemList() {
        List<HistoryItem> list = null;
        try {
            // Newest first (descending timestamp), the opposite order of getMessageList.
            list = getDaoByClass(HistoryItem.class)
                    .getRawDao().queryBuilder()
                    .orderBy("timestamp", false)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    public void saveMomentContentToDB(MomentContent momentContent) {
        try {
            getDaoByClass(MomentContent.class).getRawDao().createOrUpdate(momentContent);
        } catch (SQLException e) {
            e.printStackTrace();
            // Unlike the other save methods, this one also writes the error to the Android log
            // under the tag "db".
            Log.e("db", e.toString());
        }

    }

    public List<MomentContent>  getMomentContentList() {
        List<MomentContent> momentContentList = null;
        try {
            // No ordering is applied, so rows come back in whatever order the database gives.
            momentContentList = getDaoByClass(MomentContent.class)
                    .getRawDao()
                    .queryBuilder()
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return momentContentList;
    }

    public boolean deleteUser(User user) {
        boolean isSuccessful = false;

        try {
            getDaoByClass(User.class).getRawDao().delete(user);
            // Set once delete returns without an exception. The row count is not checked, so
            // deleting a user that is not stored still yields true.
            isSuccessful = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isSuccessful;
    }
}
