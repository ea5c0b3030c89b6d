/*
 * Exercises the merchant's business screens under Robolectric against a CityServer, seeding data
 * through BusinessArea and, only in tests that call startBox, a BoxStandIn box. setUp registers a
 * user, stores its token in both AppPrefs and AppSession, and grants the camera permission. Each
 * test then creates businesses, opens a screen, and polls with AppTestSupport.waitFor until the
 * asynchronous result shows in the views, on the server or on the box. Scanner answers are fed
 * back through receiveResult with request code 222. tearDown stops the server and, when one was
 * started, the box.
 */
package com.calrezo.module.merchant.bussmanage;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrezo.AppTestSupport;
import com.calrezo.box.BoxStandIn;
import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.helper.userhelper.HJBussUserHelper;
import com.calrezo.main.R;
import com.calrezo.module.merchant.bussmanage.activity.HJBatchSetActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJBoxIntroduceActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJBoxManageActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJBoxSetActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJBussVerifyActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJSingleStoreActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJSubShopManageActivity;
import com.calrezo.module.merchant.bussmanage.util.BussinessRecord;
import com.calrezo.server.BusinessArea;
import com.calrezo.server.CityServer;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.BusinessVO;
import com.calrezo.service.networkservice.httpmodel.UserPluginVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The merchant's business screens as the app opens them, against the server replacement and the box stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BusinessManageTest {

    /**
     * MAC of the box each test starts; also used as BSSID and as the "hMacId" extra.
     */
    private static final String MAC = "a0:b1:c2:d3:e4:f5";

    private final Application app = RuntimeEnvironment.getApplication();
    private CityServer server;
    /**
     * Helper over the server that adds businesses, installs boxes and reads back a business's
     * contract router.
     */
    private BusinessArea businesses;
    /**
     * Stays null unless startBox runs; tearDown checks for that.
     */
    private BoxStandIn box;
    private String userId;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        businesses = BusinessArea.of(server);
        // This user is the admin of every business the business helper creates.
        userId = server.addUser("13800000001", "hash", "商户");
        UserTokenVO token = new UserTokenVO();
        token.setUserId(userId);
        token.setToken(server.issueToken(userId));
        // The token goes to both prefs and session, which the screens' requests can draw on.
        AppPrefs.getInstance().saveUserToken(token, app);
        AppSession.getInstance().setUserToken(token);
        // Granted before any screen opens, so a permission check before scanning already finds it
        // held.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopServer(server);
        if (box != null) {
            box.stop();
        }
    }

    /**
     * Fixed phone and other constant fields for every business; name, status, roleId, storeType
     * and head id vary. Returns the new business's id.
     */
    private String business(String name, int status, String roleId, int storeType, String headId) {
        return businesses.addBusiness(userId, name, "01088886666", "1001", storeType, headId, status, 1, roleId);
    }

    /**
     * Builds the intent a scanner would return: the scanned text under "result" and the list row
     * under "position".
     */
    private static Intent scan(String result, int position) {
        return new Intent().putExtra("result", result).putExtra("position", position);
    }

    @Test
    public void businessListShowsRowsByStatusSearchesAndSignsTheSearchedRow() throws Exception {
        // One business per row type checked below, in the order added.
        business("老街火锅", 6, "0", 0, null);
        String auditing = business("新街火锅", 5, "0", 0, null);
        business("茶馆", 3, "0", 0, null);
        // openRoleActivity starts the business list for this user; the test builds that activity
        // from the started intent.
        new HJBussUserHelper(app).openRoleActivity();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HJBussVerifyActivity.class.getName(), opened.getComponent().getClassName());
        HJBussVerifyActivity list = Robolectric.buildActivity(HJBussVerifyActivity.class, opened).setup().get();
        final ListView rows = list.findViewById(R.id.list_bussverify);
        assertTrue(AppTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3, 5000));
        // status 6: full row (0), in review: row with its audit mark (1), other: "please edit" row (2)
        assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(rows.getAdapter().getItemViewType(0),
                rows.getAdapter().getItemViewType(1), rows.getAdapter().getItemViewType(2)));

        ((EditText) list.findViewById(R.id.exit_search)).setText("火锅");
        // The search filters at once on setText: 老街火锅 and 新街火锅 match "火锅" and 茶馆 drops, so row 1
        // is now 新街火锅, the one in review.
        assertEquals(2, rows.getAdapter().getCount());

        // the scanner answers for row 1 of the searched list
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.rlt_subshop_code).performClick();
        // The answer "销售签约:R-77" for position 1 ends with the business in review holding "R-77" as
        // its contract router, as the next line waits for.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, 222, scan("销售签约:R-77", 1));
        assertTrue(AppTestSupport.waitFor(() -> "R-77".equals(businesses.contractRouter(auditing)), 5000));
    }

    @Test
    public void touchDownOutsideTheSearchBoxWithNothingFocusedDoesNotCrash() throws Exception {
        business("老街火锅", 6, "0", 0, null);
        new HJBussUserHelper(app).openRoleActivity();
        HJBussVerifyActivity list = Robolectric.buildActivity(HJBussVerifyActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        final ListView rows = list.findViewById(R.id.list_bussverify);
        assertTrue(AppTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 8000));
        // Clears any focus so the touch below meets a screen with nothing focused.
        if (list.getCurrentFocus() != null) {
            list.getCurrentFocus().clearFocus();
        }
        assertNull(list.getCurrentFocus());

        // a finger goes down on the list, below the search box
        View search = list.findViewById(R.id.exit_search);
        int[] at = new int[2];
        search.getLocationInWindow(at);
        // A down event 40 px below the search box's bottom edge, one pixel in from its left edge,
        // with times of 0.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + search.getHeight() + 40, 0);
        list.dispatchTouchEvent(down);
        down.recycle();
        // Passing means dispatch returned without an exception and the screen stayed open.
        assertFalse(list.isFinishing());
    }

    @Test
    public void branchScreenListsBranchesSortedAndSignsAScannedBranch() throws Exception {
        // The head store has store type 1; the two branches have type 2 and point at it by id.
        String head = business("总店", 6, "0", 1, null);
        String auditing = business("分店乙", 5, "0", 2, head);
        business("分店甲", 6, "0", 2, head);
        Intent intent = new Intent(app, HJSubShopManageActivity.class).putExtra("businessName", "总店").putExtra("businessId", head);
        HJSubShopManageActivity screen = Robolectric.buildActivity(HJSubShopManageActivity.class, intent).setup().get();
        final ListView rows = screen.findViewById(R.id.list_subshop);
        assertTrue(AppTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 5000));
        assertEquals("您正在管理“总店”的分店", ((TextView) screen.findViewById(R.id.tx_subshop)).getText().toString());
        // 分店甲, added after 分店乙, comes first, so row 1 is 分店乙, the branch in review that the scan
        // signs below.
        assertEquals("分店甲", ((BusinessVO) rows.getAdapter().getItem(0)).getBusinessName());

        rows.getAdapter().getView(1, null, rows).findViewById(R.id.rlt_subshop_code).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 222, scan("销售签约:R-9", 1));
        assertTrue(AppTestSupport.waitFor(() -> "R-9".equals(businesses.contractRouter(auditing)), 5000));
    }

    @Test
    public void boxListShowsDetailAndFallsBackToTheSavedList() throws Exception {
        String shop = business("老街火锅", 6, "0", 0, null);
        // Two boxes: one stored as "大厅", one with no name.
        businesses.installBox(shop, MAC, "大厅");
        businesses.installBox(shop, "a0:b1:c2:d3:e4:f6", null);
        Intent intent = new Intent(app, HJBoxManageActivity.class).putExtra("businessId", shop);
        HJBoxManageActivity screen = Robolectric.buildActivity(HJBoxManageActivity.class, intent).setup().get();
        final ListView rows = screen.findViewById(R.id.list_boxmanage);
        assertTrue(AppTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 5000));
        // Row 0 reads "盒子1" even though that box is stored as "大厅".
        View first = rows.getAdapter().getView(0, null, rows);
        // the app numbers the boxes itself
        assertEquals("盒子1", ((TextView) first.findViewById(R.id.tv_box_name)).getText().toString());
        // Clicking a row opens a dialog with the box's detail.
        first.performClick();
        assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));

        // With the server stopped, a new screen still lists both boxes from what was saved, and
        // row 1 shows "离线".
        server.stop();
        HJBoxManageActivity offline = Robolectric.buildActivity(HJBoxManageActivity.class, intent).setup().get();
        final ListView saved = offline.findViewById(R.id.list_boxmanage);
        assertTrue(AppTestSupport.waitFor(() -> saved.getAdapter() != null && saved.getAdapter().getCount() == 2, 8000));
        View row = saved.getAdapter().getView(1, null, saved);
        assertEquals("离线", ((TextView) row.findViewById(R.id.tv_box_state)).getText().toString());
    }

    @Test
    public void aBoxInstalledAfterOneWasTakenAwayGetsAnUnusedName() throws Exception {
        String shop = business("老街火锅", 6, "0", 0, null);
        businesses.installBox(shop, "a0:b1:c2:d3:e4:01", null);
        businesses.installBox(shop, "a0:b1:c2:d3:e4:02", null);
        Intent intent = new Intent(app, HJBoxManageActivity.class).putExtra("businessId", shop);
        assertEquals(Arrays.asList("盒子1", "盒子2"), boxNames(intent, 2));

        // box 1 is taken away and another installed, then one more
        synchronized (server.store()) {
            // Locks the store for the removal, as addBusiness also does when it changes the store.
            server.store().boxes.removeIf(b -> b.macId.equals("a0:b1:c2:d3:e4:01"));
        }
        businesses.installBox(shop, "a0:b1:c2:d3:e4:03", null);
        // The remaining box keeps "盒子2" and the new one gets "盒子3" rather than reusing a taken
        // name; box 4 then adds "盒子4".
        assertEquals(Arrays.asList("盒子2", "盒子3"), boxNames(intent, 2));
        businesses.installBox(shop, "a0:b1:c2:d3:e4:04", null);
        assertEquals(Arrays.asList("盒子2", "盒子3", "盒子4"), boxNames(intent, 3));
    }

    /** Opens the box list and returns the names of its rows once it shows count rows. */
    private List<String> boxNames(Intent intent, int count) throws Exception {
        // Every call builds a new screen, so names come from a fresh load, not from a previous
        // screen.
        HJBoxManageActivity screen = Robolectric.buildActivity(HJBoxManageActivity.class, intent).setup().get();
        final ListView rows = screen.findViewById(R.id.list_boxmanage);
        assertTrue(AppTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count, 8000));
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // Builds a fresh row view for each position and reads its name.
            names.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_box_name)).getText().toString());
        }
        return names;
    }

    /**
     * Keeps the box in the field so tearDown stops it, and points direct box calls at its port.
     */
    private BoxStandIn startBox() {
        box = new BoxStandIn(MAC, true);
        box.start();
        NetworkApi.boxPort = box.port();
        return box;
    }

    @Test
    public void batchRestartGoesThroughTheServerToEveryBox() throws Exception {
        String shop = business("老街火锅", 6, "0", 0, null);
        startBox();
        // The batch screen reaches the box through the server, so the box is attached before the
        // screen opens.
        server.attachBox(MAC, box.baseUrl());
        UserPluginVO plugin = new UserPluginVO();
        plugin.sethMacId(MAC);
        plugin.setName("大厅");
        Intent intent = new Intent(app, HJBatchSetActivity.class)
                .putExtra("mUserPluginList", new ArrayList<UserPluginVO>(Arrays.asList(plugin)))
                .putExtra("businessId", shop);
        HJBatchSetActivity screen = Robolectric.buildActivity(HJBatchSetActivity.class, intent).setup().get();
        screen.findViewById(R.id.ly_reset_box).performClick();
        // Confirms the restart dialog; the box must then count exactly one restart.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right).performClick();
        assertTrue(AppTestSupport.waitFor(() -> box.restartCount() == 1, 8000));
    }

    @Test
    public void boxSetSendsAStaticIpStraightToTheBoxAtTheGateway() throws Exception {
        String shop = business("老街火锅", 6, "0", 0, null);
        startBox();
        // Wi-Fi reports MAC as BSSID with a loopback gateway; this box is not attached to the
        // server, so only a direct request can reach it.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(MAC);
        shadowOf(info).setSSID("City-WiFi");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1
        shadowOf(wifi).setDhcpInfo(dhcp);
        Intent intent = new Intent(app, HJBoxSetActivity.class).putExtra("hMacId", MAC).putExtra("businessId", shop);
        HJBoxSetActivity screen = Robolectric.buildActivity(HJBoxSetActivity.class, intent).setup().get();
        // Static tab first, then the IP, then commit.
        screen.findViewById(R.id.tx_networkset_static).performClick();
        ((EditText) screen.findViewById(R.id.edit_ip_boxset)).setText("192.168.5.20");
        screen.findViewById(R.id.include_tv_delma_commit).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "192.168.5.20".equals(box.staticIp()), 8000));
        // Besides the IP, the box must also be set to static mode.
        assertEquals(BoxStandIn.MODE_STATIC, box.wanMode());
    }

    @Test
    public void dynamicIpKeepsTheSavedStaticIpAndPppoeAccount() throws Exception {
        String shop = business("老街火锅", 6, "0", 0, null);
        startBox();
        server.attachBox(MAC, box.baseUrl());
        // first holds the static IP and second and third the PPPoE account and password, as the
        // field checks below show.
        BussinessRecord saved = new BussinessRecord();
        saved.setFirst("192.168.5.20");
        saved.setSecond("adsl001");
        saved.setThird("secret");
        // Saved per box MAC in AppPrefs before the screen opens, so the screen starts with these
        // values.
        AppPrefs.getInstance().saveBoxData(MAC, saved, app);
        Intent intent = new Intent(app, HJBoxSetActivity.class).putExtra("hMacId", MAC).putExtra("businessId", shop);
        final HJBoxSetActivity screen = Robolectric.buildActivity(HJBoxSetActivity.class, intent).setup().get();
        screen.findViewById(R.id.tx_networkset_dynamic).performClick();
        screen.findViewById(R.id.include_tv_delma_commit).performClick();
        // Waits until the box has seen setIp and the screen is finishing after the commit.
        assertTrue(AppTestSupport.waitFor(() -> box.calls().contains("setIp") && screen.isFinishing(), 8000));
        assertEquals(BoxStandIn.MODE_DHCP, box.wanMode());

        // the next visit still offers the static IP and the PPPoE account
        HJBoxSetActivity again = Robolectric.buildActivity(HJBoxSetActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("192.168.5.20", "adsl001", "secret"), Arrays.asList(
                ((EditText) again.findViewById(R.id.edit_ip_boxset)).getText().toString(),
                ((EditText) again.findViewById(R.id.edit_account_boxset)).getText().toString(),
                ((EditText) again.findViewById(R.id.edit_password_boxset)).getText().toString()));
    }

    @Test
    public void privacyPageShowsThePolicyNotTheRegisterAgreement() throws Exception {
        // Opened with webUrl 4; the test requires the loaded HTML to contain "隐私协议".
        Intent intent = new Intent(app, HJBoxIntroduceActivity.class).putExtra("webUrl", 4);
        HJBoxIntroduceActivity screen = Robolectric.buildActivity(HJBoxIntroduceActivity.class, intent).setup().get();
        final WebView web = screen.findViewById(R.id.webView);
        // The shadow keeps the last loadDataWithBaseURL call, so the test waits for one to be
        // recorded.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("隐私协议"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the logo is really painted over the code
    public void submittedStoreShowsItsValuesAndQrCode() throws Exception {
        // Keys are spelled as the screen reads them.
        Bundle b = new Bundle();
        b.putString("bussinessName", "老街火锅");
        b.putString("phoneNumber", "01088886666");
        b.putString("category", "美食 火锅");
        b.putString("bussinessId", "41");
        b.putString("floorNumber", "2");
        b.putString("areaNumber", "120");
        b.putString("hourseNumber", "3");
        Intent intent = new Intent(app, HJSingleStoreActivity.class).putExtras(b);
        HJSingleStoreActivity screen = Robolectric.buildActivity(HJSingleStoreActivity.class, intent).setup().get();
        assertEquals("老街火锅", ((TextView) screen.findViewById(R.id.et_bussiness_phone)).getText().toString());
        // the code, with the logo over its centre, reads back as the business id
        Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.code_photo)).getDrawable()).getBitmap();
        // Copies the code's ARGB pixels into an array for zxing, which binarizes them and decodes
        // the QR code; it must read back "41", the bussinessId extra.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals("41", new QRCodeReader().decode(image).getText());
    }
}
