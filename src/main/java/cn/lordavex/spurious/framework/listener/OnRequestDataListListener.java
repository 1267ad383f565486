/*
 * Reports a list request: onDataListReturn receives items plus result and total counts; onError
 * receives failures.
 */
package cn.lordavex.spurious.framework.listener;

import cn.lordavex.spurious.framework.exception.WXException;

import java.util.List;

public interface OnRequestDataListListener<T> {
    void onDataListReturn(List<T> data, int resultCount, int totalCount);

    void onError(WXException exception);
}
