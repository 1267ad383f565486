/*
 * Adapts a list of Comment objects for the preview's comment list. Each row view is inflated once
 * and its child views are cached in a Holder stored as the view's tag, so recycled rows skip the
 * lookups. A row shows the avatar (a URL or a local file), the time and the text. It also shows a
 * name line built as a SpannableStringBuilder: the commenter's name, plus a fixed reply label and
 * the reply-to name in their own colors when a reply target exists. The list is held by reference:
 * addComment appends to it and refreshes the views, while setData and setDataList swap it out
 * without notifying.
 */
package cn.lordavex.spurious.vp.moment.preview;

import android.app.Activity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

public class PreviewCommentListAdapter extends BaseAdapter {

    /**
     * Holds the caller's list object itself; the presenter passes its own commentData.
     */
    private List<Comment> dataList;
    private Activity context;
    private DisplayImageOptions options;

    public PreviewCommentListAdapter(Activity context, List<Comment> dataList) {
        this.context = context;
        this.dataList = dataList;
        // Memory cache only, matching the activity's avatar options.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).build();
    }


    /**
     * Swaps the list without calling notifyDataSetChanged, so visible rows keep their old content
     * until something else notifies.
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Comment comment = getItem(position);

        Holder holder;
        // Inflation and findViewById happen only for new row views; recycled rows reuse the Holder
        // taken from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_preview_comment_list, null);
            holder = new Holder();
            holder.imageViewAvatar = (ImageView) convertView.findViewById(R.id.adapter_comment_image);
            holder.textViewName = (TextView) convertView.findViewById(R.id.adapter_comment_other_name);
            holder.textViewDate = (TextView) convertView.findViewById(R.id.adapter_comment_other_dateTime);
            holder.textViewContent = (TextView) convertView.findViewById(R.id.adapter_comment_content);
            holder.commentIcon = (ImageView) convertView.findViewById(R.id.comment_image);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }


        if (comment.getAvatarPath() != null) {
            final String avatarPath = comment.getAvatarPath();
            // Uses the same rule as the activity: a path containing "http" is loaded as a URL, and
            // any other path is loaded as a local file.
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
        /** SpannableStringBuilder
         * user name, then optionally the reply text and the reply-to user name
         * **/

        SpannableStringBuilder builder = new SpannableStringBuilder();


        // With user "A" replying to "B", the line reads "A" + reply label + "B": the name keeps
        // the TextView's default color, the label is black and "B" uses the user_name color.
        builder.append(comment.getUserName());

        // A null or empty reply-to name leaves just the commenter's name.
        if (!TextUtils.isEmpty(comment.getReplyToUserName())) {

            builder.append(buildReplyToTextSpannable());

            SpannableString replyTo = buildReplyToSpannable(comment.getReplyToUserName());
            builder.append(replyTo);

        }
        holder.textViewName.setText(builder);
        // Both visibilities are set explicitly because a recycled view may carry the previous
        // row's state; only the first row shows the comment icon, and the others keep its space as
        // INVISIBLE.
        if (position == 0) {
            holder.commentIcon.setVisibility(View.VISIBLE);
        } else {
            holder.commentIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private SpannableString buildReplyToTextSpannable() {
        SpannableString string = new SpannableString("回复");
        ForegroundColorSpan span = new ForegroundColorSpan(0xFF000000);
        // The span covers both characters of the two-character label.
        string.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return string;
    }

    private SpannableString buildReplyToSpannable(String replyTo) {
        SpannableString string = new SpannableString(replyTo);
        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.user_name));
        // The span covers the whole reply-to name, and that name must be non-null, which the
        // isEmpty check in getView ensures.
        string.setSpan(span, 0, replyTo.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return string;
    }

    public void addComment(Comment comment) {
        // Because the list is shared, this also adds the comment to the list the caller passed in.
        dataList.add(comment);
        this.notifyDataSetChanged();
    }

    public List<Comment> getDataList() {
        return dataList;
    }

    public void setDataList(List<Comment> dataList) {
        this.dataList = dataList;
    }

    class Holder {
        ImageView imageViewAvatar;
        TextView textViewName;
        TextView textViewDate;
        TextView textViewContent;
        ImageView commentIcon;
    }
}
