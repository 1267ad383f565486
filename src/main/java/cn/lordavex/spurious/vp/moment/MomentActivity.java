/*
 * Drives the screen for building a moment: one author header, a grid of images, a grid of users
 * who liked it, and a list of comments. Data comes in two ways: a Moment passed in the starting
 * intent, shown once by initView, or results from the content, user-selection and comment screens,
 * handled by onActivityResult. Each process* method takes a null intent to mean "use the fields
 * already set". MomentPresenter owns the like and comment adapters and picks the like-editing
 * path. MomentImageGridAdapter draws the image grid from mDataList, a list this activity shares
 * with it.
 */
package cn.lordavex.spurious.vp.moment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.global.BaseActivity;
import cn.lordavex.spurious.model.db_model.Comment;
import cn.lordavex.spurious.model.db_model.ImageItem;
import cn.lordavex.spurious.model.db_model.Moment;
import cn.lordavex.spurious.model.db_model.MomentContent;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.helper.DialogHelper;
import cn.lordavex.spurious.support.helper.MoveToHelper;
import cn.lordavex.spurious.support.utils.StringUtils;
import cn.lordavex.spurious.support.utils.ToastUtils;
import cn.lordavex.spurious.support.utils.WindowUtils;
import cn.lordavex.spurious.support.widget.ExpandableGridView;
import cn.lordavex.spurious.vp.contact.select_user.SelectUserActivity;
import cn.lordavex.spurious.vp.moment.comment.CommentAdapter;
import cn.lordavex.spurious.vp.moment.content.MomentContentActivity;
import cn.lordavex.spurious.vp.moment.like.LikeUserGridAdapter;

