/*
 * Follows the launch path. The splash screen leads to the guide on first start and to main
 * afterwards, the guide's last page opens main, MainActivity opens the tab it is asked for, and
 * the application restores a saved login token into the session. Splash tests poll for the next
 * started activity because the splash waits on the local server. The first-start test warms up the
 * HTTP client first, so that class loading does not use up the splash's wait.
 */
package com.calrezo.main;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.AppTestSupport;
import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.main.activity.HJAPP;
import com.calrezo.main.activity.HJGuideActivity;
import com.calrezo.main.activity.HJStartPageActivity;
import com.calrezo.main.activity.MainActivity;
import com.calrezo.main.fragment.HJMineFragment;
import com.calrezo.server.CityServer;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.FindHomePageResponse;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.lidroid.xutils.exception.HttpException;
import com.calrezo.view.HJAutoViewpager;

import org.codehaus.jackson.type.TypeReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private CityServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopServer(server);
    }

    /**
     * Polls for up to 10 s, storing each poll's result in next[0]; returns null if nothing started
     * in that time, which the callers' assertNotNull catches.
     */
    private Intent nextStarted(final ActivityController<?> controller) throws Exception {
        final Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> (next[0] = shadowOf(controller.get()).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    /**
     * The splash gives the server 3 s; the first request in a fresh test sandbox also loads the
     * client's classes, so one request runs before the splash starts.
     */
    private static void warmUpClient() throws Exception {
        // Set by either callback, because any answer, success or failure, means the client's
        // classes are loaded.
        final boolean[] answered = new boolean[1];
        NetworkApi.getInstance().findHomePage(new TypeReference<FindHomePageResponse>() {
        }, new NetworkApi.ResultCallback<FindHomePageResponse>() {
            @Override
            public void onSuccess2(String method, FindHomePageResponse response) {
                answered[0] = true;
            }

            @Override
            public void onFailure2(HttpException error, String msg) {
                answered[0] = true;
            }
        });
        // The outcome of the wait is not checked; it only bounds the warm-up to 10 s.
        AppTestSupport.waitFor(() -> answered[0], 10000);
    }

    @Test
    public void splashShowsServerImageThenGuideOnFirstStart() throws Exception {
        warmUpClient();
        // The first-start flag is left unset here, so the splash is expected to lead to the guide.
        ActivityController<HJStartPageActivity> splash = Robolectric.buildActivity(HJStartPageActivity.class).setup();
        final ImageView image = splash.get().findViewById(R.id.img_startpage);
        // The layout's own drawable is captured first, so a change of drawable shows that the
        // server image arrived.
        final android.graphics.drawable.Drawable layoutImage = image.getDrawable();
        assertTrue(AppTestSupport.waitFor(() -> image.getDrawable() != layoutImage, 10000));

        Intent next = nextStarted(splash);
        assertNotNull(next);
        assertEquals(HJGuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashOpensMainActivityAfterFirstStart() throws Exception {
        // Marks the first start as done, so the splash is expected to skip the guide.
        AppPrefs.getInstance().setFirstStart("false", app);
        ActivityController<HJStartPageActivity> splash = Robolectric.buildActivity(HJStartPageActivity.class).setup();

        Intent next = nextStarted(splash);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void guideLastPageOpensMainActivity() {
        HJGuideActivity guide = Robolectric.buildActivity(HJGuideActivity.class).setup().get();
        HJAutoViewpager pager = guide.findViewById(R.id.viewpager_guider);
        // Jumps to the third page (index 2) and idles the looper, so the pager lays out that page.
        pager.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView button = null;
        // Scans the laid-out children instead of indexing by page, and takes the first btn_guider
        // that has a click listener.
        for (int i = 0; i < pager.getChildCount() && button == null; i++) {
            TextView candidate = pager.getChildAt(i).findViewById(R.id.btn_guider);
            if (candidate != null && candidate.hasOnClickListeners()) {
                button = candidate;
            }
        }
        assertNotNull(button);
        button.performClick();

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mainActivityOpensTheTabItIsAskedFor() throws Exception {
        // Tab index 3 is expected to show HJMineFragment.
        Intent intent = new Intent(app, MainActivity.class).putExtra("mSelecteIndex", 3);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        assertTrue(AppTestSupport.waitFor(() -> visibleTab(main) instanceof HJMineFragment, 3000));
    }

    /**
     * Returns the last non-hidden fragment MainActivity's manager lists, or null if there is none.
     */
    private static Fragment visibleTab(MainActivity main) {
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment != null && !fragment.isHidden()) {
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void applicationRestoresTheStoredLogin() {
        UserTokenVO token = new UserTokenVO();
        token.setUserId("42");
        token.setToken("stored-token");
        AppPrefs.getInstance().saveUserToken(token, app);
        // The session token is cleared, so the only possible source of the restored token is the
        // application's onCreate reading the stored preferences.
        AppSession.getInstance().setUserToken(null);

        ((HJAPP) app).onCreate();

        // After onCreate is rerun on the running application, the session token must match the
        // stored one in both token and user ID.
        assertEquals("stored-token", AppSession.getInstance().getUserToken().getToken());
        assertEquals("42", AppSession.getInstance().getUserToken().getUserId());
    }
}
