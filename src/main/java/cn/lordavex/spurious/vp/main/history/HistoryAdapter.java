/*
 * Feeds the history list. Each row is inflated once, with a ViewHolder kept in its tag, and
 * rebound on every getView call. Binding sets the thumbnail from the item's image file path, the
 * title, and the timestamp formatted to the minute. Thumbnails load through Universal Image
 * Loader, which shows a placeholder while loading, on failure and for an empty uri, decodes them
 * as RGB_565 and keeps them in the memory cache.
 */
package cn.lordavex.spurious.vp.main.history;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.HistoryItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One row per saved picture: its thumbnail, title and save time. The list is kept by reference,
 * so HistoryFragment removes rows from getDataList() and then notifies.
 */
public class HistoryAdapter extends BaseAdapter {

    private List<HistoryItem> dataList;
    private Activity activity;
    private DisplayImageOptions options;
    /**
     * One formatter per adapter, used only from getView. The pattern drops seconds, and it follows
     * the device's locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public HistoryAdapter(List<HistoryItem> dataList, Activity activity) {
        this.dataList = dataList;
        this.activity = activity;
        // RGB_565 uses half the memory per pixel of ARGB_8888, but it has no alpha channel.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.image_default_bg)
                .showImageOnFail(R.drawable.image_default_bg)
                .showImageOnLoading(R.drawable.image_default_bg)
                .cacheInMemory(true)
                .build();
    }

    /**
     * This only swaps the reference. The caller must call notifyDataSetChanged afterwards for the
     * list to redraw.
     */
    public void setDataList(List<HistoryItem> dataList) {
        this.dataList = dataList;
    }

    public List<HistoryItem> getDataList() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public HistoryItem getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated without a parent, so the layout_ attributes on the row's root
            // are dropped.
            convertView = View.inflate(activity, R.layout.item_history, null);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.iv_history_thumb);
            holder.title = (TextView) convertView.findViewById(R.id.tv_history_title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_history_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HistoryItem item = getItem(position);
        ImageLoader.getInstance().displayImage("file://" + item.getImagePath(), holder.thumb, options);
        holder.title.setText(item.getItemTitle());
        // The timestamp is taken as milliseconds since the epoch, which is what Date expects.
        holder.time.setText(dateFormat.format(new Date(item.getTimestamp())));
        return convertView;
    }

    static class ViewHolder {
        ImageView thumb;
        TextView title;
        TextView time;
    }
}
