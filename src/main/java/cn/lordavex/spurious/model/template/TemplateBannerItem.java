/*
 * Plain value for one banner entry: an image URL, a kind code, and the objectId and title of its
 * target, set through setters and read by getters.
 */
package cn.lordavex.spurious.model.template;

/**
 * One banner picture. type: 0 picture only, 1 series, 2 chat template, 3 circle template; objectId
 * and title name what it opens.
 */
public class TemplateBannerItem {

    /**
     * Only the codes 0 to 3 in the class comment are described; nothing here checks the range.
     */
    private int type;
    private String imageUrl;
    private String objectId;
    private String title;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
