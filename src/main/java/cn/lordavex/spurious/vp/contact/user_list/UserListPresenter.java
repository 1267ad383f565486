/*
 * Loads the users for the list type given in the fragment arguments and gives each one a sort
 * letter taken from the spelling of its name. It then sorts them with PinyinComparator and binds
 * them through a new UserListAdapter. dataList is the same list object the adapter reads, so
 * clearing and refilling it and then calling notifyDataSetChanged refreshes the screen. The
 * presenter also turns sidebar letters into scroll positions, returns a single chosen user to the
 * activity, and picks random subsets of the loaded users.
 */
package cn.lordavex.spurious.vp.contact.user_list;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.lordavex.spurious.global.BasePresenter;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.db.DatabaseManager;
import cn.lordavex.spurious.support.section_list.CharacterParser;
import cn.lordavex.spurious.support.section_list.PinyinComparator;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserListPresenter extends BasePresenter<UserListFragment> {
    private static final String TAG = "UserListPresenter";

    //values read from the passed arguments
    int[] selectedUserList;
    List<User> templateUsers;
    int listType;
    int choiceMode;

    @Inject
    DatabaseManager databaseManager;
    public List<User> dataList = new ArrayList<User>();
    UserListAdapter adapter;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    @Override
    public void init(UserListFragment view, Bundle arguments) {
        super.init(view, arguments);
        // A missing key gives -1. Any value other than TYPE_MY_ADDED_USERS, including -1, loads
        // network users.
        listType = getArguments().getInt(UserListFragment.INTENT_LIST_TYPE, -1);
        choiceMode = getArguments().getInt("INTENT_CHOICE_MODE");
        selectedUserList = getArguments().getIntArray("INTENT_SELECTED_USER_LIST");
        templateUsers = (List<User>) getArguments().getSerializable("INTENT_TEMPLATE_USER_LIST");

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        List<User> userList = null;
        if (listType == UserListFragment.TYPE_MY_ADDED_USERS) {
            userList = databaseManager.getUserList(DatabaseManager.TYPE_MY_ADDED_USERS);
        } else {
            userList = databaseManager.getUserList(DatabaseManager.TYPE_NETWORK_USERS);
        }
        if (userList != null) {
            dataList.addAll(userList);
            processData(dataList);
            // The empty check runs before template users are prepended, so the listener can fire
            // even though template rows are shown afterwards.
            if (dataList.isEmpty() && mView.onLoadDataListener != null) {
                mView.onLoadDataListener.onDataListEmpty();
            }

            if (listType == UserListFragment.TYPE_NETWORK_USERS
                    && templateUsers != null) {
                // Each template is inserted at index 0, so they end up reversed: [T1, T2] becomes
                // [T2, T1, ...sorted users]. They share one label, so they form a single group
                // with one header at the top.
                for (User templateUser : templateUsers) {
                    templateUser.setSortLetters("模板用户");
                    dataList.add(0, templateUser);
                }
            }
        }

        // The adapter receives dataList itself, which is how the later in-place reloads reach the
        // view.
        adapter = new UserListAdapter(this, dataList, choiceMode, selectedUserList);
        mView.setAdapter(adapter);
    }

    /**
     * @param data
     * @requires: data != null
     * @modifies: data
     * @effects: 给user对象排序
     */
    private void processData(List<User> data) {
        for (User item : data) {
            String pinyin = characterParser.getSpelling(item.getName());
            // Only the first char of the spelling counts. For example, a spelling "zhang" gives
            // "Z", while a spelling starting with a digit or symbol gives "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                item.setSortLetters(sortString.toUpperCase());
            } else {
                item.setSortLetters("#");
            }
        }
        Collections.sort(data, pinyinComparator);
    }

    public void changeTouchLetter(char letter) {
        // The char is widened to its code, for example 'B' becomes 66. -1 means no row starts with
        // that letter, and the list stays where it is.
        int position = adapter.getPositionForSection(letter);
        if (position != -1) {
            mView.showSelectionOfListView(position);
        }
    }

    public ArrayList<User> getSelectedUsers() {
        return adapter.getSelectedUsers();
    }

    /**
     * 返回选中的单个用户并且关闭当前页面
     */
    public void returnSelectedSingleUser(User selectedUser) {
        // The user travels in the extra "INTENT_KEY_USER_DATA" with result code 294, and finish
        // closes the page.
        Intent intent = new Intent();
        intent.putExtra("INTENT_KEY_USER_DATA", selectedUser);
        getActivity().setResult(294, intent);
        getActivity().finish();
    }

    public List<User> processAddNewUserResult() {
        // Always reloads the my-added users, whatever listType is, and template users are not
        // added back. The adapter's selected indices are left unchanged and now refer to rows in
        // the new order.
        List<User> data = databaseManager.getUserList(DatabaseManager.TYPE_MY_ADDED_USERS);
        // If the database returns null, the current rows stay as they are and the caller gets
        // null.
        if (data == null) {
            return null;
        }
        dataList.clear();
        dataList.addAll(data);
        processData(dataList);
        adapter.notifyDataSetChanged();
        return dataList;
    }

    /**
     * @param selectNum
     * @requires: selectNum >= 0
     * @modifies: None
     * @effects: 随机选取selectNum件对象
     */
    public ArrayList<User> getRandomUsers(Integer selectNum) {
        ArrayList<User> randomUsers = new ArrayList<User>();
        if (selectNum == 0) {
            return randomUsers;
        }
        List<User> allUser = dataList;
        Integer userNum = allUser.size();
        // When selectNum reaches the list size, the method returns dataList itself, so changes the
        // caller makes to it also change the adapter's data.
        if (selectNum >= userNum) {
            return (ArrayList)allUser;
        } else {
            // Shuffling the indices and taking the first selectNum gives distinct users. For
            // example, with 5 users and selectNum 2, a shuffle of [3, 0, 4, 1, 2] picks users 3
            // and 0.
            List<Integer> allIdx = new ArrayList<Integer>();
            for (int i = 0; i < allUser.size(); i++) {
                allIdx.add(i);
            }
            Collections.shuffle(allIdx);
            for (int i = 0; i < selectNum; i++) {
                int idx = allIdx.get(i);
                randomUsers.add(allUser.get(idx));
            }
        }
        Log.e(TAG, ", user = " + randomUsers);
        return randomUsers;
    }

    public boolean isUserListEmpty() {
        return dataList.isEmpty();
    }

    public int getUserNum() {
        return dataList.size();
    }
}
