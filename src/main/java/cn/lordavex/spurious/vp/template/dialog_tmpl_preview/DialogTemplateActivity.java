/*
 * Shows a read-only preview of a dialog template: the template id and display title arrive as
 * intent extras, and initData fetches the template's users and messages through TemplateManager.
 * The messages feed a ChatPreviewAdapter in the list. Taps on the root layout toggle a top bar and
 * a use-template button. The bar's save action opens ChatEditActivity with the loaded lists, and
 * its share action hides the controls and delegates to ChatPreviewPresenter. All of this setup,
 * listeners included, happens only when a non-empty template id was supplied.
 */
package cn.lordavex.spurious.vp.template.dialog_tmpl_preview;

import android.content.Intent;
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
import cn.lordavex.spurious.global.QueryCallback;
import cn.lordavex.spurious.model.db_model.Message;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.model.template.TemplateManager;
import cn.lordavex.spurious.support.utils.ChatUtils;
import cn.lordavex.spurious.support.utils.StringUtils;
import cn.lordavex.spurious.vp.chat.edit.ChatEditActivity;
import cn.lordavex.spurious.vp.chat.preview.ChatPreviewAdapter;
import cn.lordavex.spurious.vp.chat.preview.ChatPreviewPresenter;

import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.List;

import roboguice.inject.InjectView;

public class DialogTemplateActivity extends BaseActivity {
 
  public static final String INTENT_KEY_NAME = "DialogTemplateName";
  /**
   * Extras key under which callers put the template id; onCreate reads it from the intent's
   * bundle.
   */
  public static String    INTENT_KEY_TEMPLATE_ID = "DialogTemplateActivity";
  private String          templateId;
  private DisplayImageOptions options;
  @InjectView(R.id.list_preview)
  ListView         previewListView;
  private ChatPreviewAdapter adapter;
  @InjectView(R.id.rl_top_layout_preview)
  RelativeLayout topPreviewLayout;
  @InjectView(R.id.tv_top_shared)
  TextView         topShared;
  @InjectView(R.id.tv_top_save)
  TextView         topSave;
  @InjectView(R.id.fl_use_template_layout)
  FrameLayout useButton;
  @InjectView(R.id.root_layout)
  FrameLayout              rootLayout;
  @InjectView(R.id.imageButton)
  ImageView titleBack;
  @InjectView(R.id.textView)
  TextView titleText;
  @InjectView(R.id.name)
  TextView chatName;
  @InjectView(R.id.fl_progress_bar)
  FrameLayout              progressBar;
  @InjectView(R.id.tv_status_bar_time)
  TextView         statusBarTime;
  @Inject
  ChatPreviewPresenter     mPresenter;
  @Inject
  TemplateManager          templateManager;

  private String title;
  private String name;
  private List<Message>    listData;
  private List<User>       userList;
  private String titleTextContent;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dialog_template);
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    templateId = bundle.getString(INTENT_KEY_TEMPLATE_ID);
    titleTextContent = getIntent().getStringExtra(DialogTemplateActivity.INTENT_KEY_NAME);
    options = new DisplayImageOptions.Builder().cacheInMemory(true)
                                               .cacheOnDisk(true)
                                               .build();
    initData();
  }

  private void initData() {
    if(!TextUtils.isEmpty(titleTextContent)){
      titleText.setText(titleTextContent);
    }
    if (!TextUtils.isEmpty(templateId)) {
      // result: index 0 holds the users, index 1 holds the messages
      templateManager.fetchMessageList(new QueryCallback<List<List>>() {
        @Override
        public void done(List<List> list, Exception e) {
          // Results are used only when there was no error and the outer list is non-empty; in any
          // other case the progress bar stays visible.
          if(e == null && !list.isEmpty()) {
            listData = list.get(1);
            // The adapter is built once around the first message list, so a later callback
            // reassigns listData without changing what the adapter shows.
            if (adapter == null) {
              adapter = new ChatPreviewAdapter(listData, DialogTemplateActivity.this);
              previewListView.setAdapter(adapter);
            }
            userList = list.get(0);
            // Chat name and progress bar are changed inside runOnUiThread. The name comes from the
            // user at index 1, so it replaces any name set from the INTENT_KEY_CHAT_NAME extra
            // below.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                chatName.setText(userList.get(1).getName());
                progressBar.setVisibility(View.GONE);
              }
            });
          }
        }
      }, templateId);
      // The presenter is bound to this activity here, before the share listener can call showShare
      // on it.
      mPresenter.setView(this);
      mPresenter.init(this);

      titleBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });
      // Fixed text handed to showShare as the share title.
      title = "小刚逃学记";
      name = getIntent().getStringExtra("INTENT_KEY_CHAT_NAME");
      if (!TextUtils.isEmpty(name)) {
        chatName.setText(StringUtils.toEmojiText(this, name));
      }

      // Tapping a message shows only the top bar and leaves the use button as it is.
      previewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          topPreviewLayout.setVisibility(View.VISIBLE);
        }
      });
      // The toggle is decided by the top bar alone: when it is GONE, bar and use button are both
      // shown; when it is VISIBLE or INVISIBLE, both are hidden.
      rootLayout.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (topPreviewLayout.getVisibility() == View.GONE) {
            topPreviewLayout.setVisibility(View.VISIBLE);
            useButton.setVisibility(View.VISIBLE);
          } else {
            topPreviewLayout.setVisibility(View.GONE);
            useButton.setVisibility(View.GONE);
          }
        }
      });
      topSave.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          moveToChatEditActivity();
        }
      });
      // The controls are hidden before the share UI opens.
      topShared.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          topPreviewLayout.setVisibility(View.GONE);
          useButton.setVisibility(View.GONE);
          mPresenter.showShare(v, title, false);
        }
      });

      // The simulated status bar time is set once during setup and is not refreshed afterwards.
      statusBarTime.setText(ChatUtils.getChatTime(System.currentTimeMillis()));


    }
  }

  /**
   * Public with a single View parameter, the signature an android:onClick layout attribute
   * requires; it finishes the screen just as the title back button does.
   */
  public void back(View view) {
    finish();
  }

  /**
   * Sends the lists stored by the fetch callback as Serializable extras. Before that callback
   * runs, both fields are null.
   */
  private void moveToChatEditActivity() {
    Intent intent = new Intent(this, ChatEditActivity.class);
    intent.putExtra("INTENT_KEY_CHAT_TEMPLATE_DATA", (Serializable) listData);
    intent.putExtra("INTENT_KEY_CHAT_TEMPLATE_USER_DATA", (Serializable) userList);
    startActivity(intent);
  }
}
