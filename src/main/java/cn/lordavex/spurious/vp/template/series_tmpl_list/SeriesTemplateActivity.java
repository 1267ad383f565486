/*
 * Adds SeriesTemplateFragment to series_template_container the first time the activity is created,
 * and never again.
 */
package cn.lordavex.spurious.vp.template.series_tmpl_list;

import android.os.Bundle;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.global.BaseFragmentActivity;

/**
 * Hosts SeriesTemplateFragment. The intent extras (INTENT_KEY_SERIES_ID, INTENT_KEY_SERIES_NAME)
 * become the fragment's arguments, where its presenter reads the series id.
 */
public class SeriesTemplateActivity extends BaseFragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_series_template);

    // After a recreation the fragment manager restores the fragment itself, so adding one here as
    // well would stack two copies.
    if (savedInstanceState == null) {
      SeriesTemplateFragment fragment = new SeriesTemplateFragment();
      fragment.setArguments(getIntent().getExtras());
      getSupportFragmentManager().beginTransaction().add(R.id.series_template_container, fragment).commit();
    }
  }
}
