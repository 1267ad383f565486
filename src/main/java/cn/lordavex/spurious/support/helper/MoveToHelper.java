/*
 * Starts the app's screens. Each method builds the extras its target screen reads and launches it
 * through ActivityUtils or directly with an Intent. The extras use string keys, mostly literals,
 * that the receiving activities must read with the same spelling. Some screens start for a result,
 * with the caller's request code or the fixed codes 307 and 296, so the calling activity's result
 * handling must match those codes.
 */
package cn.lordavex.spurious.support.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.lordavex.spurious.model.db_model.Comment;
import cn.lordavex.spurious.model.db_model.Moment;
import cn.lordavex.spurious.support.utils.ActivityUtils;
import cn.lordavex.spurious.vp.chat.edit.ChatEditActivity;
import cn.lordavex.spurious.vp.chat.preview.ChatPreviewActivity;
import cn.lordavex.spurious.vp.contact.adduser.AddContactUserActivity;
import cn.lordavex.spurious.vp.contact.select_user.SelectUserActivity;
import cn.lordavex.spurious.vp.main.MainActivity;
import cn.lordavex.spurious.vp.moment.MomentActivity;
import cn.lordavex.spurious.vp.moment.comment.CommentActivity;
import cn.lordavex.spurious.vp.moment.content.MomentContentActivity;
import cn.lordavex.spurious.vp.moment.preview.MomentPreviewActivity;
import cn.lordavex.spurious.vp.template.circle_tmpl_preview.CircleTemplateActivity;
import cn.lordavex.spurious.vp.template.dialog_tmpl_preview.DialogTemplateActivity;

import java.io.Serializable;
import java.util.List;

public class MoveToHelper {

    /**
     * Finishes the calling activity after launch, so pressing back from the main screen does not
     * return to it.
     */
    public static void moveToMainView(Activity ctx) {
        ActivityUtils.moveToActivity(ctx, MainActivity.class);
        ctx.finish();
    }

    public static void moveToContactUserViewForResult(Activity ctx,
                                                      int requestCode,
                                                      String fromPageName,
                                                      int choiceMode) {
        // Passes null, so no preselected-user extra is added.
        moveToContactUserViewForResultWithData(ctx, requestCode, fromPageName, choiceMode, null);
    }

    public static void moveToContactUserViewForResultWithData(Activity ctx,
                                                              int requestCode,
                                                              String fromPageName,
                                                              int choiceMode,
                                                              int[] selectedUserIdArray) {
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_FROM_PAGE_NAME", fromPageName);
        bundle.putInt("INTENT_CHOICE_MODE", choiceMode);
        // The selected-user array is put in only when it is non-null, so the extra can be absent.
        if (null != selectedUserIdArray) bundle.putIntArray("INTENT_SELECTED_USER_LIST", selectedUserIdArray);

        ActivityUtils.moveToActivityForResult(ctx, SelectUserActivity.class, requestCode, bundle);
    }

    public static void moveToChatEditView(Activity ctx)
    {
        ActivityUtils.moveToActivity(ctx, ChatEditActivity.class);
    }

    public static void moveToMomentView(Activity ctx)
    {
        ActivityUtils.moveToActivity(ctx, MomentActivity.class);
    }

    public static void moveToCommentView(Activity ctx, List<Comment> dataList, int[] dateTimeArrayWithWeekType) {
        Intent intent = new Intent(ctx, CommentActivity.class);
        // The list is cast to Serializable, so its class must implement Serializable (ArrayList
        // does). Otherwise the cast throws ClassCastException. Results come back under request
        // code 307.
        intent.putExtra("INTENT_KEY_COMMENT_DATA", (Serializable) dataList);
        intent.putExtra("INTENT_KEY_MOMENT_TIME_DATA", dateTimeArrayWithWeekType);
        ctx.startActivityForResult(intent, 307);
    }

    public static void moveToMomentContentView(Activity ctx) {
        ActivityUtils.moveToActivity(ctx, MomentContentActivity.class);
    }

    public static void moveToChatPreviewView(Activity ctx, Bundle bundle) {
        ActivityUtils.moveToActivity(ctx, ChatPreviewActivity.class, bundle);
    }

    public static void moveToAddContactUserViewForResult(Activity ctx) {
        // Results come back under the fixed request code 296.
        ActivityUtils.moveToActivityForResult(ctx, AddContactUserActivity.class, 296);
    }

    public static void moveToMomentPreviewView(Activity ctx, Moment data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("INTENT_KEY_MOMENT_DATA", data);
        ActivityUtils.moveToActivity(ctx, MomentPreviewActivity.class, bundle);
    }

    /**
     * Unlike the one-argument overload, this one leaves the caller running and passes the fragment
     * index to open under INTENT_KEY_MAIN_FRAGMENT_INDEX.
     */
    public static void moveToMainView(Activity ctx, int fragmentIndex) {
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("INTENT_KEY_MAIN_FRAGMENT_INDEX", fragmentIndex);
        ctx.startActivity(intent);
    }

    public static void moveToCircleTemplatePreviewView(Activity ctx, String templateId, String templateName) {
        Bundle bundle = new Bundle();
        // The template id is stored under the literal key "CircleTemplateActivity" and the name
        // under "INTENT_KEY_NAME".
        bundle.putString("CircleTemplateActivity", templateId);
        bundle.putString("INTENT_KEY_NAME", templateName);
        ActivityUtils.moveToActivity(ctx, CircleTemplateActivity.class, bundle);
    }

    public static void moveToDialogTemplatePreviewView(Activity ctx, String templateId, String templateName) {
        Bundle bundle = new Bundle();
        // The id key comes from DialogTemplateActivity's own constant, while the name uses the
        // literal key "DialogTemplateName".
        bundle.putString(DialogTemplateActivity.INTENT_KEY_TEMPLATE_ID, templateId);
        bundle.putString("DialogTemplateName", templateName);

        ActivityUtils.moveToActivity(ctx, DialogTemplateActivity.class, bundle);
    }
}
