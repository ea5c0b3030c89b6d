/*
 * Runs HJBoxService's background jobs inside Robolectric. WifiTestSupport sets the phone's state,
 * the app's server calls go to a local CityServer, and its box calls go to a BoxStandIn on a local
 * port. The hotspot tests join a Wi-Fi network and then watch for the box's verify call, for
 * HJReportDialog instances and for the report list kept in AppPrefs. Other tests bind the service
 * directly to check the unread-message dot, and the version-update path that ends in an install
 * intent. startMain reports MainActivity as the screen on top, which the app's dialogs wait for.
 */
package com.calrezo.service;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calrezo.AppTestSupport;
import com.calrezo.box.BoxStandIn;
import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.view.HJReportDialog;
import com.calrezo.main.R;
import com.calrezo.main.activity.HJReportEditActivity;
import com.calrezo.main.activity.MainActivity;
import com.calrezo.server.CityServer;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.ReportPlugin;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background work of HJBoxService, bound by the screens, against the server and the box. */
@RunWith(RobolectricTestRunner.class)
public class HJBoxServiceJobsTest {

    private static final String FAKE_MAC = "a0:b1:c2:d3:e4:f5";

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPrefs prefs = AppPrefs.getInstance();
    private CityServer server;
    private BoxStandIn box;

    /**
     * Each part is stopped only if it was started, since some tests start no box or no server.
     */
    @After
    public void tearDown() {
        if (box != null) {
            box.stop();
        }
        if (server != null) {
            server.stop();
        }
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Done after the activity is built, so that the service's dialogs, which wait for a screen
        // on top, can show.
        WifiTestSupport.onTop(MainActivity.class);
        return main;
    }

    private BoxStandIn startBox(String mac, boolean official) {
        box = new BoxStandIn(mac, official);
        box.start();
        NetworkApi.boxPort = box.port();
        return box;
    }

