/*
 * Turns the selections held by the two page fragments' presenters into the activity's result. Save
 * merges the users selected on both pages. The batch dialog instead takes a requested number of
 * random users, split between the pages in proportion to their sizes. Both paths put the list
 * under INTENT_KEY_USER_DATA, set result code 295 and finish the activity.
 */
package cn.lordavex.spurious.vp.contact.select_user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.lordavex.spurious.global.BasePresenter;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.helper.DialogHelper;
import cn.lordavex.spurious.support.widget.dialog.BatchZanDialog;
import cn.lordavex.spurious.vp.contact.user_list.UserListFragment;

import java.util.ArrayList;

/**
 * 用于存储用户选择结果
 */
public class SelectUserPresenter extends BasePresenter<SelectUserActivity> {
    Integer intentValueChoiceMode;
    int[] intentValueSelectedUserList;
    public ArrayList<User> selectedUsers = new ArrayList<>();

    @Override
    public void init(SelectUserActivity view, Bundle arguments) {
        super.init(view, arguments);
        intentValueChoiceMode = getArguments().getInt(SelectUserActivity.INTENT_CHOICE_MODE);
        intentValueSelectedUserList = getArguments().getIntArray(SelectUserActivity.INTENT_SELECTED_USER_LIST);
    }

    /**
     * 收集用户的选择结果，并返回
     */
    public void returnSelectedUsers(UserListFragment myAddedUsersFragment, UserListFragment networkUsersFragment) {
        ArrayList<User> myAddedSelectedUsers = myAddedUsersFragment.getPresenter().getSelectedUsers();
        ArrayList<User> networkSelectedUsers = networkUsersFragment.getPresenter().getSelectedUsers();
        // The network users are appended to the list returned by the local page's presenter, so
        // the result holds the local users first, then the network users.
        myAddedSelectedUsers.addAll(networkSelectedUsers);
        Intent intent = new Intent();
        intent.putExtra("INTENT_KEY_USER_DATA", myAddedSelectedUsers);
        getActivity().setResult(295, intent);
        getActivity().finish();
    }

    public void showBatchZanDialog(final UserListFragment myAddedUsersFragment, final UserListFragment networkUsersFragment) {
        DialogHelper.showBatchZanDialog(getActivity(), new BatchZanDialog.OnOkClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int personNum) {
                int myAddedUserNum = myAddedUsersFragment.getPresenter().getUserNum();
                int networkUserNum = networkUsersFragment.getPresenter().getUserNum();
                // The local share is rounded up. With 3 local users, 7 network users and a request
                // for 4, this gives ceil(12 / 10.0) = 2 local users, and the network page supplies
                // the other 2. If both pages are empty, 0.0 / 0 is NaN and the int cast yields 0.
                int myAddedSelectedUserNum = (int) Math.ceil(((double) myAddedUserNum * personNum) / (myAddedUserNum + networkUserNum));
                ArrayList<User> randomUsers = new ArrayList<>();
                ArrayList<User> myAddedUsers = myAddedUsersFragment.getPresenter().getRandomUsers(myAddedSelectedUserNum);
                // The network page is asked for whatever remains, so the two requested counts
                // always add up to personNum.
                ArrayList<User> networkUsers = networkUsersFragment.getPresenter().getRandomUsers(personNum - myAddedSelectedUserNum);
                randomUsers.addAll(myAddedUsers);
                randomUsers.addAll(networkUsers);

                Intent intent = new Intent();
                intent.putExtra("INTENT_KEY_USER_DATA", randomUsers);
                getActivity().setResult(295, intent);
                getActivity().finish();
                dialog.dismiss();
            }
        });
    }
}
