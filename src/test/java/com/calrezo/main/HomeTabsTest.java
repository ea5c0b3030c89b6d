/*
 * Exercises the tabs that MainActivity hosts: home at index 0, mine at 3 and shop at 4. Each tab
 * is opened through the mSelecteIndex extra, and the test waits until the visible fragment has a
 * view. Tests change the simulated network, permissions, Wi-Fi scan results and the session user,
 * then check on-screen text and the next activity the screen starts. Session state lives in a
 * singleton, so tearDown clears the user info as well as stopping the server.
 */
package com.calrezo.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrezo.AppTestSupport;
import com.calrezo.common.AppSession;
import com.calrezo.common.view.HJSafeTipDialog;
import com.calrezo.main.activity.MainActivity;
import com.calrezo.main.fragment.HJShopFragment;
import com.calrezo.module.information.activity.HJAboutUsActivity;
import com.calrezo.module.information.activity.HJInstructionsActivity;
import com.calrezo.module.information.activity.HJMymessageActivity;
import com.calrezo.module.information.activity.HJPersonalDataActivity;
import com.calrezo.module.information.activity.HJQuestionActivity;
import com.calrezo.module.information.activity.HJSettingActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJMerchantsActivity;
import com.calrezo.module.network.activity.HJSafeScanActivity;
import com.calrezo.module.userInfo.activity.activity.HJLoginActivity;
import com.calrezo.module.userInfo.activity.activity.HJSubmitLoginActivity;
import com.calrezo.module.zbar.HJAppCaptureActivity;
import com.calrezo.server.CityServer;
import com.calrezo.service.WifiTestSupport;
import com.calrezo.service.networkservice.httpmodel.UserInfoVO;
import com.calrezo.view.HJAutoViewpager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's home, mine and shop tabs as MainActivity hosts them. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CityServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // AppSession is a singleton, so user info set by loggedIn() would otherwise carry into
        // later tests.
        AppSession.getInstance().setUserInfo((UserInfoVO) null);
        server.stop();
    }

    /**
     * Starts MainActivity on the given tab and waits up to 3 s for the shown fragment to have a
     * view. The wait's result is ignored, so a slow tab fails at the test's own assertion instead
     * of here.
     */
    private MainActivity openTab(int index) throws Exception {
        Intent intent = new Intent(app, MainActivity.class).putExtra("mSelecteIndex", index);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppTestSupport.waitFor(() -> visibleTab(main) != null && visibleTab(main).getView() != null, 3000);
        return main;
    }

    /**
     * Returns the last non-hidden fragment in the manager's list, or null if there is none; null
     * entries in that list are skipped.
     */
    private static Fragment visibleTab(MainActivity main) {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && !f.isHidden()) {
                shown = f;
            }
        }
        return shown;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Class name of the next activity this screen started, or null if none was started, which lets
     * waitFor poll on it.
     */
    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Puts user info with a nickname into the session and stores no token; the mine tab is
     * expected to show that nickname.
     */
    private void loggedIn() {
        UserInfoVO info = new UserInfoVO();
        info.setNickName("小王");
        AppSession.getInstance().setUserInfo(info);
    }

    @Test
    public void homeTabShowsBannersNetworkNameAndRole() throws Exception {
        final MainActivity main = openTab(0);

        // The banner pager is expected to become visible once the server's data arrives, with
        // three indicator children and the single-image view hidden.
        assertTrue(AppTestSupport.waitFor(() -> main.findViewById(R.id.img_buss_banner_VP).getVisibility() == View.VISIBLE, 5000));
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.indictor)).getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.img_buss_banner).getVisibility());
        assertEquals("商家入驻", text(main, R.id.txt_business));
        // the user drags the banner halfway to the next page: both pages in view are opaque
        final HJAutoViewpager banner = main.findViewById(R.id.img_buss_banner_VP);
        // Waits for pages and a layout width, because the drag below needs something to scroll
        // through.
        assertTrue(AppTestSupport.waitFor(() -> banner.getChildCount() > 0 && banner.getWidth() > 0, 5000));
        long t = System.currentTimeMillis();
        int y = banner.getHeight() / 2;
        // Presses at x 200, then moves to 150 and to 100 without lifting, which leaves the pager
        // between two pages.
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, y, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, y, 0));
        int inView = 0;
        for (int i = 0; i < banner.getChildCount(); i++) {
            View page = banner.getChildAt(i);
            // A page counts as in view when its horizontal span overlaps the window from scrollX
            // to scrollX + width.
            if (page.getRight() > banner.getScrollX() && page.getLeft() < banner.getScrollX() + banner.getWidth()) {
                assertEquals(1f, page.getAlpha(), 0f);
                inView++;
            }
        }
        // Mid-drag, exactly two pages must overlap the window, and each must have alpha 1.
        assertEquals(2, inView);
        // ACTION_UP ends the gesture, so the pager is not left mid-drag.
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y, 0));

        // The network name label is expected to read 2G/3G/4G on mobile data, the SSID on Wi-Fi,
        // and a not-connected text when there is no active network.
        WifiTestSupport.useMobile();
        assertTrue(AppTestSupport.waitFor(() -> text(main, R.id.wifi_name).equals("2G/3G/4G"), 2000));
        WifiTestSupport.joinWifi("Cafe", "00:11:22:33:44:55");
        assertTrue(AppTestSupport.waitFor(() -> text(main, R.id.wifi_name).equals("Cafe"), 2000));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION simulates losing all
        // connectivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppTestSupport.waitFor(() -> text(main, R.id.wifi_name).equals("未连接"), 2000));
    }

    @Test
    public void connectJoinsCityWifi5GAndOpensTheSafetyScan() throws Exception {
        WifiTestSupport.useMobile();
        final MainActivity main = openTab(0);

        // Without the location permission: the tip dialog.
        main.findViewById(R.id.btn_found_connect).performClick();
        // Without location permission, the connect button must show HJSafeTipDialog instead of
        // connecting.
        assertTrue(ShadowDialog.getLatestDialog() instanceof HJSafeTipDialog);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The only scan result is the 5 GHz city network, so it is the one the connect button must
        // pick.
        ScanResult city5g = new ScanResult();
        city5g.SSID = "City-WiFi-5G";
        city5g.BSSID = "f0:ac:d7:70:00:02";
        shadowOf(wifi).setScanResults(Collections.singletonList(city5g));
        main.findViewById(R.id.btn_found_connect).performClick();

        assertTrue(AppTestSupport.waitFor(() -> {
            // WifiManager stores a named network's SSID wrapped in double quotes, so the match
            // includes the quotes.
            for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
                if ("\"City-WiFi-5G\"".equals(c.SSID)) {
                    return true;
                }
            }
            return false;
        }, 10000));
        // A 300 ms pause before the join, using a condition that never holds.
        AppTestSupport.waitFor(() -> false, 300);
        // Simulates the device actually joining that network; after this, the safety scan screen
        // is expected to start.
        WifiTestSupport.joinWifi("City-WiFi-5G", city5g.BSSID);

        assertTrue(AppTestSupport.waitFor(() -> HJSafeScanActivity.class.getName().equals(started(main)), 5000));
    }

    @Test
    public void scannedBoxCodeOpensTheBoxLogin() throws Exception {
        loggedIn();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = openTab(0);

        main.findViewById(R.id.scanCode).performClick();
        // The capture screen is started for result; its intent is kept so the result can be fed
        // back to main under the same request.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(HJAppCaptureActivity.class.getName(), scan.getComponent().getClassName());

        // The capture screen takes a still with the camera app and decodes its QR code.
        Intent still = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Registers a camera app for ACTION_IMAGE_CAPTURE so the capture screen's request has
        // somewhere to resolve.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(still, camera);
        HJAppCaptureActivity capture = Robolectric.buildActivity(HJAppCaptureActivity.class, scan).setup().get();
        Intent asked = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        // Returns a bitmap in the "data" extra holding a QR code of the box ID; the capture screen
        // is expected to answer with result code 222.
        shadowOf(capture).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", qr("F0ACD7700003")));
        assertEquals(222, shadowOf(capture).getResultCode());

        // Feeds the capture result back to main with code 222; main must then open
        // HJSubmitLoginActivity with the decoded ID in mRouterId.
        shadowOf(main).receiveResult(scan, 222, shadowOf(capture).getResultIntent());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(HJSubmitLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("F0ACD7700003", login.getStringExtra("mRouterId"));
    }

    /**
     * Renders text as a 200×200 QR bitmap, black where a matrix bit is set and white elsewhere;
     * the matrix is requested at the same 200×200 size, so x and y index both.
     */
    private static Bitmap qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return b;
    }

    @Test
    public void mineTabShowsTheUserAndOpensItsRows() throws Exception {
        // As a guest, the mine tab shows the not-logged-in text, and tapping it opens the login
        // screen.
        MainActivity guest = openTab(3);
        assertEquals("未登录", text(guest, R.id.login_state));
        guest.findViewById(R.id.login_state).performClick();
        assertEquals(HJLoginActivity.class.getName(), started(guest));

        loggedIn();
        // A second MainActivity is built after login so that the tab reads the new session when it
        // is created.
        MainActivity main = openTab(3);
        assertEquals("小王", text(main, R.id.login_state));
        assertEquals("商家入驻", text(main, R.id.mine_bussiness_text));
        // Parallel arrays: clicking each row must start the class at the same index, and started()
        // pops exactly one start per click.
        int[] rows = {R.id.circleImageViewCenter, R.id.img_set, R.id.mine_message, R.id.mine_bussiness,
                R.id.mine_course, R.id.mine_question, R.id.mine_about};
        Class<?>[] opens = {HJPersonalDataActivity.class, HJSettingActivity.class, HJMymessageActivity.class,
                HJMerchantsActivity.class, HJInstructionsActivity.class, HJQuestionActivity.class, HJAboutUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(opens[i].getName(), started(main));
        }
    }

    @Test
    public void shopTabShowsItsLayout() throws Exception {
        MainActivity main = openTab(4);
        // The last non-hidden fragment must be the shop fragment, with its view created.
        assertTrue(visibleTab(main) instanceof HJShopFragment);
        assertNotNull(visibleTab(main).getView());
    }
}
