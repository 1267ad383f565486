/*
 * Shows the user's history records from the database as a list, with a guide layout in place of
 * the list when there are none. onCreateView inflates the layout and hides every title-bar element
 * except the centre title. onViewCreated binds an adapter to dataList and opens the image preview
 * screen on a tap. loadData runs in onActivityCreated and again in each onResume, replacing
 * dataList and handing it to the adapter. A long press leads through a one-entry menu to a
 * confirmation dialog, which deletes the record from the database and from the adapter's list.
 */
package cn.lordavex.spurious.vp.main.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.HistoryItem;
import cn.lordavex.spurious.support.db.DatabaseManager;
import cn.lordavex.spurious.vp.main.history.image_preview.HistoryImagePreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment {

    /**
     * Starts empty so the adapter built in onViewCreated has a list before the first loadData
     * replaces this field.
     */
    private List<HistoryItem> dataList = new ArrayList<>();
    private HistoryAdapter adapter;
    private ListView historyListView;
    private LinearLayout guideLayout;
    private DatabaseManager databaseManager = new DatabaseManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's own layout params are not applied against the
        // container.
        View rootView = View.inflate(getActivity(), R.layout.history, null);
        rootView.findViewById(R.id.title_bar_back).setVisibility(View.GONE);
        TextView titleBarName = (TextView) rootView.findViewById(R.id.title_bar_center_container);
        titleBarName.setVisibility(View.VISIBLE);
        titleBarName.setFocusable(false);
        titleBarName.setText("我的");
        rootView.findViewById(R.id.title_bar_app_name_image).setVisibility(View.GONE);
        rootView.findViewById(R.id.title_bar_center_container_image).setVisibility(View.GONE);
        rootView.findViewById(R.id.title_bar_app_name_text).setVisibility(View.GONE);
        rootView.findViewById(R.id.title_bar_right_container).setVisibility(View.GONE);

        historyListView = (ListView) rootView.findViewById(R.id.lv_history_img_list);
        guideLayout = (LinearLayout) rootView.findViewById(R.id.ll_guide_history);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before loadData runs, because loadData calls it without a null
        // check. onViewCreated comes before onActivityCreated in the fragment lifecycle, so this
        // order holds.
        adapter = new HistoryAdapter(dataList, getActivity());
        historyListView.setAdapter(adapter);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HistoryImagePreviewActivity.class);
                // The tapped position indexes dataList, which loadData hands to the adapter each
                // time, so the row and the record stay in step. The two extra keys must match the
                // ones HistoryImagePreviewActivity reads.
                intent.putExtra("INTENT_KEY_HISTORY_IMAGE_PATH", dataList.get(position).getImagePath());
                intent.putExtra("INTENT_KEY_CHAT_TITLE", dataList.get(position).getItemTitle());
                getActivity().startActivity(intent);
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Together with the call in onResume, this loads the data twice on first display.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up records written while another screen was in front, such as after
        // returning from the preview.
        loadData();
        // Runs on every resume and replaces the previous long-click listener, so there is only
        // ever one.
        setItemLongClickListener();
    }

    private void loadData() {
        // Replaces the field with a new list from the database. On a null or empty result the
        // adapter is emptied too, so no row is left that dataList no longer holds, and the guide
        // is shown.
        dataList = databaseManager.getHistoryItemList();
        if (dataList != null && dataList.size() > 0) {
            adapter.setDataList(dataList);
            adapter.notifyDataSetChanged();
            guideLayout.setVisibility(View.GONE);
        } else {
            dataList = new ArrayList<>();
            adapter.setDataList(dataList);
            adapter.notifyDataSetChanged();
            guideLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The menu has a single entry, so the tapped index is ignored and any choice opens the
     * confirmation.
     */
    private void showDialog(final int position) {
        String[] menuItems = new String[]{"删除本条记录"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setItems(menuItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDeleteDialog(position);
            }
        });
        builder.create().show();
    }

    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("是否要删除本条信息");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The record is removed from the database first, then the same index is removed
                // from the adapter's list. The position is the one captured when the long press
                // happened.
                databaseManager.removeHistoryItemToDB(adapter.getDataList().get(position));
                adapter.getDataList().remove(position);

                // Brings back the guide when the last record has just been deleted.
                if (adapter.getDataList().isEmpty()) {
                    guideLayout.setVisibility(View.VISIBLE);
                } else {
                    guideLayout.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void setItemLongClickListener() {
        historyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDialog(position);
                // Returning true consumes the long press, so the item-click listener does not also
                // open the preview.
                return true;
            }
        });
    }
}
