/*
 * Hosts the main screen: four fragments from the layout, one shown at a time, switched by the
 * bottom TabBar. onCreate starts emoji loading, reads the starting tab into index, runs the
 * presenter's update check, then wires tab clicks and shows the first fragment. When index is the
 * history tab, the activity is not registered with the application and back just finishes it;
 * leaving history through another tab closes every registered activity. On any other tab, back
 * asks before exiting the app.
 */
package cn.lordavex.spurious.vp.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.global.SpuriousApplication;
import cn.lordavex.spurious.support.helper.DialogHelper;
import cn.lordavex.spurious.support.utils.FaceConversionUtil;

import com.umeng.analytics.MobclickAgent;

import javax.inject.Inject;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * 主界面
 *
 * 通过下方Tab标签切换页面
 */
@SuppressWarnings("unused")
public class MainActivity extends RoboFragmentActivity {

	@Inject
	MainPresenter presenter;

	@InjectView(R.id.main_tab_bar)
	private TabBar tabBar;

	/**
	 * Scratch reference reused by showFragment and onActivityResult; it holds whatever fragment
	 * the last loop step looked up.
	 */
	Fragment fragment;
	private int index;
	/**
	 * Ordered so that each position matches a TabBar constant: 0 template, 1 edit, 2 resources, 3
	 * history. showFragment relies on this order.
	 */
	private final int[] fragmentIds = {
			R.id.template_fragment,
			R.id.edit_fragment,
			R.id.resources_fragment,
			R.id.history_fragment,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Emoji loading runs off the main thread with the application context; nothing here waits
		// for it to finish.
		new Thread(new Runnable() {

			@Override
			public void run() {
				FaceConversionUtil.getInstance().loadEmojis(
						getApplication());
			}
		}).start();

		Bundle extra = getIntent().getExtras();
		if(null != extra && extra.containsKey("TAB_BAR_INDEX"))
			tabBar.setFocus( extra.getInt("TAB_BAR_INDEX"));

		// Defaults to the template tab; this value picks the first fragment and decides whether
		// initData registers the activity.
		index = getIntent().getIntExtra("INTENT_KEY_MAIN_FRAGMENT_INDEX", TabBar.TAB_BAR_TEMPLATE);
		presenter.init(this);
		presenter.checkUpdate();
		
		initViews();
		initData();
	}

	private void initData() {
		if(index !=TabBar.TAB_BAR_HISTORY)
			SpuriousApplication.getApplication().addActivity(this);
	}

	private void initViews() {
		tabBar.setOnTabBarButtonClickListener(new TabBar.OnTabBarButtonClickListener() {
			@Override
			public void onEditButtonClick() {
				showFragment(TabBar.TAB_BAR_EDIT);
				setTabBarFocusIndex(TabBar.TAB_BAR_EDIT);
				if(index == TabBar.TAB_BAR_HISTORY){
					index = TabBar.TAB_BAR_TEMPLATE;
					SpuriousApplication.getApplication().closeAllActivity();
				}
			}

			@Override
			public void onTemplateButtonClick() {
				showFragment(TabBar.TAB_BAR_TEMPLATE);
				setTabBarFocusIndex(TabBar.TAB_BAR_TEMPLATE);
				if(index == TabBar.TAB_BAR_HISTORY){
					index = TabBar.TAB_BAR_TEMPLATE;
					SpuriousApplication.getApplication().closeAllActivity();
				}
			}

			@Override
			public void onResourcesButtonClick() {
				showFragment(TabBar.TAB_BAR_RESOURCES);
				setTabBarFocusIndex(TabBar.TAB_BAR_RESOURCES);
				if(index == TabBar.TAB_BAR_HISTORY){
					index = TabBar.TAB_BAR_TEMPLATE;
					SpuriousApplication.getApplication().closeAllActivity();
				}
			}

			@Override
			public void onHistoryButtonClick() {
				showFragment(TabBar.TAB_BAR_HISTORY);
				setTabBarFocusIndex(TabBar.TAB_BAR_HISTORY);
			}
		});

		showFragment(index);
		tabBar.setFocus( index );
	}

	/**
	 * Shows the fragment at position index and hides the other three in one transaction. Ids with
	 * no fragment are skipped, and an index outside 0..3 hides every fragment found.
	 */
	private void showFragment(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragmentIds.length; i++) {
			fragment = getSupportFragmentManager().findFragmentById(fragmentIds[i]);
			if (fragment != null) {
				if (i == index) {
					transaction.show(fragment);
				} else {
					transaction.hide(fragment);
				}
			}
		}
		transaction.commit();
	}

	protected void setTabBarFocusIndex( int index) {
		tabBar.setFocus(index);
	}

	/**
	 * Stores the current tab under the extra key that onCreate reads back, so a main screen
	 * started with this intent can open with that focus.
	 */
	public void setTabBarIndex(Intent intent) {
		intent.putExtra("TAB_BAR_INDEX", getTabBarFocusIndex());
	}

	protected int getTabBarFocusIndex() {
		return tabBar.getFocusIndex();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to all four fragments, visible or not, so each fragment must
		// ignore request codes it did not start.
		for (int i = 0; i < fragmentIds.length; i++) {
			fragment = getSupportFragmentManager().findFragmentById(fragmentIds[i]);
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    		if(index == TabBar.TAB_BAR_HISTORY){
	    			index = TabBar.TAB_BAR_TEMPLATE;
	    			finish();
	    		}else{
	    			DialogHelper.showCertainDialog(this, "确认完全退出‘乱真’吗？", "退出", new DialogInterface.OnClickListener() {
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {
	    					dialog.dismiss();
	    					exitApp();
	    				}
	    			},"取消");
	    		}
	    }
	    return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SpuriousApplication.getApplication().removeActivity(this);
	}

	/**
	 * Reports the kill to the analytics agent first, because System.exit(0) ends the process right
	 * after this and every registered activity are finished.
	 */
	public void exitApp(){
		MobclickAgent.onKillProcess(this);
		finish();
		SpuriousApplication.getApplication().closeAllActivity();
		System.exit(0);
	}

}
