/*
 * Tests the template tab of the main screen, the series list and the chat and circle template
 * previews, all fed by the AVOSCloud library. A test switches the dataset by setting the
 * avoscloud.data system property and calling AVOSCloud.initialize, and the @After method clears
 * the property again. The helpers find the tab's fragment view and its pull-to-refresh list, pick
 * rows by their visible text, tap banner pages, drag the list, and switch the network on and off
 * through the shadow ConnectivityManager. Asynchronous loads are awaited with idleUntil polls
 * before anything is asserted.
 */
package cn.lordavex.spurious.templates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.lordavex.spurious.AppLauncher;
import cn.lordavex.spurious.R;
import cn.lordavex.spurious.global.QueryCallback;
import cn.lordavex.spurious.model.db_model.Message;
import cn.lordavex.spurious.model.db_model.Moment;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.model.template.TemplateListItem;
import cn.lordavex.spurious.model.template.TemplateManager;
import cn.lordavex.spurious.support.helper.MoveToHelper;
import cn.lordavex.spurious.vp.chat.edit.ChatEditActivity;
import cn.lordavex.spurious.vp.moment.MomentActivity;
import cn.lordavex.spurious.vp.template.circle_tmpl_preview.CircleTemplateActivity;
import cn.lordavex.spurious.vp.template.dialog_tmpl_preview.DialogTemplateActivity;
import cn.lordavex.spurious.vp.template.series_tmpl_list.SeriesTemplateActivity;
import cn.lordavex.spurious.vp.template.series_tmpl_list.SeriesTemplateFragment;
import roboguice.RoboGuice;

