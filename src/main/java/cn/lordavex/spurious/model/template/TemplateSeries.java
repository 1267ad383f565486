/*
 * Plain value describing one template series: its size, template kind, description, ids, thumbnail
 * and name. shouldMoveToTemplateSeriesView uses the size to decide which screen a tap opens.
 */
package cn.lordavex.spurious.model.template;

/**
 * A series of templates. templateId names its template when the series holds just one; templateType
 * is 2 for circle templates and 1 for chat templates.
 */
public class TemplateSeries {

    /**
     * Number of templates in the series; the only input to shouldMoveToTemplateSeriesView.
     */
    private int count;
    private int templateType;
    private String des;
    private String seriesId;
    private String thumb;
    private String templateId;
    private String name;

    /**
     * A series of several templates opens the series list; a single one opens its template.
     */
    public boolean shouldMoveToTemplateSeriesView() {
        // A count of 3 gives true and opens the series list. A count of 1 gives false and opens
        // templateId directly, and a count of 0 also gives false.
        return count > 1;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTemplateType() {
        return templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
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
}
