/*
 * Reads every device image from MediaStore once the read permission is held, groups the images
 * into folder buckets, and shows either the folder list or one folder's grid depending on
 * openBucket. Grid taps go to clickImage, which either returns a single image at once or toggles
 * it in the shared selected list under the maxSize limit. returnImages is the one exit that sets a
 * result. Back from a grid returns to the folders; back from the folders finishes.
 */
package cn.lordavex.spurious.support.image_selector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.ImageBucket;
import cn.lordavex.spurious.model.db_model.ImageItem;

/**
 * 相册: lists the device's images by folder; in a folder the user picks up to CAN_ADD_IMAGE_SIZE
 * images, and "完成" returns them as IMAGE_LIST (a List of ImageItem). With
 * INTENT_KEY_SELECT_IMAGE_FLAG the first tapped image is returned at once. Leaving without a
 * choice returns no data.
 */
public class ImageBucketChooseActivity extends Activity {

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_IMAGES = 1;

    /**
     * Filled once by loadBuckets; BucketAdapter shows it and the list click indexes it.
     */
    private final List<ImageBucket> buckets = new ArrayList<ImageBucket>();
    /**
     * Selected items in tap order across all folders; each item's isSelected flag mirrors
     * membership here.
     */
    private final List<ImageItem> selected = new ArrayList<ImageItem>();
    /**
     * Null while the folder list shows; otherwise the folder in the grid. ImageAdapter, the grid
     * click and onBackPressed all depend on it.
     */
    private ImageBucket openBucket;
    private int maxSize;
    private boolean pickOne;

