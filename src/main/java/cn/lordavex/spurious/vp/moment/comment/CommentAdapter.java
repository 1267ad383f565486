/*
 * Binds a list of Comment objects to rows that show an avatar, a name line, a time and the text,
 * reusing row views through a Holder tag. The list is held by reference, so edits made through
 * getDataList() appear after notifyDataSetChanged. addComment appends and refreshes on its own.
 * When a reply target is set, the name line joins the commenter's name, a black "回复" and the
 * reply-to name in the user_name colour.
 */
package cn.lordavex.spurious.vp.moment.comment;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.Comment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private Activity context;
    private List<Comment> dataList;
    private DisplayImageOptions options;

    public CommentAdapter(Activity context, List<Comment> dataList) {
        this.context = context;
        this.dataList = dataList;
        // Memory caching is on and disk caching off, so recycled rows can reuse decoded avatars.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();
    }

    /**
     * Replaces the list reference without notifying. The caller must call notifyDataSetChanged
     * afterwards, and the same applies to setDataList.
     */
    public void setData(List<Comment> list) {
        this.dataList = list;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Comment getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment comment = getItem(position);

        Holder holder;
        // A row is inflated and its views looked up only when no recycled view is offered.
        // Recycled rows reuse the Holder stored in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_comment_content, null);
            holder = new Holder();
            holder.imageViewAvatar = (ImageView) convertView.findViewById(R.id.adapter_comment_image);
            holder.textViewName = (TextView) convertView.findViewById(R.id.adapter_comment_other_name);
            holder.textViewDate = (TextView) convertView.findViewById(R.id.adapter_comment_other_dateTime);
            holder.textViewContent = (TextView) convertView.findViewById(R.id.adapter_comment_content);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }

        // With no avatar path, a recycled row is cleared of the image it showed before.
        if (comment.getAvatarPath() != null) {
            String avatarPath = comment.getAvatarPath();
            if (avatarPath.contains("http")) {
                ImageLoader.getInstance().displayImage(avatarPath, holder.imageViewAvatar, options);
            } else {
                ImageLoader.getInstance().displayImage("file://" + avatarPath, holder.imageViewAvatar, options);
            }
        } else {
            ImageLoader.getInstance().displayImage(null, holder.imageViewAvatar, options);
        }
        holder.textViewDate.setText(comment.getShowTime());
        holder.textViewContent.setText(comment.getContent());

        // For user "A" replying to "B", the line reads "A回复B": "回复" is black, "B" is in the
        // user_name colour, and "A" keeps the TextView's own colour.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(comment.getUserName());
        if (!TextUtils.isEmpty(comment.getReplyToUserName())) {
            builder.append(buildReplyToTextSpannable());

            SpannableString replyTo = buildReplyToSpannable(comment.getReplyToUserName());
            builder.append(replyTo);
        }
        holder.textViewName.setText(builder);
        return convertView;
    }

    private SpannableString buildReplyToTextSpannable() {
        SpannableString string = new SpannableString("回复");
        ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
        // The span covers both characters of "回复".
        string.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return string;
    }

    private SpannableString buildReplyToSpannable(String replyTo) {
        SpannableString string = new SpannableString(replyTo);
        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.user_name));
        string.setSpan(span, 0, replyTo.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return string;
    }

    /**
     * Appends to the shared list, so the activity's dataList grows as well, and then refreshes the
     * rows.
     */
    public void addComment(Comment comment) {
        dataList.add(comment);
        notifyDataSetChanged();
    }

    class Holder {
        ImageView imageViewAvatar;
        TextView textViewName;
        TextView textViewDate;
        TextView textViewContent;
    }

    public List<Comment> getDataList() {
        return dataList;
    }

    public void setDataList(List<Comment> dataList) {
        this.dataList = dataList;
    }
}
