/*
 * Stand-in for the emojicon library's EmojiconEditText (com.rockerhieu.emojicon): a plain EditText,
 * which shows emoji through the system font.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    /**
     * The emojicon attributes, such as emojiconSize, are not read; the library's class reads them
     * and draws emoji as images.
     */
    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
