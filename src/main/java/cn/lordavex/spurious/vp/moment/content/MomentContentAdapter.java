/*
 * Feeds the edit screen's image grid: one thumbnail cell per image, followed by an add cell while
 * there are fewer than nine images. It reads the list object the activity gives it rather than its
 * own copy, so changes to that list show after notifyDataSetChanged. When the activity switches to
 * a different list, setDataList must be called. Thumbnails load from a URL or a local file with
 * memory and disk caching off.
 */
package cn.lordavex.spurious.vp.moment.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.ImageItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MomentContentAdapter extends BaseAdapter {

	private Context mContext;
	private DisplayImageOptions options;
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();

	public MomentContentAdapter(Context c, List<ImageItem> mDataList) {
		super();
		mContext = c;
		this.mDataList = mDataList;
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
	}

	@Override
	public int getCount() {
		// Cell count is images plus one add cell, capped at nine. With 3 images there are 4 cells
		// and the add cell is at index 3. With 9 images there are 9 cells and no add cell. A null
		// list shows only the add cell.
		return mDataList == null ? 1 : mDataList.size() == 9 ? 9 : mDataList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The image that getView shows at position; the add cell, at index size, yields null.
		return (mDataList != null && mDataList.size() == 9) ? mDataList.get(position) :
				((mDataList != null && position < mDataList.size()) ? mDataList
						.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated each time and convertView is not reused.
		View view = View.inflate(mContext, R.layout.item_image_grid2, null);
		ImageView imageIv = (ImageView) view.findViewById(R.id.item_grid_image);
		if (isShowAddItem(position)) {
			imageIv.setImageResource(R.drawable.btn_add_pic);
		} else {
			ImageItem item = mDataList.get(position);

			if (item.sourcePath.contains("http")) {
				ImageLoader.getInstance().displayImage(item.sourcePath, imageIv, options);
			} else {
				ImageLoader.getInstance().displayImage("file://" + item.sourcePath, imageIv, options);
			}
		}

		return view;
	}

	private boolean isShowAddItem(int position) {
		int size = mDataList == null ? 0 : mDataList.size();
		// The add cell sits at the index equal to the list size. With nine images that index
		// equals the count and is never drawn.
		return position == size;
	}

	public void setDataList(List<ImageItem> mDataList) {
		this.mDataList = mDataList;
	}


}
