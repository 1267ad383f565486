/*
 * Backs a ListView that shows and edits a mock chat history held in one shared list of Message
 * objects. getItemViewType maps each message's type string and isSelf flag to a view-type code.
 * createViewByMessage inflates the matching left or right layout, and getView fills a ViewHolder
 * cached in the row's tag, then binds the content, the avatar and the time. Long presses open
 * menus whose handlers edit or remove entries in that same list and call notifyDataSetChanged to
 * redraw. The first time row 0 is bound, a single system row is queued and appended 50 ms later.
 */
package cn.lordavex.spurious.vp.chat.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.Message;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.helper.DialogHelper;
import cn.lordavex.spurious.support.utils.ChatUtils;
import cn.lordavex.spurious.support.utils.DensityUtil;
import cn.lordavex.spurious.support.utils.StringUtils;
import cn.lordavex.spurious.support.utils.TimeSelectUtils;
import cn.lordavex.spurious.support.widget.BubbleView;
import cn.lordavex.spurious.support.widget.dialog.ModifyContentDialog;
import cn.lordavex.spurious.support.widget.dialog.ShowMoneyDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.List;

/*
 * 伪造聊天记录的Adapter
 */
public class ChatEditAdapter extends BaseAdapter {

    //文本消息类型标记
    private static final int MESSAGE_TYPE_RECV_TXT = 0;
    /**
     * View-type codes 0 to 9 come back from getItemViewType and must stay below getViewTypeCount.
     * ListView then only passes a row a recycled view that was inflated for the same kind of
     * message and the same side.
     */
    private static final int MESSAGE_TYPE_SENT_TXT = 1;

    //图片消息类型标记
    private static final int MESSAGE_TYPE_RECV_IMAGE = 3;
    private static final int MESSAGE_TYPE_SENT_IMAGE = 2;

    //交易消息类型标记
    private static final int MESSAGE_TYPE_RECV_TRANSFER = 7;
    private static final int MESSAGE_TYPE_SENT_TRANSFER = 6;

    /**
     * 'receive' rows share the transaction layouts with 'transfer' rows but keep their own codes,
     * so a recycled view never crosses between the two kinds.
     */
    private static final int MESSAGE_TYPE_RECV_RECEIVE = 5;
    private static final int MESSAGE_TYPE_SENT_RECEIVE = 4;

    //红包消息类型标记
    private static final int MESSAGE_TYPE_RECV_PACKET = 9;
    private static final int MESSAGE_TYPE_SENT_PACKET = 8;

    /**
     * Orientation results of getShowImageMode. getLayoutParamsByBitmap turns each one into a fixed
     * bubble size.
     */
    private static final int WIDE_MODE = 500;
    private static final int HIGH_MODE = 501;

    //数据源
    private List<Message> dataList;

    private String avatarPath;
    /**
     * Labels of the most recently opened long-press menu. showDialog assigns them before the
     * AlertDialog builder reads them.
     */
    private String[] menuItems;
    private Activity activity;
    /**
     * Universal Image Loader options shared by avatar and picture loads, with memory and disk
     * caching so rebinding a row does not refetch the image.
     */
    private DisplayImageOptions options;
    private ChatEditPresenter mPresenter;
    /**
     * Cleared once row 0 has been bound, so sendSystemMessage queues at most one system row per
     * adapter instance.
     */
    private boolean isFirstMessage = true;

    /**
     * Child views of one inflated row. Only the fields for that row's message type are filled and
     * the rest stay null. This works because recycled views only reach rows of the same view type.
     */
    class ViewHolder {
        //图片消息控件
        public BubbleView messagePicture;
        public FrameLayout imageLayout;

        //交易消息控件
        public ImageView transactionStatus;
        public LinearLayout transactionLayout;
        public TextView sum, targetName;

        //红包消息控件
        public TextView redPacketDesc;
        public LinearLayout redPacketLayout;

        //文本消息控件
        public TextView message;

        //系统消息控件
        public TextView systemHint;