    /**
     * Counts report dialogs among all dialogs shown so far in the test, dismissed or not, so a
     * second report dialog would raise the count.
     */
    private int reportDialogsShown() {
        int shown = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof HJReportDialog) {
                shown++;
            }
        }
        return shown;
    }

    private List<ReportPlugin> stored() {
        return prefs.getReportPlugins(app);
    }

    @Test
    public void officialHotspotPassesTheCheck() throws Exception {
        server = AppTestSupport.startServer();
        startBox("f0:ac:d7:70:00:01", true);
        WifiTestSupport.locatable();
        startMain();

        // The network change is broadcast, and this starts the hotspot check against the box.
        WifiTestSupport.joinWifi("City-WiFi", box.mac());

        assertTrue(AppTestSupport.waitFor(() -> box.calls().contains("verify"), 10000));
        // A fixed 1.5 s pause after verify leaves time for a report dialog to appear, so the zero
        // below means none came, not just none yet.
        AppTestSupport.waitFor(() -> false, 1500);
        assertEquals(0, reportDialogsShown());
        assertTrue(stored() == null || stored().isEmpty());
    }

    @Test
    public void fakeHotspotIsReportedOncePerDayAndStoredReportsAreResent() throws Exception {
        server = AppTestSupport.startServer();
        startBox(FAKE_MAC, false);
        WifiTestSupport.locatable();
        MainActivity main = startMain();

        // A fake City-WiFi: the report dialog, and the place is kept for a report.
        WifiTestSupport.joinWifi("City-WiFi", FAKE_MAC);
        // The first fake join brings one dialog and keeps one report, tagged with the hotspot's
        // MAC.
        assertTrue(AppTestSupport.waitFor(() -> reportDialogsShown() == 1, 15000));
        assertTrue(AppTestSupport.waitFor(() -> stored() != null && stored().size() == 1, 5000));
        assertEquals(FAKE_MAC, stored().get(0).getMacId());

        // Back on the same hotspot the same day: the stored report is sent and dropped once the
        // server takes it, and no second dialog.
        WifiTestSupport.useMobile();
        // A short spell on mobile lets the app handle the drop before the same Wi-Fi comes back as
        // a new connection.
        AppTestSupport.waitFor(() -> false, 300);
        WifiTestSupport.joinWifi("City-WiFi", FAKE_MAC);
        // First the stored report is sent and removed; then the repeated check keeps a fresh
        // report for the same place, while the dialog count stays at one for the day.
        assertTrue(AppTestSupport.waitFor(() -> stored().isEmpty(), 5000));
        assertTrue(AppTestSupport.waitFor(() -> stored().size() == 1, 15000));
        assertEquals(1, reportDialogsShown());

        // The user reports it from the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.report).performClick();
        // The dialog's report button starts the edit screen from MainActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HJReportEditActivity.class.getName(), next.getComponent().getClassName());
        final HJReportEditActivity edit = Robolectric.buildActivity(HJReportEditActivity.class, next).setup().get();
        // A short pause lets the edit screen finish its own setup before the fields are filled.
        AppTestSupport.waitFor(() -> false, 500);
        ((EditText) edit.findViewById(R.id.report_edit)).setText("店里的City-WiFi要求输入银行卡号");
        ((EditText) edit.findViewById(R.id.location_edit)).setText("北京市朝阳区建国路1号");
        edit.findViewById(R.id.btn_report).performClick();

        assertTrue(AppTestSupport.waitFor(edit::isFinishing, 5000));
        // Sending the report from the edit screen also empties the kept list.
        assertTrue(stored().isEmpty());
    }

    @Test
    public void newMessagesLightTheMineDot() throws Exception {
        server = AppTestSupport.startServer();
        String userId = server.addUser("13800000001", "x", "小王");
        UserTokenVO token = new UserTokenVO();
        token.setUserId(userId);
        token.setToken(server.issueToken(userId));
        // In this test only the saved prefs carry the token; AppSession is left as it is.
        prefs.saveUserToken(token, app);
        final long messageId = server.addMessage(userId, "欢迎", "欢迎使用");
        AppTestSupport.bindBoxService();

        // mSelecteIndex 3 opens MainActivity on the tab holding mine_message_dot; that view exists
        // only once the tab is built, hence the first wait.
        Intent mine = new Intent(app, MainActivity.class).putExtra("mSelecteIndex", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mine).setup().get();
        AppTestSupport.waitFor(() -> main.findViewById(R.id.mine_message_dot) != null, 3000);
        final android.view.View dot = main.findViewById(R.id.mine_message_dot);

        assertTrue(AppTestSupport.waitFor(() -> dot.getVisibility() == android.view.View.VISIBLE, 5000));
        assertEquals("true", prefs.getMessageFlag(app, "findMsgPrompt"));
        // The saved message timestamp equals the id that addMessage returned, and the prompt flag
        // is stored as the string true.
        assertEquals(messageId, (long) prefs.getMsgTimestamp(app));
    }


    /** The showing box-service dialog whose text holds part, else null. */
    private static Dialog shownWith(String part) {
        // Looks through every dialog shown so far, skipping closed ones and those without the
        // box-service content view.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = d.getWindow().getDecorView().findViewById(R.id.tv_dialog_content);
            if (d.isShowing() && content != null && content.getText().toString().contains(part)) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void offlineVersionIsReplacedThroughDownloadAndInstall() throws Exception {
        // Reports 1.9.0 as the installed version, which the server's reply treats as an offline
        // version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
        // Storage permissions let the downloaded package be written out.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = AppTestSupport.startServer();
        MainActivity main = startMain();
        // A fresh start of the service, bound by the screen on top before initApp answers.
        HJBoxService service = AppTestSupport.bindBoxService();
        ((HJBoxService.LocalBinder) service.onBind(new Intent())).connectBox(main, main.getLocalClassName());
        service.setActivity(main);

        assertTrue(AppTestSupport.waitFor(() -> shownWith("当前版本已下线") != null, 10000));
        // The right button on the offline notice leads to the update offer naming 2.6.0, and that
        // offer's right button downloads the package.
        shownWith("当前版本已下线").getWindow().getDecorView().findViewById(R.id.tv_dialog_right).performClick();

        assertTrue(AppTestSupport.waitFor(() -> shownWith("（2.6.0）") != null, 15000));
        shownWith("（2.6.0）").getWindow().getDecorView().findViewById(R.id.tv_dialog_right).performClick();
        // The install intent carries the Android package MIME type and points at the downloaded
        // file, which must not be empty.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void versionsCompareByNumbers() {
        // Parts compare as numbers, so 2.9.9 is older than 2.10.0; 2.6.0 is not older than 2.6,
        // and a higher last part counts as newer.
        assertTrue(com.calrezo.tools.AppUtils.isOlderVersion("2.9.9", "2.10.0"));
        assertFalse(com.calrezo.tools.AppUtils.isOlderVersion("2.6.0", "2.6"));
        assertFalse(com.calrezo.tools.AppUtils.isOlderVersion("2.6.1", "2.6.0"));
    }
}
