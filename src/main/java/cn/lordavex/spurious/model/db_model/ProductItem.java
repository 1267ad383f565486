/*
 * Plain holder of an id, image path, time, product type and target user, with two type constants.
 */
package cn.lordavex.spurious.model.db_model;

public class ProductItem {
    public static final String TYPE_MESSAGE = "messsage";
    public static final String TYPE_MOMENT = "moment";

    private String productItemId;
    private String imagePath;
    private long time;
    private String productType;
    private String targetUser;
}
