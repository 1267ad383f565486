/*
 * Lets the user create a contact from a picked avatar image and a typed name, stores it, and
 * returns RESULT_OK to the screen that started it. Tapping the avatar opens an ImageSelector
 * dialog. Its result comes back through onActivityResult, which shows the cropped image and
 * records that an avatar exists. Save checks that flag and a non-blank name before passing both to
 * the presenter. The back button finishes without setting a result.
 */
package cn.lordavex.spurious.vp.contact.adduser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.global.BaseActivity;
import cn.lordavex.spurious.support.utils.ImageSelector;
import cn.lordavex.spurious.support.utils.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconEditText;

import roboguice.inject.InjectView;

public class AddContactUserActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(R.id.title_bar_back)
    ImageView titleLeftBackBtn;
    @InjectView(R.id.title_bar_center_container)
    TextView tetleText;
    @InjectView(R.id.title_bar_right_container)
    ImageView titleRightAddBtn;
    @InjectView(R.id.add_contact_avatar_image)
    ImageView userAvatar;
    @InjectView(R.id.title_bar_right_container_text)
    TextView saveText;
    @InjectView(R.id.title_bar_app_name_text)
    TextView titleName;
    @InjectView(R.id.add_contact_name_text)
    EmojiconEditText userName;

    /**
     * Becomes true only after a picked image has been displayed, and Save refuses while it is
     * false. Nothing resets it, so a later cancelled pick leaves it true.
     */
    private boolean hasImage = false;
    private DisplayImageOptions options;

    AddContactUserPresenter presenter = new AddContactUserPresenter();
    private ImageSelector imageSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact_user);

        // Caching is off in memory and on disk. Every pick displays the same ImageUtil.croppedImage
        // path, so a cached copy could show an earlier crop.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();

        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        tetleText.setVisibility(View.GONE);
        titleRightAddBtn.setVisibility(View.GONE);
        titleName.setText("上传新用户");
        saveText.setVisibility(View.VISIBLE);
        saveText.setText("保存");
        saveText.setOnClickListener(this);
        titleLeftBackBtn.setOnClickListener(this);
        userAvatar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_contact_avatar_image:
                // A new selector is made on each tap, and onActivityResult hands results to the
                // latest one. Results that arrive while it is still null are ignored.
                imageSelector = new ImageSelector(this);
                imageSelector.showDialog();
                break;
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.title_bar_right_container_text:
                // The avatar is checked before the name, so a user who has given neither sees only
                // the avatar prompt.
                if (!hasImage) {
                    Toast.makeText(getApplication(), "请添加头像", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Trimming makes a name of only spaces count as empty, and the same trimmed text
                // is what gets saved.
                if (TextUtils.isEmpty(userName.getText().toString().trim())) {
                    Toast.makeText(getApplication(), "请输入姓名", Toast.LENGTH_SHORT).show();
                    break;
                }

                // The stored avatar path is ImageUtil.croppedImage, the same file shown in the
                // preview. Users added here are never default users.
                presenter.saveUser(userName.getText().toString().trim(), ImageUtil.croppedImage.toString(), false);
                // The result is set before finishing so the caller sees RESULT_OK.
                // SelectUserActivity reacts to this on request 296 by refreshing and showing its
                // local page.
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are skipped here, which leaves any earlier preview and the
        // hasImage flag as they were.
        if (resultCode == Activity.RESULT_OK && imageSelector != null) {
            imageSelector.handleActivityResult(requestCode, data, new ImageSelector.OnImageSelectedListener() {
                @Override
                public void onImageSelected(String imagePath) {
                    // The preview loads ImageUtil.croppedImage as a file URI rather than the
                    // imagePath argument, so it shows the same file that Save stores.
                    ImageLoader.getInstance().displayImage("file://" + ImageUtil.croppedImage.toString(), userAvatar, options);
                    hasImage = true;
                }
            });
        }
    }
}
