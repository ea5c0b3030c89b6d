/*
 * Robolectric tests of the news part of MainActivity's Found tab, each run against its own
 * CityServer. The file also holds static helpers that the other test classes in this package
 * import. openFound starts MainActivity with the extra mSelecteIndex set to 2 and waits until the
 * channel strip has children. channels reads the strip's labels, and openChannel clicks one label
 * and waits until the current pager page's list has rows. The tests cover the server's channel
 * list, loading more by pulling up, opening articles, restoring after a process kill, and the
 * channel editor, whose result is fed back into MainActivity by hand. The channel choices and
 * click records the tests check are read from the AppPrefs and AppSession singletons.
 */
package com.calrezo.found;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrezo.AppTestSupport;
import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.main.R;
import com.calrezo.main.activity.MainActivity;
import com.calrezo.module.news.activity.HJChannelActivity;
import com.calrezo.module.news.activity.HJNewsDetailsActivity;
import com.calrezo.module.news.view.HJNoScrollViewPager;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.server.CityServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Found tab's news part, as MainActivity opens it: channels, a channel's list, the channel editor. */
@RunWith(RobolectricTestRunner.class)
public class FoundTabTest {
    /**
     * Started before each test and stopped after it; the channels, pages and article ids asserted
     * below are served from it.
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

    /** MainActivity on its Found tab, once the news channels have loaded. */
    static MainActivity openFound() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("mSelecteIndex", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The strip is null until the Found tab's layout exists, so null is checked before the
        // child count. The wait ends when the channels are present, or fails after 5000 ms.
        assertTrue(AppTestSupport.waitFor(() -> strip(main) != null && strip(main).getChildCount() > 0, 5000));
        return main;
    }

    static LinearLayout strip(Activity main) {
        // Each child of this view is a channel label; channels casts every child to TextView.
        return main.findViewById(R.id.mRadioGroup_content);
    }

    static List<String> channels(Activity main) {
        List<String> names = new ArrayList<>();
        // The strip is looked up again on each pass, so the names always come from the current
        // layout.
        for (int i = 0; i < strip(main).getChildCount(); i++) {
            names.add(((TextView) strip(main).getChildAt(i)).getText().toString());
        }
        return names;
    }

    /** Taps the channel's tab and returns the root view of its page once the page has a list with rows. */
    static View openChannel(MainActivity main, String name, int listId) throws Exception {
        // For an unknown name indexOf gives -1, getChildAt(-1) returns null, and the call fails
        // with a NullPointerException.
        strip(main).getChildAt(channels(main).indexOf(name)).performClick();
        HJNoScrollViewPager pager = main.findViewById(R.id.vp_pager);
        // Takes the fragment that the adapter gives for the current item and waits until that
        // fragment has a view whose list holds data rows.
        Fragment page = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertTrue(AppTestSupport.waitFor(() -> page.getView() != null
                && rows((ListView) page.getView().findViewById(listId)) > 0, 5000));
        return page.getView();
    }

