/*
 * List adapter that renders each template series item as a row with a name, a description and a
 * thumbnail chosen by template type. It reads directly from the list it receives, which is the
 * presenter's dataList. That list is refilled in place, and notifyDataSetChanged then refreshes
 * the rows.
 */
package cn.lordavex.spurious.vp.template.series_tmpl_list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.template.TemplateConstant;
import cn.lordavex.spurious.model.template.TemplateSeriesItem;

import java.util.List;

public class SeriesTemplateListAdapter extends BaseAdapter {

  public static final String TAG = "SeriesTmplListAdapter";

  private SeriesTemplateListPresenter presenter;
  private List<TemplateSeriesItem> list = null;

  public SeriesTemplateListAdapter(SeriesTemplateListPresenter presenter, List<TemplateSeriesItem> list) {
    this.presenter = presenter;
    this.list = list;
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public TemplateSeriesItem getItem(int position) {
    // Returns null rather than throwing for positions outside 0 to size-1, for example -1 or size.
    return position >= 0 && position < list.size() ? list.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, final ViewGroup parent) {
    SeriesViewHolder holder = null;
    // A row is inflated and its child views are looked up only when no recycled view is offered; a
    // recycled row reuses the holder kept in its tag.
    if (null == convertView) {
      convertView = LayoutInflater.from(presenter.getActivity()).inflate(R.layout.item_template_list_series, null);
      holder = new SeriesViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (SeriesViewHolder) convertView.getTag();
    }

    TemplateSeriesItem item = getItem(position);
    holder.name.setText(item.getName());
    holder.desc.setText(item.getDes());

    // Only TEMPLATE_TYPE_CIRCLE gets the circle thumbnail, and every other type gets the dialog
    // one. Both branches set an image, so a recycled row never keeps the previous item's
    // thumbnail.
    if(item.getTemplateType() == TemplateConstant.TEMPLATE_TYPE_CIRCLE) {
      holder.thumb.setImageResource(R.drawable.thumb_circle);
    }else {
      holder.thumb.setImageResource(R.drawable.thumb_dialog);
    }

    return convertView;
  }


  /**
   * Holds a row's three child views so findViewById runs only once per inflated row.
   */
  static class SeriesViewHolder {
    TextView name;
    TextView desc;
    ImageView thumb;

    SeriesViewHolder(View view) {
      name = (TextView) view.findViewById(R.id.item_series_name);
      desc = (TextView) view.findViewById(R.id.item_series_desc);
      thumb = (ImageView) view.findViewById(R.id.item_series_thumb);
    }
  }

}
