/*
 * Serializable holder of one comment's text, author, optional reply target, avatar and display
 * time, so it can travel inside a Moment.
 */
package cn.lordavex.spurious.model.db_model;

import java.io.Serializable;

/**
 * A comment under a moment; replyToUserName is set only when the comment answers another user.
 */
public class Comment implements Serializable {

    /**
     * All fields are Strings or a long, so default Java serialization covers the whole object.
     */
    private String content;
    private String userName;
    private String replyToUserName;
    private String avatarPath;
    /**
     * The time shown beside the comment, e.g. "19:50".
     */
    private String showTime;
    private long timestamp;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getReplyToUserName() {
        return replyToUserName;
    }

    public void setReplyToUserName(String replyToUserName) {
        this.replyToUserName = replyToUserName;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
