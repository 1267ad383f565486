/*
 * Binds a sorted user list to picker-style rows and answers SectionIndexer queries by scanning
 * that list. getView decides whether a row starts a new letter group by asking for the first
 * position of its own section. That puts a letter header on the first user of each letter and a
 * divider line on every other row. Avatars load through Universal Image Loader with no memory or
 * disk cache, from an http address or from a local file. updateListView swaps in a new list and
 * redraws.
 */
package cn.lordavex.spurious.vp.main.resources;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.User;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of the resources tab: a letter header on the first user of each sort letter, then the
 * avatar and the name. The list must already be sorted by PinyinComparator. The rows are the
 * pickers' rows, their check box left hidden and no click listener set, so the list gets the long
 * press.
 */
public class ResourcesAdapter extends BaseAdapter implements SectionIndexer {
    private Activity activity;
    private List<User> list;
    private DisplayImageOptions options;

    /**
     * Both callers pass the hosting activity twice; the rows are inflated from the activity.
     */
    public ResourcesAdapter(Activity activity, Context context, List<User> list) {
        this.activity = activity;
        this.list = list;
        // With both caches off, every bind decodes the avatar again.
        options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
    }

    /**
     * The new list is kept by reference, not copied. It must be sorted in the same way as the
     * first one, or the headers land on the wrong rows.
     */
    public void updateListView(List<User> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public User getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        User user = list.get(position);
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_select_user_list, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // With rows A1, A2, B1: position 1 is in section 'A', which first appears at 0, so A2 gets
        // the divider. Position 2 is in section 'B', which first appears at 2, so B1 gets the
        // header.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(user.getSortLetters());
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.line.setVisibility(View.VISIBLE);
        }
        // Network users carry an http url, the others a local file path.
        String avatarPath = user.getAvatarPath();
        if (avatarPath.contains("http")) {
            ImageLoader.getInstance().displayImage(avatarPath, viewHolder.userAvatar, options);
        } else {
            ImageLoader.getInstance().displayImage("file://" + avatarPath, viewHolder.userAvatar, options);
        }
        viewHolder.userName.setText(user.getName());
        return view;
    }

    static final class ViewHolder {
        TextView tvLetter;
        View line;
        ImageView userAvatar;
        TextView userName;

        ViewHolder(View view) {
            tvLetter = (TextView) view.findViewById(R.id.catalog);
            line = view.findViewById(R.id.resources_line);
            userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
            userName = (TextView) view.findViewById(R.id.user_name);
        }
    }

    @Override
    public Object[] getSections() {
        // No section array is given; only the two position lookups below carry the indexing.
        return null;
    }

    /**
     * sectionIndex is a letter's character code, e.g. 'B'. Returns the first row with that sort
     * letter, or -1 when there is none.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // A linear scan from the top, so the first match wins and the cost grows with the list.
        for (int i = 0; i < getCount(); i++) {
            // Only the first character of the upper-cased sort letters is compared, so "b" and "B"
            // both match section 'B'.
            if (list.get(i).getSortLetters().toUpperCase().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section number is the character code of the first sort letter: 'C' gives 67.
        return list.get(position).getSortLetters().charAt(0);
    }
}
