/*
 * Lets the user build and edit the comment list of a moment, then returns the edited list to the
 * caller. The list arrives in the intent and is shown through a CommentAdapter under a fixed
 * header row. Typed text goes to the presenter through sendTextMessage, and addMessage appends a
 * Comment to the adapter, tagging it with any pending reply name. Long-press edits the text,
 * changes the avatar or deletes an entry in place, and tapping an entry sets the reply target for
 * the next added comment. Saving, either from the title button or from the dialog shown on back,
 * returns the adapter's list with result code 306.
 */
package cn.lordavex.spurious.vp.moment.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.global.BaseActivity;
import cn.lordavex.spurious.model.db_model.Comment;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.helper.DialogHelper;
import cn.lordavex.spurious.support.helper.MoveToHelper;
import cn.lordavex.spurious.support.utils.DensityUtil;
import cn.lordavex.spurious.support.utils.ToastUtils;
import cn.lordavex.spurious.support.widget.dialog.ModifyContentDialog;
import cn.lordavex.spurious.vp.contact.select_user.SelectUserActivity;

import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class CommentActivity extends BaseActivity {

    /**
     * These values are the indexes of the long-press menu items (edit text, change avatar,
     * delete), so reordering menuItems means changing them too.
     */
    private static final int MODIFY_TEXT = 0;
    private static final int MODIFY_AVATAR = 1;
    private static final int DELETE_ITEM = 2;

    @Inject
    CommentPresenter mPresenter;

    @InjectView(R.id.lv_chat_message)
    ListView mChatMessageListView;

    @InjectView(R.id.title_bar_app_name_text)
    TextView title;

    @InjectView(R.id.ll_guide_chat)
    LinearLayout chatGuide;

    @InjectView(R.id.title_bar_right_container)
    ImageView imageAdd;

    @InjectView(R.id.bottom_edit_text)
    EditText mMessageEditText;

    @InjectView(R.id.bottom_add_image)
    TextView mMessageSend;

    @InjectView(R.id.bottom_user_avatar)
    ImageView avatarImage;

    @InjectView(R.id.title_bar_right_container_text)
    TextView topSaveView;

    @InjectView(R.id.title_bar_back)
    ImageView backView;

    @InjectView(R.id.bottom_hint_long_press)
    LinearLayout bottomHintLayout;

    @InjectView(R.id.tv_hint_content)
    TextView bottomHintText;

    private String replyToName;
    private InputMethodManager imm;

    private DisplayImageOptions options;

    /**
     * Index into the adapter's list, with the header excluded, of the comment whose avatar the
     * user picker replaces under request 383. It stays -1 until a long-press avatar change
     * happens.
     */
    private int currentPosition = -1;

    /**
     * Several callers reach hideGuide: initView and the keyboard listener. This flag makes the
     * header row and the adapter get created only once.
     */
    private boolean isAddHead;
    private CommentAdapter adapter;

    /**
     * onCreate replaces this list with the one from the intent. The adapter is built on the same
     * object, so edits through adapter.getDataList() change this list too.
     */
    private List<Comment> dataList = new ArrayList<Comment>();

    private int[] contentTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_edit);
        // Both caches are off, so the bottom avatar is loaded again on every display call.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();

        // Never null from MomentActivity (an empty list for a moment without comments), as
        // CommentPresenter.init reads it.
        dataList = (List<Comment>)getIntent().getSerializableExtra("INTENT_KEY_COMMENT_DATA");
        // Passed unchanged to the presenter through initData in initView.
        contentTime = getIntent().getIntArrayExtra("INTENT_KEY_MOMENT_TIME_DATA");

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
    }

    private void initView() {

        // The presenter gets this activity as its view before initData and init run.
        mPresenter.setView(this);
        mPresenter.initData(contentTime);
        mPresenter.init(this);

        imageAdd.setVisibility(View.GONE);
        title.setText("评论编辑");
        topSaveView.setVisibility(View.VISIBLE);
        topSaveView.setText("保存");

        mMessageEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button takes its idle style only when the field is empty and the change
                // starts at 0. Any other text gives the active white-on-colour style.
                if (start == 0 && TextUtils.isEmpty(s)) {
                    mMessageSend.setBackgroundResource(R.drawable.send_btn);
                    mMessageSend.setTextColor(Color.BLACK);
                } else {
                    mMessageSend.setBackgroundResource(R.drawable.chat_text_bg_send);
                    mMessageSend.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mMessageSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = mMessageEditText.getText().toString();
                // Empty input only shows a toast. Otherwise the text goes to the presenter, the
                // field and any reply hint are cleared, and the keyboard is hidden.
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(CommentActivity.this, "评论内容不能不空");
                } else {
                    mPresenter.sendTextMessage(msg);
                    mMessageEditText.setText("");
                    mMessageEditText.setHint("");
                    imm.hideSoftInputFromWindow(mMessageEditText.getWindowToken(), 0);
                }
            }
        });

        mChatMessageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // position 0 is the header view
                if (position <= 0) {
                    return false;
                }
                String[] menuItems = {"修改文字内容", "修改用户头像", "删除本条内容"};
                AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setItems(menuItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case MODIFY_TEXT:
                                // ListView positions count the header, so position - 1 is the
                                // index in the adapter's list. For example, long-pressing the
                                // first comment gives position 1 and index 0.
                                showCustomDialog(adapter.getDataList().get(position - 1).getContent(), position - 1);
                                break;
                            case MODIFY_AVATAR:
                                // The index is stored because the avatar change completes later,
                                // in onActivityResult with request 383.
                                currentPosition = position - 1;
                                showUserList();
                                break;
                            case DELETE_ITEM:
                                showDeleteDialog(position - 1);
                                break;
                        }
                    }
                });
                builder.create().show();
                return true;
            }
        });

        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.showPopupWindow(avatarImage);
            }
        });

        // With a list, the header and adapter are built at once. Otherwise adapter stays null
        // until the keyboard listener calls hideGuide, and the back handlers check for that null.
        if (dataList != null) {
            hideGuide();
        }

        topSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_KEY_COMMENT_LIST", (Serializable) adapter.getDataList());
                // The caller must match result code 306 to read INTENT_KEY_COMMENT_LIST. The save
                // dialog uses the same code and key.
                setResult(306, intent);
                finish();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no adapter or an empty list there is nothing to save, so the activity
                // closes without asking.
                if (adapter == null || adapter.getDataList().size() == 0) {
                    finish();
                } else {
                    showSaveDialog();
                }
            }
        });

        firstShowPopupWindow();
        if (dataList != null) {
            showBottomHint();
        }
        softKeyboardShowListener();
        replyComment();
    }

    /**
     * replyToName is applied and then cleared, so only the first comment added after tapping an
     * entry becomes a reply.
     */
    public void addMessage(Comment comment) {
        if (!TextUtils.isEmpty(replyToName)) {
            comment.setReplyToUserName(replyToName);
        }
        adapter.addComment(comment);
        replyToName = null;
        showBottomHint();
    }

    public void setBottomAvatar(User user) {
        if (user != null) {
            String avatarPath = user.getAvatarPath();
            if (avatarPath.contains("http")) {
                ImageLoader.getInstance().displayImage(avatarPath, avatarImage, options);
            } else {
                ImageLoader.getInstance().displayImage("file://" + avatarPath, avatarImage, options);
            }
        }
    }

    /**
     * The guide is hidden on every call, while the header and adapter are added only on the first
     * one. The header is added before setAdapter, which older ListView versions require.
     */
    public void hideGuide() {
        chatGuide.setVisibility(View.GONE);
        if (!isAddHead) {
            isAddHead = true;
            showHintMessage();
            adapter = new CommentAdapter(this, dataList);
            mChatMessageListView.setAdapter(adapter);
        }
    }

    private void showHintMessage() {
        View view = View.inflate(this, R.layout.item_message_system_comment, null);
        mChatMessageListView.addHeaderView(view);
    }

    public void firstShowPopupWindow() {
        // The 80 ms delay lets the activity window attach before the popup is anchored to
        // avatarImage. Anchoring a popup to a view whose window is not yet attached can fail.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mPresenter.showPopupWindow(avatarImage);
            }
        }.sendEmptyMessageDelayed(0, 80);
    }

    private void showBottomHint() {
        bottomHintText.setText("小贴士:长按条目可以删除或修改发送过的内容");
        bottomHintLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 294 only updates the presenter's user. Request 383 comes from showUserList, and
        // it also copies the picked user's avatar and name into the comment stored in
        // currentPosition.
        if (requestCode == 294 && data != null) {
            User user = (User) data.getSerializableExtra("INTENT_KEY_USER_DATA");
            mPresenter.onUserDataResult(user);
        } else if (requestCode == 383 && data != null) {
            // 修改评论条目的头像
            User user = (User) data.getSerializableExtra("INTENT_KEY_USER_DATA");
            mPresenter.onUserDataResult(user);
            if (currentPosition != -1) {
                Comment comment = adapter.getDataList().get(currentPosition);
                comment.setAvatarPath(user.getAvatarPath());
                comment.setUserName(user.getName());
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void showCustomDialog(String content, final int position) {
        final ModifyContentDialog contentDialog = new ModifyContentDialog(
                CommentActivity.this,
                new ModifyContentDialog.OnOkClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String content) {
                        adapter.getDataList().get(position).setContent(content);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                },
                content);

        WindowManager.LayoutParams params = contentDialog.getWindow().getAttributes();
        // A negative y moves the dialog 40dp up from its gravity position. This is set before show
        // so that it applies when the dialog first appears.
        params.y = -DensityUtil.dp2px(this, 40);
        contentDialog.show();
    }

    private void showUserList() {
        // Request code 383 selects the branch in onActivityResult that rewrites the long-pressed
        // comment.
        MoveToHelper.moveToContactUserViewForResult(this,
                383,
                getResources().getString(R.string.user_for_chat),
                SelectUserActivity.CHOICE_MODE_SINGLE);
    }

    /**
     * Counts delayed layout checks in which the root view is more than 100px taller than the edit
     * text. The third such check calls hideGuide.
     */
    private int keyboardShownCount = 0;
    private void softKeyboardShowListener() {

        mMessageEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mMessageEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //如果软键盘显示，那么linearlayout被遮挡的距离应该大于100像素

                        int offset = mMessageEditText.getRootView().getHeight() - mMessageEditText.getHeight();

                        if (offset > 100) {
                            keyboardShownCount ++;
                            // Only the count of exactly 3 triggers the call. Later counts do
                            // nothing more, and hideGuide would add nothing on a second call
                            // anyway.
                            if (keyboardShownCount == 3) {
                                hideGuide();
                            }
                        }
                    }
                }, 80);
            }
        });
    }

    private void replyComment() {
        mChatMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the header (position 0) are ignored. For comment rows, position - 1
                // gives the list index, and the hint becomes "回复" + name + ":".
                if (position > 0) {
                    replyToName = adapter.getDataList().get(position - 1).getUserName();
                    mMessageEditText.setHint("回复" + replyToName + ":");
                    mMessageEditText.requestFocus();
                    // Focus is requested and the keyboard is then forced open, first through
                    // showSoftInput and again through toggleSoftInput.
                    imm.showSoftInput(mMessageEditText, InputMethodManager.SHOW_FORCED);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });
    }

    private void showSaveDialog() {
        // "保存" returns the list with code 306. "不保存" finishes without setting a result.
        DialogHelper.showCertainDialog(this, "是否保存评论信息", "保存",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_KEY_COMMENT_LIST", (Serializable) adapter.getDataList());
                        setResult(306, intent);
                        finish();
                    }
                }, "不保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as the title bar back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adapter == null || adapter.getDataList().size() == 0) {
                finish();
            } else {
                showSaveDialog();
            }
        }
        // super.onKeyDown is never called, so the default back handling does not run. The branch
        // above fully decides what the back key does.
        return false;
    }

    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否要删除本条信息");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Removes by list index, with the header excluded, from the list shared with this
                // activity. The ListView is then refreshed.
                adapter.getDataList().remove(position);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // Clears the presenter's user list and current user before the activity is destroyed.
        mPresenter.setUsers(new ArrayList<User>());
        mPresenter.setCurrentUser(null);
        super.onDestroy();
    }

    public void showNullUserAlert() {
        ToastUtils.showToast(this, "请添加评论人后再写评论内容");
    }

    /**
     * Returns the list from the intent, the same object the adapter was built on.
     * CommentPresenter.init reads it.
     */
    public List<Comment> getDataList() {
        return dataList;
    }
}
