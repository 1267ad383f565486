/*
 * ORMLite row for a moment's body: author name and avatar, text, a display time string, an
 * address, and the device pictures packed into one column.
 */
package cn.lordavex.spurious.model.db_model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * The body of a moment. Pictures picked on the device are stored as one string (imagePathList);
 * a template's pictures come in imageItemList, which is not stored.
 */
@DatabaseTable
public class MomentContent implements Serializable {

    /**
     * Set by ORMLite on insert; no accessor is shown for it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String avatarPath;
    @DatabaseField
    private String content;
    /**
     * Kept as text, so it is stored and shown as given, not parsed.
     */
    @DatabaseField
    private String time;
    @DatabaseField
    private String address;
    /**
     * A single column; how the paths are joined into it is up to the code that writes it.
     */
    @DatabaseField
    private String imagePathList;

    public List<ImageItem> imageItemList;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImagePathList() {
        return imagePathList;
    }

    public void setImagePathList(String imagePathList) {
        this.imagePathList = imagePathList;
    }
}
