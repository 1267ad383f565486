/*
 * Loads users from the database and splits them into two lists: default users go into dataList and
 * user-added ones into addDataList. Each user in a list is given an initial letter for section
 * headers and the list is sorted with the pinyin comparator. init must run first, because it
 * creates the parser, the comparator and the first adapter that every other method uses.
 * ResourcesFragment switches between the lists through setData, jumps to letters through
 * changeTouchletter, and deletes entries through deleteUser.
 */
package cn.lordavex.spurious.vp.main.resources;

import android.content.Intent;

import cn.lordavex.spurious.global.BasePresenter;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.db.DatabaseManager;
import cn.lordavex.spurious.support.section_list.CharacterParser;
import cn.lordavex.spurious.support.section_list.PinyinComparator;
import cn.lordavex.spurious.support.utils.ToastUtils;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResourcePresenter extends BasePresenter<ResourcesFragment> {
    public List<User> dataList = new ArrayList<>();
    public List<User> addDataList = new ArrayList<>();
    /**
     * Replaced each time setData runs, so changeTouchletter and deleteUser always act on whichever
     * list is currently shown.
     */
    ResourcesAdapter adapter;
    @Inject
    DatabaseManager databaseManager;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    @Override
    public void init(ResourcesFragment view) {
        super.init(view);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        List<User> users = databaseManager.getUserList(DatabaseManager.TYPE_ALL);
        if (users != null) {
            // processData runs after every add and re-sorts the whole list each time. The final
            // order is the same as sorting once at the end.
            for (int i = 0; i < users.size(); i++) {
                if (!users.get(i).getDefaultUsers()) {
                    addDataList.add(users.get(i));
                    processData(addDataList);
                } else {
                    dataList.add(users.get(i));
                    processData(dataList);
                }
            }
        }
        // The first adapter shows the added users. The fragment's segment focus then calls setData
        // to switch lists.
        adapter = new ResourcesAdapter(getActivity(), getActivity(), addDataList);
        mView.setAdapter(adapter);
    }

    private void processData(List<User> data) {
        for (User item : data) {
            // Takes the first character of the name's spelling and uppercases it. A spelling
            // starting with "z" gets section "Z"; one starting with a digit or a symbol fails the
            // [A-Z] test and goes under "#".
            String sortString = characterParser.getSpelling(item.getName()).substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                item.setSortLetters(sortString.toUpperCase());
            } else {
                item.setSortLetters("#");
            }
        }
        Collections.sort(data, pinyinComparator);//调用系统的排序方法
    }

    public void changeTouchletter(char letter) {
        // The position is -1 when no user has this section letter, and in that case the list is
        // not scrolled.
        int position = adapter.getPositionForSection(letter);// 该字母首次出现的位置
        if (position != -1) {
            mView.showSelectionOfListView(position);
        }
    }


    public void returnSelectedSingleUser(User user) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_KEY_USER_DATA", user);
        // Returns the chosen user with result code 294 and closes the hosting activity.
        getActivity().setResult(294, intent);
        getActivity().finish();
    }

    /**
     * If the database returns null, this returns null and leaves addDataList untouched. Otherwise
     * addDataList is refilled in place, so code holding this same list object sees the new
     * contents.
     */
    public List<User> processAddNewUserResult() {
        List<User> users = databaseManager.getUserList(DatabaseManager.TYPE_MY_ADDED_USERS);
        if (users == null) {
            return null;
        } else {
            addDataList.clear();
            addDataList.addAll(users);
            processData(addDataList);
            adapter.notifyDataSetChanged();
        }
        return addDataList;

    }

    public void setData(List<User> users) {
        adapter = new ResourcesAdapter(getActivity(), getActivity(), users);
        mView.setAdapter(adapter);
    }

    /**
     * The database delete runs first. The list is changed only if that succeeds, and position must
     * index the same list the adapter shows.
     */
    public void deleteUser(int position, List<User> list) {
        if (databaseManager.deleteUser(list.get(position))) {
            list.remove(position);
            adapter.updateListView(list);
            adapter.notifyDataSetChanged();
            ToastUtils.showToast(getActivity(), "删除成功");
        } else {
            ToastUtils.showToast(getActivity(), "删除失败");
        }
    }
}
