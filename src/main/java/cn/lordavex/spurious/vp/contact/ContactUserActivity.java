/*
 * Shows the stored users in a list with a letter side bar, so the caller can pick one user or
 * several. The presenter loads and sorts the data and builds the adapter. This screen sets up the
 * title bar for the chosen mode and forwards taps to the presenter. In single mode the title
 * button opens the add-user page, and a successful return reloads the list. In multi mode the
 * buttons either save the ticked users or open the batch-like dialog.
 */
package cn.lordavex.spurious.vp.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.global.BaseActivity;
import cn.lordavex.spurious.support.section_list.SideBar;
import cn.lordavex.spurious.vp.contact.adduser.AddContactUserActivity;

import com.google.inject.Inject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class ContactUserActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(R.id.title_bar_back)
    ImageView titleLeftBackBtn;
    @InjectView(R.id.title_bar_app_name_text)
    TextView titleName;
    @InjectView(R.id.title_bar_right_container_text1)
    TextView titleRightBtn1;
    @InjectView(R.id.title_bar_right_container_text)
    TextView titleRightBtn2;
    @InjectView(R.id.tv_sub_title)
    TextView subTitleTv;
    @InjectView(R.id.contact_user_listview)
    ListView listView;
    @InjectView(R.id.dialog)
    TextView listDialog;
    @InjectView(R.id.sidrbar)
    SideBar sideBar;
    /**
     * Filled from the "INTENT_KEY_MOMENTCONTENT_DATA" extra, but only when the launching intent
     * carries that key.
     */
    String type;
    // 跳转过来默认是联系人列表的单选模式
    @InjectExtra(INTENT_KEY_CHOICE_MODE)
    Integer intentValueChoiceMode = CHOICE_MODE_SINGLE;
    /**
     * Passed in the intent under INTENT_KEY_CHOICE_MODE. The adapter also compares against these
     * values to decide whether rows show checkboxes.
     */
    public static final Integer CHOICE_MODE_SINGLE = 1;
    public static final Integer CHOICE_MODE_MULTI = 2;
    public static final String INTENT_KEY_CHOICE_MODE = "INTENT_KEY_CHOICE_MODE";
    public static final String INTENT_KEY_FROM_PAGE_NAME = "INTENT_KEY_FROM_PAGE_NAME";
    public static final String INTENT_KEY_SELECTED_USER_LIST = "INTENT_KEY_SELECTED_USER_LIST";
    static final String TAG = "ContactUserActivity";

    @Inject
    ContactUserPresenter presenter;
    @InjectExtra(INTENT_KEY_FROM_PAGE_NAME)
    String intentValueFromPageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_user);

        // setContentView has to run first because init calls back into setAdapter, which uses the
        // injected listView.
        presenter.init(this, getIntent().getExtras());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("INTENT_KEY_MOMENTCONTENT_DATA")) {
            type = bundle.getString("INTENT_KEY_MOMENTCONTENT_DATA");
        }
        initViews();
    }

    private void initViews() {
        titleName.setText("用户选择");

        // The page name from the intent is formatted into the subtitle resource.
        subTitleTv.setText(String.format(getResources().getString(R.string.user_list_sub_title), intentValueFromPageName));

        // Any mode value other than CHOICE_MODE_SINGLE gets the multi-mode buttons here.
        if (isSingleMode()) { // 单选模型
            titleRightBtn1.setVisibility(View.VISIBLE);
            titleRightBtn1.setText("添加");
            titleRightBtn1.setOnClickListener(clickAddListener);
        } else { // 多选模式
            titleRightBtn1.setVisibility(View.VISIBLE);
            titleRightBtn1.setText("保存");
            titleRightBtn1.setOnClickListener(clickSaveListener);

            titleRightBtn2.setVisibility(View.VISIBLE);
            titleRightBtn2.setText("批量点赞");
            titleRightBtn2.setOnClickListener(clickBatchZanListener);
        }

        sideBar.setTextView(listDialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                // Only the first character is passed on. The presenter scrolls to the first row
                // whose sort letter matches it, and does nothing if no row does.
                presenter.changeTouchletter(s.charAt(0));
            }
        });

        titleLeftBackBtn.setOnClickListener(this);
    }

    private View.OnClickListener clickSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.returnSelectedUsers();
        }
    };
    private View.OnClickListener clickAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 296 marks the add-user request, so onActivityResult can tell its reply apart.
            Intent it = new Intent(getApplicationContext(), AddContactUserActivity.class);
            // 添加用户页面的请求码
            startActivityForResult(it, 296);
        }
    };
    private View.OnClickListener clickBatchZanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.showBatchZanDialog();
        }
    };

    boolean isSingleMode() {
        return intentValueChoiceMode == CHOICE_MODE_SINGLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed add leaves the current list as it is. Only an OK reply from
        // request 296 reloads users from the database.
        if (requestCode == 296 && resultCode == RESULT_OK) {
            // 获取数据库的最新列表
            presenter.processAddNewUserResult();
        }
    }

    /**
     * Called by the presenter after a side-bar letter has been resolved to a row position.
     */
    public void showSelectionOfListView(int position) {
        listView.setSelection(position);
    }

    public void setAdapter(ContactUserAdapter adapter) {
        listView.setAdapter(adapter);
    }
}
