/*
 * Index check for lists before an element is read, treating a null list as having no elements.
 */
package cn.lordavex.spurious.support.utils;

import java.util.List;

public class ArrayUtil {

    /**
     * True when the list is null or has no element at position (e.g. -1).
     */
    public static boolean isOutOfBounds(List<?> list, int position) {
        return list == null || position < 0 || position >= list.size();
    }
}
