/*
 * Shows the resources screen with two segments: index 0 lists the user-added users and index 1 the
 * default users, both held by ResourcePresenter. onActivityCreated calls presenter.init, which
 * installs the first adapter through setAdapter, and then initViews. initViews sets up the
 * title-bar add button, the segment focus handling, side-bar letter navigation and long-press
 * deletion. The add button starts the add-contact screen for a result. A result with request code
 * 296 and RESULT_OK reloads the added users and focuses segment 0.
 */
package cn.lordavex.spurious.vp.main.resources;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.db.DatabaseManager;
import cn.lordavex.spurious.support.helper.DialogHelper;
import cn.lordavex.spurious.support.helper.MoveToHelper;
import cn.lordavex.spurious.support.section_list.SideBar;
import cn.lordavex.spurious.support.widget.ChangeFocusListener;
import cn.lordavex.spurious.support.widget.SegmentControl;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class ResourcesFragment extends RoboFragment implements View.OnClickListener {
    @Inject
    ResourcePresenter presenter;

    @InjectView(R.id.title_bar_right_container_text)
    TextView titleBarAddBtn;

    @InjectView(R.id.users_segment_control)
    SegmentControl segment;
    @InjectView(R.id.user_list)
    ListView userList;
    @InjectView(R.id.sidebar)
    SideBar sideBar;
    @InjectView(R.id.side_bar_selected_tip_text_view)
    TextView dialog;
    /**
     * Set to whichever presenter list the focused segment shows.
     */
    private List<User> list = new ArrayList<>();
    View rootView;
    @InjectView(R.id.default_layout)
    LinearLayout localLayout;
    @InjectView(R.id.add_layout)
    LinearLayout addLayout;
    @InjectView(R.id.default_text)
    TextView localText;
    @InjectView(R.id.add_text)
    TextView addText;
    /**
     * One row per segment index, each holding the segment's layout id and text id: row 0 is the
     * added-user segment and row 1 the default one, the same indexes onFocus checks.
     */
    final int segmentViewIds[][] = {
            {R.id.add_layout, R.id.add_text},
            {R.id.default_layout, R.id.default_text}
    };
    @InjectView(R.id.no_add_user_tips)
    ImageView noAddUserTips;
    @Inject
    DatabaseManager databaseManager;
    ResourcesAdapter adapter;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed it.
     */
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_resources, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must come first, because the initial focus choice in initViews reads
        // presenter.addDataList, which init fills.
        presenter.init(this);
        initViews();
    }

    private void initViews() {
        TextView titleBarName = (TextView) rootView.findViewById(R.id.title_bar_center_container);
        titleBarName.setVisibility(View.VISIBLE);
        titleBarName.setFocusable(false);
        titleBarName.setText("资源");

        titleBarAddBtn.setVisibility(View.VISIBLE);
        titleBarAddBtn.setText("添加");
        titleBarAddBtn.setOnClickListener(this);
        rootView.findViewById(R.id.title_bar_back).setVisibility(View.GONE);
        rootView.findViewById(R.id.title_bar_app_name_image).setVisibility(View.GONE);
        rootView.findViewById(R.id.title_bar_center_container_image).setVisibility(View.GONE);
        rootView.findViewById(R.id.title_bar_app_name_text).setVisibility(View.INVISIBLE);

        segment.setChangeFocusListener(new ChangeFocusListener() {
            @Override
            public void onFocus(View v, int position) {
                // The focused segment's text turns green, and onBlur turns it back to black.
                TextView textView = (TextView) rootView.findViewById(segmentViewIds[position][1]);
                textView.setTextColor(getResources().getColor(R.color.green));
                if (position == 0) {
                    // If there are no added users, the tip image replaces the list and the adapter
                    // is left as it was.
                    if (presenter.addDataList != null && presenter.addDataList.size() != 0) {
                        userList.setVisibility(View.VISIBLE);
                        noAddUserTips.setVisibility(View.GONE);
                        list = presenter.addDataList;
                        // Each focus change makes the presenter build a new adapter for the
                        // selected list.
                        presenter.setData(presenter.addDataList);
                    } else {
                        noAddUserTips.setVisibility(View.VISIBLE);
                        userList.setVisibility(View.GONE);
                    }
                } else {
                    userList.setVisibility(View.VISIBLE);
                    noAddUserTips.setVisibility(View.GONE);
                    list = presenter.dataList;
                    presenter.setData(presenter.dataList);
                }
            }

            @Override
            public void onBlur(View v, int position) {
                TextView textView = (TextView) rootView.findViewById(segmentViewIds[position][1]);
                textView.setTextColor(getResources().getColor(R.color.text_black));
            }
        });
        // Opens on the added-user segment when it has entries, otherwise on the default users.
        if (presenter.addDataList != null && presenter.addDataList.size() != 0) {
            segment.changeFocus(0);
        } else {
            segment.changeFocus(1);
        }
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched section string is used for the jump.
                presenter.changeTouchletter(s.charAt(0));
            }
        });
        userList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Chooses the list that matches the focused segment, so the position indexes the
                // same list the adapter shows.
                if (segment.getFocusIndex() == 0) {
                    showDialog(position, presenter.addDataList);
                } else {
                    showDialog(position, presenter.dataList);
                }
                return true;
            }
        });
    }

    private void showDialog(final int position, final List<User> users) {
        final String[] menuItems = new String[]{"删除用户"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(menuItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String msg = "是否删除用户？";
                DialogHelper.showCertainDialog(getActivity(), msg, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The delete is posted to the handler so it runs after the current click
                        // has been handled, and the dialog is dismissed in that same step.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                presenter.deleteUser(position, users);
                                dialog.dismiss();
                            }
                        });
                    }
                }, "取消");
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_right_container_text:
                // onActivityResult expects this screen to come back with request code 296.
                MoveToHelper.moveToAddContactUserViewForResult(getActivity());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The added users are reloaded from the database and the added-user segment is focused.
        if (requestCode == 296 && resultCode == Activity.RESULT_OK) {
            //重新加载列表数据。
            presenter.setData(presenter.processAddNewUserResult());
            segment.changeFocus(0);
        }
    }

    /**
     * Called by the presenter from init and setData whenever it builds a new adapter.
     */
    public void setAdapter(ResourcesAdapter adapter) {
        this.userList.setAdapter(adapter);
    }

    /**
     * Called by the presenter with the first position of the touched section letter.
     */
    public void showSelectionOfListView(int position) {
        userList.setSelection(position);
    }
}
