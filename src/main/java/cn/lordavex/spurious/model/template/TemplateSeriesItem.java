/*
 * Plain value for one template inside a series: its kind, id, name, description and ordering key.
 */
package cn.lordavex.spurious.model.template;

/**
 * One template of a series: templateType 2 is a circle template, 1 a chat template. sequence is the
 * template's uniqueSequence, by which TemplateManager orders the series.
 */
public class TemplateSeriesItem {

    /**
     * Package-private with no accessor, so only classes in this package can read or set it.
     */
    int sequence;

    private int templateType;
    private String templateId;
    private String name;
    private String des;

    public int getTemplateType() {
        return templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
