/*
 * Configures the Universal Image Loader singleton that the app's screens use to display images.
 */
package cn.lordavex.spurious.support.helper;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageLoaderHelper {

    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes of decoded images held in memory.
     */
    private static final int MEMORY_CACHE_SIZE = 4 * 1024 * 1024;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes of files on disk.
     */
    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;

    /**
     * Sets up the ImageLoader singleton once for the process: a memory cache and a disk cache in
     * the app's cache directory, for http, file and drawable URIs alike.
     */
    public static void initImageLoader(Context context) {
        // Priority 5 - 2 = 3, below normal. LIFO loads the latest requests first, MD5 hashes of
        // the URIs become the cache file names, and only one size per image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(MEMORY_CACHE_SIZE)
                .diskCacheSize(DISK_CACHE_SIZE)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
