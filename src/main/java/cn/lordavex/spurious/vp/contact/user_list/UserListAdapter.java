/*
 * Shows users in a ListView, with a letter header on the first row of each sort-letter group, and
 * handles taps in single-choice or multi-choice mode. Selection is kept as row indices in
 * selectedSet. That set is seeded from an array of user IDs when the adapter is built, changed by
 * row taps, and read back as User objects by getSelectedUsers. Each section is the character code
 * of the first char of a user's sort letters. The sidebar, through the presenter, uses
 * getPositionForSection to find the first row of a group, and getView uses the same mapping to
 * decide where headers go.
 */
package cn.lordavex.spurious.vp.contact.user_list;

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
import cn.lordavex.spurious.vp.contact.select_user.SelectUserActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserListAdapter extends BaseAdapter implements SectionIndexer {
    public static final String TAG = "UserListAdapter";

    private UserListPresenter presenter;
    private List<User> list = null;
    private Integer choiceMode;
    private DisplayImageOptions options;

    /**
     * Holds indices into list, not user IDs, so an entry refers to whatever user sits at that
     * index at the time it is read.
     */
    Set<Integer> selectedSet = new HashSet<Integer>();

    public UserListAdapter(UserListPresenter presenter, List<User> list, Integer choiceMode,int[] selectedUserList) {
        this.presenter = presenter;
        this.list = list;
        this.choiceMode = choiceMode;
        options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
        initSelectedSet(list, selectedUserList);
    }

    /**
     * Each ID is compared with every user, so a user ID that appears at several indices selects
     * all of them. Repeated IDs in the array add nothing more because the set ignores duplicates.
     * A null array leaves nothing selected.
     */
    private void initSelectedSet(List<User> list, int[] selectedUserList) {
        if (selectedUserList == null)
            return;
        for (int idx = 0; idx < selectedUserList.length; idx++) {
            int selectedUserID = selectedUserList[idx];
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getUserID() == selectedUserID) {
                    selectedSet.add(i);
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

    /**
     * Row views are recycled through the ViewHolder kept in the view's tag. For that reason the
     * header, divider and checkbox are set in both branches of each check, so a reused row never
     * keeps the state of the row it showed before.
     */
    public View getView(final int position, View view, ViewGroup parent) {
        final User user = list.get(position);
        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(presenter.getActivity()).inflate(R.layout.item_select_user_list, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The header and the divider line take turns: the first row of a group shows its sort
        // letters and hides the line, and every other row shows the line.
        if (isShowSortLetter(position)) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(user.getSortLetters());
            holder.line.setVisibility(View.GONE);

        } else {
            holder.tvLetter.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);
        }
        if (this.choiceMode == SelectUserActivity.CHOICE_MODE_MULTI) {
            holder.select.setVisibility(View.VISIBLE);
            if (isSelected(position)) {
                holder.select.setChecked(true);
            } else {
                holder.select.setChecked(false);
            }
        } else {
            holder.select.setVisibility(View.GONE);
        }
        //将头像信息填充
        String avatarPath = user.getAvatarPath();
        if (avatarPath.contains("http")) {
            ImageLoader.getInstance().displayImage(avatarPath, holder.userAvatar, options);
        } else {
            ImageLoader.getInstance().displayImage("file://" + avatarPath, holder.userAvatar, options);
        }
        holder.userName.setText(list.get(position).getName());

        // The listener is installed again on every bind so that it captures this row's current
        // position and holder and not those of a recycled view.
        holder.contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choiceMode == SelectUserActivity.CHOICE_MODE_MULTI) {
                    if (isSelected(position)) {
                        Log.e(TAG, getItem(position) + "取消选中");
                        cancelSelected(position, holder);
                    } else {
                        Log.e(TAG, getItem(position) + "被选中");
                        select(position, holder);
                    }
                } else {
                    //如果是单选模式，则直接填回数据：并关闭页面
                    presenter.returnSelectedSingleUser(getItem(position));
                }

            }
        });
        return view;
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

    /**
     * Updates both the set and the visible checkbox at once, so the tapped row changes without a
     * notifyDataSetChanged call.
     */
    public void select(int position, ViewHolder holder) {
        selectedSet.add(position);
        holder.select.setChecked(true);
    }

    private void cancelSelected(int position, ViewHolder holder) {
        // The int is boxed, and the set has only remove(Object), so this removes the value equal
        // to position, not the element at an index.
        selectedSet.remove(position);
        holder.select.setChecked(false);
    }

    private boolean isSelected(int position) {
        return selectedSet.contains(position) ? true : false;
    }

    /**
     * Worked example with sort letters [A, A, B]. Position 1 has section 65, and the first row
     * with 65 is 0, so it gets no header. Position 2 has section 66, and the first row with 66 is
     * 2, so it shows "B".
     */
    private boolean isShowSortLetter(int position) {
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            return true;
        } else {
            return false;
        }
    }

    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // This is a linear scan. The first char is upper-cased and compared as a character code,
        // so a sidebar letter 'C' matches section index 67. The method returns -1 when no row
        // starts with that char.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Uses the raw first char, with no upper-casing. The presenter only stores upper-case
        // letters, "#" or a non-Latin label, so for those it gives the same value as the scan
        // above.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * @requires: True
     * @modifies: None
     * @effects: 获得当前选中的使用者列表
     */
    public ArrayList<User> getSelectedUsers() {
        ArrayList<User> selectedUsers = new ArrayList<User>();
        // Indices that are out of range for the current list are skipped. The result follows
        // HashSet iteration order, not the row order.
        for (Integer position : selectedSet) {
            if (position < 0 || position >= list.size()) {
                continue;
            }
            selectedUsers.add(list.get(position));
        }
        Log.e(TAG, ", user = " + selectedUsers);
        return selectedUsers;
    }

}
