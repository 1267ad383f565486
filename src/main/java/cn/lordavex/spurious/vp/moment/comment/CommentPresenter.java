/*
 * Drives a comment-writing screen: it builds a popup for choosing who writes each comment, keeps
 * the list of choosable users, and turns typed text into comments with a made-up time of day. init
 * must run first, since it inflates the popup and fills the user list from the current user and
 * the authors of the screen's existing comments. Sending reuses the hour and minute fields across
 * calls, so each new comment's time moves forward from the previous one. A user chosen from the
 * contact picker comes back through onUserDataResult, which makes that user current and adds them
 * to the popup list once.
 */
package cn.lordavex.spurious.vp.moment.comment;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.global.BasePresenter;
import cn.lordavex.spurious.model.db_model.Comment;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.helper.MoveToHelper;
import cn.lordavex.spurious.support.utils.DensityUtil;
import cn.lordavex.spurious.support.utils.TimeSelectUtils;
import cn.lordavex.spurious.vp.contact.select_user.SelectUserActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.inject.Singleton;

@Singleton
public class CommentPresenter extends BasePresenter<CommentActivity> {
    private TextView selfOptionButton;
    private TextView selfUserName;
    private ImageView selfAvatar;
    private LinearLayout selfLayout;
    private ListView addUserListView;
    private CommentAddUserAdapter commentAddUserAdapter;
    private User currentUser;

    private List<Comment> dataList;

    ViewGroup contentView;
    PopupWindow popupWindow;

    /**
     * Both fields use -1 to mean "not set yet"; init never resets them, so the time keeps moving
     * forward across every message this instance sends.
     */
    private int minute = -1;//分钟，这个数会自动增长
    private int hour = -1;//只定义一次
    private List<User> users = new ArrayList<>();

    /**
     * When set, index 2 is used as the starting hour and index 3 as the starting minute; when
     * null, the current clock is used instead.
     */
    private int[] contentTime;

    @Override
    public void init(CommentActivity view) {
        super.init(view);
        // Only a user set through setCurrentUser before init is put at the head of the list.
        if (currentUser != null) users.add(currentUser);
        dataList = mView.getDataList();
        contentView = (ViewGroup) View.inflate(getActivity(), R.layout.choose_user_popup_window_comment, null);
        selfAvatar = (ImageView) contentView.findViewById(R.id.iv_avatar_popup_to);
        selfOptionButton = (TextView) contentView.findViewById(R.id.tv_option_to);
        selfUserName = (TextView) contentView.findViewById(R.id.tv_user_name_to);
        selfLayout = (LinearLayout) contentView.findViewById(R.id.self_option_root_layout);
        addUserListView = (ListView) contentView.findViewById(R.id.lv_add_user);
        if (selfOptionButton.getText().equals("添加")) {
            selfUserName.setText("评论人");
        }
        selfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the popup before opening the picker and shows the currently selected
                // author on the bottom avatar.
                popupWindow.dismiss();
                moveToContactUserView();
                mView.setBottomAvatar(currentUser);
            }
        });
        selfOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the row click, this leaves the popup open.
                moveToContactUserView();
                mView.hideGuide();
            }
        });

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        commentAddUserAdapter = new CommentAddUserAdapter(getActivity(), users);
        addUserListView.setAdapter(commentAddUserAdapter);
        addUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentUser = commentAddUserAdapter.getDataList().get(position);
                popupWindow.dismiss();
                mView.setBottomAvatar(currentUser);
            }
        });

        // One user is added for each existing comment, with no duplicate check, so an author of
        // several comments is listed several times.
        if (!dataList.isEmpty()) {
            for (Comment comment : dataList) {
                User user = new User();
                user.setName(comment.getUserName());
                user.setAvatarPath(comment.getAvatarPath());
                users.add(user);
            }
        }
    }

    public void moveToContactUserView() {
        // Opens the single-choice contact picker for a result, using request code 294 and the
        // chat-user title.
        MoveToHelper.moveToContactUserViewForResult(getActivity(),
                294,
                getActivity().getResources().getString(R.string.user_for_chat),
                SelectUserActivity.CHOICE_MODE_SINGLE);
    }

    public void sendTextMessage(String msg) {
        // Without a chosen author, no comment is built and the view shows an alert instead.
        if (currentUser == null) {
            mView.showNullUserAlert();
        } else {
            Comment comment = new Comment();
            comment.setAvatarPath(currentUser.getAvatarPath());
            comment.setContent(msg);
            if (contentTime != null) {
                minute = getRandomTime(contentTime[3]);
                // The hour is taken once from the start time and then only moves on by carrying
                // minutes, past 23 back to 0. For example, with a start of 10:50, a draw of 15 gives
                // 65, which shows as 11:05.
                if (hour == -1) hour = contentTime[2];
                // A draw adds at most 29, so a base minute below 60 gives a value below 89, and
                // one carry is enough. For example, 23:58 plus 20 gives 78, which becomes 0:18.
                if (minute >= 60) {
                    hour = (hour + 1) % 24;
                    minute = minute % 60;
                }
                comment.setShowTime(TimeSelectUtils.formatTime(hour) + ":" + TimeSelectUtils.formatTime(minute));
            } else {
                Date date = new Date();
                minute = getRandomTime(date.getMinutes());
                // Without a preset start time, the clock starts one hour before the current hour
                // (23 just after midnight).
                if (hour == -1) hour = (date.getHours() + 23) % 24;
                if (minute >= 60) {
                    hour = (hour + 1) % 24;
                    minute = minute % 60;
                }
                comment.setShowTime(TimeSelectUtils.formatTime(hour) + ":" + TimeSelectUtils.formatTime(minute));
            }

            // The real send time is stored separately from the displayed made-up time.
            comment.setTimestamp(System.currentTimeMillis());
            if (currentUser != null) comment.setUserName(currentUser.getName());
            mView.addMessage(comment);
        }
    }

    public void showPopupWindow(View view) {
        // Drops the popup 5 pixels to the right of the anchor and 10dp below it.
        popupWindow.showAsDropDown(view, 5, DensityUtil.dp2px(getActivity(), 10));
    }

    public void onUserDataResult(User user) {
        currentUser = user;
        boolean isAddUser = true;
        // A user counts as already listed only when both the name and the avatar path match. A
        // match is not added again, but it still becomes the current user.
        for (User addUser : commentAddUserAdapter.getDataList()) {
            if (user.getName().equals(addUser.getName()) & user.getAvatarPath().equals(addUser.getAvatarPath())) {
                isAddUser = false;
            }
        }
        if (isAddUser) commentAddUserAdapter.addUser(user);
        popupWindow.dismiss();
        mView.setBottomAvatar(currentUser);
    }

    // Adds up to 29 minutes to the last used minute, or to the given start minute on first use
    private int getRandomTime(int min) {
        return minute == -1 ? new Random().nextInt(30) + min : new Random().nextInt(30) + minute;
    }

    public void setUsers(List<User> users) {
        // Replaces the list object; init hands the list that is current at that moment to the
        // adapter, so this should be called before init.
        this.users = users;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    public void initData(int[] contentTime) {
        // Must be called before the first send to take effect, because the hour is fixed on the
        // first send.
        this.contentTime = contentTime;
    }
}