import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class MomentActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Injected. initView calls its init before anything else, so its like and comment adapters
     * exist before any process* method passes data to them.
     */
    @Inject
    MomentPresenter presenter;
    @InjectView(R.id.comment_edit_btn)
    ImageView commentEdit;
    @InjectView(R.id.like_edit_btn)
    ImageView likeEdit;
    @InjectView(R.id.edit_image)
    ImageView contentEdit;
    @InjectView(R.id.like_user_list_empty_view)
    ImageView likeUserListEmptyView;
    @InjectView(R.id.like_user_grid_view)
    ExpandableGridView likeUserGridView;
    @InjectView(R.id.avatar_image)
    ImageView avatarImage;
    @InjectView(R.id.comment_edit_avatar)
    ImageView commentImage;
    @InjectView(R.id.user_name)
    TextView userNameText;
    @InjectView(R.id.user_content_text)
    TextView contentText;
    @InjectView(R.id.user_time_text)
    TextView timeText;
    @InjectView(R.id.lv_comment_list)
    ListView commentListView;
    @InjectView(R.id.user_time_layout)
    RelativeLayout timeTextLayout;
    @InjectView(R.id.title_bar_app_name_text)
    TextView titleBarName;
    @InjectView(R.id.title_bar_right_container)
    ImageView titleBarRightImg;
    @InjectView(R.id.title_bar_back)
    ImageView titleBack;
    @InjectView(R.id.title_bar_right_container_text)
    TextView titleBarRightText;
    @InjectView(R.id.user_address_text)
    TextView addressText;

    @InjectView(R.id.image_gridview_empty_view)
    ImageView imageGridViewEmptyView;

    /**
     * The moment content being edited. Null means nothing has been made yet; the edit click, the
     * preview check and showDialog all branch on this.
     */
    MomentContent mContent;
    private MomentImageGridAdapter mAdapter;
    @InjectView(R.id.image_grid)
    ExpandableGridView mGridView;
    /**
     * The same list object is handed to mAdapter. It must only be changed in place (clear/addAll)
     * and then followed by notifyDataSetChanged; assigning a new list would leave the grid showing
     * the old one.
     */
    public List<String> mDataList = new ArrayList<String>();
    private Moment momentData;
    private List<User> userList;
    private List<Comment> comments = new ArrayList<Comment>();
    /**
     * Time array returned with the content result and passed on to the comment screen. It stays
     * null until a content result arrives, including when the moment came from the intent.
     */
    private int[] contentTime;
    /**
     * Image paths found by the last content update, either parsed from a path string or taken from
     * the image items. mDataList is refilled from it.
     */
    private List<String> imageList;

    /**
     * Fractions of the screen width. On a 1080 px screen, multi-image cells are
     * (int)(1080*0.22)=237 px, and a single image is at most 540 px on its long side.
     */
    final float IMAGE_VIEW_WIDTH_SCALE_WHEN_MULTI_IMAGES = 0.22F;
    final float IMAGE_VIEW_MAX_WIDTH_SCALE_WHEN_SINGLE_IMAGE = 0.5F;
    /**
     * Used only for the avatar: cached in memory, not on disk.
     */
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment);
        initView();
    }

    private void initView() {
        // Must come first: the presenter attaches its adapters here, and the process* calls below
        // rely on them.
        presenter.init(this);
        // Null when the screen is opened for a brand new moment; the header and lists then keep
        // their layout defaults.
        momentData = (Moment) getIntent().getSerializableExtra("INTENT_KEY_MOMENT_DATA");
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).build();

        titleBarName.setText("制作微信朋友圈");
        titleBarRightImg.setVisibility(View.GONE);
        titleBarRightText.setVisibility(View.VISIBLE);
        titleBarRightText.setOnClickListener(this);
        likeUserGridView.setEmptyView(likeUserListEmptyView);
        titleBack.setOnClickListener(this);
        contentEdit.setOnClickListener(this);
        likeEdit.setOnClickListener(this);
        likeUserListEmptyView.setOnClickListener(this);
        commentEdit.setOnClickListener(this);
        initMomentImageGridView();
        if (momentData != null) {
            mContent = momentData.getMomentContent();
            if(mContent != null) {
                // The null intent makes the method use mContent, which was just read from
                // momentData.
                processMomentContentResult(null);
            }

            // The field is kept even when empty, because processSelectLikeUserResult(null) later
            // reads it.
            userList = momentData.getLikeUsers();
            if(userList!=null && !userList.isEmpty()) {
                processSelectLikeUserResult(null);
            }
            comments = momentData.getComments();
            if(comments!=null && !comments.isEmpty()) {
                processCommentDataResult(null);
            }

        }
    }

    private void initMomentImageGridView() {
        // Column width and both adapter sizes come from the screen width, so the same layout
        // scales across devices.
        int screenWidth = WindowUtils.getScreenWidth(this);

        mGridView.setEmptyView(imageGridViewEmptyView);
        mGridView.setColumnWidth((int) (screenWidth * IMAGE_VIEW_WIDTH_SCALE_WHEN_MULTI_IMAGES));
        mAdapter = new MomentImageGridAdapter(this, mDataList, (int) (screenWidth * IMAGE_VIEW_WIDTH_SCALE_WHEN_MULTI_IMAGES), (int) (screenWidth*IMAGE_VIEW_MAX_WIDTH_SCALE_WHEN_SINGLE_IMAGE));
        mGridView.setAdapter(mAdapter);
        // An existing moment with no content or no image items starts with the grid and its empty
        // view hidden.
        if(momentData!=null && (momentData.getMomentContent() == null || momentData.getMomentContent().imageItemList == null || momentData.getMomentContent().imageItemList.isEmpty())) {
            hideContentImages();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_image:
            if(mContent == null) {
                //表明朋友圈第一次制作
                startActivityForResult(new Intent(getApplicationContext(), MomentContentActivity.class), 502);
            } else {
                //表明朋友圈不是第一次制作
                Intent intent = new Intent(getApplicationContext(), MomentContentActivity.class);
                // The flag tells the content screen it is editing existing data; the content
                // itself goes in the next extra. Both use request 502, handled in
                // onActivityResult.
                intent.putExtra("INTENT_KEY_MOMENTCONTENT_DATA","hasData");
                intent.putExtra("INTENT_KEY_MOMENT_CONTENT_DATA",mContent);
                startActivityForResult(intent,502);
            }
            break;
            case R.id.like_user_list_empty_view:
            moveToContactUserViewForResult();
            break;
            case R.id.like_edit_btn:
            // The presenter picks plain selection or selection with the current likers
            // preselected, depending on the status set by processSelectLikeUserResult.
            presenter.clickLikeEditBtn();
            break;
            case R.id.comment_edit_btn:
                // contentTime may still be null if no time was chosen yet.
                MoveToHelper.moveToCommentView(this,comments, contentTime);
                break;
            case R.id.title_bar_back:
                showDialog();
                break;
            case R.id.title_bar_right_container_text:
                // Preview needs content, plus either text or at least one image in mDataList. Only
                // then are the current comments, likers and content wrapped in a new Moment.
                if(mContent == null) {
                    ToastUtils.showToast(this,"请填写内容后再预览");
                }else if(TextUtils.isEmpty(mContent.getContent()) && mDataList.isEmpty()) {
                    ToastUtils.showToast(this,"请添加图片或填写内容后再预览");
                } else {
                    Moment moment = new Moment();
                    moment.setComments(comments);
                    moment.setLikeUsers(userList);
                    moment.setMomentContent(mContent);
                    MoveToHelper.moveToMomentPreviewView(this,moment);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request 295 matches the branch in onActivityResult, which also expects 295 as the result
     * code.
     */
    public void moveToContactUserViewForResult() {
        MoveToHelper.moveToContactUserViewForResult(this, 295, getResources().getString(R.string.user_for_zan), SelectUserActivity
                .CHOICE_MODE_MULTI);
    }

    /**
     * Same request as above, but passes the IDs of the current likers so the selection screen can
     * start with them chosen.
     */
    public void moveToContactUserViewForResultWithData(int[] userIDList) {
        MoveToHelper.moveToContactUserViewForResultWithData(this, 295, getResources().getString(R.string.user_for_zan), SelectUserActivity
                .CHOICE_MODE_MULTI, userIDList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request is paired with a specific result code: 502 with RESULT_OK, 295 with 295,
        // and 307 with 306. Any other pair, such as a cancelled screen, leaves the view as it is.
        if (requestCode == 502 && resultCode == RESULT_OK) {
            processMomentContentResult(data);
        } else if (requestCode == 295 && resultCode == 295) {
            processSelectLikeUserResult(data);
        } else if (requestCode == 307 && resultCode == 306) {
            processCommentDataResult(data);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the temporary draft here means a later screen for a new moment does not find
        // leftovers, even when the activity ends without the dialog.
        removeTempFromPref();
        super.onDestroy();
    }


    /**
     * 删除缓存中的朋友圈编译信息
     */
    private void removeTempFromPref() {
        // Six draft keys are removed from the "MYAPP" preferences, each with its own synchronous
        // commit.
        SharedPreferences sp = getSharedPreferences("MYAPP", MODE_PRIVATE);
        sp.edit().remove("PREF_TEMP_IMAGES").commit();
        sp.edit().remove("PREF_TEMP_AVRTARPATH").commit();
        sp.edit().remove("PREF_TEMP_USERNAME").commit();
        sp.edit().remove("PREF_TEMP_CONTENT").commit();
        sp.edit().remove("PREF_TEMP_TIME").commit();
        sp.edit().remove("PREF_TEMP_ADDRESS").commit();

    }

    /**
     * With a null intent, uses userList as already set from momentData. Otherwise it replaces
     * userList with the selected users from the result. It then records whether likes are being
     * added or edited and sends the list to the presenter.
     */
    private void processSelectLikeUserResult(Intent data) {
        if (data != null) {
            userList = (ArrayList<User>) data.getSerializableExtra("INTENT_KEY_USER_DATA");
        }
        // Both branches set the same icon; only the presenter status differs, so an empty result
        // makes the next like-edit click start a fresh selection.
        if (userList.isEmpty()) {
            likeEdit.setImageResource(R.mipmap.ic_content_edit);
            presenter.setLikeEditBtnStatus(MomentPresenter.LIKE_EDIT_BTN_STATUS_ADD);
        } else {
            likeEdit.setImageResource(R.mipmap.ic_content_edit);
            presenter.setLikeEditBtnStatus(MomentPresenter.LIKE_EDIT_BTN_STATUS_EDIT);
        }
        // The presenter shuffles this list in place, so userList itself is reordered too.
        presenter.setLikeUserList(userList);
    }

    /**
     * Fills the author header from mContent, using a fallback for each missing field, and then
     * refreshes the image grid. A non-null intent first replaces mContent and contentTime with the
     * content screen's result.
     */
    private void processMomentContentResult(Intent data) {
        //该值若有意义则表明MomentContent从上一个activity传递过来，否则从缓存中获取
        if(data != null) {
            mContent = (MomentContent) data.getSerializableExtra("INTENT_KEY_MOMENT_DATA");
            contentTime = data.getIntArrayExtra("INTENT_KEY_MOMENT_TIME_DATA");
        }
        if (mContent.getAvatarPath() != null) {
            String avatarPath = mContent.getAvatarPath();
            if (avatarPath.contains("http")) {
                ImageLoader.getInstance().displayImage(avatarPath, avatarImage, options);
            } else {
                ImageLoader.getInstance().displayImage("file://" + avatarPath, avatarImage, options);
            }

        } else {
            avatarImage.setImageResource(R.drawable.image_default_bg);
        }
        if (mContent.getUserName() != null) {
            userNameText.setText(mContent.getUserName());
        } else {
            userNameText.setText("我是苦逼程序员");
        }
        if (mContent.getContent() != null) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(mContent.getContent());
        } else {
            // Placeholder text is set, but the view is hidden right after, so nothing shows until
            // content exists.
            contentText.setText("爸爸们赶快编辑吧！");
            contentText.setVisibility(View.GONE);
        }

        // The time row and the address view are shown only when their value is non-null; an empty
        // string still shows an empty row.
        if (mContent.getTime() != null) {
            timeTextLayout.setVisibility(View.VISIBLE);
            timeText.setText(mContent.getTime());
        } else {
            timeTextLayout.setVisibility(View.GONE);
        }
        if (mContent.getAddress() != null) {
            addressText.setVisibility(View.VISIBLE);
            addressText.setText(mContent.getAddress());
        } else {
            addressText.setVisibility(View.GONE);
        }

        //存在获取到数据源
        if(data!=null) {
            //表明数据是本次编辑获得
            processImageData(mContent.getContent(), mContent.getImagePathList());
        } else {
            //表明是imageList从缓存中获得
            List<ImageItem> imageItemList = mContent.imageItemList;
            if (imageItemList != null && !imageItemList.isEmpty()) {
                // Rebuilt from the items' sourcePath values. When there are no items, imageList
                // keeps whatever it held before.
                imageList = new ArrayList<>();
                for (ImageItem item : imageItemList) {
                    imageList.add(item.sourcePath);
                }
            }

            // Images are hidden only when there is text and no image. With neither, the grid stays
            // visible so its empty view shows the add-picture placeholder.
            if (mContent.getContent() != null && (imageList == null || imageList.isEmpty())) {
                hideContentImages();
            } else {
                showContentImages();
                mDataList.clear();
                if (imageList != null) mDataList.addAll(imageList);
                // Four images use two columns to form a 2x2 block; any other count uses three. For
                // example, five images become rows of 3 and 2.
                if(mDataList.size()==4) {
                    mGridView.setNumColumns(2);
                } else {
                    mGridView.setNumColumns(3);
                }
                // Needed because mDataList is the adapter's own list, changed in place above.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Parses the image path string from a fresh content result and applies the same show/hide and
     * column rules as the cached path in processMomentContentResult.
     */
    void processImageData(String content, String imagePathList) {
        // StringUtils.strToList may give null or an empty list; both count as "no images" in the
        // test below.
        imageList = StringUtils.strToList(imagePathList);
        if (mContent.getContent() != null && (imageList == null || imageList.isEmpty())) {
            hideContentImages();
        } else {
            showContentImages();
            mDataList.clear();
            if (imageList != null) mDataList.addAll(imageList);
            if(mDataList.size()==4) {
                mGridView.setNumColumns(2);
            } else {
                mGridView.setNumColumns(3);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Undoes hideContentImages by making the grid and its empty view visible again.
     */
    private void showContentImages() {
        imageGridViewEmptyView.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the image area takes no space in the layout.
     */
    private void hideContentImages() {
        imageGridViewEmptyView.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);
    }

    /**
     * With a null intent, shows the comments field as set from momentData. Otherwise it takes the
     * list returned by the comment screen (request 307, result 306).
     */
    private void processCommentDataResult(Intent intent) {
        if(intent != null) {
            comments = (ArrayList<Comment>) intent.getSerializableExtra("INTENT_KEY_COMMENT_LIST");
        }
        if (comments != null && !comments.isEmpty()) {
            commentListView.setVisibility(View.VISIBLE);
            // INVISIBLE, not GONE, so the avatar beside the comment list keeps its space once
            // comments appear.
            commentImage.setVisibility(View.INVISIBLE);
        }
        presenter.showComments(comments);
    }

    /**
     * Called by MomentPresenter.init; the presenter keeps the adapter and updates its list.
     */
    public void setLikeUserGridAdapter(LikeUserGridAdapter likeUserGridAdapter) {
        likeUserGridView.setAdapter(likeUserGridAdapter);
    }

    public void setCommentAdapter(CommentAdapter commentAdapter) {
        commentListView.setAdapter(commentAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Only the first back event opens the exit dialog. Repeat events from a held key go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showDialog();
            handled = true;
        } else {
           handled = super.onKeyDown(keyCode,event);
        }
        return handled;
    }

    /**
     * Asks for confirmation only when content exists, because only then is there work to lose.
     * Otherwise the draft keys are cleared and the screen closes at once. The cancel button has no
     * listener and just dismisses the dialog.
     */
    private void showDialog() {
        if(mContent != null) {
            DialogHelper.showCertainDialog(this,getResources().getString(R.string.dialog_moment_tips),"确定",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clears the list the grid adapter shares before the draft keys are removed
                    // and the activity finishes.
                    mDataList.clear();
                    removeTempFromPref();
                    finish();
                }
            },"取消");
        } else {
            removeTempFromPref();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
