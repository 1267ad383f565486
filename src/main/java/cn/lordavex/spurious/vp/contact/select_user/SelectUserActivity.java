/*
 * Shows two pages of users, locally added and from the network, in a ViewPager kept in step with a
 * radio group, and lets the caller pick users from them. The intent extras supply the requesting
 * page's name for the subtitle and the choice mode. Each page fragment gets those same extras plus
 * its list type as arguments. Single mode offers an Add button that opens AddContactUserActivity,
 * then refreshes and shows the local page when a user is saved. Multi mode offers a Save button
 * and a 批量点赞 button, and the presenter turns either into result code 295 carrying the chosen
 * users.
 */
package cn.lordavex.spurious.vp.contact.select_user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.global.BaseFragmentActivity;
import cn.lordavex.spurious.support.utils.ArrayUtil;
import cn.lordavex.spurious.vp.contact.adduser.AddContactUserActivity;
import cn.lordavex.spurious.vp.contact.user_list.UserListFragment;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class SelectUserActivity extends BaseFragmentActivity implements View.OnClickListener {
    static final String TAG = "SelectUserActivity";
    /**
     * 来自哪个页面的选择请求，用于在副标题中提示用户
     */
    public static final String INTENT_FROM_PAGE_NAME = "INTENT_FROM_PAGE_NAME";

    /**
     * 已经选中的用户的id列表
     */
    public static final String INTENT_SELECTED_USER_LIST = "INTENT_SELECTED_USER_LIST";
    /**
     * 模板中的所有用户列表
     */
    public static final String INTENT_TEMPLATE_USER_LIST = "INTENT_TEMPLATE_USER_LIST";
    /**
     * 选择模式：单选或是多选
     */
    public static final String INTENT_CHOICE_MODE = "INTENT_CHOICE_MODE";
    /**
     * Boxed Integer constants. isSingleMode unboxes CHOICE_MODE_SINGLE when it compares, so only
     * the value 1 means single mode.
     */
    public static final Integer CHOICE_MODE_SINGLE = 1;
    public static final Integer CHOICE_MODE_MULTI = 2;

    @InjectView(R.id.title_bar_back)
    ImageView titleLeftBackBtn;
    @InjectView(R.id.title_bar_app_name_text)
    TextView titleName;
    @InjectView(R.id.title_bar_right_container_text)
    TextView titleRightBtn2;
    @InjectView(R.id.title_bar_right_container_text1)
    TextView titleRightBtn1;
    @InjectView(R.id.tv_sub_title)
    TextView subTitleTv;
    @InjectView(R.id.view_pager)
    ViewPager userListViewPager;
    @InjectView(R.id.users_radio_group)
    RadioGroup userListRadioGroup;
    @InjectView(R.id.my_added_users_radio_btn)
    RadioButton myAddedUsersRadioBtn;
    @InjectView(R.id.network_users_radio_btn)
    RadioButton networkUsersRadioBtn;

    /**
     * 来自哪个页面的选择请求，用于在副标题中提示用户
     */
    @InjectExtra(value = INTENT_FROM_PAGE_NAME)
    String fromPageName;
    @InjectExtra(value = INTENT_CHOICE_MODE)
    int choiceMode = CHOICE_MODE_SINGLE;

    /**
     * The index order matches the TAB_ constants: 0 is the local page and 1 the network page. The
     * pager adapter reads its pages from this list by position.
     */
    List<Fragment> fragmentList = new ArrayList<>();

    @Inject
    SelectUserPresenter presenter;

    /**
     * 从手机本地和网络中添加的用户fragment
     */
    UserListFragment myAddedUsersFragment;
    UserListFragment networkUsersFragment;
    private static final int TAB_MY_ADDED_USERS = 0;
    private static final int TAB_NETWORK_USERS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        // The presenter reads the choice mode and the selected ids from the same extras that the
        // fragments later receive as arguments.
        presenter.init(this, getIntent().getExtras());
        initFragments();
        initViews();
    }

    /**
     * 初始化Fragment
     */
    private void initFragments() {
        /**本地创建的用户列表*/
        // After a rotation or a restore, the fragment manager already holds the pager's fragments
        // under the pager's tags, with their arguments, and the pager shows those, so they are used.
        Fragment restoredMyAdded = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + TAB_MY_ADDED_USERS);
        // FragmentPagerAdapter tags each fragment it adds as "android:switcher:" plus the pager's
        // view id plus ":" plus the position. For the network page that tag ends in ":1".
        Fragment restoredNetwork = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + TAB_NETWORK_USERS);
        myAddedUsersFragment = restoredMyAdded != null ? (UserListFragment) restoredMyAdded : new UserListFragment();
        // Listeners are not kept across a restore, so this one is set on restored fragments too.
        // When the local list loads empty, checking the network button moves the pager to page 1
        // through the group's change listener.
        myAddedUsersFragment.setOnLoadDataListener(new UserListFragment.OnLoadDataListener() {
            @Override
            public void onDataListEmpty() {
                networkUsersRadioBtn.setChecked(true);
            }
        });
        // Intent.getExtras returns a new Bundle on each call. That gives the network page, which
        // makes a second call, its own bundle, so its list type does not overwrite this one.
        Bundle bundle = getIntent().getExtras();
        bundle.putInt("INTENT_LIST_TYPE", UserListFragment.TYPE_MY_ADDED_USERS);
        // A restored fragment keeps the arguments it was saved with, so only a fresh fragment
        // receives them here.
        if (restoredMyAdded == null) myAddedUsersFragment.setArguments(bundle);
        fragmentList.add(myAddedUsersFragment);

        /**网络获取的用户列表*/
        networkUsersFragment = restoredNetwork != null ? (UserListFragment) restoredNetwork : new UserListFragment();
        bundle = getIntent().getExtras();
        bundle.putInt("INTENT_LIST_TYPE", UserListFragment.TYPE_NETWORK_USERS);
        if (restoredNetwork == null) networkUsersFragment.setArguments(bundle);
        fragmentList.add(networkUsersFragment);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        titleName.setText("用户选择");

        // The subtitle resource is a format string, and fromPageName fills its placeholder.
        subTitleTv.setText(String.format(getResources().getString(R.string.user_list_sub_title), fromPageName));

        if (isSingleMode()) {
            titleRightBtn1.setVisibility(View.VISIBLE);
            titleRightBtn1.setText("添加");
            titleRightBtn1.setOnClickListener(clickAddListener);
        } else {
            titleRightBtn1.setVisibility(View.VISIBLE);
            titleRightBtn1.setText("保存");
            titleRightBtn1.setOnClickListener(clickSaveListener);
            titleRightBtn2.setVisibility(View.VISIBLE);
            titleRightBtn2.setText("批量点赞");
            titleRightBtn2.setOnClickListener(clickBatchZanListener);
        }

        // Using the support fragment manager makes the pager tag its pages in the form
        // initFragments searches for on restore.
        UserListViewPagerAdapter adapter = new UserListViewPagerAdapter(getSupportFragmentManager());
        userListViewPager.setAdapter(adapter);
        // Swiping checks the matching radio button, and the group listener then sets the page that
        // is already current. Checking a button that is already checked fires no change, so the
        // two listeners do not loop.
        userListViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case TAB_MY_ADDED_USERS:
                        myAddedUsersRadioBtn.setChecked(true);
                        break;
                    case TAB_NETWORK_USERS:
                        networkUsersRadioBtn.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        userListRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.my_added_users_radio_btn:
                        userListViewPager.setCurrentItem(TAB_MY_ADDED_USERS);
                        break;
                    case R.id.network_users_radio_btn:
                        userListViewPager.setCurrentItem(TAB_NETWORK_USERS);
                        break;
                }
            }
        });
        titleLeftBackBtn.setOnClickListener(this);
    }

    private View.OnClickListener clickSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.returnSelectedUsers(myAddedUsersFragment, networkUsersFragment);
        }
    };

    private View.OnClickListener clickAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), AddContactUserActivity.class);
            // Request code 296 is matched again in onActivityResult below.
            startActivityForResult(intent, 296);
        }
    };

    private View.OnClickListener clickBatchZanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.showBatchZanDialog(myAddedUsersFragment, networkUsersFragment);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    boolean isSingleMode() {
        return choiceMode == CHOICE_MODE_SINGLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    public class UserListViewPagerAdapter extends FragmentPagerAdapter {

        public UserListViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null instead of throwing for a position outside fragmentList. getCount is
            // the list size, so the pager normally asks only for 0 and 1.
            return ArrayUtil.isOutOfBounds(fragmentList, position) ? null : (fragmentList.get(position));
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 296:
                if (resultCode == RESULT_OK) {
                    // The add screen was started by the activity itself, so its result is passed
                    // to the local page by hand. The radio button then switches the pager to that
                    // page.
                    myAddedUsersFragment.onActivityResult(requestCode, resultCode, data);
                    myAddedUsersRadioBtn.setChecked(true);
                }
                break;
        }
    }
}
