/*
 * Generic callback through which the ITemplateManager lookups hand back their results.
 */
package cn.lordavex.spurious.global;

public interface QueryCallback<T> {

    //<T>为LeanCloud提供的查询工具类需要提供的类型 Exception 出错情况，如没有错则传空
    public void done(T object, Exception e);
}
