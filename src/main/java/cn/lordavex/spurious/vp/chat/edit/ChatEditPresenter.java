/*
 * Presenter for a chat-editing screen: it lets the user choose two participants, a self side and a
 * target side, then builds chat messages attributed to whichever side is the current speaker. init
 * inflates a popup once with a row per side, and showPopupWindow later refreshes and displays it.
 * Tapping a row whose user is unset launches user selection with isSelf recording the side, and
 * onUserDataResult stores the returned user on that side. Tapping a row whose user is set makes
 * that side the current speaker instead. Each send method stamps a message one hour in the past,
 * takes the avatar from the current side and passes it to mView.addMessage, and some send a paired
 * message right after.
 */
package cn.lordavex.spurious.vp.chat.edit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.global.BasePresenter;
import cn.lordavex.spurious.model.db_model.Message;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.image_selector.ImageBucketChooseActivity;
import cn.lordavex.spurious.support.utils.ActivityUtils;
import cn.lordavex.spurious.support.utils.ChatUtils;
import cn.lordavex.spurious.support.utils.DensityUtil;
import cn.lordavex.spurious.support.utils.DisplayDialog;
import cn.lordavex.spurious.support.widget.CircleImageView;
import cn.lordavex.spurious.support.widget.dialog.ModifyContentDialog;
import cn.lordavex.spurious.vp.contact.select_user.SelectUserActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import javax.inject.Singleton;

@Singleton
public class ChatEditPresenter extends BasePresenter<ChatEditActivity> {
    /**
     * Both stay null until onUserDataResult or a setter fills them; a null side makes its popup
     * row start user selection instead of switching speaker.
     */
    private User targetUser;
    private User selfUser;
    /**
     * Popup widgets, bound once in init and reused each time the popup is shown.
     */
    private TextView targetUserName, selfUserName;
    private TextView targetOptionButton, selfOptionButton;
    private ImageView targetAvatar, selfAvatar;
    private RelativeLayout targetLayout, selfLayout;
    /**
     * Set only through initData and used by both row click handlers, so initData must run before a
     * row with a chosen user is tapped.
     */
    private CircleImageView avatarImage;
    /**
     * Records which side a pending user selection is for; onUserDataResult reads it later, so it
     * must be set before moveToContactUserView is called.
     */
    private boolean isSelf;
    /**
     * Speaker for the next message; it starts false, so messages come from the target side until
     * the self row is tapped with a self user chosen.
     */
    private boolean currentMessageIsSelf;
    private ChatEditActivity activity;
    PopupWindow popupWindow;
    /**
     * Built in init to cache avatars in memory only, not on disk.
     */
    private DisplayImageOptions options;
    /**
     * File path chosen by takePhoto for the camera output, read back through getPath.
     */
    private String path;
    /**
     * Request code passed with the camera intent in takePhoto.
     */
    public static final int TAKE_PICTURE = 0;

