package cn.lordavex.spurious.framework.listener;

import cn.lordavex.spurious.framework.exception.WXException;

/**
 * Interface: 用于请求某项操作结果（eg.是否添加成功，是否修改成功）
 * <p/>
 * 针对一些结果不需要返回具体Data类型的请求
 * 另可使用RequestListener
 */
public interface OnRequestResultListener {
    /**
     * 请求出错时调用
     *
     * @param exception
     */
    void onError(WXException exception);

    /**
     * 请求成功时调用
     */
    void onResult(Boolean success);
}
