/*
 * Checks form input before use: both methods trim the text and reject it when empty, and the first
 * also rejects a count of zero.
 */
package cn.lordavex.spurious.support.helper;

import android.app.Activity;
import android.text.TextUtils;

public class InputCheckHelper {

    public static boolean checkInputZanPersonNumber(Activity context, String inputString) {
        inputString = inputString.trim();
        // Input " 12 " trims to "12" and passes, while "0" or "00" fails. Text that is not an
        // integer, such as "abc", makes Integer.valueOf throw NumberFormatException instead of
        // returning false.
        if (TextUtils.isEmpty(inputString) || Integer.valueOf(inputString) == 0) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkInputActivateCode(Activity context, String inputString) {
        inputString = inputString.trim();
        // Whitespace-only input trims to empty and is rejected. Any other non-empty text passes,
        // with no format check.
        if (TextUtils.isEmpty(inputString)) {
            return false;
        }

        return true;
    }
}
