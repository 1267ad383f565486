/*
 * Previews a moment template as a feed post, with a title bar, avatar, text, address, time, image
 * grid, liked users and comments. onCreate hands the intent extras to CircleTemplatePresenter,
 * which fetches the moment and calls back into fillData, the adapter setters and the hide methods
 * to fill or collapse each section. A progress overlay covers the page until the presenter asks to
 * hide it. Tapping the page toggles a top bar with share and save actions, plus a use-template
 * button. Save opens the moment editor through the presenter, and share hides those controls
 * before the presenter shares.
 */
package cn.lordavex.spurious.vp.template.circle_tmpl_preview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.lordavex.spurious.vp.moment.preview.PreviewCommentListAdapter;

import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import roboguice.inject.InjectView;

public class CircleTemplateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Keys under which the template id, title and moment are passed; the presenter reads the first
     * two from the extras and writes the third when opening MomentActivity.
     */
    public static final String INTENT_KEY_TEMPLATE_ID = "CircleTemplateActivity";
    public static final String INTENT_KEY_NAME = "INTENT_KEY_NAME";
	public static final String INTENT_KEY_MOMENT_DATA = "INTENT_KEY_MOMENT_DATA";

    /**
     * Image loading options for the avatar, caching in memory and on disk; built in onCreate
     * before the presenter starts fetching.
     */
    private DisplayImageOptions options;

    @Inject CircleTemplatePresenter presenter;

    @InjectView(R.id.tv_status_bar_time) TextView statusBarTime;

    @InjectView(R.id.back_btn) ImageView backIv;

    @InjectView(R.id.avatar_image) ImageView avatarIv;
    @InjectView(R.id.user_name) TextView userName;
    @InjectView(R.id.user_content_text) TextView userContentText;
    @InjectView(R.id.user_address_text) TextView userAddressText;
    @InjectView(R.id.user_time_text) TextView userTimeText;
    @InjectView(R.id.image_grid)
    ExpandableGridView imageGridView;
    @InjectView(R.id.like_user_grid_view)
    ExpandableGridView likeUserGridView;
    @InjectView(R.id.comment_list)
    ExpandableListView commentListView;
  @InjectView(R.id.comments_layout_container)
    RelativeLayout commentLayoutContainer;
   @InjectView(R.id.like_line)
    ImageView likeBottomLine;
    @InjectView(R.id.like_users_layout_container)
    RelativeLayout likeUserLayoutContainer;
	
	@InjectView(R.id.like_users_and_comments_layout_container)
	RelativeLayout likeUsersAndCommemtsLayoutContainer;

    @InjectView(R.id.fl_progress_bar) FrameLayout progressBar;
    @InjectView(R.id.textView)TextView titleName;

    @InjectView(R.id.imageButton) ImageView titleBack;
    @InjectView(R.id.user_detele_text) TextView userDeleteText;

    @InjectView(R.id.root_layout) FrameLayout rootLayout;

    @InjectView(R.id.rl_top_layout_preview) RelativeLayout topPreviewLayout;
    @InjectView(R.id.tv_top_shared) TextView topShared;
    @InjectView(R.id.tv_top_save) TextView topSave;
    @InjectView(R.id.fl_use_template_layout) FrameLayout useButton;

    private String bottomTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before presenter.init, which may call setTitleName on the title view
        // right away.
        setContentView(R.layout.activity_circle_template);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        presenter.init(this, getIntent().getExtras());

        initView();
    }

	
	
	
    private void initView() {
	backIv.setOnClickListener(this);
        titleBack.setOnClickListener(this);
        // The fake status bar shows the time the screen opened, formatted by ChatUtils, and is not
        // refreshed afterwards.
        statusBarTime.setText(ChatUtils.getChatTime(System.currentTimeMillis()));
    }


    /**
     * Called by the presenter once the moment has loaded; a null name or time leaves that view as
     * it is, while other nulls hide or replace their view.
     */
    public void fillData(String name, String avatarPath, String contentText,String addressText,String timeText) {

        if (name != null) {
            userName.setText(name);
        }
        if (contentText != null) {
            userContentText.setText(contentText);
        }else {
            // Missing content is INVISIBLE, keeping its space, while a missing address below is
            // GONE and frees it.
            userContentText.setVisibility(View.INVISIBLE);
        }
        if (addressText != null) {
            userAddressText.setText(addressText);
        }else {
            userAddressText.setVisibility(View.GONE);
        }
        if (timeText != null) {
            userTimeText.setText(timeText);
        }
        //avatar
        if (avatarPath != null) {
            if (avatarPath.contains("http")) {
                ImageLoader.getInstance().displayImage(avatarPath, avatarIv, options);
            }else {
                ImageLoader.getInstance().displayImage("file://" + avatarPath, avatarIv, options);
            }
        }else {
            avatarIv.setImageResource(R.drawable.btn_add_pic);
        }

        // These listeners are attached only here, so the page toggle, save and share do nothing
        // until data has loaded.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top bar and the use button always show or hide together, keyed on the top
                // bar's current state.
                if (topPreviewLayout.getVisibility() == View.GONE) {
                    topPreviewLayout.setVisibility(View.VISIBLE);
                    useButton.setVisibility(View.VISIBLE);
                } else {
                    topPreviewLayout.setVisibility(View.GONE);
                    useButton.setVisibility(View.GONE);
                }
            }
        });


        topSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.moveToMomentActivity();
            }
        });

        topShared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlays are hidden first, then the presenter shares the clicked view with
                // bottomTitle as its title.
                topPreviewLayout.setVisibility(View.GONE);
                useButton.setVisibility(View.GONE);
                presenter.showShare(v, bottomTitle);
            }
        });

        // The share title is the moment's user name plus a fixed suffix; presenter data is already
        // set here because initData assigns it before calling fillData.
        bottomTitle = presenter.getData().getMomentContent().getUserName() + "的朋友圈";

    }

    @Override
    public void onClick(View v) {
        // Both back controls, the title bar button and back_btn, just close the screen.
        switch (v.getId()){
            case R.id.imageButton:
                finish();
                break;
	case R.id.back_btn:
	 finish();
	    break;
    default:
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
	 * Also makes the like divider line INVISIBLE, so it keeps its space.
	 */
	public void hideCommentLayoutContainer() {
		likeBottomLine.setVisibility(View.INVISIBLE);
        commentLayoutContainer.setVisibility(View.GONE);
    }

    /**
     * Used when neither likes nor comments exist, collapsing the whole block.
     */
    public void hideLikeUserAndCommentLayoutContainer() {
        likeUsersAndCommemtsLayoutContainer.setVisibility(View.GONE);
    }
	
    public void hideImageGridView() {
        imageGridView.setVisibility(View.GONE);
    }

    public void setImageGridViewColumnNum(int columnNum) {
        imageGridView.setNumColumns(columnNum);
    }

    public void setImageGridViewColumnWidth(int width) {
        imageGridView.setColumnWidth(width);
    }

    public void hideProgressBar() {
        // The spinner hides 1000 ms after the call, through a Handler on the calling thread's
        // Looper.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressBar.setVisibility(View.GONE);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    public void setTitleName(String name) {
        titleName.setText(name);
    }

}
