/*
 * Fragment screen that lists the templates of one series in a pull-to-refresh list. The series
 * name from the activity's extras becomes the title. Loading, adapter creation and navigation on a
 * tap are left to SeriesTemplateListPresenter, which calls setAdapter back from its init.
 */
package cn.lordavex.spurious.vp.template.series_tmpl_list;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.framework.fragment.BaseDataFragment;

import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class SeriesTemplateFragment extends BaseDataFragment implements View.OnClickListener{
  static final String TAG = "SeriesTemplateFragment";
  public static final String INTENT_KEY_SERIES_ID = "INTENT_KEY_SERIES_ID";
  public static final String INTENT_KEY_SERIES_NAME = "INTENT_KEY_SERIES_NAME";

  @InjectView(R.id.title_bar_back)
  ImageView titleLeftBackBtn;
  @InjectView(R.id.title_bar_app_name_text)
  TextView titleName;

  /**
   * Read from the hosting activity's intent extras, whereas the presenter reads the series id from
   * the fragment arguments.
   */
  @InjectExtra(INTENT_KEY_SERIES_NAME)
  String intentValueSeriesName = "";

  @InjectView(R.id.pull_refresh_list)
  PullToRefreshListView ptrListView;

  @Inject
  SeriesTemplateListPresenter presenter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_series_template_list);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  protected void initTopBar() {
    super.initTopBar();

    titleName.setText(intentValueSeriesName);
    titleLeftBackBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().finish();
      }
    });
  }

  @Override
  protected void initPresenter() {
    // Passes the fragment arguments, from which the presenter takes the series id; the presenter
    // then installs its adapter through setAdapter.
    presenter.init(this, getArguments());
  }

  @Override
  protected void initView() {
    // listEmptyView is inherited from BaseDataFragment.
    ptrListView.setEmptyView(listEmptyView);
    // Positions are shifted down by one, so a tap on the header at position 0 reaches the
    // presenter as -1, which its bounds check rejects.
    ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the pull-to-refresh header occupies position 0
        presenter.previewTemplate(position - 1);
      }
    });
  }

  @Override
  protected void loadData() {
    presenter.loadData();
  }

  /**
   * Reload and the first load both run the same presenter fetch.
   */
  @Override
  protected void onReloadData() {
    presenter.loadData();
  }

  @Override
  public void onClick(View v) {

  }

  public void setAdapter(SeriesTemplateListAdapter adapter) {
    ptrListView.setAdapter(adapter);
  }
}
