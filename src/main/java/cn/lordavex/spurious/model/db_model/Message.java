/*
 * Holds one chat message as a mutable bean: ORMLite stores each @DatabaseField field as a column
 * named after the field and builds rows through the implicit no-argument constructor, while
 * Serializable lets a message be passed whole. The accessors only copy values, with no checks or
 * side effects, so setType accepts any string.
 */
package cn.lordavex.spurious.model.db_model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Message implements Serializable{
    /**
     * The class never compares type against these seven constants, so a stored type must equal one
     * of them exactly for code matching on them to recognise it.
     */
    public static final String TYPE_RECEIVE = "receive";
    public static final String TYPE_PICTURE = "picture";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_RECEIVE_PACKET = "receivePicket";
    public static final String TYPE_RED_PACKET = "packet";
    public static final String TYPE_TRANSFER = "transfer";
    public static final String TYPE_SYSTEM = "system";

    @DatabaseField
    private String messageID;
    @DatabaseField
    private String messageContent;
    /**
     * timestamp holds the numeric time and time a separate string form; neither setter updates the
     * other, so callers keep them consistent.
     */
    @DatabaseField
    private long timestamp;

    @DatabaseField
    private String time;
    @DatabaseField
    private boolean isSelf;
    @DatabaseField
    private String avatarPath;
    private String name;
    @DatabaseField
    private String type;
    @DatabaseField
    private boolean isShowTime;
    @DatabaseField
    private String conversationItemID;

    @DatabaseField
    private String picturePath;

    @DatabaseField
    private String redPacketDesc;
    @DatabaseField
    private double sum;
    @DatabaseField
    private String targetName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConversationItemID() {
        return conversationItemID;
    }

    public void setConversationItemID(String conversationItemID) {
        this.conversationItemID = conversationItemID;
    }

    public String getType() {
        return type;
    }

    public double getSum() {
        return sum;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public boolean isSelf() {
        return isSelf;
    }

    /**
     * Named setIsSelf rather than setSelf; ORMLite reads and writes fields directly by default, so
     * persistence does not depend on this name.
     */
    public void setIsSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


    public boolean isShowTime() {
        return isShowTime;
    }

    public void setIsShowTime(boolean isShowTime) {
        this.isShowTime = isShowTime;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getRedPacketDesc() {
        return redPacketDesc;
    }

    public void setRedPacketDesc(String redPacketDesc) {
        this.redPacketDesc = redPacketDesc;
    }
}
