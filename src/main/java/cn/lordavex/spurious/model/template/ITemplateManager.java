/*
 * Declares template lookups that return nothing directly: each result, whether a list of template,
 * banner or series items, a list of lists, or a Moment, comes back through the QueryCallback
 * passed in. Three of the methods also take a String id.
 */
package cn.lordavex.spurious.model.template;

import cn.lordavex.spurious.global.QueryCallback;
import cn.lordavex.spurious.model.db_model.Moment;

import java.util.List;

public interface ITemplateManager {
    /**
     * 获取所有对话模板信息
     */
    void fetchTemplateList(QueryCallback<List<TemplateListItem>> queryCallback);

    /**
     * 获取所有主页头条
     */
    void fetchTemplateBannerList(QueryCallback<List<TemplateBannerItem>> queryCallback);

    /**
     * 获取所有系列模板信息
     */
    void fetchSeriesTemplateList(String id, QueryCallback<List<TemplateSeriesItem>> queryCallback);

    /**
     * 获得短信的list
     */
    void fetchMessageList(QueryCallback<List<List>> queryCallback, String id);

    /** 获得朋友圈数据 */
    void fetchMomentData(QueryCallback<Moment> queryCallback, String id);
}
