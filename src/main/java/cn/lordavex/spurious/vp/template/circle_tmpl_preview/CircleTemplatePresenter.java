/*
 * Loads one moment template by id and turns it into the preview screen's content. init reads the
 * id and title from the arguments and fetches the Moment. A non-null result hides the spinner and,
 * on the UI thread, is stored in data and passed through initData, which fills the text fields,
 * sizes the image grid and shows or hides the like and comment sections. data is then reused for
 * the share title and by moveToMomentActivity, while isSave and imagePath hold the screenshot
 * state used when sharing.
 */
package cn.lordavex.spurious.vp.template.circle_tmpl_preview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.lordavex.spurious.global.BasePresenter;
import cn.lordavex.spurious.global.QueryCallback;
import cn.lordavex.spurious.model.db_model.Comment;
import cn.lordavex.spurious.model.db_model.ImageItem;
import cn.lordavex.spurious.model.db_model.Moment;
import cn.lordavex.spurious.model.db_model.MomentContent;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.model.template.TemplateManager;
import cn.lordavex.spurious.support.helper.MoveToHelper;
import cn.lordavex.spurious.support.shot.ScreenShotUtils;
import cn.lordavex.spurious.support.utils.FileUtils;
import cn.lordavex.spurious.support.utils.WindowUtils;
import cn.lordavex.spurious.vp.main.TabBar;
import cn.lordavex.spurious.vp.moment.MomentActivity;
import cn.lordavex.spurious.vp.moment.MomentImageGridAdapter;
import cn.lordavex.spurious.vp.moment.like.LikeUserGridAdapter;
import cn.lordavex.spurious.vp.moment.preview.PreviewCommentListAdapter;

