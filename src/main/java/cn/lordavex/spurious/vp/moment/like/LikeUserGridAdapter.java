/*
 * Binds users to grid cells using a row layout chosen at construction. On each call it finds the
 * avatar view and loads the avatar from an http address or a local file, or shows the default
 * image when there is no path. It fills in the name only if the layout has a name view. The public
 * constructor uses item_like_user_grid; subclasses pass their own layout, which must contain
 * like_user_avatar.
 */
package cn.lordavex.spurious.vp.moment.like;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.User;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid of the avatars of the users who liked a moment. The list is kept by reference: callers
 * change it and then call notifyDataSetChanged. A row layout with tv_add_user_name shows the
 * name too.
 */
public class LikeUserGridAdapter extends BaseAdapter {

    private Activity context;
    /**
     * protected so that a subclass can read the same shared list and append to it.
     */
    protected List<User> dataList;
    private int layoutId;
    private DisplayImageOptions options;

    public LikeUserGridAdapter(Activity context, List<User> dataList) {
        this(context, dataList, R.layout.item_like_user_grid);
    }

    protected LikeUserGridAdapter(Activity context, List<User> dataList, int layoutId) {
        this.context = context;
        this.dataList = dataList;
        this.layoutId = layoutId;
        // Avatars are cached in memory only. The default image is shown for an empty uri and for a
        // failed load.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_default_bg)
                .showImageOnFail(R.drawable.image_default_bg)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public User getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // No holder is kept, so the views are looked up again on each bind. This works for
            // whatever layout was passed in.
            convertView = View.inflate(context, layoutId, null);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.like_user_avatar);
        User user = getItem(position);
        String avatarPath = user.getAvatarPath();
        // A null path shows the default image directly, without asking the loader.
        if (avatarPath == null) {
            avatar.setImageResource(R.drawable.image_default_bg);
        } else if (avatarPath.contains("http")) {
            ImageLoader.getInstance().displayImage(avatarPath, avatar, options);
        } else {
            ImageLoader.getInstance().displayImage("file://" + avatarPath, avatar, options);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_add_user_name);
        // findViewById returns null when the row layout has no tv_add_user_name, and the name is
        // then left out.
        if (name != null) {
            name.setText(user.getName());
        }
        return convertView;
    }
}