        //通用控件
        public ImageView avatar;
        public ImageView timeDelete;
        public TextView time;
        public LinearLayout bottomLayout;
        public TextView hintContent;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so additions, edits and removals made
     * here are visible to whoever passed it in, and getDataList returns that same list.
     */
    ChatEditAdapter(List<Message> dataList, Activity activity, ChatEditPresenter presenter) {
        this.dataList = dataList;
        this.activity = activity;
        this.mPresenter = presenter;
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Message getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id. Ids therefore shift whenever a row above is deleted.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must be larger than the highest code getItemViewType returns, which is 9. The framework
        // sizes its recycle bins from this count.
        return 11;
    }

    @Override
    public int getItemViewType(int position) {
        Message message = getItem(position);

        // 'system' and 'receivePicket' messages fall through to -1, which ListView treats as an
        // ignored type. Those rows are never put in the recycle bin, so getView always inflates a
        // fresh view for them.
        return "text".equals(message.getType()) ? (message.isSelf() ? MESSAGE_TYPE_SENT_TXT : MESSAGE_TYPE_RECV_TXT)
                : "picture".equals(message.getType()) ? (message.isSelf() ? MESSAGE_TYPE_SENT_IMAGE : MESSAGE_TYPE_RECV_IMAGE)
                : "receive".equals(message.getType()) ? (message.isSelf() ? MESSAGE_TYPE_SENT_RECEIVE : MESSAGE_TYPE_RECV_RECEIVE)
                : "transfer".equals(message.getType()) ? (message.isSelf() ? MESSAGE_TYPE_SENT_TRANSFER : MESSAGE_TYPE_RECV_TRANSFER)
                : "packet".equals(message.getType()) ? (message.isSelf() ? MESSAGE_TYPE_SENT_PACKET : MESSAGE_TYPE_RECV_PACKET)
                : -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Message message = getItem(position);
        ViewHolder holder = null;
        String time = message.getTime();
        // A null convertView means nothing was recycled for this view type: inflate the layout for
        // this message and look up its child views once.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createViewByMessage(message);
            // There is no 'system' case, so a system row keeps an empty holder. Its layout is
            // shown as inflated and the binding code below skips it.
            switch (message.getType()) {
                case "text"://文本消息holder配置
                    try {
                        holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar_path);
                        holder.message = (TextView) convertView.findViewById(R.id.et_message_item);
                        holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.bottom_hint_long_press);
                        holder.hintContent = (TextView) convertView.findViewById(R.id.tv_hint_content);
                        holder.timeDelete = (ImageView) convertView.findViewById(R.id.iv_time_delete);
                        holder.time = (TextView) convertView.findViewById(R.id.time);
                    } catch (Exception e) {
                        // 查找控件失败时保留已取得的控件
                    }
                    break;

                case "picture"://图片消息holder配置
                    try {
                        holder.messagePicture = (BubbleView) convertView.findViewById(R.id.iv_message_picture);
                        holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar_image);
                        holder.timeDelete = (ImageView) convertView.findViewById(R.id.iv_time_delete);
                        holder.time = (TextView) convertView.findViewById(R.id.time);
                        holder.imageLayout = (FrameLayout) convertView.findViewById(R.id.fl_image_layout);
                    } catch (Exception e) {
                        // 查找控件失败时保留已取得的控件
                    }
                    break;


