/*
 * Drives the app's push handling, the web screen, on-screen server errors and the progress dialog
 * under Robolectric, against a local test server that is started before each test and stopped
 * after it. The push test feeds messages through the push agent's handlers. It then idles the main
 * looper so broadcasts and posted work are delivered before it checks stored flags, heard actions
 * and the started screen. Screens that fetch from the server are checked by polling with
 * AppTestSupport.waitFor. The login-expiry test first waits out, then clears, a static dialog
 * field that an earlier test may have left behind.
 */
package com.calrezo.main;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.AppTestSupport;
import com.calrezo.common.AppPrefs;
import com.calrezo.main.activity.HJReportEditActivity;
import com.calrezo.main.activity.HJWebActivity;
import com.calrezo.main.activity.MainActivity;
import com.calrezo.module.information.activity.HJMymessageActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJBoxManageActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJBussVerifyActivity;
import com.calrezo.module.userInfo.activity.activity.HJLoginActivity;
import com.calrezo.server.CityServer;
import com.calrezo.service.WifiTestSupport;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.view.ProgressDialogHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push routing in HJAPP, the web screen, the server's error replies on screen, and the progress dialog. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Singleton preferences accessor; the push test reads the per-type message flags through it,
     * and the login test stores a token with it.
     */
    private final AppPrefs prefs = AppPrefs.getInstance();
    /**
     * Local HTTP server the screens talk to; assigned in setUp and stopped in tearDown, so each
     * test gets its own.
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

    /**
     * Builds a push whose custom payload is the type number as text, with a msg_id derived from
     * it; for example, type 3 gives msg_id "m3" and custom "3".
     */
    private static UMessage push(int type) {
        UMessage msg = new UMessage();
        msg.msg_id = "m" + type;
        msg.custom = String.valueOf(type);
        return msg;
    }

    @Test
    public void eachPushSetsItsFlagSendsItsBroadcastAndOpensItsScreen() {
        // Collects the action of every broadcast the receiver below hears, in arrival order.
        final List<String> heard = new ArrayList<String>();
        android.content.IntentFilter filter = new android.content.IntentFilter();
        for (String action : new String[] {"promotion", "message", "appUpdate", "boxUpdate"}) {
            filter.addAction(action);
        }
        // Registered on the application itself, so broadcasts sent from any context in the app
        // reach it.
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context c, Intent i) {
                heard.add(i.getAction());
            }
        }, filter);
        PushAgent agent = PushAgent.getInstance(app);
        // Parallel arrays indexed by type - 1 for push types 1 to 5: the flag arrival sets, the
        // broadcast it sends and the screen a click opens. For example, type 3 sets
        // businessMessage, broadcasts message and opens HJBussVerifyActivity.
        String[] flags = {"TicketMessage", "couponsMessage", "businessMessage", "officialMessage", "boxMessage"};
        String[] actions = {"promotion", "promotion", "message", "message", "message"};
        Class<?>[] screens = {MainActivity.class, MainActivity.class, HJBussVerifyActivity.class,
                HJMymessageActivity.class, HJBoxManageActivity.class};
        for (int type = 1; type <= 5; type++) {
            // Cleared on each pass, so heard.get(0) is the broadcast caused by this push alone.
            heard.clear();
            agent.getMessageHandler().getNotification(app, push(type));
            // Idling the main looper delivers the broadcast and any posted work before the flag
            // and broadcast are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("true", prefs.getMessageFlag(app, flags[type - 1]));
            assertEquals(actions[type - 1], heard.get(0));

            // A fresh message for the click, carrying a businessId extra that only the box screen
            // (type 5) is checked to pass on.
            UMessage click = push(type);
            click.extra.put("businessId", "b7");
            agent.getNotificationClickHandler().dealWithCustomAction(app, click);
            shadowOf(Looper.getMainLooper()).idle();
            // Pops the next start the application recorded, so each pass sees the start caused by
            // its own click.
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[type - 1].getName(), opened.getComponent().getClassName());
            // Clicking is expected to reset to "false" the flag that arrival set to "true".
            assertEquals("false", prefs.getMessageFlag(app, flags[type - 1]));
            // Type 2 must open MainActivity on tab index 1; type 1 opens the same screen without
            // that check.
            if (type == 2) {
                assertEquals(1, opened.getIntExtra("mSelecteIndex", 0));
            } else if (type == 5) {
                assertEquals("b7", opened.getStringExtra("businessId"));
            }
        }

        // Types 6 and 7 go through dealWithCustomMessage, not the notification path; type 6
        // carries a version and an apk URL served by the test server.
        heard.clear();
        UMessage update = push(6);
        update.extra.put("version", "2.7.0");
        update.extra.put("url", server.baseUrl() + "/files/update-2.7.0.apk");
        agent.getMessageHandler().dealWithCustomMessage(app, update);
        agent.getMessageHandler().dealWithCustomMessage(app, push(7));
        // Both messages are handled before a single idle, so the check uses contains rather than
        // the order of the broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", prefs.getMessageFlag(app, "AppUpdate"));
        assertEquals("true", prefs.getMessageFlag(app, "BoxUpdate"));
        assertTrue(heard.contains("appUpdate") && heard.contains("boxUpdate"));
    }

    @Test
    public void webScreenShowsTheFetchedPage() throws Exception {
        // The screen is opened with type introduceBox; the fetched page is expected to reach the
        // WebView through loadDataWithBaseURL.
        Intent intent = new Intent(app, HJWebActivity.class).putExtra("type", "introduceBox");
        HJWebActivity web = Robolectric.buildActivity(HJWebActivity.class, intent).setup().get();
        // The WebView is taken as the first child of the layout_web container.
        final WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.layout_web)).getChildAt(0);

        // Polls for up to 5 s because the page arrives asynchronously from the server.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null, 5000));
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("WiFi盒子"));
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity or a context that is not a
     * wrapper, so a dialog's themed context can be compared with the screen that created it.
     * Returns the last context reached if no Activity is found.
     */
    private static android.content.Context screenOf(android.content.Context c) {
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    @Test
    public void expiredLoginOpensTheLoginDialog() throws Exception {
        // A token for a user who exists on the server, but whose token value the server is
        // expected to reject as expired.
        UserTokenVO stale = new UserTokenVO();
        stale.setUserId(server.addUser("13800000002", "x", null));
        stale.setToken("expired");
        prefs.saveUserToken(stale, app);
        // A login dialog an earlier test left on its way (it waits up to 5 s for its screen) or
        // open would keep this one from showing.
        AppTestSupport.waitFor(() -> false, 5500);
        // The handler keeps its dialog in a static field that outlives a test, so the field is
        // reset here as well as being waited out above.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.calrezo.main.util.ServerErrorHandler.class, "errorDialog", null);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WifiTestSupport.onTop(MainActivity.class);
        AppTestSupport.bindBoxService();

        // One-element array so the lambda can hand the found dialog back to the test.
        final Dialog[] shown = new Dialog[1];
        assertTrue(AppTestSupport.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only a showing dialog whose context unwraps to this MainActivity counts, which
                // filters out dialogs from other screens that are still in the shadow's list.
                if (d.isShowing() && screenOf(d.getContext()) == main) {
                    shown[0] = d;
                }
            }
            return shown[0] != null;
        }, 10000));
        Dialog dialog = shown[0];
        assertEquals("登录已过期，请重新登录",
                ((TextView) dialog.getWindow().getDecorView().findViewById(R.id.tv_dialog_content)).getText().toString());
        // The dialog's right button is expected to start the login screen from main.
        dialog.getWindow().getDecorView().findViewById(R.id.tv_dialog_right).performClick();
        assertEquals(HJLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedReportShowsTheServersMessage() throws Exception {
        // Not on any Wi-Fi: the report has no hotspot to name and the server refuses it.
        HJReportEditActivity edit = Robolectric.buildActivity(HJReportEditActivity.class).setup().get();
        // A plain 300 ms pause: the condition never holds, so waitFor runs until it times out.
        AppTestSupport.waitFor(() -> false, 300);
        ((EditText) edit.findViewById(R.id.report_edit)).setText("可疑热点");
        ((EditText) edit.findViewById(R.id.location_edit)).setText("北京市朝阳区建国路1号");
        edit.findViewById(R.id.btn_report).performClick();

        // The server's refusal text must appear word for word in the app's own toast layout, and
        // the report screen must stay open.
        assertTrue(AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("缺少参数：macId", ((TextView) toast.getView().findViewById(R.id.tx_toast)).getText().toString());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void reportThatCannotReachTheServerSaysSo() throws Exception {
        HJReportEditActivity edit = Robolectric.buildActivity(HJReportEditActivity.class).setup().get();
        AppTestSupport.waitFor(() -> false, 300);
        ((EditText) edit.findViewById(R.id.report_edit)).setText("可疑热点");
        ((EditText) edit.findViewById(R.id.location_edit)).setText("北京市朝阳区建国路1号");
        // apiHost is static, so the original value is kept and restored in finally; otherwise
        // later tests would also aim at the dead port.
        String host = NetworkApi.apiHost;
        NetworkApi.apiHost = "127.0.0.1:1"; // nothing listens there: the connection is refused
        try {
            edit.findViewById(R.id.btn_report).performClick();
            assertTrue("no toast", AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 10000));
        } finally {
            NetworkApi.apiHost = host;
        }
        Toast toast = ShadowToast.getLatestToast();
        // A connection failure shows the app's network_failed string, not any server text.
        assertEquals(app.getString(R.string.network_failed),
                ((TextView) toast.getView().findViewById(R.id.tx_toast)).getText().toString());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void progressDialogSetCancelableClosesOnATouchOutside() {
        HJReportEditActivity screen = Robolectric.buildActivity(HJReportEditActivity.class).setup().get();
        // The helper gets the report screen as its host activity before it is shown.
        ProgressDialogHelper progress = new ProgressDialogHelper();
        progress.setActivity(screen);
        progress.setMessage("正在加载");
        // Cancelable is what the outside-touch dismissal below depends on.
        progress.setCancelable(true);
        progress.show(null, "progress");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // An ACTION_OUTSIDE event is sent straight to the dialog; with cancelable set, the dialog
        // is expected to dismiss.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(dialog.isShowing());
    }
}
