/*
 * A fragment holding the user ListView, its empty-state image and a letter sidebar, with the work
 * handed to the injected UserListPresenter. In onActivityCreated the presenter is initialised with
 * the fragment's arguments, and it calls back setAdapter. After that, sidebar touches are passed
 * to presenter.changeTouchLetter, which may call showSelectionOfListView to scroll the list. A
 * RESULT_OK result with request code 296 makes the presenter reload the list.
 */
package cn.lordavex.spurious.vp.contact.user_list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.support.section_list.SideBar;

import com.google.inject.Inject;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class UserListFragment extends RoboFragment {
    public static final String INTENT_LIST_TYPE = "INTENT_LIST_TYPE";
    public final static int TYPE_MY_ADDED_USERS = 1;
    public final static int TYPE_NETWORK_USERS = 2;

    @InjectView(R.id.user_list)
    ListView listView;
    @InjectView(R.id.user_list_empty)
    ImageView userListEmptyView;
    @InjectView(R.id.side_bar_selected_tip_text_view)
    TextView selectedTipTv;
    @InjectView(R.id.sidebar)
    SideBar sideBar;
    @Inject
    UserListPresenter presenter;

    /**
     * To be told that the list is empty, a caller must set this before onActivityCreated, because
     * the presenter checks it only during init.
     */
    OnLoadDataListener onLoadDataListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View userListView = inflater.inflate(R.layout.fragment_user_list, container, false);
        return userListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the lines below. init builds the adapter and sets it on listView, so the
        // injected views have to exist by this point.
        presenter.init(this, getArguments());
        listView.setEmptyView(userListEmptyView);
        sideBar.setTextView(selectedTipTv);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first char of the touched string is passed on, and the adapter then
                // uses it as a character-code section index.
                presenter.changeTouchLetter(s.charAt(0));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 296) {
                presenter.processAddNewUserResult();
            }
        }
    }


    public void showSelectionOfListView(int position) {
        listView.setSelection(position);
    }

    public void setAdapter(UserListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public UserListPresenter getPresenter() {
        return presenter;
    }

    public interface OnLoadDataListener {
        void onDataListEmpty();
    }

    public void setOnLoadDataListener(OnLoadDataListener onLoadDataListener) {
        this.onLoadDataListener = onLoadDataListener;
    }

}
