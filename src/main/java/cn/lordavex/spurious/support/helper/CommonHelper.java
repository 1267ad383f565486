/*
 * Sets the Chinese prompt texts of a pull-to-refresh list: the start (header) layouts get the
 * pull-to-refresh texts and the end (footer) layouts get the load-more texts.
 */
package cn.lordavex.spurious.support.helper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CommonHelper {

    public static void setPtrListViewRefreshingLabel(PullToRefreshListView ptrListView) {
        // The two flags pick the start layouts (true, false) or the end layouts (false, true), so
        // each group of three calls labels only one end of the list.
        ptrListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        ptrListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        ptrListView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放后刷新");
        ptrListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        ptrListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        ptrListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放后加载");
    }
}
