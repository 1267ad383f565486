/*
 * Reuses the like grid's binding with the item_comment_add_user row. The parent's getView fills in
 * the name because it finds a name view in that row. This class adds access to the shared list and
 * an append that redraws at once.
 */
package cn.lordavex.spurious.vp.moment.comment;

import android.app.Activity;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.vp.moment.like.LikeUserGridAdapter;

import java.util.List;

/**
 * Rows of the comment authors offered in the author popup: avatar and name. The list is kept by
 * reference, so it is the presenter's user list.
 */
public class CommentAddUserAdapter extends LikeUserGridAdapter {

    public CommentAddUserAdapter(Activity context, List<User> dataList) {
        super(context, dataList, R.layout.item_comment_add_user);
    }

    public List<User> getDataList() {
        return dataList;
    }

    public void addUser(User user) {
        // The user is appended to the caller's own list, because the adapter holds it by
        // reference.
        dataList.add(user);
        notifyDataSetChanged();
    }
}