import static cn.lordavex.spurious.AppLauncher.count;
import static cn.lordavex.spurious.AppLauncher.idleUntil;
import static cn.lordavex.spurious.AppLauncher.sharedFile;
import static cn.lordavex.spurious.AppLauncher.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The template tab, the series list and the two template previews, on the cloud stand-in's data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class TemplatesTest {
    /** Cloud data with one group, one series of one circle template, one banner and a chat template without messages. */
    private static final String ONE_BANNER_DATA = "cn/lordavex/spurious/templates/one_banner.json";

    /**
     * System properties last for the whole JVM, so a dataset set by one test would otherwise leak
     * into the tests after it.
     */
    @After
    public void useTheDefaultCloudData() {
        System.clearProperty("avoscloud.data");
    }

    /**
     * Going offline sets the active network to null; going back online needs the NetworkInfo
     * captured by network() before the first switch, since none can be read while offline.
     */
    private static void setOnline(boolean online, NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    private static NetworkInfo network() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    private static View templateTab(Activity main) {
        // The tab is the fragment with id template_fragment in the main activity's support
        // fragment manager; its view is null until that fragment has been created.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.template_fragment).getView();
    }

    private static ListView listOf(View screen) {
        // PullToRefreshListView wraps the real list, and rows, positions and clicks all go through
        // the inner ListView.
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** Group names and series names as shown, top to bottom. */
    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<String>();
        // Only attached children are read, so rows scrolled out of view are missing; children with
        // neither text id, such as the banner, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Group headers carry group_name and series rows item_series_name, which keeps headers
            // and series in one list in display order.
            TextView text = child.findViewById(R.id.group_name) != null ? (TextView) child.findViewById(R.id.group_name) : (TextView) child.findViewById(R.id.item_series_name);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only series rows match; the error lists every visible text so a failure shows what
            // was on screen.
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.item_series_name);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + rowTexts(list));
    }

    /** Taps a row of the series list as the ListView does. */
    private static void tapItem(ListView list, String name) {
        View row = row(list, name);
        // The position is taken from the view rather than counted, so header rows above it are
        // included and the click reaches the same item a real tap would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static Intent tapBannerPage(Activity main, ViewPager pager, int page) throws InterruptedException {
        // Without smooth scrolling the page jumps at once; waiting for layout lets the children
        // take their final positions.
        pager.setCurrentItem(page, false);
        idleUntil(() -> !pager.isLayoutRequested());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager keeps neighbouring pages laid out side by side, so the page on screen is
            // the child whose left edge equals the scroll offset. The return is null when the
            // click starts nothing.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("page " + page + " not shown");
    }

    /** Drags the list down from its top, as a finger does, and lets go. */
    private static void pullDown(View ptr) {
        // Down at y = 20, then 68 moves from 30 to 700 in 10 px steps timed t + y ms, then up at t
        // + 800 ms: a slow 680 px drag that the test then checks has started a refresh.
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int y = 30; y <= 700; y += 10) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, 700, 0));
    }

    private static void assertOpens(Intent intent, Class<?> screen, String idKey, String id) {
        // Checks the target activity class and the id extra under the key that screen reads.
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra(idKey));
    }

    private static Activity preview(Activity main) throws InterruptedException {
        Activity preview = AppLauncher.start(shadowOf(main).getNextStartedActivity());
        // The preview fetches its template after start; the progress overlay turning GONE marks
        // the end of loading.
        assertTrue(idleUntil(() -> preview.findViewById(R.id.fl_progress_bar).getVisibility() == View.GONE));
        return preview;
    }

    @Test
    public void templateTabListsGroupsAndSeriesUnderTheCarouselAndPullDownReloadsIt() throws Exception {
        Activity main = AppLauncher.launch(3000);
        View tab = templateTab(main);
        ListView list = listOf(tab);

        // Group headers and series rows appear in the order of the default dataset; the series
        // name carries its template count in brackets.
        assertEquals(Arrays.asList("热门推荐", "周末时光（3张）", "生日祝福", "生活日常", "晒美食"), rowTexts(list));
        View weekend = row(list, "周末时光（3张）");
        assertEquals("聊天和朋友圈", ((TextView) weekend.findViewById(R.id.item_series_desc)).getText().toString());
        ImageView thumb = (ImageView) weekend.findViewById(R.id.item_series_thumb);
        // The thumbnail is loaded asynchronously, so the test polls until a bitmap with the
        // expected green channel, within 8, is drawn.
        assertTrue(idleUntil(() -> {
            Drawable d = thumb.getDrawable();
            // the series image of the stand-in, green.png (#43A047)
            return d instanceof BitmapDrawable && Math.abs(Color.green(((BitmapDrawable) d).getBitmap().getPixel(1, 1)) - 0xA0) < 8;
        }));
        ViewGroup banner = (ViewGroup) tab.findViewById(R.id.simple_image_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Several banners use the paging carousel with four pages, and the single-image banner
        // stays hidden.
        assertEquals(4, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        assertEquals(View.GONE, tab.findViewById(R.id.single_image_banner).getVisibility());

        // the server's list changes; a pull-down shows the new one and stops the spinner
        System.setProperty("avoscloud.data", ONE_BANNER_DATA);
        // Re-initialising makes the next query read the newly named dataset; the pull must show
        // the new rows and then end the refresh.
        AVOSCloud.initialize(main, null, null);
        PullToRefreshListView ptr = (PullToRefreshListView) tab.findViewById(R.id.pull_refresh_list);
        pullDown(ptr);
        assertTrue(ptr.isRefreshing());
        assertTrue(idleUntil(() -> rowTexts(list).equals(Arrays.asList("最新上架", "新系列"))));
        assertTrue(idleUntil(() -> !ptr.isRefreshing()));
    }

    @Test
    public void bannerEntriesOpenTheSeriesTheChatAndTheCirclePreviewAndAPictureNothing() throws Exception {
        Activity main = AppLauncher.launch(3000);
        ViewPager pager = (ViewPager) ((ViewGroup) templateTab(main).findViewById(R.id.simple_image_banner)).getChildAt(0);

        // Page 0 is a picture-only entry, so tapping it starts no activity.
        assertNull(tapBannerPage(main, pager, 0));
        assertOpens(tapBannerPage(main, pager, 1), SeriesTemplateActivity.class, SeriesTemplateFragment.INTENT_KEY_SERIES_ID, "series_weekend");
        assertOpens(tapBannerPage(main, pager, 2), DialogTemplateActivity.class, DialogTemplateActivity.INTENT_KEY_TEMPLATE_ID, "chat_birthday");
        assertOpens(tapBannerPage(main, pager, 3), CircleTemplateActivity.class, CircleTemplateActivity.INTENT_KEY_TEMPLATE_ID, "circle_food");
    }

    @Test
    public void seriesRowOpensTheSeriesListWhenItHoldsSeveralElseItsTemplatesPreviewByType() throws Exception {
        Activity main = AppLauncher.launch(3000);
        ListView list = listOf(templateTab(main));

        // A series holding several templates opens the series list with its id and its bare name;
        // a series of one opens that template's preview, chat to DialogTemplateActivity and circle
        // to CircleTemplateActivity.
        row(list, "周末时光（3张）").findViewById(R.id.item_root_view).performClick();
        Intent series = shadowOf(main).getNextStartedActivity();
        assertOpens(series, SeriesTemplateActivity.class, SeriesTemplateFragment.INTENT_KEY_SERIES_ID, "series_weekend");
        assertEquals("周末时光", series.getStringExtra(SeriesTemplateFragment.INTENT_KEY_SERIES_NAME));
        row(list, "生日祝福").findViewById(R.id.item_root_view).performClick();
        assertOpens(shadowOf(main).getNextStartedActivity(), DialogTemplateActivity.class, DialogTemplateActivity.INTENT_KEY_TEMPLATE_ID, "chat_birthday");
        row(list, "晒美食").findViewById(R.id.item_root_view).performClick();
        assertOpens(shadowOf(main).getNextStartedActivity(), CircleTemplateActivity.class, CircleTemplateActivity.INTENT_KEY_TEMPLATE_ID, "circle_food");
    }

    @Test
    public void seriesListTitlesItselfListsItsTemplatesByUniqueSequenceAndOpensTheirPreviews() throws Exception {
        Activity main = AppLauncher.launch(3000);
        row(listOf(templateTab(main)), "周末时光（3张）").findViewById(R.id.item_root_view).performClick();
        Activity series = AppLauncher.start(shadowOf(main).getNextStartedActivity());
        ListView list = listOf(series.getWindow().getDecorView());

        // Rows load after start. The title comes from the series name extra, and rows are ordered
        // by sequence, not by the order they are stored in.
        assertTrue(idleUntil(() -> !rowTexts(list).isEmpty()));
        assertEquals("周末时光", text(series, R.id.title_bar_app_name_text));
        // sequences 1, 2, 3; the store holds 看电影 before 约饭, and the circle template apart
        assertEquals(Arrays.asList("约饭", "周末旅行", "看电影"), rowTexts(list));
        tapItem(list, "周末旅行");
        assertOpens(shadowOf(series).getNextStartedActivity(), CircleTemplateActivity.class, CircleTemplateActivity.INTENT_KEY_TEMPLATE_ID, "circle_trip");
        tapItem(list, "约饭");
        assertOpens(shadowOf(series).getNextStartedActivity(), DialogTemplateActivity.class, DialogTemplateActivity.INTENT_KEY_TEMPLATE_ID, "chat_dinner");
        // The title bar's back button only finishes the series screen.
        series.findViewById(R.id.title_bar_back).performClick();
        assertTrue(series.isFinishing());
    }

    @Test
    public void chatTemplatePreviewShowsTheChatOpensTheFilledEditorAndSharesAPicture() throws Exception {
        Activity main = AppLauncher.launch(3000);
        // MoveToHelper starts the chat preview for the template id and name, and preview() waits
        // for its data.
        MoveToHelper.moveToDialogTemplatePreviewView(main, "chat_dinner", "约饭");
        Activity preview = preview(main);

        assertEquals("老王", text(preview, R.id.name));
        assertEquals("约饭", text(preview, R.id.textView));
        assertEquals(5, count(preview, R.id.list_preview));
        // rows read from the cloud keep a view type of their kind
        ListAdapter rows = ((ListView) preview.findViewById(R.id.list_preview)).getAdapter();
        // Every row read from the cloud must map to a non-negative view type, or the adapter could
        // not pick a layout for it.
        for (int i = 0; i < 5; i++) {
            assertTrue(rows.getItemViewType(i) >= 0);
        }

        // The top save button opens the chat editor with the template's messages and users as
        // serializable extras.
        preview.findViewById(R.id.tv_top_save).performClick();
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertEquals(ChatEditActivity.class.getName(), edit.getComponent().getClassName());
        List<Message> messages = (List<Message>) edit.getSerializableExtra("INTENT_KEY_CHAT_TEMPLATE_DATA");
        List<String> types = new ArrayList<String>();
        for (Message message : messages) {
            types.add(message.getType());
        }
        assertEquals(Arrays.asList("text", "text", "picture", "transfer", "receive"), types);
        assertEquals("晚上一起吃饭吗？", messages.get(0).getMessageContent());
        // The transfer amount is compared with a delta of 0, so it must come through exactly as
        // 88.5.
        assertEquals(88.5, messages.get(3).getSum(), 0);
        List<User> users = (List<User>) edit.getSerializableExtra("INTENT_KEY_CHAT_TEMPLATE_USER_DATA");
        assertEquals("小明", users.get(0).getName());
        assertEquals("老王", users.get(1).getName());

        // Sharing writes a non-empty JPEG and hands that file to the share intent.
        preview.findViewById(R.id.tv_top_shared).performClick();
        File picture = sharedFile(preview);
        assertTrue(picture.getName().endsWith(".jpg") && picture.length() > 0);
    }

    @Test
    public void circleTemplatePreviewShowsTheMomentOpensTheMomentEditorAndSharesOnePicture() throws Exception {
        Activity main = AppLauncher.launch(3000);
        MoveToHelper.moveToCircleTemplatePreviewView(main, "circle_trip", "周末旅行");
        Activity preview = preview(main);

        assertEquals("周末旅行", text(preview, R.id.textView));
        assertEquals("小红", text(preview, R.id.user_name));
        assertEquals("周末去海边玩了一天", text(preview, R.id.user_content_text));
        assertEquals("青岛·金沙滩", text(preview, R.id.user_address_text));
        assertEquals("10:20", text(preview, R.id.user_time_text));
        assertEquals(3, count(preview, R.id.image_grid));
        assertEquals(2, count(preview, R.id.like_user_grid_view));
        assertEquals(2, count(preview, R.id.comment_list));
        // Tapping the root layout shows the preview's top bar.
        preview.findViewById(R.id.root_layout).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.rl_top_layout_preview).getVisibility());

        // The top save button opens the moment editor with the whole Moment: content, three
        // images, two likers and two comments.
        preview.findViewById(R.id.tv_top_save).performClick();
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertEquals(MomentActivity.class.getName(), edit.getComponent().getClassName());
        Moment moment = (Moment) edit.getSerializableExtra(CircleTemplateActivity.INTENT_KEY_MOMENT_DATA);
        assertEquals("小红", moment.getMomentContent().getUserName());
        assertEquals(3, moment.getMomentContent().imageItemList.size());
        assertEquals(2, moment.getLikeUsers().size());
        assertEquals(2, moment.getComments().size());

        // the picture is taken once: a second share hands on the same, written file
        preview.findViewById(R.id.tv_top_shared).performClick();
        File first = sharedFile(preview);
        preview.findViewById(R.id.tv_top_shared).performClick();
        File second = sharedFile(preview);
        assertTrue(first.length() > 0);
        // Both share intents name the same file, so the second share reuses the picture rather
        // than writing a new one.
        assertEquals(first, second);
    }

    @Test
    public void withoutNetworkTheTabAndTheSeriesListShowReloadWhichLoadsOnceOnline() throws Exception {
        // The NetworkInfo is captured first; setOnline(true, network) needs it to restore
        // connectivity.
        NetworkInfo network = network();
        setOnline(false, network);
        Activity main = AppLauncher.launch(3000);
        View tab = templateTab(main);

        // Launching offline shows the reload view and the no-network toast instead of the list.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.reload_view).getVisibility());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.network_not_available)));
        setOnline(true, network);
        // Once online, the reload button fetches again; five rows appear and both the reload and
        // loading views are hidden.
        tab.findViewById(R.id.reload_btn).performClick();
        assertTrue(idleUntil(() -> rowTexts(listOf(tab)).size() == 5));
        assertEquals(View.GONE, tab.findViewById(R.id.reload_view).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.loading_view).getVisibility());

        // The row is tapped while online and the network is dropped before the series screen
        // starts, so only the series screen loads offline. Toasts are reset so the earlier toast
        // cannot satisfy the check.
        row(listOf(tab), "周末时光（3张）").findViewById(R.id.item_root_view).performClick();
        setOnline(false, network);
        ShadowToast.reset();
        Activity series = AppLauncher.start(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, series.findViewById(R.id.reload_view).getVisibility());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.network_not_available)));
        setOnline(true, network);
        series.findViewById(R.id.reload_btn).performClick();
        assertTrue(idleUntil(() -> rowTexts(listOf(series.getWindow().getDecorView())).size() == 3));
    }

    @Test
    public void aSingleBannerShowsItsImageAloneAndOpensItsTemplate() throws Exception {
        // With only one banner the carousel is hidden, and the single image opens its template
        // directly.
        System.setProperty("avoscloud.data", ONE_BANNER_DATA);
        AVOSCloud.initialize(RuntimeEnvironment.getApplication(), null, null);
        Activity main = AppLauncher.launch(3000);
        View tab = templateTab(main);

        assertEquals(View.GONE, tab.findViewById(R.id.simple_image_banner).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.single_image_banner).getVisibility());
        tab.findViewById(R.id.single_image_banner).performClick();
        assertOpens(shadowOf(main).getNextStartedActivity(), CircleTemplateActivity.class, CircleTemplateActivity.INTENT_KEY_TEMPLATE_ID, "circle_new");
    }

    @Test
    public void failedCloudCallsAndAChatWithoutMessagesReachTheCallbacks() throws Exception {
        System.setProperty("avoscloud.data", ONE_BANNER_DATA);
        AVOSCloud.initialize(RuntimeEnvironment.getApplication(), null, null);
        // The TemplateManager is taken from the RoboGuice injector, the same way the app gets it,
        // and is called directly with hand-written callbacks.
        TemplateManager templateManager = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(TemplateManager.class);
        final List<Object> replies = new ArrayList<Object>();

        // a chat template without messages hands on its users and no rows
        templateManager.fetchMessageList(new QueryCallback<List<List>>() {
            @Override
            public void done(List<List> result, Exception e) {
                replies.add(result);
            }
        }, "chat_empty");
        assertTrue(idleUntil(() -> replies.size() == 1));
        List<List> chat = (List<List>) replies.get(0);
        assertEquals(2, chat.get(0).size());
        assertTrue(chat.get(1).isEmpty());
        replies.clear();

        // an unknown chat template
        templateManager.fetchMessageList(new QueryCallback<List<List>>() {
            @Override
            public void done(List<List> result, Exception e) {
                replies.add(result);
                replies.add(e);
            }
        }, "no_such_template");
        // the group list, with the network gone
        setOnline(false, network());
        templateManager.fetchTemplateList(new QueryCallback<List<TemplateListItem>>() {
            @Override
            public void done(List<TemplateListItem> result, Exception e) {
                replies.add(result);
                replies.add(e);
            }
        });

        assertTrue(idleUntil(() -> replies.size() == 4));
        // Entries 0 and 1 come from the unknown template and entries 2 and 3 from the offline list
        // query; each failure gives a null result and a non-null error.
        assertNull(replies.get(0));
        assertNotNull(replies.get(1));
        assertNull(replies.get(2));
        assertNotNull(replies.get(3));
    }
}
