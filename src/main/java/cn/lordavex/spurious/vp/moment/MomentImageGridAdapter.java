package cn.lordavex.spurious.vp.moment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.support.utils.ImageUtil;
import cn.lordavex.spurious.support.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

public class MomentImageGridAdapter extends BaseAdapter {
    private static final String TAG = "MomentImageGridAdapter";
    private List<String> mDataList;
    private Context mContext;
    private DisplayImageOptions options;
    /**
     * Side length of each square cell when there are several images. The other field is the longer
     * side a lone image is scaled to.
     */
    int imageViewWidthWhenMultiImages;
    int imageViewWidthWhenSingleImage;

    public MomentImageGridAdapter(Context context, List<String> list, int imageViewWidthWhenMultiImages, int imageViewWidthWhenSingleImage) {
        mContext = context;
        mDataList = list;
        this.imageViewWidthWhenMultiImages = imageViewWidthWhenMultiImages;
        this.imageViewWidthWhenSingleImage = imageViewWidthWhenSingleImage;
        // RGB_565 halves memory per pixel compared with ARGB_8888. The default background appears
        // while loading, on failure and for an empty URI, and images are cached both in memory and
        // on disk.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.image_default_bg)
                .showImageOnFail(R.drawable.image_default_bg)
                .showImageOnLoading(R.drawable.image_default_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public String getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Recycled views keep their old layout params and bitmap; setImageView resets both for
        // each position.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT)
                    );
        } else {
            imageView = (ImageView) convertView;
        }
        String imgPath = getItem(position);
        setImageView(imageView, imgPath);

        return imageView;
    }

    private void setImageView(ImageView imageIv, String imgPath) {
        // Layout depends on the total count, not the position, so all cells switch layout together
        // when the list grows past one.
        if (getCount() > 1) {
            // 根据留给子view的总宽度计算每个子view的合适宽度
            int itemWidth = imageViewWidthWhenMultiImages;
            imageIv.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
            imageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            //默认合适方式
            ImageLoader.getInstance().displayImage(processImageUrl(imgPath), imageIv, options);
        } else if (getCount() == 1) {
            //表明只有一个子view
            imageIv.setImageBitmap(null);
            // The old bitmap is cleared first, so a recycled view does not briefly show another
            // image at the wrong size before the listener rescales it.
            imageIv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            //判断URI是网络地址还是本地地址
            ImageLoader.getInstance().displayImage(processImageUrl(imgPath), imageIv, options,new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ImageView iv = (ImageView)view;
                    // Scaling happens here, after loading, because the target size depends on the
                    // bitmap's own aspect ratio. If scaling gives null, the view keeps the
                    // unscaled image.
                    Bitmap suitableBmp = scaleImageToSuitableSize(loadedImage,imageViewWidthWhenSingleImage);
                    if(suitableBmp != null) {
                        Log.e(TAG, "suitableBmp = " + suitableBmp.toString());
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Sets the cell to exactly the scaled bitmap's size, so it does not
                        // stretch or crop.
                        iv.setLayoutParams(new AbsListView.LayoutParams(suitableBmp.getWidth(), suitableBmp.getHeight()));
                        iv.setImageBitmap(suitableBmp);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });//默认原尺寸显示
        }
    }

    /**
     * Only a path beginning with "http" is treated as remote; anything else is read as a local
     * file path.
     */
    private String processImageUrl(String imageUrl) {
        return imageUrl.startsWith("http")?imageUrl:"file://"+imageUrl;
    }

    /**
     * Fits the bitmap so its longer side equals sideLength and keeps the aspect ratio; smaller
     * images are enlarged. A 1000x500 source with sideLength 540 has ratio 2.0, giving 540x270, so
     * both axis factors are 0.54. A 600x1200 source has ratio 0.5, giving 270x540. Returns null
     * when src is null.
     */
    private Bitmap scaleImageToSuitableSize(Bitmap src,int sideLength) {
        if(src == null) {
            return null;
        }

        int bmpHeight = src.getHeight();
        int bmpWidth = src.getWidth();
        float bmpRatio = (float) bmpWidth / (float) bmpHeight;
        int targetWidth;
        int targetHeight;
        if(bmpRatio == 1) {
            //表明原图是正方形
            targetHeight = sideLength;
            targetWidth = sideLength;
        } else if(bmpRatio > 1) {
            //表明原图是横向图
            targetWidth = sideLength;
            targetHeight = (int)(sideLength/bmpRatio);
        } else {
            //表明原图是纵向图
            targetWidth = (int)(sideLength * bmpRatio);
            targetHeight = sideLength;
        }

        // The factors are target size divided by source size on each axis. Because the targets are
        // truncated to int, the two factors can differ slightly.
        return ImageUtil.scaleImage(src, (float)(targetWidth) / bmpWidth, (float)(targetHeight) / bmpHeight);
    }

    private Bitmap readLocalBitmap(String path) {
        if(StringUtils.isEmpty(path) || !(new File(path)).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

}
