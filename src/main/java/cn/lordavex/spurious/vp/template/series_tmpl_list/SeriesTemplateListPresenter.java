/*
 * Loads the templates of one series and opens the matching preview screen for a tapped item. init
 * must run first: it reads the series id and creates the adapter over dataList, which loadData
 * later refills in place. While loading, the fragment switches between its loading, content and
 * reload views.
 */
package cn.lordavex.spurious.vp.template.series_tmpl_list;

import android.os.Bundle;
import android.util.Log;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.global.BasePresenter;
import cn.lordavex.spurious.global.QueryCallback;
import cn.lordavex.spurious.model.template.TemplateConstant;
import cn.lordavex.spurious.model.template.TemplateManager;
import cn.lordavex.spurious.model.template.TemplateSeriesItem;
import cn.lordavex.spurious.support.helper.MoveToHelper;
import cn.lordavex.spurious.support.utils.ArrayUtil;
import cn.lordavex.spurious.support.utils.NetworkUtils;
import cn.lordavex.spurious.support.utils.ToastUtils;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class SeriesTemplateListPresenter extends BasePresenter<SeriesTemplateFragment> {

  private static final String TAG = "SeriesTmplListPresenter";
  private SeriesTemplateListAdapter adapter;
  /**
   * Shared by reference with the adapter, so it is cleared and refilled and never replaced.
   */
  private List<TemplateSeriesItem> dataList = new ArrayList<TemplateSeriesItem>();

  @Inject
  TemplateManager templateManager;

  String seriesId;

  @Override
  public void init(SeriesTemplateFragment view, Bundle args) {
    super.init(view, args);

    // A missing id falls back to an empty string, which is passed to the fetch unchanged.
    seriesId = getArguments().getString(SeriesTemplateFragment.INTENT_KEY_SERIES_ID, "");

    adapter = new SeriesTemplateListAdapter(this, dataList);
    mView.setAdapter(adapter);
  }

  public void loadData() {
    // With no network, no fetch is made, and the reload view and a toast are shown instead.
    if(!NetworkUtils.isNetworkAvailable(getActivity())) {
      mView.showReloadView();
      ToastUtils.showToast(getActivity(), R.string.network_not_available);
    } else {
      mView.showLoadingView();
      templateManager.fetchSeriesTemplateList(seriesId, new QueryCallback<List<TemplateSeriesItem>>() {
        @Override
        public void done(List<TemplateSeriesItem> result, Exception e) {
          // An error and a null result both end in the same catch, so either one leaves dataList
          // untouched and shows the reload view.
          try {
            if(e != null) {
              throw e;
            }
            if(result == null) {
              throw new NullPointerException("result is null");
            }
            dataList.clear();
            dataList.addAll(result);
            adapter.notifyDataSetChanged();

            mView.showContentView();
          }catch (Exception ex) {
            ex.printStackTrace();
            // String.valueOf turns a null message into the text "null" for the log call.
            Log.e(TAG, String.valueOf(ex.getMessage()));
            mView.showReloadView();
          }
        }
      });
    }
  }

  public void previewTemplate(int position) {
    // Positions rejected by ArrayUtil.isOutOfBounds open nothing; the fragment passes its list
    // position minus one.
    if(!ArrayUtil.isOutOfBounds(dataList, position)) {
      TemplateSeriesItem item = dataList.get(position);
      // Circle templates open the circle preview and every other type opens the dialog preview,
      // each receiving the template id and name.
      if(item.getTemplateType() == TemplateConstant.TEMPLATE_TYPE_CIRCLE) {
        MoveToHelper.moveToCircleTemplatePreviewView(getActivity(), item.getTemplateId(), item.getName());
      } else {
        MoveToHelper.moveToDialogTemplatePreviewView(getActivity(), item.getTemplateId(), item.getName());
      }
    }
  }
}
