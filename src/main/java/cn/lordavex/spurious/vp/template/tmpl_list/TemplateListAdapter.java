/*
 * Feeds a list with a flat sequence of TemplateListItem rows of two kinds: group headings and
 * series cards. getItemViewType reads each item's own type, so the list recycles a row only into a
 * slot of the same kind. getView then sends each row to a builder for its kind, and that builder
 * reuses convertView through a holder kept in the view's tag. Series cards load a thumbnail with
 * Universal Image Loader and bind a click that opens either the series screen or a template
 * preview. The list is the presenter's own list, which it changes in place before calling
 * notifyDataSetChanged.
 */
package cn.lordavex.spurious.vp.template.tmpl_list;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.template.TemplateConstant;
import cn.lordavex.spurious.model.template.TemplateListItem;
import cn.lordavex.spurious.model.template.TemplateSeries;
import cn.lordavex.spurious.support.helper.MoveToHelper;
import cn.lordavex.spurious.support.utils.ActivityUtils;
import cn.lordavex.spurious.vp.template.series_tmpl_list.SeriesTemplateActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TemplateListAdapter extends BaseAdapter {
    public static final String TAG = "TemplateListAdapter";
    /**
     * Held by reference, so changes the presenter makes to its list show up here after
     * notifyDataSetChanged.
     */
    private List<TemplateListItem> list         = null;
    private TemplateListPresenter  presenter;

    /**
     * These values must equal what TemplateListItem.getType returns, and must stay below
     * getViewTypeCount as ListView requires.
     */
    public static final int VIEW_TYPE_GROUP_NAME = 0;
    public static final int VIEW_TYPE_SERIES     = 1;

    private static final int VIEW_TYPE_COUNT = 2;

    private DisplayImageOptions options;

    public TemplateListAdapter(TemplateListPresenter presenter, List<TemplateListItem> list) {
        this.presenter = presenter;

        this.list = list;

        // RGB_565 drops alpha, which halves bitmap memory. The default background is shown while
        // loading, for an empty URI and on failure, and images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.image_default_bg).showImageOnFail(R.drawable.image_default_bg).showImageOnLoading(R.drawable.image_default_bg).cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TemplateListItem getItem(int idx) {
        // Returns null outside 0..size-1, and getView relies on that to skip binding.
        return idx >= 0 && idx < list.size() ? list.get(idx) : null;
    }

    @Override
    public long getItemId(int idx) {
        // The id is the position, so ids are not stable when rows are reordered.
        return idx;
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike getItem, this indexes the list directly; ListView only passes positions below
        // getCount.
        return list.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }


    /**
     * A recycled contentView here always came from this same layout, because the view type
     * matched, so the cast of its tag holds.
     */
    private View getGroupNameView(TemplateListItem item, View contentView) {
        GroupNameViewHolder holder = null;
        if (null == contentView) {
            contentView = LayoutInflater.from(presenter.getActivity()).inflate(R.layout.item_template_list_group_name, null);
            holder = new GroupNameViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            holder = (GroupNameViewHolder) contentView.getTag();
        }
        holder.groupName.setText(item.getName());
        return contentView;
    }

    private View getSeriesView(final TemplateSeries item, View contentView) {
        SeriesViewHolder holder = null;
        if (null == contentView) {
            contentView = LayoutInflater.from(presenter.getActivity()).inflate(R.layout.item_template_list_series, null);
            holder = new SeriesViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            holder = (SeriesViewHolder) contentView.getTag();
        }


        holder.desc.setText(item.getDes());
        // The thumbnail loads asynchronously; the placeholder shows until it arrives.
        ImageLoader.getInstance().displayImage(item.getThumb(), holder.thumb, options);

        String title = item.getName();
        // Series that open their own screen show a count, e.g. name "Spring" with count 12 gives
        // "Spring（12张）".
        if (item.shouldMoveToTemplateSeriesView()) {
            title += "（" + item.getCount() + "张）";
            // Every branch sets a listener, so a recycled row never keeps the click target of the
            // item it showed before.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // These keys match the ones the presenter puts in for banner clicks on a
                    // series.
                    bundle.putString("INTENT_KEY_SERIES_ID", item.getSeriesId());
                    bundle.putString("INTENT_KEY_SERIES_NAME", item.getName());
                    ActivityUtils.moveToActivity(presenter.getActivity(), SeriesTemplateActivity.class, bundle);
                }
            });
        } else {
            // Any template type other than circle opens the dialog preview.
            if (item.getTemplateType() == TemplateConstant.TEMPLATE_TYPE_CIRCLE) {
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MoveToHelper.moveToCircleTemplatePreviewView(presenter.getActivity(), item.getTemplateId(), item.getName());
                    }
                });
            } else {
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MoveToHelper.moveToDialogTemplatePreviewView(presenter.getActivity(), item.getTemplateId(), item.getName());
                    }
                });
            }
        }
        // The name is set after the branch so that it includes any count suffix.
        holder.name.setText(title);

        return contentView;
    }

    @Override
    public View getView(int idx, View convertView, ViewGroup parent) {
        // An out-of-range index, or a type other than the two constants, returns convertView as it
        // was received.
        TemplateListItem item = getItem(idx);
        if (null != item) {
            switch (getItemViewType(idx)) {
                case VIEW_TYPE_GROUP_NAME:
                    convertView = getGroupNameView(item, convertView);
                    break;
                case VIEW_TYPE_SERIES:
                    // Series rows bind the item's TemplateSeries, not the list item itself.
                    convertView = getSeriesView(item.getSeries(), convertView);
                    break;
            }
        }

        return convertView;
    }

    /**
     * Caches the view lookups so findViewById runs once per inflated row.
     */
    static class GroupNameViewHolder {
        TextView groupName;

        GroupNameViewHolder(View rootView) {
            groupName = (TextView) rootView.findViewById(R.id.group_name);
        }
    }


    static class SeriesViewHolder {
        TextView name;
        TextView desc;
        ImageView thumb;
        RelativeLayout rootView;

        SeriesViewHolder(View rootView) {
            name = (TextView) rootView.findViewById(R.id.item_series_name);
            desc = (TextView) rootView.findViewById(R.id.item_series_desc);
            thumb = (ImageView) rootView.findViewById(R.id.item_series_thumb);
            // Clicks bind to this inner item_root_view, not to the inflated view that was passed
            // in.
            this.rootView = (RelativeLayout) rootView.findViewById(R.id.item_root_view);
        }
    }
}
