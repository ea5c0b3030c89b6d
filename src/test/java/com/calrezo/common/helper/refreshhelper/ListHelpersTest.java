/*
 * Tests the joke list's paged refresh helper as it is driven through a pull-to-refresh layout, and
 * tests how HJUserFactory picks a user helper from the login state and the business list. Each
 * test gets its own CityServer, which AppTestSupport starts and points the app's hosts at. The
 * helper's callbacks write into the fields, and the test polls them with waitFor because replies
 * arrive from other threads while the main looper is idled.
 */
package com.calrezo.common.helper.refreshhelper;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calrezo.AppTestSupport;
import com.calrezo.common.AppSession;
import com.calrezo.common.helper.userhelper.HJUserFactory;
import com.calrezo.common.helper.userhelper.UserHelper;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.server.CityServer;
import com.calrezo.service.HJBoxService;
import com.calrezo.service.networkservice.httpmodel.BusinessVO;
import com.calrezo.service.networkservice.httpmodel.JokesVO;
import com.calrezo.service.networkservice.httpmodel.UserInfoVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The shared list parts (paged refresh helper over the pull-to-refresh layout) and user roles. */
@RunWith(RobolectricTestRunner.class)
public class ListHelpersTest {

    /**
     * A fresh server for each test. tearDown stops it even when the test has already stopped it.
     */
    private CityServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the list screen was told: the last list, the empty-page numbers, the errors. */
    private final List<Object> shown = new ArrayList<Object>();
    /**
     * Page numbers passed to showPage, which the helper calls when a page comes back empty.
     */
    private final List<Integer> emptyPages = new ArrayList<Integer>();
    /**
     * Counts onError calls, which the last step expects exactly once.
     */
    private int errors;

    /**
     * Sends a down event at fromY and an up event at toY 50 ms later. The test uses the upward
     * drag from 600 to 300 to request the next page.
     */
    private static void pull(PullToRefreshLayout layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void jokeListPagesRollsBackAndRecordsClicks() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper gets this service so that item clicks can be uploaded by it.
        HJBoxService service = AppTestSupport.bindBoxService();
        AbstractRefreshHelper helper = (AbstractRefreshHelper) HJRefreshFactory.createHelper(
                HJRefreshFactory.RefreshEnum.re_joke, host, null, service);
        PullToRefreshLayout layout = new PullToRefreshLayout(host);
        PullableListView list = new PullableListView(host);
        layout.addView(list);
        helper.bindView(layout, list, new AbstractRefreshHelper.PageCallback<ArrayList<JokesVO>>() {
            @Override
            public void onSuccess(ArrayList<JokesVO> result, boolean isChanged, boolean isFirstRefresh, Date lastRefreshTime) {
                shown.add(new ArrayList<JokesVO>(result));
            }

            @Override
            public void onError() {
                errors++;
            }

            @Override
            public void showPage(int page) {
                emptyPages.add(page);
            }
        });

        // First page, then the next one appended.
        assertTrue(helper.triggerRefresh());
        assertTrue(AppTestSupport.waitFor(() -> shown.size() == 1, 5000));
        // The first page holds 10 jokes.
        assertEquals(10, ((List<?>) shown.get(0)).size());
        pull(layout, 600, 300);
        assertTrue(AppTestSupport.waitFor(() -> shown.size() == 2, 5000));
        // After the second page, the callback receives the whole list: 10 plus 2 makes 12, and
        // pageIndex has advanced to 2.
        assertEquals(12, ((List<?>) shown.get(1)).size());
        assertEquals(2, helper.pageIndex);

        // Past the end the server answers 1002: the page number rolls back.
        pull(layout, 600, 300);
        assertTrue(AppTestSupport.waitFor(() -> emptyPages.size() == 1, 5000));
        // showPage receives 2, the page index after the rollback, not the requested page 3.
        assertEquals(Integer.valueOf(2), emptyPages.get(0));
        assertEquals(2, helper.pageIndex);

        // A click is counted and uploaded by the box service.
        list.performItemClick(null, 0, 0);
        // Clicking position 0 records the joke id "j12" under the page key "段子" in the session.
        assertEquals(Collections.singletonList("j12"), AppSession.getInstance().getPageRecords().get("段子"));
        // The records empty once the box service has uploaded them. The 12-second limit leaves
        // room for the service's own timing.
        assertTrue(AppTestSupport.waitFor(() -> AppSession.getInstance().getPageRecords().isEmpty(), 12000));

        // Any other failure is an error and rolls back too.
        server.stop();
        // With the server down, this request fails instead of getting a reply.
        pull(layout, 600, 300);
        // The long timeout allows for the connection failure to surface.
        assertTrue(AppTestSupport.waitFor(() -> errors == 1, 20000));
        assertEquals(2, helper.pageIndex);
    }

    @Test
    public void userFactoryPicksTheHelperByLoginAndBusinesses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppSession session = AppSession.getInstance();
        // The cast selects the UserInfoVO overload for null, which leaves the session logged out.
        session.setUserInfo((UserInfoVO) null);
        UserHelper guest = HJUserFactory.createUserHelper(host);
        assertFalse(guest.isLoggedIn());

        UserInfoVO info = new UserInfoVO();
        info.setNickName("小王");
        session.setUserInfo(info);
        // A logged-in user with an empty business list gets the "商家入驻" role and no verification
        // step.
        session.setBusinesses(new ArrayList<BusinessVO>());
        UserHelper user = HJUserFactory.createUserHelper(host);
        assertTrue(user.isLoggedIn());
        assertEquals("商家入驻", user.getRoleTitle());
        assertFalse(user.isVerifyRequired());

        // A single business is enough to turn the helper into the merchant role that requires
        // verification.
        session.setBusinesses(Collections.singletonList(new BusinessVO()));
        UserHelper merchant = HJUserFactory.createUserHelper(host);
        assertEquals("商家管理", merchant.getRoleTitle());
        assertTrue(merchant.isVerifyRequired());
        // Clears the singleton session so later tests start logged out.
        session.setUserInfo((UserInfoVO) null);
    }
}
