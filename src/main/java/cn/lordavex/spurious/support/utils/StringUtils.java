/*
 * String helpers for stored moments and chat text. Image path lists travel as one comma-joined
 * string through listToStr and strToList. toEmojiText loads the FaceConversionUtil table and shows
 * each known emoji code as an ImageSpan.
 */
package cn.lordavex.spurious.support.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /** Joins the image paths of a moment; a path holds no comma. */
    private static final String SEPARATOR = ",";

    /** An emoji code as typed: a name in square brackets, e.g. "[微笑]". */
    private static final Pattern EMOJI_CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    /** Size of an emoji image inside a text, in dp. */
    private static final int EMOJI_SIZE_DP = 20;

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * @return the paths joined by commas; "" for an empty list
     */
    public static String listToStr(List<String> list) {
        // A list of one path gives that path with no comma.
        return TextUtils.join(SEPARATOR, list);
    }

    /**
     * @return a new, mutable list of the paths; empty for null or ""
     */
    public static List<String> strToList(String s) {
        List<String> list = new ArrayList<String>();
        if (!isEmpty(s)) {
            // Arrays.asList is fixed-size, so its items are copied into the ArrayList to keep the
            // result mutable. split drops trailing empty strings: "a,b," gives [a, b].
            list.addAll(Arrays.asList(s.split(SEPARATOR)));
        }
        return list;
    }

    /**
     * The text with each known emoji code shown as its image; unknown codes stay as text.
     */
    public static CharSequence toEmojiText(Context context, String text) {
        if (isEmpty(text)) {
            // null and "" come back unchanged.
            return text;
        }
        FaceConversionUtil faces = FaceConversionUtil.getInstance();
        // Loads the table on first use, waiting if another thread is loading it.
        faces.loadEmojis(context);
        SpannableString spannable = new SpannableString(text);
        // 20 dp in pixels, e.g. 40 at density 2, so emoji keep one physical size on every screen.
        int size = DensityUtil.dp2px(context, EMOJI_SIZE_DP);
        Matcher matcher = EMOJI_CODE.matcher(text);
        while (matcher.find()) {
            int resId = faces.getEmojiResId(matcher.group());
            // 0 means the code isn't in the table, so the code stays as text.
            if (resId != 0) {
                Drawable drawable = context.getResources().getDrawable(resId);
                // An ImageSpan draws the drawable within these bounds, so they must be set first.
                drawable.setBounds(0, 0, size, size);
                // Covers exactly the code's characters. SPAN_EXCLUSIVE_EXCLUSIVE means text typed
                // at either edge isn't taken into the image.
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                        matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
