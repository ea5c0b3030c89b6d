package com.calrezo.network;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.AppTestSupport;
import com.calrezo.box.BoxStandIn;
import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.main.R;
import com.calrezo.main.activity.MainActivity;
import com.calrezo.module.information.activity.HJInstructionsActivity;
import com.calrezo.module.information.activity.HJVersionInfoActivity;
import com.calrezo.module.network.activity.HJSafeScanActivity;
import com.calrezo.server.CityServer;
import com.calrezo.server.Store;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.UserInfoVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Wi-Fi deep scan from the home tab (ping, hotspot signature from the box at the gateway,
 * gateway ARP entry, upload of the result), the tutorial page and the version page.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeScanTest {

    /**
     * MAC the box answers for and the Wi-Fi shadow reports as the BSSID; the official-box test
     * expects it back in both MAC fields of the uploaded check.
     */
    private static final String BOX_MAC = "a0:b1:c2:d3:e4:07";
    // the scan reads the ARP table as "cat proc/net/arp", relative to the working directory ("/" on a phone)
    private static final File ARP = new File("proc/net/arp");

    private final Application app = RuntimeEnvironment.getApplication();
    private CityServer server;
    /**
     * Set only by startBox, so it stays null in tests that never start a box, and tearDown checks
     * for that before stopping it.
     */
    private BoxStandIn box;
    private String userId;

    @Before
    public void setUp() {
        // Every test starts with a fresh server, a user logged in with a token the server itself
        // issued, and an empty UserInfoVO in the session instead of none. The phone is on
        // City-WiFi with a location, so the home tab's connect path is open.
        server = AppTestSupport.startServer();
        userId = server.addUser("13800000007", "pw", null);
        UserTokenVO token = new UserTokenVO();
        token.setUserId(userId);
        token.setToken(server.issueToken(userId));
        AppSession.getInstance().setUserToken(token);
        AppSession.getInstance().setUserInfo(new UserInfoVO());
        onCityWifi();
        standSomewhere();
    }

    @After
    public void tearDown() {
        // Undoes setUp so the next test begins logged out, with no box running and no ARP file.
        if (box != null) {
            box.stop();
        }
        server.stop();
        AppSession.getInstance().setUserToken(null);
        AppSession.getInstance().setUserInfo(null);
        // The deletes run file, then proc/net, then proc; File.delete removes a directory only
        // when it is empty, so this order is needed, and a directory that still holds anything is
        // left in place.
        ARP.delete();
        ARP.getParentFile().delete();
        ARP.getParentFile().getParentFile().delete();
    }

    /** The phone is on the box's "City-WiFi"; its DHCP gateway (the box) is 127.0.0.1. */
    private void onCityWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as connected Wi-Fi; scanFromHomeTab later waits for the home
        // tab to show this network's SSID.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("City-WiFi");
        shadowOf(info).setBSSID(BOX_MAC);
        shadowOf(info).setNetworkId(1);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the address as an int whose low byte is the first octet, so 0x0100007f
        // reads as bytes 7f, 00, 00, 01, the loopback address, and the scan's gateway traffic
        // stays on this machine.
        dhcp.gateway = 0x0100007f; // 127.0.0.1
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    private void standSomewhere() {
        // Grants both location permissions, enables GPS and pushes one fix stamped with the
        // current time, so the app gets a current position when it asks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.40);
        here.setLatitude(39.90);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
    }

    private void startBox(boolean official) {
        // Starts a box that is official or not, then stores the port it returned in NetworkApi's
        // static field; tests call this before scanFromHomeTab so the scan finds the box on that
        // port.
        box = new BoxStandIn(BOX_MAC, official);
        NetworkApi.boxPort = box.start();
    }

    private static void arpEntry(String ip, String mac) throws Exception {
        // Writes a two-line table in the kernel's column layout, a header plus one row mapping ip
        // to mac on wlan0 with flags 0x2. mkdirs creates proc/net under the working directory, and
        // each call overwrites the file.
        ARP.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(ARP)) {
            w.write("IP address       HW type     Flags       HW address            Mask     Device\n");
            w.write(ip + "        0x1         0x2         " + mac + "     *        wlan0\n");
        }
    }

    /** As the home tab starts it: the phone reports City-WiFi, the user taps the connect button. */
    private HJSafeScanActivity scanFromHomeTab() throws Exception {
        // setup() takes the activity through create, start and resume; the broadcast that follows
        // makes the home tab read the connection again, and the wait confirms it shows City-WiFi.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        final TextView wifiName = main.findViewById(R.id.wifi_name);
        assertTrue(AppTestSupport.waitFor(() -> "City-WiFi".equals(wifiName.getText().toString()), 5000));
        // Tapping connect must start HJSafeScanActivity, and the started Intent, with whatever
        // extras the home tab put on it, is what builds the scan screen.
        main.findViewById(R.id.btn_found_connect).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(HJSafeScanActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(HJSafeScanActivity.class, started).setup().get();
    }

    /** Lets time pass on the main looper (the scan's steps are delayed messages) while its threads work. */
    private static boolean runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        // Each pass sleeps 20 ms, advances the main looper by exactly the real time that passed
        // since the last pass, and then tests the condition, so a 5000 ms timeout gives about 250
        // passes. The last call returns the condition's state at the deadline.
        long last = System.currentTimeMillis();
        long end = last + timeoutMillis;
        while (last < end) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            // the looper's clock keeps pace with the real one, as on a phone
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.call()) {
                return true;
            }
        }
        return condition.call();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The result image is revealed step by step (its timer stops when it is whole). */
    private static void resultRevealed(HJSafeScanActivity scan) throws Exception {
        final ImageView result = scan.findViewById(R.id.img_safescan_state_succ);
        // 10000 is the highest drawable level, so this waits for the image to be fully revealed;
        // the short sleep and idle afterwards let the timer's last messages run.
        assertTrue(runUntil(() -> result.getDrawable().getLevel() >= 10000, 5000));
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> stepTexts(HJSafeScanActivity scan) {
        // Texts of the five step rows in screen order, compared by the tests with an expected
        // verdict per step.
        return Arrays.asList(text(scan, R.id.state_safe_1), text(scan, R.id.state_safe_2), text(scan, R.id.state_safe_3),
                text(scan, R.id.state_safe_4), text(scan, R.id.state_safe_5));
    }

    private Store store() throws Exception {
        // CityServer keeps its store in a private field, read here by reflection so an upload can
        // be checked on the server side.
        Field f = CityServer.class.getDeclaredField("store");
        f.setAccessible(true);
        return (Store) f.get(server);
    }

    @Test
    public void scanOnAnOfficialBoxIsSafeAndReported() throws Exception {
        startBox(true);
        // The ARP row's MAC differs from BOX_MAC only in its last byte, yet every step is expected
        // safe, and the upload still carries BOX_MAC in both MAC fields.
        arpEntry("127.0.0.1", "a0:b1:c2:d3:e4:00");
        final HJSafeScanActivity scan = scanFromHomeTab();
        assertEquals("深度安检", text(scan, R.id.include_tx_title));

        // 30000 ms bounds the whole scan, including the ping of about 2 s and all the delayed
        // steps.
        assertTrue(runUntil(() -> "当前网络状态安全".equals(text(scan, R.id.tx_safescan_state)), 30000));
        assertEquals(Arrays.asList("安全", "安全", "安全", "安全", "安全"), stepTexts(scan));
        resultRevealed(scan);
        // The upload follows the result; exactly one check must reach the server, from this user,
        // with isFake and status both 0.
        assertTrue(runUntil(() -> store().securityChecks.size() == 1, 5000));
        Store.SecurityCheck check = store().securityChecks.get(0);
        assertEquals(userId, check.userId);
        assertEquals(BOX_MAC, check.macId);
        assertEquals(BOX_MAC, check.hMacId);
        assertEquals(0, check.isFake);
        assertEquals(0, check.status);
        // uploaded: nothing left to send next time
        assertTrue(runUntil(() -> AppPrefs.getInstance().getSecurityChecks(app).isEmpty(), 5000));
    }

    @Test
    public void fakeHotspotAndForeignGatewayMakeTheNetworkUnsafe() throws Exception {
        // With a non-official box and a gateway MAC unrelated to it, steps 2 and 4 must show a
        // warning and the upload must carry isFake 1 and status 1.
        startBox(false);
        arpEntry("127.0.0.1", "0e:00:00:00:00:01");
        final HJSafeScanActivity scan = scanFromHomeTab();

        assertTrue(runUntil(() -> "当前网络状态不安全".equals(text(scan, R.id.tx_safescan_state)), 30000));
        assertEquals(Arrays.asList("安全", "警告", "安全", "警告", "安全"), stepTexts(scan));
        resultRevealed(scan);
        assertTrue(runUntil(() -> store().securityChecks.size() == 1, 5000));
        assertEquals(1, store().securityChecks.get(0).isFake);
        assertEquals(1, store().securityChecks.get(0).status);
    }

    @Test
    public void withoutOutsideConnectionTheScanStopsWithANotice() throws Exception {
        startBox(true);
        // A name under .invalid, a top-level domain reserved never to resolve, makes the first
        // step fail.
        HJSafeScanActivity.pingHost = "no-such-host.invalid";
        final HJSafeScanActivity scan = scanFromHomeTab();

        // The failure is shown as a dialog; its button closes it and finishes the scan, and
        // nothing reaches the server.
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
        assertEquals("警告", text(scan, R.id.state_safe_1));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("当前所连WiFi暂无外网连接，不能进行检测。", ((TextView) notice.findViewById(R.id.promote_content_one)).getText().toString());
        TextView ok = notice.findViewById(R.id.promote_submit);
        assertEquals("我知道了", ok.getText().toString());
        ok.performClick();
        assertFalse(notice.isShowing());
        assertTrue(scan.isFinishing());
        assertTrue(store().securityChecks.isEmpty());
    }

    @Test
    public void backDuringTheScanStopsItsStepsAndUpload() throws Exception {
        startBox(true);
        final HJSafeScanActivity scan = scanFromHomeTab();
        // the ping (about 2 s) is still under way when the user goes back
        assertEquals(View.GONE, scan.findViewById(R.id.rela_layout_2).getVisibility());
        // Back is pressed while the first step still runs, so no later step may run once the
        // activity is finishing.
        scan.findViewById(R.id.include_img_back).performClick();
        assertTrue(scan.isFinishing());

        // a whole scan ends well within this time (see above): no later step checks or uploads
        assertFalse(runUntil(() -> !store().securityChecks.isEmpty(), 15000));
        // rela_layout_2 still being hidden shows that no later step reached the screen.
        assertEquals(View.GONE, scan.findViewById(R.id.rela_layout_2).getVisibility());
    }

    @Test
    public void tutorialFromTheMineTabShowsTheServersGuide() throws Exception {
        // Index 3 of mSelecteIndex opens MainActivity on the mine tab; the idle lets that tab
        // attach before its tutorial row is clicked.
        Intent intent = new Intent(app, MainActivity.class).putExtra("mSelecteIndex", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.mine_course).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        HJInstructionsActivity tutorial = Robolectric.buildActivity(HJInstructionsActivity.class, started).setup().get();
        assertEquals("使用教程", text(tutorial, R.id.include_tx_title));
        final WebView web = tutorial.findViewById(R.id.webView);
        // The guide comes from the server and goes to the WebView through loadDataWithBaseURL, so
        // the test waits for that call and then checks a sentence in the loaded data.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("连接商家的City-WiFi热点"));
    }

    @Test
    public void versionPageClosesWithItsBackButton() {
        // Built without an intent; its back button alone must finish it.
        HJVersionInfoActivity version = Robolectric.buildActivity(HJVersionInfoActivity.class).setup().get();
        version.findViewById(R.id.back_btn_version).performClick();
        assertTrue(version.isFinishing());
    }
}
