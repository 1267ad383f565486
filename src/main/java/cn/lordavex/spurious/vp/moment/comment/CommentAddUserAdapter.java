package cn.lordavex.spurious.vp.moment.comment;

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
 * Rows of the comment authors offered in the author popup: avatar and name. The list is kept by
 * reference, so it is the presenter's user list.
 */
public class CommentAddUserAdapter extends BaseAdapter {

    private Activity context;
    private List<User> dataList;
    private DisplayImageOptions options;

    public CommentAddUserAdapter(Activity context, List<User> dataList) {
        this.context = context;
        this.dataList = dataList;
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
            convertView = View.inflate(context, R.layout.item_comment_add_user, null);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_add_user_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.tv_add_user_name);
        User user = getItem(position);
        String avatarPath = user.getAvatarPath();
        if (avatarPath == null) {
            avatar.setImageResource(R.drawable.image_default_bg);
        } else if (avatarPath.contains("http")) {
            ImageLoader.getInstance().displayImage(avatarPath, avatar, options);
        } else {
            ImageLoader.getInstance().displayImage("file://" + avatarPath, avatar, options);
        }
        name.setText(user.getName());
        return convertView;
    }

    public List<User> getDataList() {
        return dataList;
    }

    public void addUser(User user) {
        dataList.add(user);
        notifyDataSetChanged();
    }
}
