/*
 * Binds sorted users to list rows. Each row shows a letter header on the first row of its group,
 * an avatar, a name and, in multi mode, a checkbox. Selection is kept as a set of row positions.
 * The constructor seeds this set by matching the caller's user IDs against the list. Row taps
 * either toggle that set or, in single mode, hand the user straight to the presenter. Section
 * lookups compare the character code of each user's sort letter. They rely on the presenter having
 * assigned the letters and sorted the same list object this adapter holds.
 */
package cn.lordavex.spurious.vp.contact;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.User;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactUserAdapter extends BaseAdapter implements SectionIndexer {
    private List<User> list = null;
    private ContactUserPresenter presenter;
    private DisplayImageOptions options;
    private Integer choiceMode;
    /**
     * Holds row indexes into list, not user IDs. getSelectedUsers turns them back into users.
     */
    Set<Integer> selectedSet = new HashSet<>();

    public final static String TAG = "ContactUserAdapter";

    public ContactUserAdapter(ContactUserPresenter presenter, List<User> list, Integer choiceMode, int[] selectedUserList) {
        this.presenter = presenter;
        this.list = list;
        this.choiceMode = choiceMode;
        // Avatars are cached neither in memory nor on disk.
        this.options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();

        initSelectedSet(list, selectedUserList);
    }

    // 初始化选中的user的列表索引
    private void initSelectedSet(List<User> list, int[] selectedUserList) {
        if (selectedUserList != null) {
            for (int i = 0; i < selectedUserList.length; i++) {
                int userId = selectedUserList[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).getUserID() == userId) {
                        selectedSet.add(j);
                    }
                }
            }
        }
    }

    public int getCount() {
        return this.list.size();
    }

    public User getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        final User user = list.get(position);
        final ViewHolder holder;
        // Recycled row views reuse the ViewHolder stored in their tag, which avoids repeated
        // findViewById calls.
        if (view == null) {
            view = LayoutInflater.from(presenter.getActivity()).inflate(R.layout.item_select_user_list, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // 分组的第一项显示首字母标题
        if (isShowSortLetter(position)) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(user.getSortLetters());
            holder.line.setVisibility(View.GONE);
        } else {
            holder.tvLetter.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);
        }

        // 只有多选用户列表才显示选择框
        if (choiceMode == ContactUserActivity.CHOICE_MODE_MULTI) {
            holder.select.setVisibility(View.VISIBLE);
            // Both branches are needed because a recycled checkbox still shows the state of the
            // row it was last bound to.
            if (isSelected(position)) {
                holder.select.setChecked(true);
            } else {
                holder.select.setChecked(false);
            }
        } else {
            holder.select.setVisibility(View.GONE);
        }

        // 显示用户的头像
        ImageLoader.getInstance().displayImage("file://" + user.getAvatarPath(), holder.userAvatar, this.options);
        // 显示用户的名字
        holder.userName.setText(list.get(position).getName());

        // The listener is replaced on every bind, so it captures this binding's position and
        // holder.
        holder.contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choiceMode == ContactUserActivity.CHOICE_MODE_MULTI) {
                    if (isSelected(position)) {
                        Log.e(TAG, getItem(position) + "取消选中");
                        cancelSelected(position, holder);
                    } else {
                        Log.e(TAG, getItem(position) + "被选中");
                        select(position, holder);
                    }
                } else { // 单选处理逻辑，直接返回选中的用户
                    // Single mode has no selection state; the presenter returns this user and
                    // finishes the screen.
                    presenter.returnSelectedSingleUser(getItem(position));
                }
            }
        });
        return view;
    }

    private void select(int position, ViewHolder holder) {
        selectedSet.add(position);
        holder.select.setChecked(true);
    }

    private void cancelSelected(int position, ViewHolder holder) {
        // Set only has remove(Object), so the int is boxed and the element is removed by value.
        selectedSet.remove(position);
        holder.select.setChecked(false);
    }

    private boolean isSelected(int position) {
        return selectedSet.contains(position);
    }

    /**
     * 判断当前位置是否为该首字母分组的第一项
     */
    private boolean isShowSortLetter(int position) {
        // Both calls work on the char code of the sort letter. For a row lettered "B" the code is
        // 66. The row is a header only if it is the first row whose letter is B.
        int firstLetter = getSectionForPosition(position);
        return position == getPositionForSection(firstLetter);
    }

    /**
     * 获取ascii值首字母
     */
    private String getAlpha(String str) {
        // Returns the upper-cased first non-space character if it is A–Z, otherwise "#". A blank
        // or empty string makes substring throw.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]"))
            return sortStr;
        else
            return "#";
    }

    public Object[] getSections() {
        return null;
    }

    /**
     * 根据ascii值的首字母获取第一个出现下标
     */
    public int getPositionForSection(int sectionIndex) {
        // Linear scan that returns the first row whose upper-cased first sort character equals the
        // given code, or -1 if none does. The result is a group start only if rows with the same
        // letter are adjacent.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据下标获取ASCII值
     */
    public int getSectionForPosition(int position) {
        // Unlike getPositionForSection, no upper-casing is done here. The presenter stores letters
        // that are already upper case or "#".
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 返回选中的用户
     */
    public ArrayList<User> getSelectedUsers() {
        // Positions outside the current list size are skipped. The order follows HashSet
        // iteration, not list order.
        ArrayList<User> selectedUser = new ArrayList<>();
        for (Integer item : selectedSet) {
            if (item >= 0 && item < list.size()) {
                selectedUser.add(list.get(item));
            }
        }
        Log.e(TAG, ", user = " + selectedUser);
        return selectedUser;
    }

    /**
     * 随机产生若干用户
     */
    public ArrayList<User> getRandomUsers(Integer selectNum) {
        int userNum = list.size();
        // When the request covers everyone, the adapter's own list object is returned rather than
        // a copy. The cast holds for the ArrayList the presenter supplies.
        if (selectNum >= userNum) {
            return (ArrayList<User>) list;
        }

        //  随机函数实现
        List<Integer> randomList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            randomList.add(i);
        }
        Collections.shuffle(randomList);

        ArrayList<User> selectedUser = new ArrayList<>();
        for (int i = 0; i < selectNum; i++) {
            int userIdx = randomList.get(i);
            selectedUser.add(list.get(userIdx));
        }
        Log.e(TAG, ", user = " + selectedUser);
        return selectedUser;
    }

    static final class ViewHolder {
        LinearLayout contentContainer;
        TextView tvLetter;
        View line;
        ImageView userAvatar;
        TextView userName;
        CheckBox select;

        ViewHolder(View view) {
            contentContainer = (LinearLayout) view.findViewById(R.id.content_container);
            tvLetter = (TextView) view.findViewById(R.id.catalog);
            line = view.findViewById(R.id.resources_line);
            userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
            userName = (TextView) view.findViewById(R.id.user_name);
            select = (CheckBox) view.findViewById(R.id.select);
        }
    }
}
