/*
 * Turns names into pinyin for sorting and index letters. One shared instance holds an output
 * format that the private constructor sets once, and getSpelling reuses that format for every
 * character it converts.
 */
package cn.lordavex.spurious.support.section_list;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用于给用户名排序和生成索引字母。
 */
public class CharacterParser {
    private static final CharacterParser characterParser = new CharacterParser();

    /**
     * Shared by every call. Only the constructor configures it, so getSpelling never changes it.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 绿 gives "lv" and the spelling stays in plain ASCII letters.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * Spells each Chinese character in pinyin (its first reading, lower case, no tone) and keeps
     * every other character as it is: "张三" gives "zhangsan", "Tom" stays "Tom", "7号" gives "7hao".
     * A non-empty text therefore always gives a non-empty spelling.
     */
    public String getSpelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        for (char c : chs.toCharArray()) {
            String[] pinyins = null;
            try {
                // Returns null for a character that isn't a Chinese character. For a character
                // with several readings it returns all of them, and only the first is used below.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // If this is thrown, pinyins stays null and the character is appended unchanged by
                // the else branch.
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                buffer.append(pinyins[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
