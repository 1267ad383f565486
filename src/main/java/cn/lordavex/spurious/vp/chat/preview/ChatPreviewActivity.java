/*
 * Shows a read-only preview of a chat passed in through the intent, with a tap-toggled top bar for
 * saving or sharing a screenshot. initData trims the message list, fills the title and status-bar
 * clock, and hands the list to ChatPreviewAdapter. Save and share both hide the top bar and
 * delegate to ChatPreviewPresenter, which holds the screenshot file and saved flag that the two
 * actions share.
 */
package cn.lordavex.spurious.vp.chat.preview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.global.BaseActivity;
import cn.lordavex.spurious.model.db_model.Message;
import cn.lordavex.spurious.support.utils.ChatUtils;
import cn.lordavex.spurious.support.utils.StringUtils;

import com.google.inject.Inject;

import java.util.List;

import roboguice.inject.InjectView;

public class ChatPreviewActivity extends BaseActivity {
    @InjectView(R.id.tv_top_save)TextView topSave;
    @InjectView(R.id.tv_top_shared)TextView topShared;
    @InjectView(R.id.name)TextView chatName;
    @InjectView(R.id.list_preview)ListView previewListView;
    @InjectView(R.id.root_layout)FrameLayout rootLayout;
    @InjectView(R.id.imageButton)ImageView titleBack;
    @InjectView(R.id.tv_status_bar_time)TextView statusBarTime;
    @InjectView(R.id.rl_top_layout_preview) RelativeLayout topPreviewLayout;
    @Inject ChatPreviewPresenter mPresenter;
    private List<Message> listData;
    private ChatPreviewAdapter adapter;
    private String title, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_preview);
        initData();
    }

    private void initData() {
        mPresenter.setView(this);
        mPresenter.init(this);

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatPreviewActivity.this.finish();
            }
        });

        listData =(List<Message>)getIntent().getSerializableExtra("INTENT_KEY_CHAT_MESSAGE_LIST");
        // Only the first message of type system is dropped, and only when there are at least two
        // messages: [system, text, text] becomes [text, text], while a list holding a lone system
        // message is kept as is.
        if(listData.size()>1){
            int position=-1;
            for(int i=0; i<listData.size(); i++){
                if(listData.get(i).getType().equals("system")){
                    position=i;
                    break;
                }
            }
            if(position!=-1)
                listData.remove(position);
        }
        title = getIntent().getStringExtra("INTENT_KEY_CHAT_TITLE");
        name = getIntent().getStringExtra("INTENT_KEY_CHAT_NAME");
        if(!TextUtils.isEmpty(name)){
            chatName.setText(StringUtils.toEmojiText(this,name));

        }
        // Tapping a row only shows the top bar; tapping the root layout toggles it between shown
        // and gone.
        previewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                topPreviewLayout.setVisibility(View.VISIBLE);
            }
        });
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(topPreviewLayout.getVisibility()== View.GONE){
                    topPreviewLayout.setVisibility(View.VISIBLE);
                }else{
                    topPreviewLayout.setVisibility(View.GONE);
                }
            }
        });
        adapter = new ChatPreviewAdapter(listData, this);
        previewListView.setAdapter(adapter);
        topSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top bar is hidden before the save call. With shareImage false and
                // addToHistory true, the presenter shows a success toast and then moves to the
                // main view's history tab.
                topPreviewLayout.setVisibility(View.GONE);
                mPresenter.saveScreenshot(v, title, false, true);
            }
        });
        topShared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing uses the same saved file as Save: whichever action runs first writes it,
                // and later shares reuse it.
                topPreviewLayout.setVisibility(View.GONE);
                mPresenter.showShare(v, title, true);
            }
        });
        // The status-bar clock is set once from the current time and is not refreshed while the
        // screen stays open.
        statusBarTime.setText(ChatUtils.getChatTime(System.currentTimeMillis()));
    }

    public void back(View view){
        finish();
    }
}
