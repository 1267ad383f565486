/*
 * Drives the user-picker screen. init reads the mode and preselected IDs from the launch bundle.
 * It then loads every user from the database, gives each a sort letter and sorts them, and hands
 * the list to a new adapter. The later methods end the screen with a result: code 294 carries one
 * user, and 295 carries a list, either the ticked users or a random batch. After a user is added,
 * the same list is refilled in place and the adapter is notified.
 */
package cn.lordavex.spurious.vp.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.lordavex.spurious.global.BasePresenter;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.db.DatabaseManager;
import cn.lordavex.spurious.support.helper.DialogHelper;
import cn.lordavex.spurious.support.section_list.CharacterParser;
import cn.lordavex.spurious.support.section_list.PinyinComparator;
import cn.lordavex.spurious.support.utils.ToastUtils;
import cn.lordavex.spurious.support.widget.dialog.BatchZanDialog;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactUserPresenter extends BasePresenter<ContactUserActivity> {
    /**
     * The adapter holds this same list object, so it is always cleared and refilled in place.
     * Replacing it would leave the adapter showing stale data.
     */
    private List<User> dataList = new ArrayList<>();
    ContactUserAdapter adapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    @Inject
    private DatabaseManager databaseManager;

    Integer intentValueChoiceMode;
    int[] intentValueSelectedUserList;

    @Override
    public void init(ContactUserActivity view, Bundle arguments) {
        super.init(view, arguments);

        // 解析intent入参
        intentValueChoiceMode = getArguments().getInt(ContactUserActivity.INTENT_KEY_CHOICE_MODE);
        // Null when the caller sent no IDs, which leaves nothing preselected.
        intentValueSelectedUserList = getArguments().getIntArray(ContactUserActivity.INTENT_KEY_SELECTED_USER_LIST);

        // 初始化工具类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        // 处理数据
        List<User> users = databaseManager.getUserList(DatabaseManager.TYPE_ALL);
        dataList.addAll(users);
        processData(dataList);
        // 更新UI界面
        adapter = new ContactUserAdapter(this, dataList, intentValueChoiceMode, intentValueSelectedUserList);
        mView.setAdapter(adapter);
    }

    /**
     * Each user's sort letter is the upper-cased first letter of getSpelling(name), for example
     * "zhangsan" gives "Z". A result that does not start with A–Z, such as "3", gives "#". An
     * empty spelling makes substring throw.
     */
    private void processData(List<User> data) {
        // 根据a-z进行排序源数据
        for (User item : data) {
            // 汉字转换成拼音
            String pinyin = characterParser.getSpelling(item.getName());
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                item.setSortLetters(sortString.toUpperCase());
            } else {
                item.setSortLetters("#");
            }
        }
        // Sorting runs after every user has a letter. The adapter treats the first row with a
        // letter as its group start, so equal letters need to end up adjacent.
        Collections.sort(data, pinyinComparator);
    }

    /**
     * 滚动到该字母首次出现的位置
     */
    public void changeTouchletter(char targetLetter) {
        // 该字母首次出现的位置
        int position = adapter.getPositionForSection(targetLetter);
        // -1 means no user has that letter, so the list stays where it is.
        if (position != -1) {
            mView.showSelectionOfListView(position);
        }
    }

    public void returnSelectedUsers() {
        Intent intent = new Intent();
        intent.putExtra("INTENT_KEY_USER_DATA", adapter.getSelectedUsers());
        // 295 tells the caller a list of users is attached under "INTENT_KEY_USER_DATA".
        getActivity().setResult(295, intent);
        getActivity().finish();
    }

    public void returnSelectedSingleUser(User user) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_KEY_USER_DATA", user);
        // 294 tells the caller a single user is attached under the same key.
        getActivity().setResult(294, intent);
        getActivity().finish();
    }

    public void processAddNewUserResult() {
        // 更新界面
        // 处理数据
        List<User> users = databaseManager.getUserList(DatabaseManager.TYPE_ALL);
        // A null result keeps the current rows. Otherwise the shared list is refilled and
        // re-sorted before the adapter redraws.
        if (users != null) {
            dataList.clear();
            dataList.addAll(users);
            processData(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    public void returnRandomUsers(int userNum) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_KEY_USER_DATA", adapter.getRandomUsers(userNum));
        // Random picks use the same code 295 as a manual multi save, so the caller handles both
        // alike.
        getActivity().setResult(295, intent);
        getActivity().finish();
    }

    public void showBatchZanDialog() {
        // Without users there is nothing to pick, so the dialog is not shown.
        if (dataList.isEmpty()) {
            ToastUtils.showToast(getActivity(), "请先添加一些用户吧");
            return;
        }

        DialogHelper.showBatchZanDialog(getActivity(), new BatchZanDialog.OnOkClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int personNum) {
                // The count chosen in the dialog goes straight to getRandomUsers. A count at or
                // above the number of users returns all of them.
                returnRandomUsers(personNum);
            }
        });
    }
}
