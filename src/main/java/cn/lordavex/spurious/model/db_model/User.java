/*
 * ORMLite row and serializable value for one contact, with a name, an avatar location and the
 * default flag.
 */
package cn.lordavex.spurious.model.db_model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A contact: the users the splash imports (bundled zip and cloud account) are default users, the
 * ones added by hand are not. sortLetters is only kept in memory for the sorted lists.
 */
@DatabaseTable
public class User implements Serializable {

    /**
     * Assigned by ORMLite on insert; 0 on an object not yet saved.
     */
    @DatabaseField(generatedId = true)
    private int userID;
    @DatabaseField
    private String name;
    /**
     * A local file path or an http URL.
     */
    @DatabaseField
    private String avatarPath;
    /**
     * Starts true: only a user added by hand is saved with false.
     */
    @DatabaseField(columnName = "isDefaultUsers")
    private boolean isDefaultUsers = true;

    private String sortLetters;

    public int getUserID() {
        return userID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    /**
     * Boolean getter named getDefaultUsers rather than isX; the column itself is named
     * isDefaultUsers.
     */
    public boolean getDefaultUsers() {
        return isDefaultUsers;
    }

    public void setDefaultUsers(boolean isDefaultUsers) {
        this.isDefaultUsers = isDefaultUsers;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