                case "receive"://收款消息holder配置
                    try {
                        holder.sum = (TextView) convertView.findViewById(R.id.tv_money);
                        holder.targetName = (TextView) convertView.findViewById(R.id.tv_transaction_top);
                        holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar_path);
                        holder.timeDelete = (ImageView) convertView.findViewById(R.id.iv_time_delete);
                        holder.time = (TextView) convertView.findViewById(R.id.time);
                        holder.transactionLayout = (LinearLayout) convertView.findViewById(R.id.ll_transaction_layout);
                        holder.transactionStatus = (ImageView) convertView.findViewById(R.id.iv_transaction_image_status);
                    } catch (Exception e) {
                        // 查找控件失败时保留已取得的控件
                    }
                    break;

                case "transfer"://转账消息holder配置
                    try {
                        holder.sum = (TextView) convertView.findViewById(R.id.tv_money);
                        holder.targetName = (TextView) convertView.findViewById(R.id.tv_transaction_top);
                        holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar_path);
                        holder.timeDelete = (ImageView) convertView.findViewById(R.id.iv_time_delete);
                        holder.time = (TextView) convertView.findViewById(R.id.time);
                        holder.transactionLayout = (LinearLayout) convertView.findViewById(R.id.ll_transaction_layout);
                        holder.transactionStatus = (ImageView) convertView.findViewById(R.id.iv_transaction_image_status);
                    } catch (Exception e) {
                        // 查找控件失败时保留已取得的控件
                    }
                    break;

                case "packet"://红包消息holder配置
                    try {
                        holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar_path);
                        holder.timeDelete = (ImageView) convertView.findViewById(R.id.iv_time_delete);
                        holder.time = (TextView) convertView.findViewById(R.id.time);
                        holder.redPacketLayout = (LinearLayout) convertView.findViewById(R.id.ll_red_packet_layout);
                        holder.redPacketDesc = (TextView) convertView.findViewById(R.id.tv_red_packet_desc);
                    } catch (Exception e) {
                        // 查找控件失败时保留已取得的控件
                    }
                    break;

                case "receivePicket"://领红包holder配置
                    try {
                        holder.systemHint = (TextView) convertView.findViewById(R.id.tv_hint_content);
                    } catch (Exception e) {
                        // 查找控件失败时保留已取得的控件
                    }
                    break;
            }
            // Stores the holder on the row so a recycled view can skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            // The recycled view was inflated for the same view type, so its holder already has the
            // fields this message type needs.
            holder = (ViewHolder) convertView.getTag();
        }

        //按照消息类型配置数据
        if (message.getType().equals("text")) {//配置文本消息数据
            // Each bind installs a new long-press listener that captures the current position,
            // replacing the one left from the row's earlier occupant.
            holder.message.setText(StringUtils.toEmojiText(activity, message.getMessageContent()));
            holder.message.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showDialog(position);
                    return false;
                }
            });
        } else if (message.getType().equals("picture")) {//配置图片消息数据
            if (message.getPicturePath().contains("http")) {
                ImageLoader.getInstance().displayImage(message.getPicturePath(),
                        holder.messagePicture, options);

                // The second request carries a listener that resizes the bubble once the remote
                // bitmap has arrived, because its dimensions are not known before then.
                final ImageView imageView = holder.messagePicture;
                ImageLoader.getInstance().displayImage(message.getPicturePath(), imageView, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageView.setLayoutParams(getLayoutParamsByBitmap(imageView, loadedImage));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

            } else {
                final ImageView iv = holder.messagePicture;
                // A local file is decoded synchronously so the bubble gets its final size before
                // display. If decoding yields null, the layout params keep their current size.
                final Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + message.getPicturePath());
                if (bitmap != null) {
                    iv.setLayoutParams(getLayoutParamsByBitmap(iv, bitmap));
                }

                ImageLoader.getInstance().displayImage("file://" + message.getPicturePath(), iv, options);

            }

            holder.messagePicture.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showDialog(position);
                    return false;
                }
            });
        } else if (message.getType().equals("receive")) {//配置收款消息数据
            // A receipt always shows the completed-status icon, while a transfer (below) shows the
            // in-progress icon.
            holder.transactionStatus.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.transaction_succeed));
            // For example, a sum of 12.3 shows as "￥12.30" and 0.5 as "￥0.50".
            holder.sum.setText("￥" + formatMoney(message.getSum()));

            holder.transactionLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showDialog(position);
                    return false;
                }
            });
        } else if (message.getType().equals("transfer")) {//配置转账消息数据
            holder.transactionStatus.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.transaction_process));
            holder.sum.setText("￥" + formatMoney(message.getSum()));
            // Only a transfer the user sent names its target. A received transfer always shows the
            // fixed "给你转账" text.
            if (message.isSelf()) {
                holder.targetName.setText("转账给" + message.getTargetName());
            } else {
                holder.targetName.setText("给你转账");
            }

            holder.transactionLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showDialog(position);
                    return false;
                }
            });
        } else if (message.getType().equals("packet")) {//红包消息的数据配置
            holder.redPacketDesc.setText(message.getRedPacketDesc());

            holder.redPacketLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDialog(position);
                    return false;
                }
            });
        } else if (message.getType().equals("receivePicket")) {//领取红包消息的数据配置
            // setCompoundDrawables draws nothing unless bounds are set, so the bounds are taken
            // from the drawable's own minimum size.
            Drawable drawable = activity.getResources().getDrawable(R.drawable.receive_image_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.systemHint.setCompoundDrawables(drawable, null, null, null);
            holder.systemHint.setCompoundDrawablePadding(DensityUtil.dp2px(activity, 6f));
            holder.systemHint.setGravity(Gravity.CENTER);
            holder.systemHint.setPadding(DensityUtil.dp2px(activity, 5f), DensityUtil.dp2px(activity, 6f), DensityUtil.dp2px(activity, 4f), DensityUtil.dp2px(activity, 6f));

            // The hint is built from two spans: white text naming who received the packet,
            // followed by "红包" in the red packet colour.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (message.isSelf()) {
                builder.clear();
                builder.append(buildContentSpannable(message.getTargetName() + "领取了你的"));
                builder.append(buildRedPacketTextSpannable());
                holder.systemHint.setText(builder);
            } else {
                builder.clear();
                builder.append(buildContentSpannable("你领取了" + message.getTargetName() + "的"));
                builder.append(buildRedPacketTextSpannable());
                holder.systemHint.setText(builder);
            }
        }

        // System and packet-received rows have no avatar or time views in their holder, so this
        // block must skip them.
        if (!message.getType().equals("system") && !message.getType().equals("receivePicket")) {//配置头像和时间
            //配置头像
            String avatarPath = message.getAvatarPath();
            // Avatar paths follow the same rule as pictures: a path containing "http" loads as a
            // URL, anything else as a local file.
            if (avatarPath.contains("http")) {
                ImageLoader.getInstance().displayImage(avatarPath,
                        holder.avatar, options);
            } else {
                ImageLoader.getInstance().displayImage("file://" + avatarPath, holder.avatar, options);
            }

            //配置时间
            if ((position > 0 && isSameMinute(getItem(position), getItem(position - 1))) || !message.isShowTime()) {
                // The time is hidden when this row's hour and minute equal those of the row above,
                // for example 10:05 following 10:05, or when its time was deleted. Row 0 shows its
                // time whenever isShowTime is set.
                holder.time.setVisibility(View.GONE);
                holder.timeDelete.setVisibility(View.GONE);
            } else {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(time);
                holder.timeDelete.setVisibility(View.VISIBLE);
                // Tapping the delete icon only hides this row's time through showDeleteTimeDialog;
                // the message itself stays.
                holder.timeDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDeleteTimeDialog(position);
                    }
                });
            }
        }

        // Binding row 0 is taken as the sign that the list is first being drawn. The flag set
        // afterwards makes later binds of row 0 do nothing.
        if (position == 0) {
            sendSystemMessage();//发送一条系统提示消息
            isFirstMessage = false;
        }

        return convertView;
    }

    public List<Message> getDataList() {
        return dataList;
    }

    /**
     * Does not notify the list. The caller must call notifyDataSetChanged after adding.
     */
    public void addMessage(Message message) {
        this.dataList.add(message);
    }

    /**
     * Applies the chosen user's avatar path to every message on one side. If the presenter reports
     * isSelf, every self message is updated, otherwise every message from the other party. The
     * list is then redrawn.
     */
    public void onActivityResult(User user) {
        boolean isSelf = mPresenter.isSelf();

        for (Message message : dataList) {
            if (isSelf && message.isSelf()) {
                //自己的数据
                message.setAvatarPath(user.getAvatarPath());
            } else if (!isSelf) {
                if (!message.isSelf()) {
                    //对面的数据
                    message.setAvatarPath(user.getAvatarPath());
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Menu indexes for text, transaction and packet rows, whose menus all list edit, insert time
     * and delete in that order.
     */
    private static final int MODIFY_TEXT = 0;

    private static final int INSERT_TIME = 1;

    private static final int DELETE_ITEM = 2;

    /* 点击长按弹出对话框，调用对应的方法 */
    private void showDialog(final int position) {
        // Transaction menus reuse one list for both 'receive' and 'transfer'. Picture menus have
        // no edit entry, so their indexes are shifted down by one.
        String[] textMessageList = new String[]{"修改对话内容", "插入发送时间", "删除本条消息"};
        String[] transactionMessageList = new String[]{"修改显示金额", "插入发送时间", "删除本条记录"};
        String[] imageMessageList = new String[]{"插入发送时间", "删除本条消息"};
        String[] packetMessageList = new String[]{"修改红包描述内容", "插入发送时间", "删除本条消息"};
        final Message message = dataList.get(position);
        String type = message.getType();
        // Only the five types that get a long-press listener in getView can reach this switch, so
        // menuItems is always assigned here before use.
        switch (type) {
            case "text":
                menuItems = textMessageList;
                break;
            case "receive":
                menuItems = transactionMessageList;
                break;
            case "transfer":
                menuItems = transactionMessageList;
                break;
            case "picture":
                menuItems = imageMessageList;
                break;
            case "packet":
                menuItems = packetMessageList;
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(menuItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picture menu has two entries, so index 0 means insert time and index 1 means
                // delete, unlike the MODIFY_TEXT/INSERT_TIME/DELETE_ITEM constants used below.
                if (message.getType().equals("picture")) {
                    //图片消息没有修改项，只有插入时间和删除
                    switch (which) {
                        case 0:
                            TimeSelectUtils.showTimeDialog(1, activity, new TimeSelectUtils.OnDialogDismiss() {
                                @Override
                                public void onDialogDismiss(int[] result) {
                                    // Stores the time as the third and fourth picker values joined
                                    // by a colon, the "hour:minute" form that isSameMinute later
                                    // splits on ':'. It also forces the time visible even if it
                                    // had been deleted.
                                    message.setTime(TimeSelectUtils.formatTime(result[2]) + ":" + TimeSelectUtils.formatTime(result[3]));

                                    message.setIsShowTime(true);
                                    notifyDataSetChanged();
                                }
                            });
                            break;
                        case 1:
                            showDeleteDialog(position);
                            break;
                    }
                } else {
                    switch (which) {
                        // The edit entry chooses its dialog by message type in showCustomDialog.
                        case MODIFY_TEXT:
                            showCustomDialog(position);
                            break;
                        case INSERT_TIME:
                            TimeSelectUtils.showTimeDialog(1, activity, new TimeSelectUtils.OnDialogDismiss() {
                                @Override
                                public void onDialogDismiss(int[] result) {
                                    message.setTime(TimeSelectUtils.formatTime(result[2]) + ":" + TimeSelectUtils.formatTime(result[3]));

                                    message.setIsShowTime(true);
                                    notifyDataSetChanged();
                                }
                            });
                            break;
                        case DELETE_ITEM:
                            showDeleteDialog(position);
                            break;
                    }
                }
            }
        });

        builder.create().show();
    }

    /**
     * 弹出自定义的过渡 dialog
     */
    private void showCustomDialog(final int position) {
        final Message message = dataList.get(position);

        // Text and packet rows reuse the same content dialog, prefilled with the current text. Any
        // other type reaching this method gets the money dialog.
        if (message.getType().equals("text")) {
            ModifyContentDialog contentDialog = new ModifyContentDialog(activity, new ModifyContentDialog.OnOkClickListener() {
                @Override
                public void onClick(DialogInterface dialog, String inputContent) {
                    message.setMessageContent(inputContent);
                    notifyDataSetChanged();
                    dialog.dismiss();
                }
            }, message.getMessageContent());

            // Sets a negative 40 dp y offset on the dialog's window attributes before show, so the
            // dialog opens with that offset applied.
            WindowManager.LayoutParams lp = contentDialog.getWindow().getAttributes();
            lp.y = -DensityUtil.dp2px(activity, 40);
            contentDialog.show();
        } else if (message.getType().equals("packet")) {
            ModifyContentDialog contentDialog = new ModifyContentDialog(activity, new ModifyContentDialog.OnOkClickListener() {
                @Override
                public void onClick(DialogInterface dialog, String inputContent) {
                    message.setRedPacketDesc(inputContent);
                    notifyDataSetChanged();
                    dialog.dismiss();
                }
            }, message.getRedPacketDesc());

            WindowManager.LayoutParams lp = contentDialog.getWindow().getAttributes();
            lp.y = -DensityUtil.dp2px(activity, 40);
            contentDialog.show();
        } else {
            // Receive and transfer rows edit their sum here. The new amount is also copied to a
            // neighbouring row of the paired type, so a transfer and the receipt right after it
            // show the same figure.
            ShowMoneyDialog moneyDialog = new ShowMoneyDialog(activity, new ShowMoneyDialog.OnOkClickListener() {
                @Override
                public void onClick(DialogInterface dialog, double money) {
                    message.setSum(money);

                    // A transfer updates the following row only if there is one and it is a
                    // 'receive'. Both isSelf branches set the same sum.
                    if (message.getType().equals("transfer")) {
                        //如果是转账信息，修改收款信息
                        if (position != dataList.size() - 1) {
                            Message next = dataList.get(position + 1);
                            if (next != null && next.getType().equals("receive")) {
                                if (message.isSelf()) {
                                    next.setSum(money);
                                } else {
                                    next.setSum(money);
                                }
                            }
                        }
                    } else {
                        //如果是收款信息，修改前面的转账信息
                        if (position > 0 && dataList.size() > 2) {
                            // For a receipt, the previous row is updated only when it is a
                            // 'transfer' and the list holds more than two rows. For example, in
                            // [transfer, receive, system] editing row 1 also updates row 0.
                            Message previous = dataList.get(position - 1);
                            if (previous != null && previous.getType().equals("transfer")) {
                                if (message.isSelf()) {
                                    previous.setSum(money);
                                } else {
                                    previous.setSum(money);
                                }
                            }
                        }
                    }

                    notifyDataSetChanged();
                    dialog.dismiss();
                }
            });

            WindowManager.LayoutParams lp = moneyDialog.getWindow().getAttributes();
            lp.y = -DensityUtil.dp2px(activity, 40);
            moneyDialog.show();
        }
    }

    /**
     * 方便删除
     *
     * @param position data
     */
    private void showDeleteDialog(final int position) {
        DialogHelper.showCertainDialog(activity, "是否要删除本条信息", "删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the row that was bound when the menu opened, so every later row moves up
                // one position.
                dataList.remove(position);
                // When the only row left is the system row, it is removed too, leaving an empty
                // list.
                if (dataList.size() == 1) {
                    //只有一条了，如果是系统消息的话，删除
                    if (dataList.get(0).getType().equals("system")) {
                        dataList.clear();
                    }
                }
                notifyDataSetChanged();
                dialog.dismiss();
            }
        }, "取消");
    }

    /**
     * 是否显示时间
     *
     * @return true 现在显示的时间为同一时间
     */
    private boolean isSameMinute(Message nowMessage, Message lastMessage) {
        // Compares only the first two colon-separated fields as integers. "9:5" and "09:05" both
        // parse to 9 and 5 and match, while a field that is not a number makes Integer.valueOf
        // throw NumberFormatException.
        String nowTime = nowMessage.getTime();
        String[] nowStr = nowTime.split(":");
        String lastTime = lastMessage.getTime();
        String[] lastStr = lastTime.split(":");

        int[] nowHourMinute = new int[]{Integer.valueOf(nowStr[0]), Integer.valueOf(nowStr[1])};
        int[] lastHourMinute = new int[]{Integer.valueOf(lastStr[0]), Integer.valueOf(lastStr[1])};

        return nowHourMinute[0] == lastHourMinute[0] && nowHourMinute[1] == lastHourMinute[1];
    }

    /**
     * 是否要删除时间选项
     */
    private void showDeleteTimeDialog(final int position) {
        DialogHelper.showCertainDialog(activity, "是否要删除时间信息", "删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only hides the time; the stored time string stays, so inserting a time later
                // brings it back.
                dataList.get(position).setIsShowTime(false);

                notifyDataSetChanged();
                dialog.dismiss();
            }
        }, "取消");
    }

    /**
     * 根据消息类型创建不同样式的View
     */
    private View createViewByMessage(Message message) {
        // Picks a layout by type and side. A type not listed here returns null.
        View viewRes = null;
        switch (message.getType()) {
            case "picture":
                viewRes = message.isSelf() ?
                        View.inflate(activity, R.layout.item_message_image_right, null) :
                        View.inflate(activity, R.layout.item_message_image_left, null);
                break;
            case "text":
                viewRes = message.isSelf() ?
                        View.inflate(activity, R.layout.message_item_right, null) :
                        View.inflate(activity, R.layout.message_item_left, null);
                break;
            case "receive":
                viewRes = message.isSelf() ?
                        View.inflate(activity, R.layout.item_message_transaction_right, null) :
                        View.inflate(activity, R.layout.item_message_transaction_left, null);
                break;
            case "transfer":
                viewRes = message.isSelf() ?
                        View.inflate(activity, R.layout.item_message_transaction_right, null) :
                        View.inflate(activity, R.layout.item_message_transaction_left, null);
                break;
            // System rows and packet-received rows share the centred system layout and have no
            // left or right variant.
            case "system":
                viewRes = View.inflate(activity, R.layout.item_message_system, null);
                break;
            case "packet":
                viewRes = message.isSelf() ?
                        View.inflate(activity, R.layout.item_message_red_packet_right, null) :
                        View.inflate(activity, R.layout.item_message_red_packet_left, null);
                break;
            case "receivePicket":
                viewRes = View.inflate(activity, R.layout.item_message_system, null);
                break;
        }
        return viewRes;
    }

    /**
     * 格式化显示金额
     */
    private String formatMoney(double value) {
        // "##.00" prints no digit before the point for values under 1, so those use "0.00": 0.5
        // gives "0.50" rather than ".50". Neither pattern groups digits, so 1234.5 gives
        // "1234.50".
        DecimalFormat format = new DecimalFormat("##.00");
        if (value < 1) {
            format = new DecimalFormat("0.00");
        }

        return format.format(value);
    }

    /**
     * 发送一条系统提示消息
     */
    private void sendSystemMessage() {
        // Guarded by the flag so that repeated binds of row 0 queue no further system rows.
        if (isFirstMessage) {
            final Message systemHintMessage = new Message();
            systemHintMessage.setType("system");
            // The timestamp is set one hour before now, and the displayed time is derived from it
            // through ChatUtils.getChatTime.
            systemHintMessage.setTimestamp(System.currentTimeMillis() - 1 * 60 * 60 * 1000);
            systemHintMessage.setTime(ChatUtils.getChatTime(systemHintMessage.getTimestamp()));

            // Added together with its notice, after the layout that asked for row 0, so the list
            // never sees a count that it was not told of.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    addMessage(systemHintMessage);
                    notifyDataSetChanged();
                }
            };
            // The no-argument Handler posts to the looper of the thread that bound row 0, so the
            // append and its notify run there after 50 ms, once the current layout pass has ended.
            handler.sendEmptyMessageDelayed(0, 50);
        }
    }

    private int getShowImageMode(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // Only a strictly wider bitmap counts as wide. A square image, for example 500x500, gets
        // the tall size.
        return width > height ? WIDE_MODE : HIGH_MODE;
    }

    private ViewGroup.LayoutParams getLayoutParamsByBitmap(ImageView imageView, Bitmap bitmap) {
        // Casts to FrameLayout.LayoutParams, so the image view must sit directly inside a
        // FrameLayout. The same params object is changed in place and returned.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        if (WIDE_MODE == getShowImageMode(bitmap)) {
            // For example, an 800x600 bitmap gets a 120x78 dp bubble, while a 600x800 one gets
            // 93x125 dp, whatever its actual pixel size.
            params.width = DensityUtil.dp2px(activity, 120f);
            params.height = DensityUtil.dp2px(activity, 78f);
        } else {
            params.width = DensityUtil.dp2px(activity, 93f);
            params.height = DensityUtil.dp2px(activity, 125f);
        }

        return params;
    }

    private SpannableString buildContentSpannable(String content) {
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.WHITE);
        // The span covers the whole string, from index 0 to its length, so all of the text is
        // drawn white.
        spannableString.setSpan(foregroundColorSpan, 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    private SpannableString buildRedPacketTextSpannable() {
        // The colour span covers indexes 0 to 2, exactly the two characters of "红包".
        SpannableString spannableString = new SpannableString("红包");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.red_packet));
        spannableString.setSpan(foregroundColorSpan, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }
}
