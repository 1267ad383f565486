package cn.lordavex.spurious.model.template;

import java.io.Serializable;

/**
 * Template types start at 1, but banner types start at 0, which means an empty banner with no
 * target.
 */
public class TemplateConstant implements Serializable {
    /** 模板类型：对话 */
    public static final int TEMPLATE_TYPE_DIALOG = 1;
    /** 模板类型：朋友圈 */
    public static final int TEMPLATE_TYPE_CIRCLE = 2;

    /** banner item type：空 */
    public static final int BANNER_TYPE_EMPTY = 0;
    /** banner item type：跳向系列模板 */
    public static final int BANNER_TYPE_SERIES = 1;
    /** banner item type：跳向对话界面 */
    public static final int BANNER_TYPE_DIALOG = 2;
    /** banner item type：跳向朋友圈界面 */
    public static final int BANNER_TYPE_CIRCLE = 3;

}
