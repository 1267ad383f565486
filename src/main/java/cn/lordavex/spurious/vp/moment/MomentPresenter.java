/*
 * Presenter for MomentActivity. It owns the like-user and comment adapters and gives them to the
 * view in init, so init must run before the other methods. Liker updates are shuffled into a list
 * the grid adapter keeps. The like-edit status chooses between a fresh user selection and one
 * preselected with the current likers' IDs.
 */
package cn.lordavex.spurious.vp.moment;

import cn.lordavex.spurious.global.BasePresenter;
import cn.lordavex.spurious.model.db_model.Comment;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.vp.moment.comment.CommentAdapter;
import cn.lordavex.spurious.vp.moment.like.LikeUserGridAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MomentPresenter extends BasePresenter<MomentActivity> {

    /**
     * ADD, the starting status, opens an empty selection; EDIT preselects the current likers.
     */
    public static final int LIKE_EDIT_BTN_STATUS_ADD = 1;
    public static final int LIKE_EDIT_BTN_STATUS_EDIT = 2;

    LikeUserGridAdapter likeUserGridAdapter;
    /**
     * Given to LikeUserGridAdapter in init. It is refilled in place so the adapter keeps seeing
     * the same list.
     */
    List<User> likeUserList = new ArrayList<>();
    private CommentAdapter commentAdapter;
    private List<Comment> commentData = new ArrayList<>();
    int likeEditBtnStatus = LIKE_EDIT_BTN_STATUS_ADD;

    @Override
    public void init(MomentActivity view) {
        super.init(view);

        //for like user grid adapter
        likeUserGridAdapter = new LikeUserGridAdapter(getActivity(), likeUserList);
        mView.setLikeUserGridAdapter(likeUserGridAdapter);

        //for comment adapter
        commentAdapter = new CommentAdapter(getActivity(),commentData);
        mView.setCommentAdapter(commentAdapter);
    }

    public void setLikeUserList(List<User> userList) {
        // Shuffles the caller's list in place before copying it, so the caller's order changes
        // too. The grid shows likers in random order after each update.
        Collections.shuffle(userList);
        likeUserList.clear();
        likeUserList.addAll(userList);
        likeUserGridAdapter.notifyDataSetChanged();
    }

    public void showComments(List<Comment> comments) {
        commentAdapter.setDataList(comments);
        commentAdapter.notifyDataSetChanged();
    }

    public void clickLikeEditBtn() {
        if(likeEditBtnStatus == LIKE_EDIT_BTN_STATUS_ADD) {
            mView.moveToContactUserViewForResult();
        } else {
            // Uses the stored, shuffled order. For likers with IDs 7 and 3 stored in that order,
            // it passes [7, 3].
            int[] userIDList = new int[likeUserList.size()];
            for (int i = 0; i < likeUserList.size(); i++) {
                userIDList[i] = likeUserList.get(i).getUserID();
            }
            mView.moveToContactUserViewForResultWithData(userIDList);
        }

    }

    public void setLikeEditBtnStatus(int likeEditBtnStatus) {
        this.likeEditBtnStatus = likeEditBtnStatus;
    }
}
