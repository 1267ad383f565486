/*
 * Fetches template rows and banners through TemplateManager and pushes them to the fragment. It
 * owns tmplItemList, the same list object the adapter reads, so it updates that list in place with
 * clear and addAll and then notifies the adapter. A full load runs two requests in sequence: the
 * template list first, then the banners, but only if the list request succeeds. The content view
 * appears only after both succeed, and any failure shows the reload view. A pull-down refresh
 * fetches only the template list and ends the spinner on every path. Banner clicks are routed by
 * banner type.
 */
package cn.lordavex.spurious.vp.template.tmpl_list;

import android.os.Bundle;
import android.util.Log;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.global.BasePresenter;
import cn.lordavex.spurious.global.QueryCallback;
import cn.lordavex.spurious.model.template.TemplateBannerItem;
import cn.lordavex.spurious.model.template.TemplateConstant;
import cn.lordavex.spurious.model.template.TemplateListItem;
import cn.lordavex.spurious.model.template.TemplateManager;
import cn.lordavex.spurious.support.helper.MoveToHelper;
import cn.lordavex.spurious.support.utils.ActivityUtils;
import cn.lordavex.spurious.support.utils.ArrayUtil;
import cn.lordavex.spurious.support.utils.NetworkUtils;
import cn.lordavex.spurious.support.utils.ToastUtils;
import cn.lordavex.spurious.vp.template.series_tmpl_list.SeriesTemplateActivity;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class TemplateListPresenter extends BasePresenter<TemplateListFragment> {
    private static final String TAG = "TemplateListPresenter";

    /**
     * This must stay the same object, because the adapter holds the reference given at
     * construction; assigning a new list would leave the adapter showing the old one.
     */
    private List<TemplateListItem> tmplItemList = new ArrayList<>();
    private TemplateListAdapter    adapter;

    @Inject
    TemplateManager templateManager;
    private List<TemplateBannerItem> bannerItemList = new ArrayList<>();

    @Override
    public void init(TemplateListFragment view, Bundle savedInstanceState) {
        super.init(view, savedInstanceState);

        adapter = new TemplateListAdapter(this, tmplItemList);
        mView.setAdapter(adapter);
    }


    public void loadData() {
        // With no network it sends no request; the reload view and a toast appear instead.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            mView.showReloadView();
            ToastUtils.showToast(getActivity(), R.string.network_not_available);
        } else {
            mView.showLoadingView();
            templateManager.fetchTemplateList(new QueryCallback<List<TemplateListItem>>() {
                @Override
                public void done(List<TemplateListItem> result, Exception e) {
                    try {
                        // The callback error is rethrown so that one catch handles it, a null
                        // result and any exception from the view updates.
                        if (null != e) {
                            throw e;
                        }

                        if (null == result) {
                            throw new NullPointerException("result is null");
                        }

                        // An empty result is accepted here, leaving no rows, unlike refreshData.
                        tmplItemList.clear();
                        tmplItemList.addAll(result);
                        adapter.notifyDataSetChanged();

                        // The loading view stays up until the banner callback shows content or the
                        // reload view.
                        getTemplateBannerList();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // String.valueOf keeps a null message from failing the log call.
                        Log.e(TAG, String.valueOf(ex.getMessage()));
                        mView.showReloadView();
                    }
                }
            });
        }
    }

    void getTemplateBannerList() {
        templateManager.fetchTemplateBannerList(new QueryCallback<List<TemplateBannerItem>>() {
            @Override
            public void done(List<TemplateBannerItem> result, Exception e) {
                try {
                    if (null != e) {
                        throw e;
                    }

                    if (null == result) {
                        throw new NullPointerException("result is null");
                    }

                    bannerItemList.clear();
                    bannerItemList.addAll(result);

                    // Exactly one banner gets the static image; zero or several go to the
                    // carousel, e.g. an empty list reaches setBannerData with no items.
                    if (bannerItemList.size() == 1) {
                        mView.showSingleImageBanner(bannerItemList.get(0));
                    } else {
                        mView.setBannerData(bannerItemList);
                    }
                    mView.showContentView();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e(TAG, String.valueOf(ex.getMessage()));
                    // A banner failure shows the reload view even though the template rows were
                    // already updated.
                    mView.showReloadView();
                }
            }
        });
    }

    public void refreshData() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            // onRefreshComplete runs on every path, so the pull-to-refresh spinner never stays
            // stuck.
            mView.ptrListView.onRefreshComplete();
            ToastUtils.showToast(getActivity(), R.string.network_not_available);
        } else {
            templateManager.fetchTemplateList(new QueryCallback<List<TemplateListItem>>() {
                @Override
                public void done(List<TemplateListItem> result, Exception e) {
                    try {
                        if (null != e) {
                            throw e;
                        }
                        if (null == result) {
                            throw new NullPointerException("result is null");
                        }
                        // An empty refresh counts as a failure, so the rows already shown are
                        // kept.
                        if (result.isEmpty()) {
                            throw new Exception("result is empty");
                        }

                        tmplItemList.clear();
                        tmplItemList.addAll(result);
                        adapter.notifyDataSetChanged();

                        mView.ptrListView.onRefreshComplete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(TAG, String.valueOf(ex.getMessage()));
                        // The toast replaces the reload view, so the current rows stay visible
                        // after a failed refresh.
                        ToastUtils.showToast(getActivity(), "刷新失败");
                        mView.ptrListView.onRefreshComplete();
                    }
                }
            });
        }
    }

    /**
     * The index is checked against bannerItemList first. Type 0 and unknown types do nothing; 1
     * opens a series, 2 the dialog preview, 3 the circle preview.
     */
    public void clickBannerItem(int idx) {
        if (!ArrayUtil.isOutOfBounds(bannerItemList, idx)) {
            TemplateBannerItem item = bannerItemList.get(idx);
            if (item.getType() == TemplateConstant.BANNER_TYPE_EMPTY) {
            } else if (item.getType() == TemplateConstant.BANNER_TYPE_SERIES) {
                Bundle bundle = new Bundle();
                // The banner's objectId is passed as the series id, under the same keys the
                // adapter uses for series rows.
                bundle.putString("INTENT_KEY_SERIES_ID", item.getObjectId());
                bundle.putString("INTENT_KEY_SERIES_NAME", item.getTitle());
                ActivityUtils.moveToActivity(getActivity(), SeriesTemplateActivity.class, bundle);
            } else if (item.getType() == TemplateConstant.BANNER_TYPE_DIALOG) {
                MoveToHelper.moveToDialogTemplatePreviewView(getActivity(), item.getObjectId(), item.getTitle());
            } else if (item.getType() == TemplateConstant.BANNER_TYPE_CIRCLE) {
                MoveToHelper.moveToCircleTemplatePreviewView(getActivity(), item.getObjectId(), item.getTitle());
            }
        }
    }
}
