/*
 * Shows one image from a serialized list of ImageItem at the given index, loading it by URL or
 * local path, and finishes on a tap.
 */
package cn.lordavex.spurious.support.image_selector;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.ImageItem;

/**
 * 查看图片: shows the image at CURRENT_IMG_POSITION of IMAGE_LIST full screen; a tap closes it.
 */
public class ImageZoomActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);
        ImageView imageView = (ImageView) findViewById(R.id.image_zoom_image);
        // The caller must supply IMAGE_LIST; the cast is unchecked.
        List<ImageItem> images = (List<ImageItem>) getIntent().getSerializableExtra("IMAGE_LIST");
        // A missing index falls back to the first image.
        int position = getIntent().getIntExtra("CURRENT_IMG_POSITION", 0);
        String path = images.get(position).sourcePath;
        // Cached on disk as well as in memory, unlike the local-only picker.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(path.contains("http") ? path : "file://" + path, imageView, options);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
