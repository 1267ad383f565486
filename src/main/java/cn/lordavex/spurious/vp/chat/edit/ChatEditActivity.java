/*
 * Screen for composing a scripted chat between two users and opening a preview of it. It reads
 * seed messages and a two-user list from the launching intent, and hands the users and the
 * activity itself to ChatEditPresenter. Each button and the text field route through onClick or
 * the send listeners to presenter calls such as sendTextMessage. The bottom bar toggles between a
 * menu panel and a face panel, and every click path closes at least one of them. The message list
 * gets its adapter only when hideGuide first runs: at start when seed data exists, or later when
 * the soft keyboard is detected.
 */
package cn.lordavex.spurious.vp.chat.edit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.global.BaseActivity;
import cn.lordavex.spurious.model.db_model.ImageItem;
import cn.lordavex.spurious.model.db_model.Message;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.helper.DialogHelper;
import cn.lordavex.spurious.support.utils.DensityUtil;
import cn.lordavex.spurious.support.utils.ToastUtils;
import cn.lordavex.spurious.support.widget.CircleImageView;
import cn.lordavex.spurious.support.widget.ClickableListView;
import cn.lordavex.spurious.support.widget.FaceRelativeLayout;
import cn.lordavex.spurious.support.widget.dialog.ShowMoneyDialog;
import cn.lordavex.spurious.vp.chat.preview.ChatPreviewActivity;

