/*
 * Edits one moment entry (chosen user's avatar and name, a time, an address, text and up to nine
 * images) and hands it back to the calling screen as a RESULT_OK intent. onCreate may first
 * restore a draft from the "MYAPP" SharedPreferences and then fill the fields from a MomentContent
 * passed in the intent. The static image list is shared with the grid adapter and is cleared
 * whenever the screen is left through save or "don't save". Images arrive from the camera or the
 * bucket chooser through onActivityResult, and the grid is redrawn in onResume. Saving writes
 * every field back to the preference draft before the result intent is built.
 */
package cn.lordavex.spurious.vp.moment.content;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.global.BaseActivity;
import cn.lordavex.spurious.model.db_model.ImageItem;
import cn.lordavex.spurious.model.db_model.MomentContent;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.helper.DialogHelper;
import cn.lordavex.spurious.support.helper.MoveToHelper;
import cn.lordavex.spurious.support.image_selector.ImageBucketChooseActivity;
import cn.lordavex.spurious.support.image_selector.ImageZoomActivity;
import cn.lordavex.spurious.support.utils.DisplayDialog;
import cn.lordavex.spurious.support.utils.StringUtils;
import cn.lordavex.spurious.support.utils.TimeSelectUtils;
import cn.lordavex.spurious.support.widget.ExpandableGridView;
import cn.lordavex.spurious.support.widget.dialog.TimeDialog;
import cn.lordavex.spurious.vp.contact.select_user.SelectUserActivity;
import cn.lordavex.spurious.vp.moment.MomentActivity;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

public class MomentContentActivity extends BaseActivity implements View.OnClickListener {
	@InjectView(R.id.title_bar_back)
	ImageView leftTitleBack;
	@InjectView(R.id.title_bar_app_name_text)
	TextView leftTitleTextView;
	@InjectView(R.id.title_bar_right_container)
	ImageView rightTitleImageView;
	@InjectView(R.id.title_bar_right_container_text)
	TextView saveText;
	@InjectView(R.id.moment_content_time_text)
	TextView dateTextView;
	@InjectView(R.id.moment_content_address_text)
	EditText addressText;
	@InjectView(R.id.moment_content_text)
	EditText contentText;
	@InjectView(R.id.image_grid)
	ExpandableGridView mGridView;
	@InjectView(R.id.moment_content_avatar_image)
	ImageView avrtarImage;
	private MomentContentAdapter mAdapter;
	/**
	 * Static, so one list outlives this screen and is shared with any other instance. The adapter
	 * holds the same reference, so code that assigns a new list (getTempFromPref, setViewByData)
	 * must give the adapter the new list before the grid shows it.
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();

	/**
	 * Request code 0 for the camera. It must differ from 294, 503, 504 and 594 handled in
	 * onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	/**
	 * Absolute path of the file the camera is told to write. It is set in takePhoto, read when the
	 * camera result arrives and kept across recreation through onSaveInstanceState.
	 */
	private String path = "";

	private MomentContent momentContentData;

