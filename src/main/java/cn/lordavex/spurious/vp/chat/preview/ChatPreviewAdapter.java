/*
 * Turns a list of chat messages into list rows, choosing a left or right layout by message type
 * and by whether the message is the user's own. getItemViewType and createViewByMessage split
 * messages the same way, so a recycled row comes back with the layout and ViewHolder fields for
 * its type. getView fills the holder once per new row, then binds text, pictures, amounts, avatar
 * and time on every call. Pictures and avatars go through the shared Universal Image Loader
 * instance with one cached options object, and picture views are sized by the bitmap's shape.
 */
package cn.lordavex.spurious.vp.chat.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.Message;
import cn.lordavex.spurious.support.utils.DensityUtil;
import cn.lordavex.spurious.support.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.List;

public class ChatPreviewAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Held as given, not copied; the activity trims this same list before passing it in.
     */
    List<Message> dataList;
	/**
	 * Returned by getShowImageMode and only compared in getLayoutParamsByBitmap; the values
	 * themselves carry no meaning.
	 */
	private static final int WIDE_MODE = 500;
	private static final int HIGH_MODE = 501;
    private DisplayImageOptions options;

    private static final int MESSAGE_TYPE_RECV_TXT = 0;
    private static final int MESSAGE_TYPE_SENT_TXT = 1;
    private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
    private static final int MESSAGE_TYPE_RECV_IMAGE = 3;
    private static final int MESSAGE_TYPE_SENT_RECEIVE = 4;
    private static final int MESSAGE_TYPE_RECV_RECEIVE = 5;
    private static final int MESSAGE_TYPE_SENT_TRANSFER = 6;
    private static final int MESSAGE_TYPE_RECV_TRANSFER = 7;

    public ChatPreviewAdapter(List<Message> dataList, Activity activity) {
        this.dataList = dataList;
        this.activity = activity;
        // One options object, caching in memory and on disk, is shared by every avatar and picture
        // load.
        options	= new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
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
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list is unchanged.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps a separate recycle pool per type; the count must be larger than every
        // type returned below, and the eight types use only 0 to 7.
        return 11;
    }

    @Override
    public int getItemViewType(int position) {
        Message message = getItem(position);
        // Maps type and side to one of eight codes: a picture sent by the user gives 2, a received
        // transfer gives 7. Any other type, such as packet or receivePicket, gives -1, which
        // ListView treats as ITEM_VIEW_TYPE_IGNORE, so those rows are never handed back as
        // convertView.
        return "text".equals(message.getType()) ? (message.isSelf() ? MESSAGE_TYPE_SENT_TXT : MESSAGE_TYPE_RECV_TXT) :
                 "picture".equals(message.getType()) ? (message.isSelf() ? MESSAGE_TYPE_SENT_IMAGE : MESSAGE_TYPE_RECV_IMAGE) :
                 "receive".equals(message.getType()) ? (message.isSelf() ? MESSAGE_TYPE_SENT_RECEIVE : MESSAGE_TYPE_RECV_RECEIVE) :
                 "transfer".equals(message.getType()) ? (message.isSelf() ? MESSAGE_TYPE_SENT_TRANSFER : MESSAGE_TYPE_RECV_TRANSFER) : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final Message message = getItem(position);
        String time = message.getTime();
        // A new row is inflated from the message's layout, and its child views are looked up once
        // into a ViewHolder stored as the tag. A recycled row reuses that holder, which matches
        // because it came from the same type pool.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = createViewByMessage(message);
            switch (message.getType()){
                case "text":
                    // Each lookup block catches and drops any exception, so a failed cast leaves
                    // the remaining fields of that holder null.
                    try {
                        viewHolder.avatar = ((ImageView) convertView.findViewById(R.id.iv_avatar_path));
                        viewHolder.message = (TextView) convertView.findViewById(R.id.et_message_item);
                        viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.bottom_hint_long_press);
                        viewHolder.hintContent = (TextView) convertView.findViewById(R.id.tv_hint_content);
                        viewHolder.timeDelete = (ImageView) convertView.findViewById(R.id.iv_time_delete);
                        viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                        viewHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
                    }catch (Exception e){

                    }
                    break;
                case "picture":
                    try {
                        viewHolder.messagePicture = (ImageView) convertView.findViewById(R.id.iv_message_picture);
                        viewHolder.avatar = ((ImageView) convertView.findViewById(R.id.iv_avatar_image));
                        viewHolder.timeDelete = (ImageView) convertView.findViewById(R.id.iv_time_delete);
                        viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                        viewHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
                    }catch (Exception e){

                    }
                    break;
                case "receive":
                    try {
                        viewHolder.sum = (TextView) convertView.findViewById(R.id.tv_money);
                        viewHolder.targetName = (TextView) convertView.findViewById(R.id.tv_transaction_top);
                        viewHolder.avatar = ((ImageView) convertView.findViewById(R.id.iv_avatar_path));
                        viewHolder.timeDelete = (ImageView) convertView.findViewById(R.id.iv_time_delete);
                        viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                        viewHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
                        viewHolder.transactionStatus = (ImageView) convertView.findViewById(R.id.iv_transaction_image_status);
                    }catch (Exception e){

                    }
                    break;
                case "transfer":
                    try {
                        viewHolder.sum = (TextView) convertView.findViewById(R.id.tv_money);
                        viewHolder.targetName = (TextView) convertView.findViewById(R.id.tv_transaction_top);
                        viewHolder.avatar = ((ImageView) convertView.findViewById(R.id.iv_avatar_path));
                        viewHolder.timeDelete = (ImageView) convertView.findViewById(R.id.iv_time_delete);
                        viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                        viewHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
                        viewHolder.transactionStatus = (ImageView) convertView.findViewById(R.id.iv_transaction_image_status);
                    }catch (Exception e){

                    }
                    break;
                case "packet":
                    try {
                        viewHolder.avatar = ((ImageView) convertView.findViewById(R.id.iv_avatar_path));
                        viewHolder.timeDelete = (ImageView) convertView.findViewById(R.id.iv_time_delete);
                        viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                        viewHolder.redPacketLayout = (LinearLayout) convertView.findViewById(R.id.ll_red_packet_layout);
                        viewHolder.redPacketDesc = (TextView) convertView.findViewById(R.id.tv_red_packet_desc);
                        viewHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
                    }catch (Exception e){

                    }
                    break;
                case "receivePicket":
                    try {
                        // The system layout has only the hint text; avatar, time and time layout
                        // stay null, which is why the avatar and time step below skips this type.
                        viewHolder.systemHint = (TextView) convertView.findViewById(R.id.tv_hint_content);
                    }catch (Exception e){
                    }
                    break;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if(message.getType().equals("text")){
            viewHolder.message.setText(StringUtils.toEmojiText(activity, message.getMessageContent()));
        }else if(message.getType().equals("picture")){
            if(message.getPicturePath().contains("http")){
                // The reused view is cleared and set back to wrap_content first, so a recycled row
                // does not show the previous picture or its size while the new one loads.
                if(viewHolder.messagePicture != null) {
                    viewHolder.messagePicture.setImageBitmap(null);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    viewHolder.messagePicture.setLayoutParams(layoutParams);
                }
                ImageLoader.getInstance().displayImage(message.getPicturePath(), viewHolder.messagePicture, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Once the bitmap arrives, the view is sized by its shape and cropped to
                        // fill that box.
                        ViewGroup.LayoutParams layoutParams = getLayoutParamsByBitmap(viewHolder.messagePicture, bitmap);
                        viewHolder.messagePicture.setLayoutParams(layoutParams);
                        viewHolder.messagePicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        viewHolder.messagePicture.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }else{
                // The local file is decoded synchronously on this thread only to size the view. If
                // decoding fails, the current size stays, and displayImage then shows the image
                // through the cache.
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + message.getPicturePath());
                if(bitmap != null) {
                    ViewGroup.LayoutParams layoutParams = getLayoutParamsByBitmap(viewHolder.messagePicture, bitmap);
                    viewHolder.messagePicture.setLayoutParams(layoutParams);
                }
                ImageLoader.getInstance().displayImage("file://" + message.getPicturePath(), viewHolder.messagePicture, options);
            }
        }else if(message.getType().equals("receive")){
            // Receipts always show the succeeded icon and keep the layout's own heading text,
            // since targetName is set only for transfers.
            viewHolder.transactionStatus.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.transaction_succeed));
            // Amounts get a currency sign and two decimals, so a sum of 12.5 shows as ￥12.50.
            viewHolder.sum.setText("￥"+formatMoney(message.getSum()));
        }else if(message.getType().equals("transfer")){
            viewHolder.transactionStatus.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.transaction_process));
            viewHolder.sum.setText("￥"+formatMoney(message.getSum()));
            // A sent transfer puts the target's name after a fixed prefix; a received one shows
            // fixed text with no name.
            if(message.isSelf()){
                viewHolder.targetName.setText("转账给" + message.getTargetName());
            }else{
                viewHolder.targetName.setText("转账给你");
            }
        }else if(message.getType().equals("packet")){
            viewHolder.redPacketDesc.setText(message.getRedPacketDesc());
        }else if(message.getType().equals("receivePicket")){
            Drawable drawable= activity.getResources().getDrawable(R.drawable.receive_image_icon);
            // Compound drawables need their bounds set by hand; here the icon keeps its minimum
            // size, with 8 dp between icon and text.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.systemHint.setCompoundDrawables(drawable, null, null, null);
            viewHolder.systemHint.setCompoundDrawablePadding(DensityUtil.dp2px(activity,8));
            viewHolder.systemHint.setGravity(Gravity.CENTER);
            // Padding is 10 dp on the left and 3 dp on the other sides, converted to pixels for
            // this screen.
            viewHolder.systemHint.setPadding(DensityUtil.dp2px(activity,10), DensityUtil.dp2px(activity,3),
                                                DensityUtil.dp2px(activity,3), DensityUtil.dp2px(activity,3));
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            // The hint is a white part built around the target's name, followed by the red-packet
            // word in its own colour. An own message names the target first; another's message
            // puts the user first.
            if(message.isSelf()){
                spannable.clear();
                spannable.append(buildContentSpannable(message.getTargetName()+ "领取了你的"));
                spannable.append(buildRedPacketTextSpannable());
                viewHolder.systemHint.setText(spannable);
            }else {
                spannable.clear();
                spannable.append(buildContentSpannable("你领取了" + message.getTargetName()+ "的"));
                spannable.append(buildRedPacketTextSpannable());
                viewHolder.systemHint.setText(spannable);
            }
        }
        // Every type except receivePicket has an avatar and a time row; the delete icon beside the
        // time is always hidden here.
        if(!message.getType().equals("receivePicket")){
            viewHolder.timeDelete.setVisibility(View.GONE);
            String avatarPath = message.getAvatarPath();
            if (avatarPath.contains("http")){
                ImageLoader.getInstance().displayImage(avatarPath, viewHolder.avatar, options);
            }else {
                ImageLoader.getInstance().displayImage("file://"+avatarPath, viewHolder.avatar, options);
            }
            // The time is hidden when this message has the same hour and minute as the one before
            // it, or when the message asks not to show time: previous 09:15 and current 09:15
            // hides it, while 09:16 shows it. Both branches set visibility because a recycled row
            // may carry the state of an earlier one.
            if ((position > 0 && isSameMinute(getItem(position), getItem(position - 1))) ||  message.isShowTime() == false) {
                viewHolder.time.setVisibility(View.GONE);
                viewHolder.timeLayout.setVisibility(View.GONE);
            } else {
                viewHolder.timeLayout.setVisibility(View.VISIBLE);
                viewHolder.time.setVisibility(View.VISIBLE);
                viewHolder.time.setText(time);
            }
        }
        return convertView;
    }

    private boolean isSameMinute(Message message, Message pre) {
        // Times must be in hour:minute form with numeric fields, or parsing throws. Fields after
        // the minute are ignored, and no date is compared, so equal clock times on different days
        // count as the same minute.
        String[] messageTime = message.getTime().split(":");
        String[] preTime = pre.getTime().split(":");
        int[] nowHourMinute = new int[] { Integer.valueOf(messageTime[0]), Integer.valueOf(messageTime[1]) };
        int[] lastHourMinute = new int[] { Integer.valueOf(preTime[0]), Integer.valueOf(preTime[1]) };
        if ((nowHourMinute[0] == lastHourMinute[0] && nowHourMinute[1] == lastHourMinute[1])) {
            return true;
        }
        return false;
    }

    /**
     * Holds the child views of one row; each type fills only the fields its layout has, and the
     * rest stay null.
     */
    class ViewHolder {
        public ImageView messagePicture, avatar, timeDelete, transactionStatus;
        public TextView message, sum, targetName, time, systemHint, hintContent, redPacketDesc;
        public LinearLayout timeLayout, bottomLayout, redPacketLayout;
    }

    private View createViewByMessage(Message message) {
        View view = null;
        // Receipts and transfers share the transaction layouts and differ only in what getView
        // binds; receivePicket uses one centred system layout for both sides. An unknown type
        // returns null.
        switch (message.getType()){
            case "text":
                view = message.isSelf() ? View.inflate(activity, R.layout.message_item_right, null) :
                        View.inflate(activity, R.layout.message_item_left, null);
                break;
            case "picture":
                view = message.isSelf() ? View.inflate(activity, R.layout.item_message_image_right, null) :
                        View.inflate(activity, R.layout.item_message_image_left, null);
                break;
            case "receive":
                view = message.isSelf() ? View.inflate(activity, R.layout.item_message_transaction_right, null) :
                        View.inflate(activity, R.layout.item_message_transaction_left, null);
                break;
            case "transfer":
                view = message.isSelf() ? View.inflate(activity, R.layout.item_message_transaction_right, null) :
                        View.inflate(activity, R.layout.item_message_transaction_left, null);
                break;
            case "packet":
                view = message.isSelf() ? View.inflate(activity, R.layout.item_message_red_packet_right, null) :
                        View.inflate(activity, R.layout.item_message_red_packet_left, null);
                break;
            case "receivePicket":
                view = View.inflate(activity, R.layout.item_message_system, null);
                break;
        }
        return view;
    }

	private int getShowImageMode(Bitmap bitmap) {
		// Only a strictly wider bitmap is wide; a square one counts as high.
		return bitmap.getWidth() > bitmap.getHeight() ? WIDE_MODE : HIGH_MODE;
	}

	private ViewGroup.LayoutParams getLayoutParamsByBitmap(ImageView imageView, Bitmap bitmap) {
		// Changes and returns the view's own layout params, so the picture view's parent must be a
		// FrameLayout for this cast. An 800 by 600 bitmap gets 120 by 78 dp; a 600 by 800 or 500
		// by 500 one gets 93 by 125 dp.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
		if (WIDE_MODE == getShowImageMode(bitmap)) {
			params.width = DensityUtil.dp2px(activity, 120);
			params.height = DensityUtil.dp2px(activity, 78);
		} else {
			params.width = DensityUtil.dp2px(activity, 93);
			params.height = DensityUtil.dp2px(activity, 125);
		}
		return params;
	}

    /**
     * Always two decimals and no grouping: 5 becomes "5.00", 1234.5 becomes "1234.50" and 0.5
     * becomes "0.50", as in the editor.
     */
    private String formatMoney(double money){
        // A new DecimalFormat is built per call and uses the default locale's symbols, so the
        // decimal separator follows the device locale.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return  decimalFormat.format(money);
    }

	/**
	 * 构建白色文字Spannable对象
	 */
	private SpannableString buildContentSpannable(final String content) {
		SpannableString spann = new SpannableString(content);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.WHITE);
		// The span covers the whole string and does not grow past its end, so text appended after
		// it in a builder is not coloured white.
		spann.setSpan(span, 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spann;
	}

	/**
	 * 构建领取红包Spannable对象
	 */
	private SpannableString buildRedPacketTextSpannable() {
		SpannableString spann = new SpannableString("红包");
		// The colour comes from the red_packet resource and spans the whole word.
		ForegroundColorSpan span = new ForegroundColorSpan(activity.getResources().getColor(R.color.red_packet));
		spann.setSpan(span, 0, "红包".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spann;
	}
}
