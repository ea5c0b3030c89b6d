/*
 * Checks the merchant's new-customer tools against a local CityServer under Robolectric. One test
 * walks HJNewUserActivity through its area and feature pickers with pick, feeds each picker's
 * result back as an activity result, submits, and reopens the screen to confirm the server kept
 * the choice. Another seeds customer tags through NetworkApi, then reads the statistics screen's
 * potential, new and old customer lists, pages the new ones with pullUp and opens one customer's
 * visits. A third recreates the statistics screen and checks that a single fragment and the
 * selected tab survive. Lists fill asynchronously, so every read waits through
 * AppTestSupport.waitFor.
 */
package com.calrezo.newuser;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrezo.AppTestSupport;
import com.calrezo.common.AppSession;
import com.calrezo.main.R;
import com.calrezo.module.newuser.activity.HJBusinessAreaActivity;
import com.calrezo.module.newuser.activity.HJNewUserActivity;
import com.calrezo.module.newuser.activity.HJStoreRecordActivity;
import com.calrezo.module.newuser.activity.HJUserFeatureActivity;
import com.calrezo.module.newuser.activity.HJUserStatisticsActivity;
import com.calrezo.module.newuser.activity.HJXCFlowLayout;
import com.calrezo.module.newuser.fragment.HJNewUserFragment;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.server.CityServer;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.busimanagehttpmodel.MIntegerResponse;

import org.codehaus.jackson.type.TypeReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New-customer development with its pickers, customer statistics and a customer's visits. */
@RunWith(RobolectricTestRunner.class)
public class CustomerStatisticsTest {