	List<ImageItem> incomingDataList;
	private DisplayImageOptions options;
	String avatarPath;
	String userName;
	/**
	 * Non-null only when the intent carried the draft extra. It turns on draft restoring in
	 * onCreate, stops initView from overwriting the restored time, and makes back always ask
	 * before leaving.
	 */
	String draftFlag;
	Date defaultTime;
	/**
	 * Raw array from the time dialog. It stays null until a time is picked and is passed as-is in
	 * the result intent.
	 */
	private int[] timeArray;
	MomentContentPresenter presenter = new MomentContentPresenter();
	User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moment_content_edit);
		// The camera's output file, when the system recreated this screen while the camera was open.
		if (savedInstanceState != null) path = savedInstanceState.getString("path", "");
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

		Bundle bundle = getIntent().getExtras();
		momentContentData = (MomentContent) getIntent().getSerializableExtra("INTENT_KEY_MOMENT_CONTENT_DATA");
		// The saved draft is restored only when the draftFlag extra is present and non-null.
		if (bundle != null && bundle.containsKey("INTENT_KEY_MOMENTCONTENT_DATA")) {
			draftFlag = bundle.getString("INTENT_KEY_MOMENTCONTENT_DATA");
			if (draftFlag != null) {
				// Runs before initView, so the list restored from the preferences is already in
				// mDataList when the adapter is built.
				initData();
			}
		}
		initView();
		if (momentContentData != null) {
			// Runs after initView because setViewByData needs mAdapter to exist. Its values
			// override any restored draft field they set.
			setViewByData(momentContentData);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.moment_content_avatar_image:
				MoveToHelper.moveToContactUserViewForResult(this, 294,
					getResources().getString(R.string.user_for_content_edit), SelectUserActivity.CHOICE_MODE_SINGLE);
				break;
			case R.id.moment_content_time_text:
				// defaultTime is set in initView to one hour before now, so the dialog opens on that
				// time.
				DialogHelper.showTimeDialog(this, formatTime(defaultTime.getHours()), formatTime(defaultTime.getMinutes()),
					new TimeDialog.OnTimeSelectedListener() {

						@Override
						public void selectedTime(int[] time) {
							// Only elements 2 and 3 of the array appear in the label. The whole
							// array is kept for the result intent.
							timeArray = time;
							dateTextView.setText(TimeSelectUtils.formatTime(time[2]) + ":"
									+ TimeSelectUtils.formatTime(time[3]));
						}
					});

				break;
			case R.id.title_bar_back:
				if (draftFlag != null) {
					showSaveDialog();

				} else {
					// With no draft, leaving is silent only when avatar, text, image list and
					// address are all empty. Any filled field brings up the save prompt.
					if (TextUtils.isEmpty(avatarPath)
							&& TextUtils.isEmpty(contentText.getEditableText().toString())
							&& mDataList.size() == 0
							&& TextUtils.isEmpty(addressText.getEditableText().toString())) {
						finish();
					} else {
						showSaveDialog();
					}
				}
				break;
			case R.id.title_bar_right_container_text:

				if (TextUtils.isEmpty(avatarPath)
						&& TextUtils.isEmpty(contentText.getEditableText().toString())
						&& mDataList.size() == 0
						&& TextUtils.isEmpty(addressText.getEditableText().toString())) {
					// Saving needs at least one of the four fields filled. Otherwise a short toast
					// asks for input and the screen stays open.
					Toast.makeText(getApplicationContext(), "请填写信息", Toast.LENGTH_SHORT).show();
				} else {
					savePageData();

					finish();
				}
			default:
				break;
		}
	}


	private void showSaveDialog() {
		String msg = getResources().getString(R.string.dialog_tips);
		DialogHelper.showCertainDialog(this, msg, "保存", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				savePageData();
				finish();
			}
		}, "不保存", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Discarding must empty the static list so the images do not show up the next time
				// this screen opens.
				mDataList.clear();
				dialog.dismiss();
				finish();
			}
		});

	}

	private void savePageData() {
		String content = contentText.getEditableText().toString().trim();
		String address = addressText.getEditableText().toString().trim();
		String time = dateTextView.getText().toString().trim();

		List<String> imagePaths = new ArrayList<String>();
		for (int i = 0; i < mDataList.size(); i++) {
			imagePaths.add(mDataList.get(i).sourcePath);
		}
		// If no user was picked this session, the avatar and name fall back to those stored in the
		// preference draft by an earlier save.
		if(TextUtils.isEmpty(avatarPath))
		{
			SharedPreferences sp = getSharedPreferences("MYAPP", MODE_PRIVATE);
			avatarPath=sp.getString("PREF_TEMP_AVRTARPATH", null);
			userName=sp.getString("PREF_TEMP_USERNAME", null);
		}

		// The draft is written before the result is built, so the same values can be restored
		// later through the draft extra.
		saveTempToPref(mDataList,userName,avatarPath,content,time,address);

		MomentContent momentContent = new MomentContent();
		// Name and avatar go into the result only when a user was picked this session. Otherwise
		// they are copied from the MomentContent the screen was opened with, and left unset if
		// there was none.
		if(user!=null)
		{if (!TextUtils.isEmpty(userName)) {
			momentContent.setUserName(userName);
		}
		if (!TextUtils.isEmpty(avatarPath)) {
			momentContent.setAvatarPath(avatarPath);
		}}
		else if (momentContentData != null)
		{
			momentContent.setUserName(momentContentData.getUserName());
			momentContent.setAvatarPath(momentContentData.getAvatarPath());
		}


		// Blank or whitespace-only text is stored as null rather than an empty string; the address
		// is handled the same way.
		if (TextUtils.isEmpty(content)) {
			content = null;
			momentContent.setContent(content);
		} else {
			momentContent.setContent(content);
		}

		// The image paths are stored as one string made by StringUtils.listToStr.
		momentContent.setImagePathList(StringUtils.listToStr(imagePaths));
		momentContent.setTime(time);
		if (TextUtils.isEmpty(address)) {
			address = null;
			momentContent.setAddress(address);
		} else {
			momentContent.setAddress(address);
		}
		Intent intent = new Intent(getApplicationContext(), MomentActivity.class);
		intent.putExtra("INTENT_KEY_MOMENT_DATA", momentContent);
		intent.putExtra("INTENT_KEY_MOMENT_TIME_DATA", timeArray);
		setResult(Activity.RESULT_OK, intent);
		// Safe to clear here because the paths were already copied into imagePaths and the draft JSON
		// was already written.
		mDataList.clear();

	}

	public void initView() {
		leftTitleTextView.setText("内容编辑");
		rightTitleImageView.setVisibility(View.INVISIBLE);
		saveText.setVisibility(View.VISIBLE);
		saveText.setText("保存");
		saveText.setOnClickListener(this);
		leftTitleBack.setOnClickListener(this);
		dateTextView.setOnClickListener(this);
		avrtarImage.setOnClickListener(this);

		/*** 下面是对GridView的初始化与操作 ****/
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new MomentContentAdapter(this, mDataList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The cell at index equal to the image count is the adapter's add cell. With three
				// images, position 3 opens the picker dialog, and positions 0–2 open the zoom view
				// at that index.
				if (position == getDataSize()) {
					showDialog();
				} else {
					Intent intent = new Intent(MomentContentActivity.this, ImageZoomActivity.class);
					intent.putExtra("IMAGE_LIST", (Serializable) mDataList);
					intent.putExtra("CURRENT_IMG_POSITION", position);
					startActivity(intent);
				}
			}
		});
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR, -1);
		defaultTime = calendar.getTime();
		// A restored draft has already set the time label in initData, so the default label is
		// written only when no draft flag was given. With the clock at 14:05 the label reads
		// 13:05.
		if (TextUtils.isEmpty(draftFlag)) {
			dateTextView.setText(formatTime(defaultTime.getHours()) + ":" + formatTime(defaultTime.getMinutes()));
		}
	}

	public static String formatTime(int value) {
		// Pads one-digit values to two characters: 7 becomes "07", 12 stays "12".
		return value >= 10 ? "" + value : "0" + value;
	}

	private int getDataSize() {
		// Treats a null list as empty so the add-cell check in the grid click still works.
		return mDataList == null ? 0 : mDataList.size();
	}

	private int getAvailableSize() {
		// Free image slots out of nine, never negative. With 7 images the chooser may add 2.
		int availSize = 9 - mDataList.size();
		if (availSize < 0) {
			availSize = 0;
		}
		return availSize;
	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i++) {
			s.charAt(i);
		}
		return path;
	}

	public void showDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.item_popupwindows, null);
		// Full-width bottom sheet offering camera, gallery or cancel.
		final Dialog selectDialog = DisplayDialog.buildDialog(this, view, true, 1.0, 1.0, Gravity.BOTTOM, R.style.dialog);
		selectDialog.getWindow().setWindowAnimations(R.anim.activity_translate_in);
		Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);

		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
				selectDialog.dismiss();
			}
		});
		btnPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDialog.dismiss();
				Intent intent = new Intent(MomentContentActivity.this, ImageBucketChooseActivity.class);
				// The chooser is told how many slots remain so the total stays within nine.
				intent.putExtra("CAN_ADD_IMAGE_SIZE", getAvailableSize());
				startActivityForResult(intent, 594);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDialog.dismiss();
			}
		});
		selectDialog.show();
	}

	public void takePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is the current time in milliseconds, under a "myimage" folder on external
		// storage.
		File vFile = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System
				.currentTimeMillis()) + ".jpg");
		// A new file needs its folder created. A file that already exists with that name is
		// deleted so the camera writes a fresh one.
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		path = vFile.getPath();
		Uri cameraUri = Uri.fromFile(vFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case TAKE_PICTURE:
				switch (resultCode) {
					case Activity.RESULT_OK:
						// The photo is added only while fewer than nine images are present and a
						// target path is known. An empty path would otherwise add an unusable
						// item.
						if (mDataList.size() < 9 && !TextUtils.isEmpty(path)) {
							ImageItem item = new ImageItem();
							item.sourcePath = path;
							mDataList.add(item);
						}
						break;
					case Activity.RESULT_CANCELED:
						break;
				}
				break;
			// Result of the single-user picker started with code 294 from the avatar click. The
			// picked user's avatar and name become the entry's author.
			case 294:
				if (data != null) {
					user = (User) data.getSerializableExtra("INTENT_KEY_USER_DATA");
					avatarPath = user.getAvatarPath();
					userName = user.getName();
					String userAvatarPath = user.getAvatarPath();
					if (userAvatarPath.contains("http")) {
						ImageLoader.getInstance().displayImage(userAvatarPath, avrtarImage, options);
					} else {
						ImageLoader.getInstance().displayImage("file://" + userAvatarPath, avrtarImage, options);
					}
				}
				break;
			case 503:
				if (data != null) {
					user = (User) data.getSerializableExtra("INTENT_KEY_USER_DATA");
					avatarPath = user.getAvatarPath();
					userName = user.getName();
					String userAvatarPath = user.getAvatarPath();
					if (userAvatarPath.contains("http")) {
						ImageLoader.getInstance().displayImage(userAvatarPath, avrtarImage, options);
					} else {
						ImageLoader.getInstance().displayImage("file://" + userAvatarPath, avrtarImage, options);
					}

				}
				// falls through
			case 504:
				if (data != null) {
					List<ImageItem> intentImages = (List<ImageItem>) this.getIntent().getSerializableExtra(
							"IMAGE_LIST");
					if (intentImages != null) {
						List<ImageItem> imagesCopy = new ArrayList<ImageItem>();
						imagesCopy.addAll(intentImages);
					}
				}
				// falls through
			case 594:
				// Images returned by the bucket chooser are appended to the shared list. The grid
				// refreshes in onResume, which Android calls after onActivityResult.
				if (data != null) {
					incomingDataList = (List<ImageItem>) data.getSerializableExtra("IMAGE_LIST");
					if (incomingDataList != null) {
						mDataList.addAll(incomingDataList);
					}
				}
				break;
		}
	}

	private void notifyDataChanged() {
		// The only grid refresh the activity makes. Any change to mDataList stays off screen until
		// it is called.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path so a photo result can still be added if the system
		// recreated the screen while the camera was open.
		outState.putString("path", path);
	}

	private void saveTempToPref(List<ImageItem> images,String userName,String avatarPath,String content,String time,String address)
	{
		SharedPreferences sp = getSharedPreferences("MYAPP", MODE_PRIVATE);
		// The image list is stored as fastjson text. Each key is committed in its own editor, so
		// the draft is written field by field.
		sp.edit().putString("PREF_TEMP_IMAGES", JSON.toJSONString(images)).commit();
		sp.edit().putString("PREF_TEMP_AVRTARPATH", avatarPath).commit();
		sp.edit().putString("PREF_TEMP_USERNAME", userName).commit();
		sp.edit().putString("PREF_TEMP_CONTENT", content).commit();
		sp.edit().putString("PREF_TEMP_TIME", time).commit();
		sp.edit().putString("PREF_TEMP_ADDRESS", address).commit();
	}
	private void getTempFromPref() {

		SharedPreferences sp = getSharedPreferences("MYAPP", MODE_PRIVATE);
		String imagesJson = sp.getString("PREF_TEMP_IMAGES", null);
		String savedAvatarPath = sp.getString("PREF_TEMP_AVRTARPATH", null);
		// This local variable shadows the userName field, so restoring a draft does not set the
		// field. savePageData reads the name from the preferences instead.
		String userName=sp.getString("PREF_TEMP_USERNAME",null);
		String content = sp.getString("PREF_TEMP_CONTENT", null);
		String time = sp.getString("PREF_TEMP_TIME", null);
		String address = sp.getString("PREF_TEMP_ADDRESS", null);
		if (!TextUtils.isEmpty(imagesJson)) {
			// Replaces the static list with a new parsed list. This happens before initView, so
			// the adapter is created with it.
			mDataList = JSON.parseArray(imagesJson, ImageItem.class);
		}
		if (!TextUtils.isEmpty(savedAvatarPath)) {
			if (savedAvatarPath.contains("http")) {
				ImageLoader.getInstance().displayImage(savedAvatarPath,avrtarImage,options);
			} else {
				ImageLoader.getInstance().displayImage( "file://" + savedAvatarPath,avrtarImage,options);
			}
		}
		if(!TextUtils.isEmpty(content))
		{
			contentText.setText(content);
		}
		if(!TextUtils.isEmpty(time))
		{
			dateTextView.setText(time);
		}
		if(!TextUtils.isEmpty(address))
		{
			addressText.setText(address);
		}
		// Writes the values just read back to the preferences unchanged.
		saveTempToPref(mDataList,userName,savedAvatarPath,content,time,address);
	}

	private void initData() {
		getTempFromPref();
		if (incomingDataList != null) {
			mDataList.addAll(incomingDataList);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		notifyDataChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Handles only the first back press of a held key, with the same leave-or-ask rule as the
		// title-bar back button. Returning true keeps the system from closing the screen itself.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (draftFlag != null) {
				showSaveDialog();
			} else {
				if (TextUtils.isEmpty(avatarPath)
						&& TextUtils.isEmpty(contentText.getEditableText().toString())
						&& mDataList.size() == 0
						&& TextUtils.isEmpty(addressText.getEditableText().toString())) {
					finish();
				} else {
					showSaveDialog();
				}
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void setViewByData(MomentContent templateContent) {
		String userAvatarPath = templateContent.getAvatarPath();

		if (!TextUtils.isEmpty(userAvatarPath)) {
			if (userAvatarPath.contains("http")) {
				ImageLoader.getInstance().displayImage(userAvatarPath, avrtarImage, options);
			} else {
				ImageLoader.getInstance().displayImage("file://" + userAvatarPath, avrtarImage, options);
			}
		}
		if (!TextUtils.isEmpty(templateContent.getContent()))
			contentText.setText(templateContent.getContent());
		if (!TextUtils.isEmpty(templateContent.getTime()))
			dateTextView.setText(templateContent.getTime());
		if (!TextUtils.isEmpty(templateContent.getAddress()))
			addressText.setText(templateContent.getAddress());
		if (templateContent.imageItemList != null && !templateContent.imageItemList.isEmpty()) {
			// The adapter keeps its own reference, so it must be pointed at the new list and told
			// to redraw. An empty or null template list leaves the current images in place.
			mDataList = templateContent.imageItemList;
			mAdapter.setDataList(mDataList);
			mAdapter.notifyDataSetChanged();

		}
	}


}
