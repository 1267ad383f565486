/*
 * Bottom bar of the main screen with four tab containers, each holding an icon and a label.
 * onFinishInflate looks up the child views and turns a click on each container into a call on the
 * single listener set by setOnTabBarButtonClickListener. The bar does not change focus on a click,
 * so the listener must call setFocus. setFocus stores the index and restyles all four tabs: the
 * chosen one gets its pressed icon and green text and is disabled, while the rest get normal icons
 * and black text and are enabled.
 */
package cn.lordavex.spurious.vp.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lordavex.spurious.R;

/**
 * 主界面底部Bar
 */
public class TabBar extends RelativeLayout {

    /**
     * Tab indexes shared with MainActivity, whose fragment id array uses the same order.
     */
    public static final int TAB_BAR_TEMPLATE = 0;
    public static final int TAB_BAR_EDIT = 1;
    public static final int TAB_BAR_RESOURCES = 2;
    public static final int TAB_BAR_HISTORY = 3;
    /**
     * The mine container and its views form the tab that reports onHistoryButtonClick and matches
     * TAB_BAR_HISTORY.
     */
    private RelativeLayout edit,template,resources,mine;
    private ImageView makePicImage,templateImage,resourceImage,mineImage;
    private TextView makePicText,templateText,resourcesText,mineText;
	/**
	 * Starts at the edit tab until setFocus is called; only setFocus changes it.
	 */
	private int focusIndex = TAB_BAR_EDIT;

    public TabBar(Context context) {
        super(context);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These ids must exist as children in the bar's layout, and the casts expect
		// RelativeLayout containers, ImageView icons and TextView labels.
		edit = (RelativeLayout) findViewById(R.id.bottom_edit_cointer);
		template = (RelativeLayout) findViewById(R.id.bottom_template_cointer);
		resources = (RelativeLayout) findViewById(R.id.bottom_resources_cointer);
		mine = (RelativeLayout) findViewById(R.id.bottom_mine_cointer);
		makePicImage = (ImageView) findViewById(R.id.bottom_edit_image);
		templateImage = (ImageView) findViewById(R.id.bottom_template_image);
		resourceImage = (ImageView) findViewById(R.id.bottom_resources_image);
		mineImage = (ImageView) findViewById(R.id.bottom_mine_image);
		makePicText = (TextView) findViewById(R.id.bottom_edit_text);
		templateText = (TextView) findViewById(R.id.bottom_template_text);
		resourcesText = (TextView) findViewById(R.id.bottom_resources_text);
		mineText = (TextView) findViewById(R.id.bottom_mine_text);

		edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks that arrive before a listener is set are ignored.
				if ( null != clickListener) clickListener.onEditButtonClick();

			}
		});

		template.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( null != clickListener) clickListener.onTemplateButtonClick();

			}
		});

		resources.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( null != clickListener) clickListener.onResourcesButtonClick();

			}
		});

		mine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( null != clickListener) clickListener.onHistoryButtonClick();

			}
		});
	}

	private OnTabBarButtonClickListener clickListener;
	public void setOnTabBarButtonClickListener( OnTabBarButtonClickListener listener)
	{
		this.clickListener = listener;
	}

	/**
	 * setFocus needs the views found in onFinishInflate, which runs only when the bar is inflated
	 * from layout XML with those child ids.
	 */
	public void setFocus(int index)
	{
		// An index outside 0..3 is stored and returned by getFocusIndex but restyles nothing, so
		// the previous look stays.
		focusIndex = index;
		if(focusIndex==TAB_BAR_EDIT){//制图选中
			// A disabled container delivers no click, so tapping the selected tab again fires no
			// callback; each branch re-enables the other three.
			edit.setEnabled(false);
			makePicImage.setImageResource(R.mipmap.make_pic_press);
			makePicText.setTextColor(getResources().getColor(R.color.green));
			templateImage.setImageResource(R.mipmap.template_normal);
			templateText.setTextColor(getResources().getColor(R.color.black));
			template.setEnabled(true);
			resourceImage.setImageResource(R.mipmap.resources_normal);
			resourcesText.setTextColor(getResources().getColor(R.color.black));
			mineImage.setImageResource(R.mipmap.mine_normal);
			mineText.setTextColor(getResources().getColor(R.color.black));
			mine.setEnabled(true);
			resources.setEnabled(true);
		}else if(focusIndex == TAB_BAR_TEMPLATE){//模板选中
			templateImage.setImageResource(R.mipmap.template_press);
			templateText.setTextColor(getResources().getColor(R.color.green));
			template.setEnabled(false);
			
			edit.setEnabled(true);
			makePicImage.setImageResource(R.mipmap.make_pic_normal);
			makePicText.setTextColor(getResources().getColor(R.color.black));
			resourceImage.setImageResource(R.mipmap.resources_normal);
			resourcesText.setTextColor(getResources().getColor(R.color.black));
			mineImage.setImageResource(R.mipmap.mine_normal);
			mineText.setTextColor(getResources().getColor(R.color.black));
			mine.setEnabled(true);
			resources.setEnabled(true);
		}else if(focusIndex == TAB_BAR_RESOURCES){//资源选中
			resources.setEnabled(false);
			resourceImage.setImageResource(R.mipmap.resources_press);
			resourcesText.setTextColor(getResources().getColor(R.color.green));
			
			templateImage.setImageResource(R.mipmap.template_normal);
			templateText.setTextColor(getResources().getColor(R.color.black));
			template.setEnabled(true);
			makePicImage.setImageResource(R.mipmap.make_pic_normal);
			makePicText.setTextColor(getResources().getColor(R.color.black));
			mineImage.setImageResource(R.mipmap.mine_normal);
			mineText.setTextColor(getResources().getColor(R.color.black));
			edit.setEnabled(true);
			mine.setEnabled(true);
		}else if(focusIndex == TAB_BAR_HISTORY){//我的选中
			mine.setEnabled(false);
			mineImage.setImageResource(R.mipmap.mine_press);
			mineText.setTextColor(getResources().getColor(R.color.green));
			
			templateImage.setImageResource(R.mipmap.template_normal);
			templateText.setTextColor(getResources().getColor(R.color.black));
			template.setEnabled(true);
			resourceImage.setImageResource(R.mipmap.resources_normal);
			resourcesText.setTextColor(getResources().getColor(R.color.black));
			makePicImage.setImageResource(R.mipmap.make_pic_normal);
			makePicText.setTextColor(getResources().getColor(R.color.black));
			edit.setEnabled(true);
			resources.setEnabled(true);
		}
	}

	/**
	 * Returns the last index passed to setFocus, or TAB_BAR_EDIT if setFocus was never called;
	 * MainActivity copies it into intents.
	 */
	public int getFocusIndex()
	{
		return focusIndex;
	}

	/**
	 * One callback per container; MainActivity implements all four to swap fragments and move the
	 * focus.
	 */
	public interface OnTabBarButtonClickListener
	{
		public void onEditButtonClick();
		public void onTemplateButtonClick();
		public void onResourcesButtonClick();
		public void onHistoryButtonClick();
	}
}
