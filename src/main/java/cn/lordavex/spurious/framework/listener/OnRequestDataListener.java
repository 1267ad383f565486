package cn.lordavex.spurious.framework.listener;

import cn.lordavex.spurious.framework.exception.WXException;

/**
 * Interface: 用于请求指定数据
 */
public interface OnRequestDataListener<T> {
    /**
     * 请求出错时调用
     *
     * @param exception
     */
    void onError(WXException exception);

    /**
     * 请求成功时调用
     *
     * @param data
     */
    void onSuccess(T data);
}