    /** The list's rows, without header and footer. */
    static int rows(ListView list) {
        // Example: a list with 12 items, one header and one footer gives 10 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The user's upward drag on a pull-to-refresh layout: loads the next page. */
    public static void pullUp(PullToRefreshLayout layout) {
        // A down at y 400 and an up at y 100, 100 ms later and at the same x, with no move events
        // in between: an upward drag of 300 pixels handled by the layout's onTouchEvent.
        long t = SystemClock.uptimeMillis();
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    static void clickRow(ListView list, int position) {
        // The row view is built new with getView, and the same value is passed as both position
        // and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void newsChannelsComeFromTheServerAndAChannelPagesAndOpensItsArticles() throws Exception {
        MainActivity main = openFound();
        // status 0 channels are shown, the others offered in the editor; both kept on first run
        assertEquals(Arrays.asList("头条", "视频", "段子", "神回复", "美图", "科技"), channels(main));
        // Only the channels that are not shown are kept in this list, in server order.
        assertEquals(Arrays.asList("体育", "财经"), AppPrefs.getInstance().getUnCheckNewsTypes(main));

        // the first channel loads on its own; pulling up fetches page 2, then nothing more
        ListView list = main.findViewById(R.id.lt_news_content);
        // The first channel loads 10 items with no tab click. One pull-up brings the count to 12.
        assertTrue(AppTestSupport.waitFor(() -> list.getCount() == 10, 5000));
        PullToRefreshLayout refresh = main.findViewById(R.id.refresh_news_view);
        pullUp(refresh);
        assertTrue(AppTestSupport.waitFor(() -> list.getCount() == 12, 5000));
        pullUp(refresh);
        // This condition never holds, so the call only waits 500 ms and its result is ignored; a
        // late third page would arrive in that time and change the count.
        AppTestSupport.waitFor(() -> false, 500);
        assertEquals(12, list.getCount());

        // a row opens the article and the click is recorded for the usage upload
        clickRow(list, 0);
        // getNextStartedActivity returns the intent that the row click recorded.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HJNewsDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("n1", next.getStringExtra("newsId"));
        assertTrue(AppSession.getInstance().getPageRecords().get("头条").contains("n1"));

        // another channel loads when its tab is chosen
        View tech = openChannel(main, "科技", R.id.lt_news_content);
        // getCount includes headers and footers, unlike rows, so this 1 is the list's total count.
        assertEquals(1, ((ListView) tech.findViewById(R.id.lt_news_content)).getCount());
    }

    @Test
    public void foundTabOpensAgainAfterTheProcessWasKilled() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("mSelecteIndex", 2);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertTrue(AppTestSupport.waitFor(() -> strip(first.get()) != null && strip(first.get()).getChildCount() > 0, 5000));
        Bundle saved = new Bundle();
        // The steps follow the order an activity goes through before the system kills it: pause,
        // save state, then stop.
        first.pause().saveInstanceState(saved).stop();
        // the saved state leaves the process as bytes and comes back in a new one
        Parcel out = Parcel.obtain();
        // Marshalling to bytes and unmarshalling into a new Parcel copies the Bundle the way it
        // would cross processes.
        saved.writeToParcel(out, 0);
        byte[] bytes = out.marshall();
        out.recycle();
        Parcel in = Parcel.obtain();
        in.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end of the data, so it is reset to 0 before
        // readBundle.
        in.setDataPosition(0);
        // MainActivity's class loader lets readBundle rebuild any app classes that the saved state
        // holds.
        Bundle restored = in.readBundle(MainActivity.class.getClassLoader());
        in.recycle();
        // setup(restored) hands the Bundle to the new activity's create and restore steps; the
        // test passes if the strip fills again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup(restored).get();
        assertTrue(AppTestSupport.waitFor(() -> strip(main) != null && strip(main).getChildCount() > 0, 5000));
    }

    @Test
    public void channelEditorMovesChannelsAndTheStripShowsTheChoice() throws Exception {
        MainActivity main = openFound();
        main.findViewById(R.id.shade_right).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The shade_right view opens HJChannelActivity for a result.
        assertEquals(HJChannelActivity.class.getName(), request.intent.getComponent().getClassName());

        HJChannelActivity editor = Robolectric.buildActivity(HJChannelActivity.class, request.intent).setup().get();
        GridView mine = editor.findViewById(R.id.userGridView);
        GridView other = editor.findViewById(R.id.otherGridView);
        // a long press picks a channel up and a drag moves it, never before the first one
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled first so the grid has child views. The long-click listener is then
        // called directly on cell 2, which picks up 段子.
        mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(2), 2, 2);
        dragOver(mine, 1, MotionEvent.ACTION_MOVE);
        dragOver(mine, 0, MotionEvent.ACTION_MOVE);
        // Dropped on cell 1 after passing over cell 0, the channel ends before 视频 but after 头条:
        // [头条, 段子, 视频, 神回复, 美图, 科技].
        dragOver(mine, 1, MotionEvent.ACTION_UP);
        // a tap flies a channel to the other grid; the first channel stays where it is
        tap(mine, 0);
        tap(other, 0);
        // Tracing the taps: a tap on 头条 leaves it in place, 体育 is appended to mine, and 科技 at
        // index 5 goes to the end of other. This gives mine [头条, 段子, 视频, 神回复, 美图, 体育] and other
        // [财经, 科技].
        tap(mine, 5);
        assertEquals(Arrays.asList("头条", "段子", "视频", "神回复", "美图", "体育"), items(mine));
        assertEquals(Arrays.asList("财经", "科技"), items(other));

        editor.findViewById(R.id.channel_submit).performClick();
        assertTrue(editor.isFinishing());
        // Submitting finishes the editor and stores both grids' lists in AppPrefs.
        assertEquals(items(mine), AppPrefs.getInstance().getCheckNewsTypes(main));
        assertEquals(items(other), AppPrefs.getInstance().getUnCheckNewsTypes(main));

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // receiveResult hands the editor's result intent to main with RESULT_OK; after idling, the
        // strip matches the user's grid in the same order.
        assertEquals(items(mine), channels(main));
        // the added channel is the one shown
        assertEquals(5, ((HJNoScrollViewPager) main.findViewById(R.id.vp_pager)).getCurrentItem());
    }

