/*
 * Shows a preview of one moment (avatar, name, text, address, time, images, liked users and
 * comments) and lets the user save or share it as a screenshot. onCreate sets the layout and image
 * options, then hands the intent extras to the injected presenter, whose init calls back into
 * fillData and the set/hide methods below to fill or collapse each section. Tapping the root
 * layout toggles a top bar with save and share actions, and both pass bottomTitle to the
 * presenter. bottomTitle is only assigned inside fillData, so the presenter must call fillData
 * before any save or share click can happen.
 */
package cn.lordavex.spurious.vp.moment.preview;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.global.BaseActivity;
import cn.lordavex.spurious.support.utils.ChatUtils;
import cn.lordavex.spurious.support.widget.ExpandableGridView;
import cn.lordavex.spurious.support.widget.ExpandableListView;
import cn.lordavex.spurious.vp.moment.MomentImageGridAdapter;
import cn.lordavex.spurious.vp.moment.like.LikeUserGridAdapter;

import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import roboguice.inject.InjectView;

/**
 * Moment preview
 */
public class MomentPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extras key under which the presenter reads the serialized Moment to preview.
     */
    public static final String INTENT_KEY_MOMENT_DATA = "INTENT_KEY_MOMENT_DATA";

    @InjectView(R.id.imageButton)
    ImageView title_back;
    @InjectView(R.id.avatar_image)
    ImageView avatarIv;
    @InjectView(R.id.user_name)
    TextView userName;
    @InjectView(R.id.user_content_text)
    TextView userContentText;
    @InjectView(R.id.user_address_text)
    TextView userAddressText;
    @InjectView(R.id.user_time_text)
    TextView userTimeText;
    @InjectView(R.id.image_grid)
    ExpandableGridView imageGridView;
    @InjectView(R.id.like_user_grid_view)
    ExpandableGridView likeUserGridView;
    @InjectView(R.id.comment_list)
    ExpandableListView commentListView;
    @InjectView(R.id.like_line)
    ImageView likeBottomLine;
    @InjectView(R.id.like_users_layout_container)
    RelativeLayout likeUserLayoutContainer;
    @InjectView(R.id.comments_layout_container)
    RelativeLayout commentLayoutContainer;
    @InjectView(R.id.tv_status_bar_time)
    TextView statusBarTime;
    /**** 顶部预览****/
    @InjectView(R.id.rl_top_layout_preview)
    RelativeLayout topPreviewLayout;
    @InjectView(R.id.tv_top_save)
    TextView topSave;
    @InjectView(R.id.tv_top_shared)
    TextView topShared;
    @InjectView(R.id.root_layout)
    FrameLayout rootLayout;
    @InjectView(R.id.user_detele_text)
    TextView userDeleteText;
    @InjectView(R.id.like_users_and_comments_layout_container)
    RelativeLayout likeUsersAndCommemtsLayoutContainer;

    @Inject
    MomentPreviewPresenter presenter;

    private DisplayImageOptions options;
    private String bottomTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_preview);

        // Must be built before presenter.init, because init calls fillData, which passes these
        // options to ImageLoader for the avatar; images are cached in memory only, not on disk.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).build();

        // Runs after setContentView because init writes straight into the injected views through
        // the callbacks on this activity.
        presenter.init(this, getIntent().getExtras());

        initView();
    }


    private void initView() {
        title_back.setOnClickListener(this);
        // Set once at creation; the time shown does not update afterwards.
        statusBarTime.setText(ChatUtils.getChatTime(System.currentTimeMillis()));
    }

    /**
     * A null argument leaves that view at its layout default, except content, which is made
     * INVISIBLE (its space is kept), and address, which is made GONE (the row collapses).
     */
    public void fillData(String name, String avatarPath, String content, String address, String time) {
        if (name != null)
            userName.setText(name);
        if (content != null) {
            userContentText.setText(content);
        } else {
            userContentText.setVisibility(View.INVISIBLE);
        }
        if (address != null)
            userAddressText.setText(address);
        else
            userAddressText.setVisibility(View.GONE);

        if (time != null)
            userTimeText.setText(time);
        if (null != avatarPath) {
            if (avatarPath.contains("http")) {
                ImageLoader.getInstance().displayImage(avatarPath, avatarIv, options);
            } else {
                ImageLoader.getInstance().displayImage("file://" + avatarPath, avatarIv, options);
            }
        } else {
            avatarIv.setImageResource(R.drawable.image_default_bg);
        }


        /** 保存截屏****/
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap on the root flips the top bar between GONE and VISIBLE.
                if (topPreviewLayout.getVisibility() == View.GONE) {
                    topPreviewLayout.setVisibility(View.VISIBLE);
                } else {
                    topPreviewLayout.setVisibility(View.GONE);
                }

            }
        });
        topSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar is hidden first; passing false as isShare makes the presenter switch to
                // the main view after saving.
                topPreviewLayout.setVisibility(View.GONE);

                presenter.saveScreenshot(view, bottomTitle, false);
            }
        });
        topShared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topPreviewLayout.setVisibility(View.GONE);
                // The presenter saves a screenshot first if none has been saved yet, then opens
                // sharing for the saved file.
                presenter.showShare(view, bottomTitle);
            }
        });
        // Assigned after the listeners are set but before any of them can fire; getData is
        // non-null here because the presenter stores the Moment before it calls fillData. The
        // title is the author's user name followed by a fixed suffix.
        bottomTitle = presenter.getData().getMomentContent().getUserName() + "的朋友圈";

    }


    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any other id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.imageButton:
                finish();
                break;
        }

    }


    public void setLikeUserGridAdapter(LikeUserGridAdapter likeUserGridAdapter) {
        likeUserGridView.setAdapter(likeUserGridAdapter);
    }

    public void setCommentAdapter(PreviewCommentListAdapter commentAdapter) {
        commentListView.setAdapter(commentAdapter);
    }

    public void setImageGridAdapter(MomentImageGridAdapter imageGridAdapter) {
        imageGridView.setAdapter(imageGridAdapter);
    }

    public void hideLikeUserLayoutContainer() {
        likeUserLayoutContainer.setVisibility(View.GONE);
    }

    /**
     * The like-section divider is hidden as INVISIBLE (it keeps its space), while the comment
     * container collapses with GONE.
     */
    public void hideCommentLayoutContainer() {
        likeBottomLine.setVisibility(View.INVISIBLE);
        commentLayoutContainer.setVisibility(View.GONE);
    }

    /**
     * Collapses the outer block that holds both the like and comment sections; the presenter calls
     * it only when both are empty.
     */
    public void hideLikeUserAndCommentLayoutContainer() {
        likeUsersAndCommemtsLayoutContainer.setVisibility(View.GONE);
    }

    public void hideImageGridView() {
        imageGridView.setVisibility(View.GONE);
    }

    /**
     * The presenter passes 2 when there are exactly four images and 3 otherwise.
     */
    public void setImageGridViewColumnNum(int columnNum) {
        imageGridView.setNumColumns(columnNum);
    }

    public void setImageGridViewColumnWidth(int width) {
        imageGridView.setColumnWidth(width);
    }
}