    private CityServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        // Clears any tag list left in the shared session by an earlier test.
        AppSession.getInstance().setAllTags(null);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopServer(server);
    }

    /** Opens the picker the row starts, picks every grid cell in turn, and returns its answer. */
    private Intent pick(Activity from, int row, Class<? extends Activity> picker, int gridId, int chipsId, int expectedPicked) throws Exception {
        // row is a clickable row on the calling screen that must start picker; gridId is the grid
        // of all choices and chipsId the area of picked ones. Every cell is clicked once in grid
        // order, so when the grid has more cells than the limit, only the first cells up to the
        // limit become chips. The header's right button confirms, and the result intent it sets is
        // returned for receiveResult.
        from.findViewById(row).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(picker.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(picker, started).setup().get();
        final GridView grid = screen.findViewById(gridId);
        assertTrue(AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 5000));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            grid.performItemClick(null, i, i);
        }
        // the picker keeps a limit: further clicks are ignored
        HJXCFlowLayout chips = screen.findViewById(chipsId);
        assertEquals(expectedPicked, chips.getChildCount());
        // the chip area wraps its content instead of taking the whole height it may have
        chips.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(5000, MeasureSpec.AT_MOST));
        assertTrue(chips.getMeasuredHeight() < 5000);
        screen.findViewById(R.id.include_right_head).performClick();
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void merchantPicksAreasAndFeaturesThenSubmits() throws Exception {
        Intent intent = new Intent().putExtra("businessId", "b-tea").putExtra("userId", "u-owner")
                .putExtra("areaId", "440106").putExtra("mCategoryId", "c-food");
        HJNewUserActivity screen = Robolectric.buildActivity(HJNewUserActivity.class, intent).setup().get();

        // Areas are capped at 3 and features at 6, so the expected counts are also the picker
        // limits.
        Intent areas = pick(screen, R.id.ly_shopgroup, HJBusinessAreaActivity.class, R.id.gv_all_businessarea, R.id.gv_select_businessarea, 3);
        shadowOf(screen).receiveResult(new Intent(screen, HJBusinessAreaActivity.class), Activity.RESULT_OK, areas);
        Intent features = pick(screen, R.id.ly_user_property, HJUserFeatureActivity.class, R.id.gv_all_userfeature, R.id.gv_select_userfeature, 6);
        shadowOf(screen).receiveResult(new Intent(screen, HJUserFeatureActivity.class), Activity.RESULT_OK, features);
        // Area names are joined with '、' in the order they were picked, which is grid order.
        assertEquals("天河城、体育中心、珠江新城", ((TextView) screen.findViewById(R.id.content_cur_shopgroup)).getText().toString());

        // Submitting sends the choice to the server and finishes the screen once it replies; the
        // same extras then open a fresh screen that loads the choice back.
        screen.findViewById(R.id.include_tv_delma_commit).performClick();
        assertTrue(AppTestSupport.waitFor(screen::isFinishing, 5000));

        // the server kept the choice: the screen shows it when opened again
        HJNewUserActivity again = Robolectric.buildActivity(HJNewUserActivity.class, intent).setup().get();
        final TextView shown = again.findViewById(R.id.content_cur_shopgroup);
        assertTrue(AppTestSupport.waitFor(() -> shown.getText().toString().equals("天河城、体育中心、珠江新城"), 5000));
    }

    private static ListView list(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static void pullUp(PullToRefreshLayout layout) {
        // A press at y 900 and a release at y 10 fifty milliseconds later, with no move events,
        // drag the layout up 890 px to ask for the next page.
        long t = android.os.SystemClock.uptimeMillis();
        layout.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 900, 0));
        layout.onTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void statisticsListPotentialNewAndOldCustomersAndOneCustomersVisits() throws Exception {
        final boolean[] kept = new boolean[1];
        // Registers five tag ids for the business before the screen opens; the reply body must be
        // 2, and the one-element array lets the callback pass that result back to the waiting
        // test.
        NetworkApi.getInstance().addNewCustomer("u-owner", "b-tea", Arrays.asList(101L, 102L, 103L, 202L, 203L),
                new TypeReference<MIntegerResponse>() {}, new NetworkApi.ResultCallback<MIntegerResponse>() {
                    public void onSuccess2(String method, MIntegerResponse r) { kept[0] = r.getBody() == 2; }
                    public void onFailure2(com.lidroid.xutils.exception.HttpException e, String msg) { }
                });
        assertTrue(AppTestSupport.waitFor(() -> kept[0], 5000));

        HJUserStatisticsActivity screen = Robolectric.buildActivity(HJUserStatisticsActivity.class,
                new Intent().putExtra("businessId", "b-tea")).setup().get();
        // potential: matched by the picked tags, never seen at the business
        assertTrue(AppTestSupport.waitFor(() -> list(screen, R.id.list_potential) != null
                && list(screen, R.id.list_potential).getAdapter() != null
                && list(screen, R.id.list_potential).getAdapter().getCount() == 3, 5000));

        // new customers: one landing each, twelve of them in pages of ten
        screen.findViewById(R.id.text_new_user).performClick();
        assertTrue(AppTestSupport.waitFor(() -> list(screen, R.id.list_newuser) != null
                && list(screen, R.id.list_newuser).getAdapter() != null
                && list(screen, R.id.list_newuser).getAdapter().getCount() == 10, 5000));
        // The first page holds ten rows; pulling up loads the last two, for 12 in all.
        pullUp(screen.findViewById(R.id.refresh_newuser_view));
        assertTrue(AppTestSupport.waitFor(() -> list(screen, R.id.list_newuser).getAdapter().getCount() == 12, 5000));

        // old customers: more than one landing; the count opens the visits
        screen.findViewById(R.id.text_old_user).performClick();
        assertTrue(AppTestSupport.waitFor(() -> list(screen, R.id.list_olduser) != null
                && list(screen, R.id.list_olduser).getAdapter() != null
                && list(screen, R.id.list_olduser).getAdapter().getCount() == 2, 5000));
        // getView builds a row outside the list, which is enough to read its landing count and
        // click it; the click must start HJStoreRecordActivity.
        ListView old = list(screen, R.id.list_olduser);
        View row = old.getAdapter().getView(0, null, old);
        TextView count = row.findViewById(R.id.old_item_count);
        assertEquals("2", count.getText().toString());
        count.performClick();

        Intent visits = shadowOf(screen).getNextStartedActivity();
        assertEquals(HJStoreRecordActivity.class.getName(), visits.getComponent().getClassName());
        HJStoreRecordActivity record = Robolectric.buildActivity(HJStoreRecordActivity.class, visits).setup().get();
        // The visits screen lists two entries, matching the count of 2 on the row.
        assertTrue(AppTestSupport.waitFor(() -> list(record, R.id.list_storerecord).getAdapter() != null
                && list(record, R.id.list_storerecord).getAdapter().getCount() == 2, 5000));
    }

    @Test
    public void statisticsKeepOneFragmentAndTheNewUserTabWhenRecreated() throws Exception {
        // The new-user tab is opened and loaded before recreate, since the screen first shows
        // potential customers, so there is a non-first tab to restore.
        ActivityController<HJUserStatisticsActivity> controller = Robolectric.buildActivity(HJUserStatisticsActivity.class,
                new Intent().putExtra("businessId", "b-tea")).setup();
        controller.get().findViewById(R.id.text_new_user).performClick();
        assertTrue(AppTestSupport.waitFor(() -> list(controller.get(), R.id.list_newuser) != null
                && list(controller.get(), R.id.list_newuser).getAdapter() != null, 5000));

        controller.recreate();
        HJUserStatisticsActivity screen = controller.get();
        AppTestSupport.waitFor(() -> list(screen, R.id.list_newuser) != null
                && list(screen, R.id.list_newuser).getAdapter() != null, 5000);
        // After recreate the fragment manager may also hold restored fragments, so only visible
        // ones are counted. Exactly one, the new-user fragment, must be visible, with its tab
        // label in colorWhite.
        List<Fragment> visible = new ArrayList<Fragment>();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                visible.add(f);
            }
        }
        assertEquals("fragments shown: " + visible, 1, visible.size());
        assertTrue(visible.get(0) instanceof HJNewUserFragment);
        assertEquals(ContextCompat.getColor(screen, R.color.colorWhite),
                ((TextView) screen.findViewById(R.id.text_new_user)).getCurrentTextColor());
    }
}