import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CircleTemplatePresenter extends BasePresenter<CircleTemplateActivity> {

    @Inject TemplateManager templateManager;

    /**
     * Null until the fetch succeeds; getData and moveToMomentActivity hand it out as is.
     */
    private Moment data;
    private MomentImageGridAdapter imageGridAdapter;

    private String templateId;
    private String titleName;

    private List<User> likeUserList = new ArrayList<User>();
    private LikeUserGridAdapter likeUserGridAdapter;
    private List<Comment> commentData = new ArrayList<Comment>();
    private PreviewCommentListAdapter commentListAdapter;
    public List<String> imageList;

    private File imagePath;
    private boolean isSave = false;

    private boolean isShowLikeUsers = false;
    private boolean isShowComments = false;

    /**
     * Fractions of screen width: each grid cell when there are several images, and the largest
     * width a lone image may take.
     */
    final float IMAGE_VIEW_WIDTH_SCALE_WHEN_MULTI_IMAGES = (float) 0.23;
    final float IMAGE_VIEW_MAX_WIDTH_SCALE_WHEN_SINGLE_IMAGE = (float) 0.51;

    @Override
    public void init(CircleTemplateActivity view, Bundle arguments) {
        super.init(view, arguments);

        // arguments must be non-null; an empty id skips the fetch, leaving the spinner shown and
        // every section empty.
        templateId = arguments.getString(CircleTemplateActivity.INTENT_KEY_TEMPLATE_ID);
        titleName = arguments.getString(CircleTemplateActivity.INTENT_KEY_NAME);

        if (!TextUtils.isEmpty(templateId)) {

            if (!TextUtils.isEmpty(titleName)) {
                mView.setTitleName(titleName);
            }

            templateManager.fetchMomentData(
                    new QueryCallback<Moment>() {

                        @Override
                        public void done(final Moment result, Exception e) {
                            // A null result, including any error in e, is ignored, so the spinner
                            // stays.
                            if (result != null) {
                                mView.hideProgressBar();
                                // initData touches views, so it and the assignment to data run on
                                // the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        data = result;
                                        initData();
                                    }
                                });
                            }
                        }
                    },
                    templateId);
        }
    }

    public void showShare(final View view, final String title) {
        // The screenshot is taken at most once per presenter, because isSave stays true after the
        // first save; later shares hand on that same file.
        if (!isSave) {
            saveScreenshot(view,title, true);
        }
        // Sharing waits 50 ms and then reads imagePath, which saveScreenshot sets.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ScreenShotUtils.showShare(getActivity(), imagePath.getPath());
            }
        }.sendEmptyMessageDelayed(0, 50);
    }

    public void saveScreenshot(View view,String title, boolean isTemplate) {

        // The file name comes from the current time in milliseconds, e.g. 1234567890123.jpg,
        // placed in the external SD card path.
        String fileName =System.currentTimeMillis() + ".jpg";
        imagePath = new File(FileUtils.getExternalSdCardPath(), fileName);
        if (!isSave) {
            ScreenShotUtils.saveScreenshot(getActivity(),view , imagePath, title, fileName, false);
            isSave = true;
        }
            // With isTemplate false the screen then returns to the main view's resources tab after
            // 80 ms; showShare passes true so the user stays here.
            if (!isTemplate) {
                moveMainView();
            }
    }

    private void moveMainView() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MoveToHelper.moveToMainView(getActivity(), TabBar.TAB_BAR_RESOURCES);

            }
        }.sendEmptyMessageDelayed(0, 80);

    }

    public Moment getData() {
        return data;
    }
    public void moveToMomentActivity() {
        Intent intent = new Intent(getActivity(),MomentActivity.class);
        // The moment goes as an extra under INTENT_KEY_MOMENT_DATA; it is null if the fetch has
        // not finished.
        intent.putExtra(CircleTemplateActivity.INTENT_KEY_MOMENT_DATA,data);
        getActivity().startActivity(intent);
    }

    private void initData() {

        MomentContent mc = data.getMomentContent();

        mView.fillData(mc.getUserName(), mc.getAvatarPath(), mc.getContent(),mc.getAddress(),mc.getTime());

        List<ImageItem> imageItemList = mc.imageItemList;
        // imageList is built only from a non-empty list, holding each item's sourcePath in order.
        if (imageItemList != null && !imageItemList.isEmpty()) {

            imageList = new ArrayList<>();
            for (ImageItem item : imageItemList) {
                imageList.add(item.sourcePath);
            }
        }

        // Only a null list hides the grid; an empty list leaves it shown with no adapter.
        if (imageItemList == null) {
            mView.hideImageGridView();
        }

        if (imageList != null && ! imageList.isEmpty()) {

            // Four images get 2 columns for a 2x2 block; any other count gets 3.
            if (imageList.size() == 4) {
                mView.setImageGridViewColumnNum(2);
            } else {
                mView.setImageGridViewColumnNum(3);
            }

            int screenWidth = WindowUtils.getScreenWidth(getActivity());
            // On a 1080 px screen each cell is (int)(1080*0.23)=248 px wide, and the adapter gets
            // 248 and a single-image maximum of (int)(1080*0.51)=550.
            mView.setImageGridViewColumnWidth((int) (screenWidth * IMAGE_VIEW_WIDTH_SCALE_WHEN_MULTI_IMAGES));

            imageGridAdapter = new MomentImageGridAdapter(getActivity(), imageList,
                    (int) (screenWidth * IMAGE_VIEW_WIDTH_SCALE_WHEN_MULTI_IMAGES),
                    (int) (screenWidth * IMAGE_VIEW_MAX_WIDTH_SCALE_WHEN_SINGLE_IMAGE));

            mView.setImageGridAdapter(imageGridAdapter);
        }

        //喜欢的人
        List<User> likeUsers = data.getLikeUsers();
        // Liked users are copied into likeUserList, which the adapter holds; a null or empty list
        // hides the row.
        if (likeUsers != null && !likeUsers.isEmpty()) {
            isShowLikeUsers = true;
            likeUserList.addAll(likeUsers);
            likeUserGridAdapter = new LikeUserGridAdapter(getActivity(), likeUserList);
            mView.setLikeUserGridAdapter(likeUserGridAdapter);
        } else {
            mView.hideLikeUserLayoutContainer();
        }

        //评论
        List<Comment> comments = data.getComments();
        // Comments follow the same pattern with commentData; if there are none, the comment block
        // and the like divider are hidden.
        if (comments != null && !comments.isEmpty()) {
            isShowComments = true;
        commentData.addAll(comments);
        commentListAdapter = new PreviewCommentListAdapter(getActivity(), commentData);
        mView.setCommentAdapter(commentListAdapter);
        } else {
          mView.hideCommentLayoutContainer();
        }

		// With neither likes nor comments, the shared container collapses too.
		if (!isShowComments && !isShowLikeUsers) {
            mView.hideLikeUserAndCommentLayoutContainer();
        }
    }


}
