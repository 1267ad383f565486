/*
 * A banner built on the Flyco BaseIndicaorBanner whose pages each show one TemplateBannerItem
 * image, loaded by Universal Image Loader. A shared options object, built in an instance
 * initializer before any constructor body runs, sets placeholders and caching for every page.
 */
package cn.lordavex.spurious.support.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.template.TemplateBannerItem;
import cn.lordavex.spurious.support.utils.ArrayUtil;

import com.flyco.banner.widget.Banner.BaseIndicaorBanner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 广告item
 * 
 *
 */
public class SimpleImageBanner extends BaseIndicaorBanner<TemplateBannerItem, SimpleImageBanner> {
    private DisplayImageOptions options;

    {
        // RGB_565 uses two bytes per pixel instead of four, dropping alpha. One default image
        // covers empty URLs, failures and the loading state, and results are cached in memory and
        // on disk.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.image_default_bg)
                .showImageOnFail(R.drawable.image_default_bg)
                .showImageOnLoading(R.drawable.image_default_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    public SimpleImageBanner(Context context) {
        this(context, null, 0);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 获取广告item
     * 
     * @param position 位置
     * @return 广告item
     */
    public TemplateBannerItem getItem(int position) {
        // Out-of-range positions yield null instead of throwing, using the list kept by the base
        // banner.
        return ArrayUtil.isOutOfBounds(list, position) ? null : this.list.get(position);
    }

    @Override
    public View onCreateItemView(int position) {
        // A fresh view is inflated on every call, so nothing is reused between pages.
        View view = View.inflate(context, R.layout.item_simple_image, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);

        TemplateBannerItem item = getItem(position);
        // With no item, the ImageView keeps whatever the layout gives it.
        if (item != null) {
            ImageLoader.getInstance().displayImage(item.getImageUrl(), iv, options);
        }
        return view;
    }

}
