/*
 * Plain row value for the template tab, either a named group header or a row carrying a
 * TemplateSeries.
 */
package cn.lordavex.spurious.model.template;

/**
 * One row of the template tab: type 0 is a group header (name only), type 1 a series.
 */
public class TemplateListItem {

    private int type;
    private String name;
    /**
     * Holds a series only for type 1 rows; a header leaves it unset.
     */
    private TemplateSeries series;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TemplateSeries getSeries() {
        return series;
    }

    public void setSeries(TemplateSeries series) {
        this.series = series;
    }
}