import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class ChatEditActivity extends BaseActivity implements View.OnClickListener{

	@InjectView(R.id.title_bar_back)
	ImageView topBack;
	
	@InjectView(R.id.title_bar_right_container)
	ImageView rightImage;

	@InjectView(R.id.tv_title_alert)
	TextView titleAlert;

	@InjectView(R.id.ll_guide_chat)
	LinearLayout chatGuide;
	
	@InjectView(R.id.title_bar_right_container_text)
	TextView chatPreview;
	
	@InjectView(R.id.title_bar_app_name_text)
	TextView titleName;
	
	@InjectView(R.id.vp_contains)
	ViewPager viewPager;
	//底部显示头像
	@InjectView(R.id.bottom_user_avatar)
	CircleImageView avatarImage;
	
	// 底部展开菜单按钮
	@InjectView(R.id.bottom_add_image)
	ImageButton bottomButton;
	
	// 底部发送文本按钮
	@InjectView(R.id.bottom_send_image)
	TextView sendMessageButton;
	
	@InjectView(R.id.bottom_edit_text)
	EditText mMessageEditText;
	
	@InjectView(R.id.lv_chat_message)
	ClickableListView mChatMessageListView;
	
	@InjectView(R.id.chat_bottom_layout)
	FaceRelativeLayout mBottomLayout;
	
	@InjectView(R.id.rl_transfer)
	RelativeLayout transferButton;
	
	@InjectView(R.id.ll_bottom_picture_button)
	LinearLayout pictureButton;
	
	@InjectView(R.id.ll_bottom_packet_button)
	LinearLayout packetButton;
	
	@InjectView(R.id.ll_bottom_menus)
	LinearLayout bottomMenus;

	@InjectView(R.id.ll_facechoose)
	RelativeLayout faceChooseLayout;

	@InjectView(R.id.btn_face)
	ImageView btnFace;

	@Inject
	ChatEditPresenter mPresenter;
	
	private ChatEditAdapter adapter;
	
	/**
	 * Messages shown in the list and passed to the preview. initView replaces this with the
	 * intent's list, or with a fresh list when none came.
	 */
	private List<Message> dataList = new ArrayList<Message>();
	
	/**
	 * Index 0 is the self user and index 1 the target, as initView reads them.
	 */
	private List<User> userList;
	
	private InputMethodManager imm;
	
	/**
	 * Full display height in pixels, the baseline softKeyboardShowListener uses to detect the
	 * keyboard.
	 */
	private int screenHeight;
	
	private Handler handler = new Handler();
	
	/**
	 * Also gates attaching the adapter and header, so that setup happens only once.
	 */
	private boolean headHintShow; //是否已显示提示消息
	
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_edit);
		
		
		// initView runs first. The listeners it registers use imm and screenHeight, which initData
		// sets before any click or layout callback can fire.
		initView();
		initData();
	}

	private void initData() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		screenHeight = wm.getDefaultDisplay().getHeight();
		
		mMessageEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The add button shows only when an edit leaves the field empty from the start,
				// e.g. deleting the last character gives start 0 and empty text. Any other edit,
				// such as typing the first character, shows the send button instead.
				if(start == 0 && TextUtils.isEmpty(s)){
					bottomButton.setVisibility(View.VISIBLE);
					sendMessageButton.setVisibility(View.GONE);
				}else{
					bottomButton.setVisibility(View.GONE);
					sendMessageButton.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		sendMessageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard hides on every tap, even when nothing gets sent.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				String msg = mMessageEditText.getText().toString();
				// Empty input sends nothing and leaves both panels as they were.
				if (!TextUtils.isEmpty(msg)) {
					
					mPresenter.sendTextMessage(msg);
					mMessageEditText.setText("");
					faceChooseLayout.setVisibility(View.GONE);
					bottomMenus.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initView(){
		// Either extra may be absent and come back null; dataList is replaced further down in that
		// case.
		dataList = (List<Message>) getIntent().getSerializableExtra("INTENT_KEY_CHAT_TEMPLATE_DATA");
		userList = (List<User>) getIntent().getSerializableExtra("INTENT_KEY_CHAT_TEMPLATE_USER_DATA");
		
		// A non-empty list is read at indexes 0 and 1, so it needs at least two users.
		if(userList != null && !userList.isEmpty()){
			mPresenter.setSelfUser(userList.get(0));
			mPresenter.setTargetUser(userList.get(1));
		}
		
		// The presenter gets this view before init and initData; initData receives the bottom
		// avatar view.
		mPresenter.setView(this);
		mPresenter.init(this);
		mPresenter.initData(avatarImage);
		
		mChatMessageListView.setView(bottomMenus);
		mChatMessageListView.setView(faceChooseLayout);
		
		titleName.setText("制作微信对话");
		topBack.setOnClickListener(this);
		btnFace.setOnClickListener(this);
		rightImage.setVisibility(View.GONE);
		chatPreview.setVisibility(View.VISIBLE); // 预览
		chatPreview.setOnClickListener(this);
		avatarImage.setOnClickListener(this);
		transferButton.setOnClickListener(this);
		bottomButton.setOnClickListener(this);
		faceChooseLayout.setOnClickListener(this);
		pictureButton.setOnClickListener(this);
		packetButton.setOnClickListener(this);
		mMessageEditText.setOnClickListener(this);
		
		// The keyboard's send action sends like the send button, but it keeps the keyboard and
		// panels as they are. Returning false leaves the event unconsumed.
		mMessageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				  if (actionId == EditorInfo.IME_ACTION_SEND) {      
				      
						String msg = mMessageEditText.getText().toString();
						if (!TextUtils.isEmpty(msg)) {
							
							mPresenter.sendTextMessage(msg);
							mMessageEditText.setText("");
						}
				    }  
				return false;
			}
		});
		
		if(dataList == null){
			dataList = new ArrayList<Message>();
		}
		// The adapter is created here but attached to the list only by hideGuide.
		adapter = new ChatEditAdapter(dataList, this, mPresenter);
		
		// Both paths schedule the avatar popup. Only seeded data hides the guide at once, which
		// also attaches the adapter.
		if(dataList == null || dataList.isEmpty()){
			firstShowPopupWindow(); //默认弹出头像设置框
		}else {
			hideGuide();
			firstShowPopupWindow();
		}
		
		softKeyboardShowListener();
	}

	public void addMessage(Message message){
		// A message needs both sides chosen; otherwise the user gets a toast and nothing is added.
		if(mPresenter.getTargetUser() == null || mPresenter.getSelfUser() == null){
			ToastUtils.showToast(this, "请选择双方用户后再发送消息");
			return;
		}
		adapter.addMessage(message);
		adapter.notifyDataSetChanged();
		mChatMessageListView.setSelection(adapter.getDataList().size() - 1);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_user_avatar:
		    //点击头像隐藏所有气泡
			faceChooseLayout.setVisibility(View.GONE);
			bottomMenus.setVisibility(View.GONE);
			mPresenter.showPopupWindow(avatarImage);
			break;
		case R.id.bottom_edit_text:
			faceChooseLayout.setVisibility(View.GONE);
			viewPager.setCurrentItem(1);
			bottomMenus.setVisibility(View.GONE);
			break;
		case R.id.bottom_add_image:
			faceChooseLayout.setVisibility(View.GONE);
			// The add button toggles the menu. Opening it also hides the keyboard, while closing
			// it leaves the keyboard as it is.
			if(bottomMenus.getVisibility() == View.VISIBLE){
				bottomMenus.setVisibility(View.GONE);
			}else {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				bottomMenus.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_face:
			bottomMenus.setVisibility(View.GONE);
			mBottomLayout.refreshDrawableState();
			// Both branches set the pager to page 1. Only opening the face panel hides the
			// keyboard.
			if (faceChooseLayout.getVisibility() == View.VISIBLE) {
				faceChooseLayout.setVisibility(View.GONE);
				viewPager.setCurrentItem(1);
			} else {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				faceChooseLayout.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(1);
			}
			break;
		case R.id.rl_transfer:
			showMoneyDialog();
			bottomMenus.setVisibility(View.GONE);
			faceChooseLayout.setVisibility(View.GONE);
			break;
		case R.id.ll_bottom_picture_button:
			mPresenter.showSelectDialog();
			bottomMenus.setVisibility(View.GONE);
			faceChooseLayout.setVisibility(View.GONE);
			break;	
		case R.id.ll_bottom_packet_button:
			mPresenter.showRedPacketDialog();
			bottomMenus.setVisibility(View.GONE);
			faceChooseLayout.setVisibility(View.GONE);
			break;		
		// The title-bar back leaves at once when the adapter holds no messages; otherwise it asks
		// first through showSaveDialog. onKeyDown applies the same rule to the hardware back key.
		case R.id.title_bar_back:
			if(adapter == null || adapter.getDataList().size() == 0){
				finish();
			}else {
				showSaveDialog();
			}
			break;
		case R.id.title_bar_right_container_text:
			// Preview needs both users and at least one message. The title joins both names, e.g.
			// A与B的对话, and the chat name is the target user's.
			User selfUser = mPresenter.getSelfUser();
			User targetUser = mPresenter.getTargetUser();
			if(selfUser == null || targetUser == null){
				ToastUtils.showToast(this, "请选择用户后再预览");
			}else if(dataList == null || dataList.isEmpty()){
				ToastUtils.showToast(this, "请添加内容后再预览");
			}else {
				String title = mPresenter.getSelfUser().getName() + "与" + mPresenter.getTargetUser().getName() + "的对话";
				Intent intent = new Intent(this, ChatPreviewActivity.class);
				// The cast selects the Serializable overload of putExtra, so the list must be
				// serializable at runtime.
				intent.putExtra("INTENT_KEY_CHAT_MESSAGE_LIST", (Serializable)dataList);
				intent.putExtra("INTENT_KEY_CHAT_NAME", mPresenter.getTargetUser().getName());
				intent.putExtra("INTENT_KEY_CHAT_TITLE", title);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 294 with data carries a User under INTENT_KEY_USER_DATA, which goes to both
		// the presenter and the adapter. The three checks are independent, so more than one can
		// run for a single result.
		if(resultCode == 294 && data != null){
			User user = (User) data.getSerializableExtra("INTENT_KEY_USER_DATA");
			mPresenter.onUserDataResult(user);
			adapter.onActivityResult(user);
		}
		//拍照返回
		if(requestCode == ChatEditPresenter.TAKE_PICTURE && !TextUtils.isEmpty(mPresenter.getPath())){
			mPresenter.sendPictureMessage(mPresenter.getPath());
		}
		//选择图片返回
		if(requestCode == 594 && data != null){
			// Request 594 returns IMAGE_LIST. Each item's sourcePath is sent as its own picture
			// message, in list order.
			List<ImageItem> images = (List<ImageItem>) data.getSerializableExtra("IMAGE_LIST");
			if(images != null && !images.isEmpty()){
				for(ImageItem imageItem : images){
					mPresenter.sendPictureMessage(imageItem.sourcePath); 
				}
			}
		}
	}
	
	public void setTitleText(String name){
		titleAlert.setText("与 " + name + " 对话中");
	}
	  
	public void setBottomAvatar(User user){
		if (user != null) {
			String userAvatar = user.getAvatarPath();
			if(userAvatar.contains("http")){
				ImageLoader.getInstance().displayImage(userAvatar, avatarImage, options);
			}else {
				String uri = "file://" + userAvatar;
				ImageLoader.getInstance().displayImage(uri, avatarImage, options);
			}
		}
	}
	
	public ChatEditAdapter getAdapter() {
		return adapter;
	}
	
	public void hideGuide(){
		chatGuide.setVisibility(View.GONE);
		// The guide is hidden on every call. The hint header and the adapter are set up only on
		// the first call.
		if(!headHintShow){
			headHintShow = true;
			showHintMessage();
			mChatMessageListView.setAdapter(adapter);
		}
	}
	
	public void firstShowPopupWindow(){
		// The handler is bound to the looper of the calling thread. onCreate calls this on the
		// main thread, so the popup opens there 80 ms later, after the current setup has finished.
		new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				mPresenter.showPopupWindow(avatarImage);
			};
		}.sendEmptyMessageDelayed(0, 80);
	}
	
	private void softKeyboardShowListener(){
		mMessageEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Posted so the position is read after the current layout pass rather than inside
				// it.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						int[] loc = new int[2];
						mBottomLayout.getLocationOnScreen(loc);
						// The keyboard counts as open when the bottom bar sits more than 2.5 of
						// its own heights above the screen bottom. With a screen of 1920 and a bar
						// of 100 at y 1820, the gap is 100, not above 250. Pushed up to y 1100,
						// the gap is 820, which hides the guide.
						if(screenHeight - loc[1] > mBottomLayout.getHeight() * 2.5){
							hideGuide(); //弹出键盘的时候隐藏引导提示
						}
					}
				});
				
			}
		});
	}
	
	private void showHintMessage(){
		View view = View.inflate(this, R.layout.item_message_system, null);
		TextView hintContent = (TextView) view.findViewById(R.id.tv_hint_content);
		hintContent.setText("小贴士:对话创建成功,赶快编辑对话内容吧!");
		// The header is added here, before hideGuide calls setAdapter, the order ListView requires
		// on older platform versions. setSelectionAfterHeaderView then selects the first row below
		// it.
		mChatMessageListView.addHeaderView(view);  
		mChatMessageListView.setSelectionAfterHeaderView();
	}
	
	@Override
	protected void onDestroy() {
		// Both users are cleared before the superclass teardown, so the presenter keeps neither
		// choice after this screen is gone.
		mPresenter.setSelfUser(null);
		mPresenter.setTargetUser(null);
		super.onDestroy();
	}
	
	private void showSaveDialog() {
		DialogHelper.showCertainDialog(ChatEditActivity.this, getResources().getString(R.string.dialog_moment_tips),"确定",
		new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming dismisses the dialog and finishes the activity, with no further work
				// in this code.
				dialog.dismiss();
				ChatEditActivity.this.finish();
				
			}
		},"取消");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same exit rule as the title-bar back. The method returns false for every key.
			if(adapter == null || adapter.getDataList().size() == 0){
				finish();
			}else {
				showSaveDialog();
			}
		}
		return false;
	}
	
	private void showMoneyDialog() {
		ShowMoneyDialog dialog = new ShowMoneyDialog(ChatEditActivity.this, new ShowMoneyDialog.OnOkClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, double sum) {
				// The sum entered in the dialog goes to the presenter as a transfer message before
				// the dialog closes.
				mPresenter.sendTransferMessage(sum);
				dialog.dismiss();
			}
		});
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.y = -DensityUtil.dp2px(this, 40);
		dialog.show();
	}

	public List<User> getUserList() {
		return userList;
	}
}