    private TextView titleText;
    private TextView doneText;
    private TextView emptyText;
    private ListView bucketList;
    private GridView imageGrid;
    private BaseAdapter bucketAdapter;
    private BaseAdapter imageAdapter;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket_choose);
        // Defaults to 9 when the caller passes no limit.
        maxSize = getIntent().getIntExtra("CAN_ADD_IMAGE_SIZE", 9);
        pickOne = getIntent().getBooleanExtra("INTENT_KEY_SELECT_IMAGE_FLAG", false);
        // Local files are cached only in memory, with no disk copies.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).build();

        titleText = (TextView) findViewById(R.id.image_bucket_title);
        doneText = (TextView) findViewById(R.id.image_bucket_done);
        emptyText = (TextView) findViewById(R.id.image_bucket_empty);
        bucketList = (ListView) findViewById(R.id.image_bucket_list);
        imageGrid = (GridView) findViewById(R.id.image_bucket_grid);
        // The empty view appears while no buckets are loaded, for example when the permission is
        // refused or MediaStore returns nothing.
        bucketList.setEmptyView(emptyText);
        // In pick-one mode the first tap returns, so the counter button is hidden.
        doneText.setVisibility(pickOne ? View.GONE : View.VISIBLE);
        // Starts as 完成(0/9) with the default limit.
        updateDoneText();

        findViewById(R.id.image_bucket_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected this only finishes, without a result.
                returnImages(selected);
            }
        });

        bucketAdapter = new BucketAdapter();
        bucketList.setAdapter(bucketAdapter);
        bucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showBucket(buckets.get(position));
            }
        });
        imageAdapter = new ImageAdapter();
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes the open folder, which is set before the grid becomes
                // visible.
                clickImage(openBucket.imageList.get(position));
            }
        });

        String permission = Build.VERSION.SDK_INT >= 33
                ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Below API 23 the permission is granted at install and the runtime check methods do not
        // exist, so loading starts at once.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_READ_IMAGES);
        } else {
            loadBuckets();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A refusal loads nothing; the folder list stays empty and its empty view stays shown.
        if (requestCode == REQUEST_READ_IMAGES && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadBuckets();
        }
    }

    /** Groups the images of MediaStore by folder, newest first. */
    private void loadBuckets() {
        // The column order fixes the indexes 0 to 3 read below. Sorting newest first means each
        // folder's first image is its newest.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // No cursor leaves the list empty.
        if (cursor == null) {
            return;
        }
        // Insertion order keeps folders in the order their newest image appears, so the folder
        // with the latest image comes first.
        Map<String, ImageBucket> byFolder = new LinkedHashMap<String, ImageBucket>();
        try {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(0);
                item.sourcePath = cursor.getString(1);
                // Grouped by BUCKET_ID, not the display name, so two folders with the same name
                // stay apart.
                String folder = cursor.getString(2);
                ImageBucket bucket = byFolder.get(folder);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = cursor.getString(3);
                    bucket.imageList = new ArrayList<ImageItem>();
                    byFolder.put(folder, bucket);
                }
                bucket.imageList.add(item);
                // Example: three rows from one folder leave its count at 3 and its list in date
                // order.
                bucket.count = bucket.imageList.size();
            }
        } finally {
            // Closes the cursor even if reading a row throws.
            cursor.close();
        }
        // Folders are published only after the whole cursor is read.
        buckets.addAll(byFolder.values());
        bucketAdapter.notifyDataSetChanged();
    }

    private void showBucket(ImageBucket bucket) {
        openBucket = bucket;
        titleText.setText(bucket.bucketName);
        bucketList.setVisibility(View.GONE);
        // Hidden too, so the empty text does not sit over the grid.
        emptyText.setVisibility(View.GONE);
        imageGrid.setVisibility(View.VISIBLE);
        imageAdapter.notifyDataSetChanged();
    }

    private void clickImage(ImageItem item) {
        if (pickOne) {
            List<ImageItem> one = new ArrayList<ImageItem>();
            one.add(item);
            returnImages(one);
            return;
        }
        // Deselecting is always allowed; the limit is checked only when adding. With maxSize 9 and
        // 9 chosen, a new tap shows a toast and changes nothing, while tapping a chosen one drops
        // the count to 8.
        if (item.isSelected) {
            item.isSelected = false;
            // This is the same object added earlier, so the list finds it.
            selected.remove(item);
        } else if (selected.size() >= maxSize) {
            Toast.makeText(this, "最多只能选择" + maxSize + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            item.isSelected = true;
            selected.add(item);
        }
        updateDoneText();
        imageAdapter.notifyDataSetChanged();
    }

    private void updateDoneText() {
        doneText.setText("完成(" + selected.size() + "/" + maxSize + ")");
    }

    private void returnImages(List<ImageItem> images) {
        // An empty list sets no result, so the caller sees a cancel with no data.
        if (!images.isEmpty()) {
            Intent data = new Intent();
            // Copied into an ArrayList so it goes into the Intent as one Serializable extra.
            data.putExtra("IMAGE_LIST", new ArrayList<ImageItem>(images));
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving a folder keeps the selection, so choices from several folders add up.
        if (openBucket != null) {
            openBucket = null;
            titleText.setText(R.string.image_bucket_title);
            imageGrid.setVisibility(View.GONE);
            bucketList.setVisibility(View.VISIBLE);
            bucketAdapter.notifyDataSetChanged();
        } else {
            finish();
        }
    }

    private void showImage(String path, ImageView imageView) {
        ImageLoader.getInstance().displayImage("file://" + path, imageView, options);
    }

    private class BucketAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return buckets.size();
        }

        @Override
        public ImageBucket getItem(int position) {
            return buckets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image_bucket, parent, false);
            }
            // Rows are reused by the list, so every field is set again on each call.
            ImageBucket bucket = getItem(position);
            ((TextView) convertView.findViewById(R.id.image_bucket_name)).setText(bucket.bucketName);
            ((TextView) convertView.findViewById(R.id.image_bucket_count)).setText(bucket.count + "张");
            // The cover is the folder's newest image. A bucket is created only when a row goes
            // into it, so index 0 exists.
            showImage(bucket.imageList.get(0).sourcePath, (ImageView) convertView.findViewById(R.id.image_bucket_cover));
            return convertView;
        }
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero while no folder is open, so the hidden grid draws nothing.
            return openBucket == null ? 0 : openBucket.imageList.size();
        }

        @Override
        public ImageItem getItem(int position) {
            return openBucket.imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image_bucket_grid, parent, false);
            }
            ImageItem item = getItem(position);
            showImage(item.sourcePath, (ImageView) convertView.findViewById(R.id.image_grid_item_image));
            // The mark reads the item's own flag, so it survives leaving and reopening the folder.
            convertView.findViewById(R.id.image_grid_item_mark).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