    @Override
    public void init(ChatEditActivity view) {
        super.init(view);
        // Avatars shown in the popup are cached in memory only.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();
        activity = view;
        // Inflated once here, so later showings keep whatever names and labels were written into
        // these views.
        View contentView = View.inflate(getActivity(), R.layout.choose_user_popup_window_layout, null);
        selfAvatar = (ImageView) contentView.findViewById(R.id.iv_avatar_popup_to);
        targetAvatar = (ImageView) contentView.findViewById(R.id.iv_avatar_popup_from);
        selfOptionButton = (TextView) contentView.findViewById(R.id.tv_option_to);
        targetOptionButton = (TextView) contentView.findViewById(R.id.tv_option_from);
        selfUserName = (TextView) contentView.findViewById(R.id.tv_user_name_to);
        targetUserName = (TextView) contentView.findViewById(R.id.tv_user_name_from);
        targetLayout = (RelativeLayout) contentView.findViewById(R.id.target_option_root_layout);
        selfLayout = (RelativeLayout) contentView.findViewById(R.id.self_option_root_layout);
        // While an option button still shows the default label, the matching name field gets a
        // default caption.
        if (selfOptionButton.getText().equals("添加")) {
            selfOptionButton.setText("添加");
            selfUserName.setText("我");
        }
        if (targetOptionButton.getText().equals("添加")) {
            targetOptionButton.setText("添加");
            targetUserName.setText("对话方");
        }
        // If the target user is unset, this starts selection for the target side. Otherwise it
        // makes the target the speaker, closes the popup, outlines the bottom avatar with a 1dp
        // border in the target color and shows the target there.
        targetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (targetUser == null) {
                    isSelf = false;
                    moveToContactUserView();
                    mView.hideGuide();
                } else {
                    currentMessageIsSelf = false;
                    popupWindow.dismiss();
                    avatarImage.setBorderWidth(DensityUtil.dp2px(getActivity(), 1));
                    avatarImage.setBorderColor(getActivity().getResources().getColor(R.color.target_avatar_background));
                    mView.setBottomAvatar(targetUser);
                }
            }
        });


        // Same as the target row, with the self side, isSelf true and the self avatar color.
        selfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selfUser == null) {
                    isSelf = true;
                    moveToContactUserView();
                    mView.hideGuide();
                } else {
                    currentMessageIsSelf = true;
                    popupWindow.dismiss();
                    avatarImage.setBorderWidth(DensityUtil.dp2px(getActivity(), 1));
                    avatarImage.setBorderColor(getActivity().getResources().getColor(R.color.self_avatar_background));
                    mView.setBottomAvatar(selfUser);
                }
            }
        });

        // The option buttons start selection even when a user is already chosen, which is how a
        // chosen side gets replaced.
        selfOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSelf = true;
                moveToContactUserView();
                mView.hideGuide();
            }
        });

        targetOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSelf = false;
                moveToContactUserView();
                mView.hideGuide();
            }
        });
        // The last argument makes the popup focusable, and a background drawable is set so touches
        // outside it can close it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.transparent));
    }

    /**
     * Builds a text message for the current speaker and adds it to the view.
     */
    public void sendTextMessage(String msg) {
        //send a sample text message
        Message message = new Message();
        message.setType("text");
        message.setMessageContent(msg);
        message.setIsSelf(currentMessageIsSelf);
        //默认设置为一个小时前
        message.setIsShowTime(true);
        // For example, a message created at 10:00:00 is stamped 09:00:00, and getChatTime formats
        // that timestamp for display.
        message.setTimestamp(System.currentTimeMillis() - 3600000);
        message.setTime(ChatUtils.getChatTime(message.getTimestamp()));
        // The avatar follows the speaking side; if that side has no user yet, the message gets no
        // avatar path.
        if (currentMessageIsSelf) {
            if (selfUser != null) {
                message.setAvatarPath(selfUser.getAvatarPath());
            }
        } else if (targetUser != null) {
            message.setAvatarPath(targetUser.getAvatarPath());
        }
        mView.addMessage(message);
    }

    /**
     * Called from the red-packet dialog. It adds the packet and then at once the matching
     * receive-packet notice, so the two always appear together and in that order.
     */
    private void sendRedPacketMessage(String content) {
        Message message = new Message();
        message.setType("packet");
        message.setIsSelf(currentMessageIsSelf);
        message.setRedPacketDesc(content);
        //默认设置为一个小时前
        message.setIsShowTime(true);
        message.setTimestamp(System.currentTimeMillis() - 3600000);
        message.setTime(ChatUtils.getChatTime(message.getTimestamp()));
        if (currentMessageIsSelf) {
            if (selfUser != null) {
                message.setAvatarPath(selfUser.getAvatarPath());
            }
        } else if (targetUser != null) {
            message.setAvatarPath(targetUser.getAvatarPath());
        }
        mView.addMessage(message);
        sendReceivePacketMessage();
    }

    public void sendPictureMessage(String picturePath) {
        Message message = new Message();
        message.setType("picture");
        message.setPicturePath(picturePath);
        message.setIsSelf(currentMessageIsSelf);
        //默认设置为一个小时前
        message.setIsShowTime(true);
        message.setTimestamp(System.currentTimeMillis() - 3600000);
        message.setTime(ChatUtils.getChatTime(message.getTimestamp()));
        if (currentMessageIsSelf) {
            if (selfUser != null) {
                message.setAvatarPath(selfUser.getAvatarPath());
            }
        } else if (targetUser != null) {
            message.setAvatarPath(targetUser.getAvatarPath());
        }
        mView.addMessage(message);
    }

    /**
     * The sides are inverted here. If the current speaker is self, the message has isSelf false
     * and the target's avatar, and the reverse holds when the target is speaking.
     */
    public void sendReceiveMessage(double sum) {
        Message message = new Message();
        message.setType("receive");
        message.setIsSelf(!currentMessageIsSelf);
        message.setSum(sum);
        //默认设置为一个小时前
        message.setIsShowTime(true);
        message.setTimestamp(System.currentTimeMillis() - 3600000);
        message.setTime(ChatUtils.getChatTime(message.getTimestamp()));
        if (!currentMessageIsSelf) {
            if (selfUser != null) {
                message.setAvatarPath(selfUser.getAvatarPath());
            }
        } else if (targetUser != null) {
            message.setAvatarPath(targetUser.getAvatarPath());
        }
        mView.addMessage(message);
    }

    /**
     * Notice that follows a red packet; it keeps the same side as the packet.
     */
    public void sendReceivePacketMessage() {
        Message message = new Message();
        message.setType("receivePicket");
        message.setIsSelf(currentMessageIsSelf);
        message.setIsShowTime(true);

        // The name stored is the partner's (target's) name, whichever side sends the packet.
        if (currentMessageIsSelf) {
            if (targetUser != null) {
                message.setTargetName(targetUser.getName());
            }
        } else if (targetUser != null) {
            message.setTargetName(targetUser.getName());
        }
        //默认设置为一个小时前
        message.setTimestamp(System.currentTimeMillis() - 3600000);
        message.setTime(ChatUtils.getChatTime(message.getTimestamp()));
        if (currentMessageIsSelf) {
            if (selfUser != null) {
                message.setAvatarPath(selfUser.getAvatarPath());
            }
        } else if (targetUser != null) {
            message.setAvatarPath(targetUser.getAvatarPath());
        }
        mView.addMessage(message);
    }

    /**
     * Adds a transfer of sum from the current speaker, then a receive of the same sum from the
     * other side.
     */
    public void sendTransferMessage(double sum)
    {
        Message message = new Message();
        message.setType("transfer");
        message.setIsSelf(currentMessageIsSelf);
        message.setSum(sum);
        // As in the received-packet notice, the target's name is used whichever side sends.
        if(targetUser != null) {
            message.setTargetName(targetUser.getName());
        }

        //默认设置为一个小时前
        message.setIsShowTime(true);
        message.setTimestamp(System.currentTimeMillis() - 3600000);
        message.setTime(ChatUtils.getChatTime(message.getTimestamp()));
        if (currentMessageIsSelf) {
            if (selfUser != null) {
                message.setAvatarPath(selfUser.getAvatarPath());
            }
        } else if (targetUser != null) {
            message.setAvatarPath(targetUser.getAvatarPath());
        }
        mView.addMessage(message);
        //产生一个相反方向的转账操作
        sendReceiveMessage(sum);

    }

    /**
     * Shows the popup below the anchor, offset 5px right and 10dp down, then refreshes both rows
     * from the users currently held. The title also follows the target's name.
     */
    public void showPopupWindow(View view) {
        popupWindow.showAsDropDown(view, 5, DensityUtil.dp2px(getActivity(), 10));
        String avatarPath;
        if (targetUser != null) {
            targetUserName.setText(targetUser.getName());
            targetOptionButton.setText("更换");
            mView.setTitleText(targetUser.getName());
            avatarPath = targetUser.getAvatarPath();
            if (avatarPath.contains("http")) {
                ImageLoader.getInstance().displayImage(avatarPath, targetAvatar, options);
            } else {
                ImageLoader.getInstance().displayImage("file://" + avatarPath, targetAvatar, options);
            }

        }

        if (selfUser != null) {
            selfUserName.setText(selfUser.getName());
            selfOptionButton.setText("更换");
            avatarPath = selfUser.getAvatarPath();
            if (avatarPath.contains("http")) {
                ImageLoader.getInstance().displayImage(avatarPath, selfAvatar, options);
            } else {
                ImageLoader.getInstance().displayImage("file://" + avatarPath, selfAvatar, options);
            }
        }
    }

    /**
     * Stores a chosen user on the side named by isSelf and updates that side's popup row. Choosing
     * a target also sets the screen title. The user and its avatar path must be non-null.
     */
    public void onUserDataResult(User user) {
        if (isSelf) {
            selfUser = user;
            selfUserName.setText(user.getName());
            selfOptionButton.setText("更换");
            String avatarPath = user.getAvatarPath();
            if (avatarPath.contains("http")) {
                ImageLoader.getInstance().displayImage(avatarPath, selfAvatar, options);
            } else {
                ImageLoader.getInstance().displayImage("file://" + avatarPath, selfAvatar, options);
            }
        } else {
            targetUser = user;
            targetUserName.setText(user.getName());
            targetOptionButton.setText("更换");
            mView.setTitleText(user.getName());
            String avatarPath = user.getAvatarPath();
            if (avatarPath.contains("http")) {
                ImageLoader.getInstance().displayImage(avatarPath, targetAvatar, options);
            } else {
                ImageLoader.getInstance().displayImage("file://" + avatarPath, targetAvatar, options);
            }
        }
    }

    public boolean isSelf() {
        return isSelf;
    }

    /**
     * Opens SelectUserActivity in single-choice mode with request code 294. It passes the view's
     * user list only when that list is non-empty, along with a page-name string.
     */
    public void moveToContactUserView() {
        Bundle bundle = new Bundle();
        List<User> users = mView.getUserList();
        if (users != null && !users.isEmpty()) {
            bundle.putSerializable("INTENT_TEMPLATE_USER_LIST", (Serializable) users);
        }
        bundle.putString("INTENT_FROM_PAGE_NAME", getActivity().getResources().getString(R.string.user_for_chat));
        bundle.putInt("INTENT_CHOICE_MODE", SelectUserActivity.CHOICE_MODE_SINGLE);
        ActivityUtils.moveToActivityForResult(getActivity(), SelectUserActivity.class, 294, bundle);
    }

    public User getTargetUser() {
        return targetUser;
    }

    public User getSelfUser() {
        return selfUser;
    }

    /**
     * The setters change only the fields; the popup labels catch up the next time showPopupWindow
     * runs.
     */
    public void setSelfUser(User selfUser) {
        this.selfUser = selfUser;
    }

    public void setTargetUser(User targetUser) {
        this.targetUser = targetUser;
    }

    /**
     * Supplies the bottom avatar whose border the row click handlers recolor.
     */
    public void initData(CircleImageView avatarImage) {
        this.avatarImage = avatarImage;
    }

    /**
     * Opens a content dialog whose OK button sends a red packet with the entered text and then
     * closes the dialog. Before it is shown, the window's y offset is set 40dp upward.
     */
    public void showRedPacketDialog()
    {
        final ModifyContentDialog contentDialog = new ModifyContentDialog(getActivity(),
                new ModifyContentDialog.OnOkClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String content) {
                        sendRedPacketMessage(content);
                        dialog.dismiss();
                    }
                }, null);
        WindowManager.LayoutParams params = contentDialog.getWindow().getAttributes();
        params.y = -DensityUtil.dp2px(getActivity(), 40);
        contentDialog.show();
    }

    /**
     * Bottom dialog offering camera, gallery or cancel.
     */
    public void showSelectDialog() {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_popupwindows, null);
        final Dialog selectDialog = DisplayDialog.buildDialog(getActivity(), view, true, 1, 1, Gravity.BOTTOM, R.style.dialog);
        selectDialog.getWindow().setWindowAnimations(R.anim.activity_translate_in);
        Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // takePhoto runs before the dismiss, so the camera intent is already started when
                // the dialog closes.
                takePhoto();
                selectDialog.dismiss();
            }
        });
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDialog.dismiss();
                Intent intent = new Intent(getActivity(), ImageBucketChooseActivity.class);
                // The gallery picker is limited to one image and started with request code 594.
                intent.putExtra("CAN_ADD_IMAGE_SIZE", 1);
                intent.putExtra("INTENT_KEY_SELECT_IMAGE_FLAG", true);
                getActivity().startActivityForResult(intent, 594);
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

    /**
     * Starts the camera with the output directed to a file named by the current millisecond, for
     * example "12345.jpg" under "myimage" on external storage.
     */
    public void takePhoto() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File vFile = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
        // A missing file has its parent directory created so the camera can write into it; an
        // existing file of the same name is deleted first.
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else if (vFile.exists()) {
            vFile.delete();
        }
        // Stored before the camera starts so the caller can find the photo through getPath when
        // the result returns.
        path = vFile.getPath();

        // Passing a file URI as EXTRA_OUTPUT asks the camera to write the full image to that file.
        Uri cameraUri = Uri.fromFile(vFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        getActivity().startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * Returns null until takePhoto has run, and afterwards the most recent camera target path.
     */
    public String getPath() {
        return path;
    }
}
