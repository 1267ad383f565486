/*
 * ORMLite table row for one saved picture, filled through its setters and read back by its
 * getters.
 */
package cn.lordavex.spurious.model.db_model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A saved picture: where the file is, its title and when it was saved.
 */
@DatabaseTable
public class HistoryItem {

    /**
     * Assigned by ORMLite when the row is inserted; the class exposes no getter for it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String imagePath;
    @DatabaseField
    private String itemTitle;
    /**
     * Column name is given explicitly, so the stored name stays "timestamp" whatever the field is
     * called.
     */
    @DatabaseField(columnName = "timestamp")
    private long timestamp;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