    @Test
    public void dragOnlyEditWhileOnAChannelTheServerAddedShowsTheStoredChannels() throws Exception {
        // an earlier run stored the channels; since then the server added 科技, shown after them
        AppPrefs prefs = AppPrefs.getInstance();
        Context app = RuntimeEnvironment.getApplication();
        prefs.saveAllNewsTypes(Arrays.asList("头条", "视频", "段子", "神回复", "美图", "体育", "财经"), app);
        prefs.saveCheckNewsTypes(Arrays.asList("头条", "视频", "段子", "神回复", "美图"), app);
        prefs.saveUnCheckNewsTypes(Arrays.asList("体育", "财经"), app);
        // The flag is set along with the three lists, so openFound starts from these stored
        // channels.
        prefs.setNewsTypeFlag(app);
        MainActivity main = openFound();
        // The five stored shown channels keep their order and the server's new 科技 follows them.
        assertEquals(Arrays.asList("头条", "视频", "段子", "神回复", "美图", "科技"), channels(main));
        // The page shown before editing is 科技, which is not among the stored channels.
        openChannel(main, "科技", R.id.lt_news_content);

        main.findViewById(R.id.shade_right).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        HJChannelActivity editor = Robolectric.buildActivity(HJChannelActivity.class, request.intent).setup().get();
        GridView mine = editor.findViewById(R.id.userGridView);
        shadowOf(Looper.getMainLooper()).idle();
        mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(2), 2, 2);
        dragOver(mine, 1, MotionEvent.ACTION_MOVE);
        // This is only a reorder: 段子 is dropped onto 视频's cell, and no channel moves between
        // grids.
        dragOver(mine, 1, MotionEvent.ACTION_UP);
        editor.findViewById(R.id.channel_submit).performClick();
        // The result carries mChange 3 for this drag-only edit; 0 is the value used when the extra
        // is missing.
        assertEquals(3, shadowOf(editor).getResultIntent().getIntExtra("mChange", 0));

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        List<String> stored = Arrays.asList("头条", "段子", "视频", "神回复", "美图");
        // After the result the strip shows the stored five in their new order, and the server's 科技
        // is gone.
        assertEquals(stored, channels(main));
        HJNoScrollViewPager pager = main.findViewById(R.id.vp_pager);
        assertEquals(stored.size(), pager.getAdapter().getCount());
        // The pager's page count matches the strip, and the current page goes back to the first
        // channel.
        assertEquals(0, pager.getCurrentItem());
    }

    static void tap(GridView grid, int position) {
        // Idling first lets the grid lay out, so getChildAt finds the cell.
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Moves the main looper 1000 ms ahead, so delayed work started by the tap, such as the
        // move to the other grid, ends before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static void dragOver(GridView grid, int position, int action) {
        View cell = grid.getChildAt(position);
        long t = SystemClock.uptimeMillis();
        // The event is sent at the cell's centre. Example: a cell with left 0, right 100, top 0
        // and bottom 80 gives (50, 40). It goes to the grid's onTouchEvent, not to
        // dispatchTouchEvent.
        grid.onTouchEvent(MotionEvent.obtain(t, t, action, (cell.getLeft() + cell.getRight()) / 2f,
                (cell.getTop() + cell.getBottom()) / 2f, 0));
    }

    private static List<String> items(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Reads the adapter items rather than the views, so cells that are not laid out are
            // also listed.
            names.add((String) grid.getAdapter().getItem(i));
        }
        return names;
    }
}
