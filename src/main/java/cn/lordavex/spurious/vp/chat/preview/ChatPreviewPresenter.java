/*
 * Saves a screenshot of the preview once per presenter and reuses that file for sharing.
 * saveScreenshot writes the file only on the first call, setting imagePath before isSave so the
 * two stay in step. showShare saves first if needed, then opens the share sheet for imagePath a
 * moment later through a Handler.
 */
package cn.lordavex.spurious.vp.chat.preview;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.lordavex.spurious.global.BasePresenter;
import cn.lordavex.spurious.support.helper.MoveToHelper;
import cn.lordavex.spurious.support.shot.ScreenShotUtils;
import cn.lordavex.spurious.support.utils.FileUtils;
import cn.lordavex.spurious.support.utils.ToastUtils;
import cn.lordavex.spurious.vp.main.TabBar;

import java.io.File;

public class ChatPreviewPresenter extends BasePresenter{
    private File imagePath;
    /**
     * Once true it stays true, so every later save is skipped with a toast.
     */
    private boolean isSave=false;

    public void showShare(final View view, String title, boolean addToHistory) {
        // The first save names the file; later shares hand on that saved file.
        if(!isSave){
            saveScreenshot(view, title, true, addToHistory);
        }
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ScreenShotUtils.showShare(getActivity(), imagePath.getPath());
            }
        };
        // The Handler belongs to the calling thread's looper, so the share runs there about 50 ms
        // after this call returns.
        handler.sendEmptyMessageDelayed(0, 50);
    }

    public void saveScreenshot(View view, String title, boolean shareImage, boolean addToHistory){
        if(!isSave){
            String fileName = System.currentTimeMillis()+".jpg";
            imagePath= new File(FileUtils.getExternalSdCardPath(), fileName);
            ScreenShotUtils.saveScreenshot(getActivity(), view, imagePath, title, fileName, addToHistory);
            isSave=true;
        }else{
            ToastUtils.showToast(getActivity(), "图片已保存过");
        }
        // When not sharing, the success toast and the move to the history tab follow even if the
        // save was skipped.
        if(!shareImage) {
            ToastUtils.showToast(getActivity(), "保存成功");
            moveMainView();
        }
    }

    private void moveMainView() {
        Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {

                MoveToHelper.moveToMainView(getActivity(), TabBar.TAB_BAR_HISTORY);
            }
        };
        handler.sendEmptyMessageDelayed(0, 80L);
    }
}
