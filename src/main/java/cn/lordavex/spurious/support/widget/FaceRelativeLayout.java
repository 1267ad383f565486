/*
 * Builds the emoji pager once the layout's children exist. It finds the editor and the pager,
 * loads the emoji, wraps each emoji page in a seven-column grid, and adds a blank view at each end
 * of the page list. A page-change listener pushes any swipe onto a blank end page back to its
 * neighbour. A tap on a grid cell inserts that emoji's text into the editor at the cursor. The
 * layout must contain bottom_edit_text and vp_contains, because everything here starts from those
 * two lookups.
 */
package cn.lordavex.spurious.support.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.support.utils.DensityUtil;
import cn.lordavex.spurious.support.utils.FaceConversionUtil;
import cn.lordavex.spurious.support.utils.FaceConversionUtil.ChatEmoji;
import cn.lordavex.spurious.support.utils.StringUtils;

/**
 * 表情面板: the chat editor's bottom bar. It fills the pager vp_contains with pages of the emoji
 * that FaceConversionUtil loads; tapping one puts its code into bottom_edit_text, shown as its
 * image. The pager has an empty page before the first and after the last emoji page, so page 1
 * is the first emoji page (the editor opens the panel with setCurrentItem(1)).
 */
public class FaceRelativeLayout extends RelativeLayout implements AdapterView.OnItemClickListener {

    private static final int COLUMNS = 7;

    private EditText editText;
    private ViewPager viewPager;

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views can only be found after inflation has finished, so the lookups happen here
        // and not in the constructor.
        editText = (EditText) findViewById(R.id.bottom_edit_text);
        viewPager = (ViewPager) findViewById(R.id.vp_contains);
        FaceConversionUtil faces = FaceConversionUtil.getInstance();
        faces.loadEmojis(getContext());

        // pages is final so that the adapter and the listener below share it. With three emoji
        // pages it holds five views, and indexes 0 and 4 are the blank ones.
        final List<View> pages = new ArrayList<View>();
        pages.add(new View(getContext()));
        for (List<ChatEmoji> page : faces.getEmojiPages()) {
            pages.add(createPage(page));
        }
        pages.add(new View(getContext()));

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough here.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same view objects are added again each time the pager instantiates a
                // position. This works because destroyItem removes them first.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // the empty end pages only let a swipe bounce back to the nearest emoji page
                if (position == 0) {
                    viewPager.setCurrentItem(1);
                } else if (position == pages.size() - 1) {
                    // With five pages, landing on index 4 sends the pager back to index 3, the
                    // last emoji page.
                    viewPager.setCurrentItem(position - 1);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(1);
    }

    private View createPage(final List<ChatEmoji> emojis) {
        GridView grid = new GridView(getContext());
        grid.setNumColumns(COLUMNS);
        // A transparent selector hides the grid's press highlight.
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // One 8 dp value, scaled by dp2px to the screen density, serves as both the padding on
        // every side and the gap between rows.
        int padding = DensityUtil.dp2px(getContext(), 8);
        grid.setPadding(padding, padding, padding, padding);
        grid.setVerticalSpacing(padding);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emojis.size();
            }

            @Override
            public ChatEmoji getItem(int position) {
                return emojis.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled views always come from this adapter, so convertView is an ImageView
                // whenever it is not null.
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(getContext());
                    // Each cell is 32 dp square, and FIT_CENTER scales the image to fit inside it
                    // while keeping its proportions.
                    int size = DensityUtil.dp2px(getContext(), 32);
                    image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                // The image is set on every call because a recycled view still shows the emoji
                // from its last position.
                image.setImageResource(getItem(position).resId);
                return image;
            }
        });
        // Every grid shares this layout as its click listener. onItemClick reads the emoji from
        // whichever grid was tapped.
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the tapped grid's own adapter, so the position counts from the start
        // of that page.
        ChatEmoji emoji = (ChatEmoji) parent.getItemAtPosition(position);
        // getSelectionStart returns -1 when the editor has no cursor. It is clamped to 0 in that
        // case, so the emoji goes at the start of the text.
        int start = Math.max(editText.getSelectionStart(), 0);
        editText.getText().insert(start, StringUtils.toEmojiText(getContext(), emoji.code));
    }
}
