/*
 * Prepares the data for the moment preview screen and carries out its save and share actions. init
 * reads a Moment from the arguments and pushes its header fields to the activity. It then builds
 * the image list from two sources and sizes the grid, and creates adapters for liked users and
 * comments, hiding any section that has no data. saveScreenshot writes at most one file per
 * presenter, tracked by isSave and imagePath. showShare reuses that file, saving it first if
 * needed, and a plain save ends by switching to the history tab after a short delay.
 */
package cn.lordavex.spurious.vp.moment.preview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.lordavex.spurious.global.BasePresenter;
import cn.lordavex.spurious.model.db_model.Comment;
import cn.lordavex.spurious.model.db_model.ImageItem;
import cn.lordavex.spurious.model.db_model.Moment;
import cn.lordavex.spurious.model.db_model.MomentContent;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.helper.MoveToHelper;
import cn.lordavex.spurious.support.shot.ScreenShotUtils;
import cn.lordavex.spurious.support.utils.FileUtils;
import cn.lordavex.spurious.support.utils.StringUtils;
import cn.lordavex.spurious.support.utils.ToastUtils;
import cn.lordavex.spurious.support.utils.WindowUtils;
import cn.lordavex.spurious.vp.main.TabBar;
import cn.lordavex.spurious.vp.moment.MomentImageGridAdapter;
import cn.lordavex.spurious.vp.moment.like.LikeUserGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MomentPreviewPresenter extends BasePresenter<MomentPreviewActivity> {

    /**
     * Set in init and read by the activity through getData to build the screenshot title.
     */
    private Moment data;

    private List<User> likeUserList = new ArrayList<User>();
    private LikeUserGridAdapter likeUserGridAdapter;

    private List<Comment> commentData = new ArrayList<Comment>();
    private PreviewCommentListAdapter commentListAdapter;

    /**
     * Image paths from the moment's path string come first, followed by the source paths of its
     * image items.
     */
    public List<String> imageList = new ArrayList<String>();
    private MomentImageGridAdapter imageGridAdapter;
    /**
     * Becomes true after the first screenshot is written; later calls only show a toast, and
     * imagePath keeps pointing at that first file.
     */
    private boolean isSave = false;
    private File imagePath;


    private boolean isShowLikeUsers = false;
    private boolean isShowComments = false;

    @Override
    public void init(MomentPreviewActivity view, Bundle arguments) {
        super.init(view, arguments);

        // Expects the extras to hold a Moment under the activity's key.
        data = (Moment) getArguments().getSerializable(MomentPreviewActivity.INTENT_KEY_MOMENT_DATA);

        MomentContent mc = data.getMomentContent();
        mView.fillData(mc.getUserName(), mc.getAvatarPath(), mc.getContent(), mc.getAddress(), mc.getTime());

        String imagePathList = mc.getImagePathList();
        if (!TextUtils.isEmpty(imagePathList)) {
            // Replaces the initial empty list with the parsed one; the item paths below are
            // appended to whichever list is current.
            imageList = StringUtils.strToList(mc.getImagePathList());
        }

        List<ImageItem> images = mc.imageItemList;
        if (images != null && !images.isEmpty()) {
            for (ImageItem item : images) {
                imageList.add(item.sourcePath);
            }
        }

        // With a 1080 px wide screen, each column is (int)(1080 * 0.23) = 248 px and a single
        // image may be up to (int)(1080 * 0.51) = 550 px wide; four images get 2 columns (a 2x2
        // block), and any other count gets 3.
        if (imageList != null && !imageList.isEmpty()) {
            if (imageList.size() == 4) {
                mView.setImageGridViewColumnNum(2);
            } else {
                mView.setImageGridViewColumnNum(3);
            }

            int screenWidth = WindowUtils.getScreenWidth(getActivity());
            mView.setImageGridViewColumnWidth((int) (screenWidth * IMAGE_VIEW_WIDTH_SCALE_WHEN_MULTI_IMAGES));

            imageGridAdapter = new MomentImageGridAdapter(getActivity(), imageList, (int) (screenWidth * IMAGE_VIEW_WIDTH_SCALE_WHEN_MULTI_IMAGES), (int) (screenWidth * IMAGE_VIEW_MAX_WIDTH_SCALE_WHEN_SINGLE_IMAGE));
            mView.setImageGridAdapter(imageGridAdapter);
        } else {
            mView.hideImageGridView();
        }


        List<User> likeUsers = data.getLikeUsers();
        if (likeUsers != null && !likeUsers.isEmpty()) {
            // These flags decide, at the end of init, whether the combined like and comment block
            // is hidden.
            isShowLikeUsers = true;

            // The references are copied into this presenter's own list, so the adapter's backing
            // list is a different list object from the one the Moment holds.
            likeUserList.addAll(likeUsers);

            likeUserGridAdapter = new LikeUserGridAdapter(getActivity(), likeUserList);
            mView.setLikeUserGridAdapter(likeUserGridAdapter);
        } else {
            mView.hideLikeUserLayoutContainer();
        }

        List<Comment> comments = data.getComments();
        if (comments != null && !comments.isEmpty()) {
            isShowComments = true;

            commentData.addAll(comments);

            commentListAdapter = new PreviewCommentListAdapter(getActivity(), commentData);
            mView.setCommentAdapter(commentListAdapter);
        } else {
            mView.hideCommentLayoutContainer();
        }

        // Each empty section is already hidden above; when both are empty, the outer container is
        // hidden as well.
        if (!isShowComments && !isShowLikeUsers) {
            mView.hideLikeUserAndCommentLayoutContainer();
        }
    }

    public void showShare(View view, final String title) {
        // Shares the picture saved before, or saves it now (imagePath names the written file).
        if (!isSave) {
            saveScreenshot(view, title, true);
        }
        // A Handler made with no arguments posts to the looper of the current thread (the UI
        // thread when called from a click). Sharing starts 50 ms later, and imagePath has already
        // been set by saveScreenshot, either in this call or in an earlier one.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ScreenShotUtils.showShare(getActivity(), imagePath.getPath());
            }

        }.sendEmptyMessageDelayed(0, 50);

    }

    public void saveScreenshot(View view, final String title, boolean isShare) {
        if (!isSave) {
            // The file is named with the current epoch milliseconds plus ".jpg" and placed under
            // the path returned by FileUtils.getExternalSdCardPath.
            String fileName = System.currentTimeMillis() + ".jpg";
            imagePath = new File(FileUtils.getExternalSdCardPath(), fileName);
            ScreenShotUtils.saveScreenshot(getActivity(), view, imagePath, title, fileName, true);
            ToastUtils.showToast(getActivity(), "保存成功");
            isSave = true;
        } else {
            // A repeated save writes no new file, but still falls through to the navigation step
            // below when it is not part of a share.
            ToastUtils.showToast(getActivity(), "图片已保存过");
        }
        // showShare passes true here so the screen stays in place while the share UI opens.
        if (!isShare) {
            moveMainView();
        }
    }

    private void moveMainView() {
        // Goes to the history tab after an 80 ms delay, posted on the calling thread's looper.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MoveToHelper.moveToMainView(getActivity(), TabBar.TAB_BAR_HISTORY);
            }
        }.sendEmptyMessageDelayed(0, 80);


    }

    /**
     * Returns null until init has run.
     */
    public Moment getData() {
        return data;
    }

    /**
     * Fractions of the screen width: the grid column width when there are several images, and the
     * maximum width of a single image.
     */
    final float IMAGE_VIEW_WIDTH_SCALE_WHEN_MULTI_IMAGES = 0.23f;
    final float IMAGE_VIEW_MAX_WIDTH_SCALE_WHEN_SINGLE_IMAGE = 0.51f;
}
