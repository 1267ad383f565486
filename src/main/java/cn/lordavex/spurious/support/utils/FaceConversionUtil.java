/*
 * Emoji table shared by the chat screens. loadEmojis fills three structures from the asset in one
 * pass; getEmojiPages serves the panel, and getEmojiResId serves StringUtils.toEmojiText, which
 * turns codes in text into images. All methods lock the one instance, so a reader calling during
 * loading waits until the structures are full. Before any load, pages are empty and every code
 * gives 0.
 */
package cn.lordavex.spurious.support.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情列表: reads the emoji list the app ships (assets/emoji.txt, one "drawableName,[code]" a
 * line) once, and keeps it as entries, as a code to image map and as pages for the emoji panel.
 */
public class FaceConversionUtil {

    private static final String EMOJI_ASSET = "emoji.txt";

    /** Emoji shown on one page of the panel (2 rows of 7). */
    private static final int PAGE_SIZE = 14;

    private static final FaceConversionUtil instance = new FaceConversionUtil();

    /**
     * Entries in file order. A duplicate code gets an entry here each time, but emojiMap keeps
     * only the last one's image.
     */
    private final List<ChatEmoji> emojiList = new ArrayList<ChatEmoji>();
    private final Map<String, Integer> emojiMap = new HashMap<String, Integer>();
    private final List<List<ChatEmoji>> emojiPages = new ArrayList<List<ChatEmoji>>();
    /**
     * Set only after the pages are built, so a second call never adds the entries twice.
     */
    private boolean loaded;

    /** One emoji: its code as typed in a text (e.g. "[微笑]") and its image. */
    public static class ChatEmoji {
        public final int resId;
        public final String code;

        ChatEmoji(int resId, String code) {
            this.resId = resId;
            this.code = code;
        }
    }

    private FaceConversionUtil() {
    }

    public static FaceConversionUtil getInstance() {
        return instance;
    }

    /**
     * Loads the list on the first call; later calls return at once. MainActivity starts it on a
     * thread, and readers call it too, so whoever comes first loads and the others wait.
     */
    public synchronized void loadEmojis(Context context) {
        if (loaded) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(EMOJI_ASSET), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Splits at the first comma only, so a code holding a comma stays whole:
                // "smile,[微笑]" gives "smile" and "[微笑]".
                String[] parts = line.trim().split(",", 2);
                // Blank lines and lines without a code are skipped.
                if (parts.length < 2 || TextUtils.isEmpty(parts[1])) {
                    continue;
                }
                // Looks up the drawable by name. 0 means the app has no such image, and the line
                // is dropped.
                int resId = context.getResources().getIdentifier(parts[0], "drawable", context.getPackageName());
                if (resId != 0) {
                    emojiList.add(new ChatEmoji(resId, parts[1]));
                    emojiMap.put(parts[1], resId);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Cuts the list into pages of PAGE_SIZE: 30 emoji give pages of 14, 14 and 2. Each page is
        // a copy, not a view into emojiList.
        for (int start = 0; start < emojiList.size(); start += PAGE_SIZE) {
            emojiPages.add(new ArrayList<ChatEmoji>(
                    emojiList.subList(start, Math.min(start + PAGE_SIZE, emojiList.size()))));
        }
        // Set even after a read error, so the load isn't repeated and keeps whatever lines were
        // read.
        loaded = true;
    }

    public synchronized List<List<ChatEmoji>> getEmojiPages() {
        return emojiPages;
    }

    /**
     * @return the image of the code, or 0 when the code is not in the list
     */
    public synchronized int getEmojiResId(String code) {
        Integer resId = emojiMap.get(code);
        // Unboxing a null would throw, hence the 0 for codes not in the map.
        return resId == null ? 0 : resId;
    }
}
