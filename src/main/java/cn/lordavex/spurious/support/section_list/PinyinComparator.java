/*
 * Comparator for the contact list that sorts User objects by getSortLetters. Each letter's users
 * form one block, in the same order as SideBar's letters: A to Z, then #.
 */
package cn.lordavex.spurious.support.section_list;

import cn.lordavex.spurious.model.db_model.User;

import java.util.Comparator;

/**
 * Orders users by their sort letters, "A" to "Z", with the "#" group after the letters. Users with
 * the same letter compare equal, so a stable sort keeps them in their stored order, next to each
 * other.
 */
public class PinyinComparator implements Comparator<User> {

    @Override
    public int compare(User o1, User o2) {
        String letter1 = o1.getSortLetters();
        String letter2 = o2.getSortLetters();
        // Checked first, so two "#" users give 0 rather than the 1 of the next branch.
        if (letter1.equals(letter2)) {
            return 0;
        } else if (letter1.equals("#")) {
            return 1;
        } else if (letter2.equals("#")) {
            return -1;
        } else {
            // Plain String order: "B".compareTo("D") is -2, so B sorts first.
            return letter1.compareTo(letter2);
        }
    }
}
