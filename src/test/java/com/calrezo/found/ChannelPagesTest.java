/*
 * Robolectric tests that drive MainActivity's Found tab into its video, joke, reply and photo
 * channels and check the results. Each test runs against its own local CityServer. The assertions
 * read row counts, the click records in AppSession, the last ShareAction, the clipboard and the
 * requested screen orientation. Each test first calls FoundTabTest.openFound and then openChannel
 * with a tab label and a list id, because openChannel waits until that list has data rows. Three
 * private helpers find a view by its label, build a single down event, and send a double tap.
 */
package com.calrezo.found;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrezo.AppTestSupport;
import com.calrezo.common.AppSession;
import com.calrezo.main.R;
import com.calrezo.main.activity.MainActivity;
import com.calrezo.module.news.activity.HJChannelActivity;
import com.calrezo.module.news.activity.HJPhotoActivity;
import com.calrezo.module.news.view.HJTouchImageView;
import com.calrezo.module.news.view.HJVideoPlayView;
import com.calrezo.server.CityServer;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.calrezo.found.FoundTabTest.channels;
import static com.calrezo.found.FoundTabTest.clickRow;
import static com.calrezo.found.FoundTabTest.openChannel;
import static com.calrezo.found.FoundTabTest.openFound;
import static com.calrezo.found.FoundTabTest.rows;
import static com.calrezo.found.FoundTabTest.tap;
import static com.calrezo.found.NewsDetailsTest.shareItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Found tab's special channels: videos, jokes, replies and photo sets. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPagesTest {
    /**
     * Set in setUp and stopped in tearDown, so each test gets its own server; the channel rows and
     * texts the assertions expect are served from it.
     */
    private CityServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void videoPlaysInItsRowAndFullScreenTurnsTheScreen() throws Exception {
        MainActivity main = openFound();
        ListView list = openChannel(main, "视频", R.id.video_list).findViewById(R.id.video_list);
        // rows leaves out header and footer views, so 2 counts only the video items.
        assertEquals(2, rows(list));
        // clickRow takes an adapter position, and adapter positions count header views first, so
        // the header count is the first video row. Clicking that row and then the next one makes
        // the record for 视频 grow in click order: [v1], then [v1, v2].
        clickRow(list, list.getHeaderViewsCount());
        assertEquals("[v1]", AppSession.getInstance().getPageRecords().get("视频").toString());
        clickRow(list, list.getHeaderViewsCount() + 1);
        assertEquals("[v1, v2]", AppSession.getInstance().getPageRecords().get("视频").toString());

        // play turns the row into the player
        shadowOf(Looper.getMainLooper()).idle();
        // The looper was idled just above so the list has laid out its children. getChildAt counts
        // attached children, headers included, so the same header offset reaches the first video
        // row.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.img_play_video_one).performClick();
        // Idling again lets the row that was rebuilt after the play click show its player before
        // findViewById looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        HJVideoPlayView player = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.videoplay_video_two);
        assertNotNull(player);

        // labelled searches the player's whole view tree for a TextView whose text equals the
        // label. The full-screen label asks for landscape and the exit label asks for portrait,
        // and both are read back from the activity.
        labelled(player, "全屏").performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        labelled(player, "退出全屏").performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void jokesAndRepliesListAndShareTheirText() throws Exception {
        MainActivity main = openFound();
        ListView jokes = openChannel(main, "段子", R.id.list_joke).findViewById(R.id.list_joke);
        assertEquals(10, rows(jokes));
        // Position 1 is passed as it stands, with no header offset. The check uses contains, so
        // other ids may also be in the record for 段子.
        clickRow(jokes, 1);
        assertTrue(AppSession.getInstance().getPageRecords().get("段子").contains("j11"));

        // a joke is shared as text
        jokes.getAdapter().getView(0, null, jokes).findViewById(R.id.timg_list_joke_share).performClick();
        // Chosen from the sheet's top row by label. Idling the main looper lets the share run
        // before ShareAction.getLastShare is read for its platform and text.
        shareItem(ShadowDialog.getLatestDialog(), R.id.mRadioGroup_content, "新浪微博").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SHARE_MEDIA.SINA, ShareAction.getLastShare().getPlatform());
        assertTrue(ShareAction.getLastShare().getText().contains("老板说今天WiFi免费"));

        ListView replies = openChannel(main, "神回复", R.id.list_reply).findViewById(R.id.list_reply);
        assertEquals(2, rows(replies));
        // getView with a null convert view builds a new row from the adapter item, so the row
        // exists whatever the list has laid out; clicks on it still reach the listeners the
        // adapter set.
        View reply = replies.getAdapter().getView(0, null, replies);
        assertEquals("最远的距离是什么？", ((TextView) reply.findViewById(R.id.tx_list_replay_content)).getText().toString());
        reply.findViewById(R.id.img_list_replay_share).performClick();
        // The copy entry is in the bottom row. The clipboard then holds the question followed by
        // the answer with no separator, as the expected string shows.
        shareItem(ShadowDialog.getLatestDialog(), R.id.mRadioGroup_content_2, "复制正文").performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("最远的距离是什么？神回复你在我身边，WiFi却连不上。",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void photoSetOpensAGalleryThatStopsPagingWhileZoomed() throws Exception {
        MainActivity main = openFound();
        ListView sets = openChannel(main, "美图", R.id.list_photos).findViewById(R.id.list_photos);
        assertEquals(2, rows(sets));
        clickRow(sets, 1);
        // The started intent is only recorded, not launched. Its long extra id must be 201, and
        // the default of -1 makes a missing extra fail.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HJPhotoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(201L, intent.getLongExtra("id", -1));

        // Built from the captured intent so the gallery receives the same id extra that the row
        // click put in.
        HJPhotoActivity gallery = Robolectric.buildActivity(HJPhotoActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.viewPager_photo);
        // waitFor polls until the pager has an adapter with three pages, or gives up after 5000
        // ms; asserting its result turns a timeout into a failure.
        assertTrue(AppTestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3, 5000));
        View first = pager.getChildAt(0);
        // The caption is position/count, a space and the photo's text: page 1 of 3 gives "1/3
        // 城墙上的银杏".
        assertEquals("1/3 城墙上的银杏", ((TextView) first.findViewById(R.id.tx_viewPager_photo_content)).getText().toString());

        HJTouchImageView image = first.findViewById(R.id.img_viewPager_photo);
        // the layout's placeholder shows until the photo has loaded (and the page listens for zoom)
        final android.graphics.drawable.Drawable.ConstantState placeholder = image.getResources().getDrawable(R.drawable.img_placeholder).getConstantState();
        // While the image still shows the layout's placeholder, both drawables share one
        // ConstantState; once the photo has loaded the states differ and the wait ends.
        assertTrue(AppTestSupport.waitFor(() -> image.getDrawable().getConstantState() != placeholder, 5000));
        // The pager's onTouchEvent returns true while it accepts a down. After one double tap
        // zooms the image it returns false, and a second double tap makes it accept again.
        assertTrue(pager.onTouchEvent(down()));
        doubleTap(image);
        assertFalse(pager.onTouchEvent(down()));
        doubleTap(image);
        assertTrue(pager.onTouchEvent(down()));
    }

    @Test
    public void photoChannelShowsItsSetsAgainAfterTheChannelsAreEdited() throws Exception {
        MainActivity main = openFound();
        assertEquals(2, rows((ListView) openChannel(main, "美图", R.id.list_photos).findViewById(R.id.list_photos)));

        // a channel is added in the editor: the pager rebuilds every channel's page
        main.findViewById(R.id.shade_right).performClick();
        // The shade_right click starts the editor for a result, which Robolectric only records;
        // the recorded request intent is used to build the editor by hand.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        HJChannelActivity editor = Robolectric.buildActivity(HJChannelActivity.class, request.intent).setup().get();
        // Tapping the first cell of the other grid moves that channel into the user's grid, where
        // it is appended: 体育 becomes index 6.
        tap((GridView) editor.findViewById(R.id.otherGridView), 0);
        editor.findViewById(R.id.channel_submit).performClick();
        // receiveResult hands the editor's result intent to main with RESULT_OK, and idling lets
        // main rebuild its channel pages before the strip is read.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("体育", channels(main).get(6));

        ListView sets = openChannel(main, "美图", R.id.list_photos).findViewById(R.id.list_photos);
        // After the rebuild the photo channel's page must load its two sets again.
        assertEquals(2, rows(sets));
    }

    /**
     * Searches depth-first and returns the first TextView whose text equals the given text
     * exactly; it returns null when nothing in the tree matches.
     */
    private static View labelled(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
            // A matching subtree is searched a second time to return the view it found.
            if (child instanceof ViewGroup && labelled((ViewGroup) child, text) != null) {
                return labelled((ViewGroup) child, text);
            }
        }
        return null;
    }

    /**
     * Both the down time and the event time are now, at point (10, 10); nothing sends a matching
     * up event.
     */
    private static MotionEvent down() {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }

    /**
     * Sends two down/up pairs at (50, 50), each pair 50 ms long, with the second down 100 ms after
     * the first. These go through dispatchTouchEvent, so the image's own touch handling sees them
     * as one quick double tap.
     */
    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, 50, 50, 0));
    }
}
