/*
 * Shows one history image full screen, reading its file path and a title from the Intent extras
 * sent by the history list. The image is loaded from the local file with the image loader's memory
 * and disk caching turned off. Tapping the image toggles the top bar. The share button passes the
 * same file path to the one-key share dialog, and the back image closes the activity.
 */
package cn.lordavex.spurious.vp.main.history.image_preview;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.lordavex.spurious.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class HistoryImagePreviewActivity extends RoboActivity {
    /**
     * RoboGuice fills these view fields once setContentView runs, which is why initData is called
     * only after it.
     */
    @InjectView(R.id.iv_history_preview)
    private ImageView imageView;
    @InjectView(R.id.rl_top_layout_preview)
    RelativeLayout topPreviewLayout;
    @InjectView(R.id.tv_top_shared)
    TextView topShared;
    @InjectView(R.id.imageButton)
    ImageView titleBack;

    private String imagePath;
    private DisplayImageOptions options;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_image_preview);
        // The keys must match the ones HistoryFragment puts into the Intent.
        imagePath = getIntent().getStringExtra("INTENT_KEY_HISTORY_IMAGE_PATH");
        title = getIntent().getStringExtra("INTENT_KEY_CHAT_TITLE");
        initData();
    }

    private void initData() {
        // With both caches off, each open decodes the file again instead of reusing a cached
        // bitmap.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
        ImageLoader.getInstance().displayImage("file://" + imagePath, imageView, options);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the top bar when it is GONE and hides it otherwise, so each tap flips it.
                if(topPreviewLayout.getVisibility() == View.GONE){
                    topPreviewLayout.setVisibility(View.VISIBLE);
                }else {
                    topPreviewLayout.setVisibility(View.GONE);
                }
            }
        });

        topShared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(imagePath);
            }
        });

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showShare(String imagePath) {
        // The SDK is initialised on each share, right before the share dialog is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.share));
        oks.setImagePath(imagePath); // 分享的图片
        // 启动分享GUI
        oks.show(HistoryImagePreviewActivity.this);
    }
}
