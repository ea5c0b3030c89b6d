/*
 * Drives the merchant's box screens under Robolectric against a CityServer and two BoxStandIn
 * boxes, and checks both what each screen shows and which box received each command. setUp logs a
 * merchant in, creates one business, and attaches box A to the server by its base URL. It also
 * points NetworkApi.boxPort at box B and makes the shadowed Wi-Fi report MAC_B as BSSID with a
 * loopback gateway. Each test opens screens with Robolectric, then polls with
 * AppTestSupport.waitFor for results that arrive asynchronously. tearDown stops both boxes and the
 * server after every test.
 */
package com.calrezo.merchant;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrezo.AppTestSupport;
import com.calrezo.box.BoxStandIn;
import com.calrezo.common.view.ActivityStackManager;
import com.calrezo.main.R;
import com.calrezo.module.merchant.devivemanage.activity.HJDeviceManageActivity;
import com.calrezo.module.merchant.networkinfo.HJNetworkInfoActivity;
import com.calrezo.module.merchant.networkinfo.HJNetworkSettingActivity;
import com.calrezo.module.merchant.terminalinfo.HJTerminalInfoActivity;
import com.calrezo.server.CityServer;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.UserPluginVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Box settings, WAN info, WAN mode tabs and terminals. Box A is reached through
 * the server's relay; box B is the Wi-Fi the phone is on (its gateway, 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class BoxScreensTest {

    /**
     * The two MACs differ only in the last octet; MAC_B is also the BSSID set in setUp, and the
     * test expecting a direct call to box B depends on that match.
     */
    private static final String MAC_A = "a0:b1:c2:d3:e4:01";
    private static final String MAC_B = "a0:b1:c2:d3:e4:02";

    private final Application app = RuntimeEnvironment.getApplication();
    private CityServer server;
    private BoxStandIn boxA;
    private BoxStandIn boxB;
    /**
     * Id of the business created in setUp, passed as the "businessId" extra to the network info
     * and terminal screens.
     */
    private String businessId;

    @Before
    public void setUp() throws Exception {
        // The server must run before logIn, because logIn registers the user and issues its token
        // on it.
        server = AppTestSupport.startServer();
        String userId = MerchantTestSupport.logIn(server, "13800000001", null, app);
        businessId = MerchantTestSupport.addBusiness(server, "老王面馆", userId).id;
        boxA = new BoxStandIn(MAC_A, true);
        boxA.start();
        // Only box A is attached, so a relayed request can reach box A but never box B.
        server.attachBox(MAC_A, boxA.baseUrl());
        boxB = new BoxStandIn(MAC_B, true);
        // start() returns the port box B listens on, and NetworkApi.boxPort becomes the port for
        // direct box calls; with the loopback gateway below, direct requests land on box B.
        NetworkApi.boxPort = boxB.start();

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The shadowed WifiManager reports a connection whose BSSID is MAC_B, the same MAC the
        // terminal and network screens are given for box B.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(MAC_B);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the first octet in the lowest byte, which is why the hex reads reversed.
        dhcp.gateway = 0x0100007f; // 127.0.0.1
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    @After
    public void tearDown() throws Exception {
        boxA.stop();
        boxB.stop();
        AppTestSupport.stopServer(server);
    }

    /**
     * Casts the found view to TextView, so a missing id or a view of another type throws and fails
     * the test rather than returning empty text.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * setup() runs create, start and resume, so the screen issues its request before this returns;
     * the answer comes later, which is why callers wait on the state text.
     */
    private HJNetworkInfoActivity openNetInfo(String mac) {
        Intent intent = new Intent(app, HJNetworkInfoActivity.class).putExtra("hMacId", mac).putExtra("businessId", businessId);
        return Robolectric.buildActivity(HJNetworkInfoActivity.class, intent).setup().get();
    }

    @Test
    public void netInfoAsksTheBoxDirectlyOnItsWifiElseThroughTheServer() throws Exception {
        boxB.setCablePlugged(false);

        final HJNetworkInfoActivity relayed = openNetInfo(MAC_A);
        assertEquals("联网信息", text(relayed.getWindow().getDecorView(), R.id.include_tx_title));
        // Waits up to 5000 ms for the state to become "已连接"; the other fields are read only after
        // that, once the reply has filled them.
        assertTrue(AppTestSupport.waitFor(() -> "已连接".equals(text(relayed.getWindow().getDecorView(), R.id.tv_intent_state)), 5000));
        View a = relayed.getWindow().getDecorView();
        assertEquals("动态IP", text(a, R.id.tv_intent_type));
        assertEquals("192.168.1.105", text(a, R.id.tv_wap_ip));
        // The screen shows the WAN MAC in upper case, while MAC_A is lower case.
        assertEquals("A0:B1:C2:D3:E4:01", text(a, R.id.tv_wan_mac));
        assertEquals("255.255.255.0", text(a, R.id.tv_subnet_mask));
        assertEquals("192.168.1.1", text(a, R.id.tv_default_gateway));
        // Box A recorded exactly one command, so the relayed screen made a single request.
        assertEquals(Arrays.asList("getNetInformation"), boxA.calls());

        // box B is not attached to the server: only the direct way reaches it
        final HJNetworkInfoActivity direct = openNetInfo(MAC_B);
        assertTrue(AppTestSupport.waitFor(() -> "未连接".equals(text(direct.getWindow().getDecorView(), R.id.tv_intent_state)), 5000));
        assertEquals("0.0.0.0", text(direct.getWindow().getDecorView(), R.id.tv_wap_ip));
        // Box B also got only getNetInformation, reached without the server.
        assertEquals(Arrays.asList("getNetInformation"), boxB.calls());
    }

    @Test
    public void networkSettingTabsShowTheirForms() {
        HJNetworkSettingActivity setting = Robolectric.buildActivity(HJNetworkSettingActivity.class).setup().get();
        View staticForm = setting.findViewById(R.id.networkset_layout_static);
        View pppoeForm = setting.findViewById(R.id.networkset_layout_pppoe);
        // Both forms start hidden, and each tab click below shows at most one of them.
        assertEquals(View.GONE, staticForm.getVisibility());
        assertEquals(View.GONE, pppoeForm.getVisibility());

        setting.findViewById(R.id.tx_networkset_static).performClick();
        assertEquals(View.VISIBLE, staticForm.getVisibility());
        assertEquals(View.GONE, pppoeForm.getVisibility());

        setting.findViewById(R.id.tx_networkset_pppoe).performClick();
        assertEquals(View.GONE, staticForm.getVisibility());
        assertEquals(View.VISIBLE, pppoeForm.getVisibility());

        setting.findViewById(R.id.tx_networkset_dynamic).performClick();
        // After returning to the dynamic tab, only the PPPoE form's state is asserted.
        assertEquals(View.GONE, pppoeForm.getVisibility());
    }

    @Test
    public void boxSettingsSwitchTabsPickASpeedAndConfirmCommands() {
        HJDeviceManageActivity devices = Robolectric.buildActivity(HJDeviceManageActivity.class).setup().get();
        LinearLayout tabs = devices.findViewById(R.id.llt_boxtype_device);
        ViewPager pager = devices.findViewById(R.id.viewpage_device);
        // Six children in the tab strip; child 1 carries "盒子1".
        assertEquals(6, tabs.getChildCount());
        assertEquals("盒子1", ((TextView) tabs.getChildAt(1)).getText().toString());

        tabs.getChildAt(2).performClick();
        // Idling the main looper runs the posted page change, so getCurrentItem reflects the
        // click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // The selected tab is drawn #0288f5 and the unselected ones #999999.
        assertEquals(Color.parseColor("#0288f5"), ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
        assertEquals(Color.parseColor("#999999"), ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

        // Takes the fragment the adapter returns for position 2 and works on its root view.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        // The left speed button shows "80Mbps"; the right one opens a dialog whose submit switches
        // the text to "80%" and closes the dialog.
        page.findViewById(R.id.tv_speed_left).performClick();
        assertEquals("80Mbps", text(page, R.id.tx_percent));
        page.findViewById(R.id.tv_speed_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pw_precent_submit).performClick();
        assertEquals("80%", text(page, R.id.tx_percent));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The restart button opens a confirmation dialog with that question; its right button
        // dismisses it. Here only the dialog is checked, not what the box received.
        page.findViewById(R.id.img_Restart_router).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确定要重启路由器吗？", text(confirm.getWindow().getDecorView(), R.id.tv_dialog_content));
        confirm.findViewById(R.id.tv_dialog_right).performClick();
        assertFalse(confirm.isShowing());
    }

    /**
     * Only the MAC and the name are set; every other field keeps its default.
     */
    private static UserPluginVO plugin(String mac, String name) {
        UserPluginVO vo = new UserPluginVO();
        vo.sethMacId(mac);
        vo.setName(name);
        return vo;
    }

    /** Box A with a 2.4G and a 5G client, box B with a 2.4G one; the terminal screen's intent as HJBoxManageActivity starts it. */
    private Intent terminalsWithThreeClients() {
        // The last two numbers are summed on the "全部" page: the fifth column gives 2+4+6 = 12 →
        // "12.0KB/s" up and the fourth 10+20+30 = 60 → "60.0KB/s" down; box A alone gives 2+4 = 6
        // → "6.0KB/s".
        boxA.addClient("11:22:33:44:55:01", "phone1", "2.4G", 10, 2);
        boxA.addClient("11:22:33:44:55:02", "phone2", "5G", 20, 4);
        boxB.addClient("11:22:33:44:55:03", "phone3", "2.4G", 30, 6);
        // Plugin order sets tab order after "全部" at 0: tab 1 is box A (前台), tab 2 box B (后厨). The
        // Serializable cast selects that putExtra overload.
        List<UserPluginVO> plugins = new ArrayList<UserPluginVO>(Arrays.asList(plugin(MAC_A, "前台"), plugin(MAC_B, "后厨")));
        return new Intent(app, HJTerminalInfoActivity.class)
                .putExtra("mUserPluginList", (Serializable) plugins).putExtra("businessId", businessId);
    }

    @Test
    public void terminalsPerBoxAndSummedOnAll() throws Exception {
        Intent intent = terminalsWithThreeClients();
        ActivityController<HJTerminalInfoActivity> controller = Robolectric.buildActivity(HJTerminalInfoActivity.class, intent).setup();
        HJTerminalInfoActivity terminals = controller.get();
        // The screen puts itself on ActivityStackManager's stack once, on creation.
        assertEquals(1, countOnStack(terminals));

        LinearLayout tabs = terminals.findViewById(R.id.llt_boxtype_device);
        final ViewPager pager = terminals.findViewById(R.id.viewpage_device);
        assertEquals("全部", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("后厨", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Color.parseColor("#0288f5"), ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

        final View all = page(pager, 0);
        // Three clients in all: the 2.4G list holds phone1 and phone3, the 5G list holds phone2.
        assertTrue(AppTestSupport.waitFor(() -> "3".equals(text(all, R.id.tx_terminal_number)), 5000));
        assertEquals("12.0KB/s", text(all, R.id.tx_terminal_upflow));
        assertEquals("60.0KB/s", text(all, R.id.tx_terminal_downflow));
        assertEquals(2, ((ListView) all.findViewById(R.id.listView1)).getAdapter().getCount());
        assertEquals(1, ((ListView) all.findViewById(R.id.listView1_5g)).getAdapter().getCount());
        // Filling the "全部" page cost each box exactly one call.
        assertEquals(1, boxA.calls().size());
        assertEquals(1, boxB.calls().size());

        // box A's page: from the cache the "全部" page filled, without asking the box again
        tabs.getChildAt(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final View a = page(pager, 1);
        // Box A's two clients, with up flow 2+4; its call count staying at 1 shows the cache
        // served this page.
        assertEquals("2", text(a, R.id.tx_terminal_number));
        assertEquals("6.0KB/s", text(a, R.id.tx_terminal_upflow));
        assertEquals(1, ((ListView) a.findViewById(R.id.listView1_5g)).getAdapter().getCount());
        assertEquals(1, boxA.calls().size());

        // The back button takes the screen off the stack again.
        terminals.findViewById(R.id.include_left_head).performClick();
        assertEquals(0, countOnStack(terminals));
    }

    @Test
    public void aBandLeftWithoutClientsOnReloadShowsNoRows() throws Exception {
        Intent intent = terminalsWithThreeClients();
        HJTerminalInfoActivity terminals = Robolectric.buildActivity(HJTerminalInfoActivity.class, intent).setup().get();
        LinearLayout tabs = terminals.findViewById(R.id.llt_boxtype_device);
        final ViewPager pager = terminals.findViewById(R.id.viewpage_device);
        final View all = page(pager, 0);
        assertTrue(AppTestSupport.waitFor(() -> "3".equals(text(all, R.id.tx_terminal_number)), 8000));
        final ListView list5g = all.findViewById(R.id.listView1_5g);
        assertEquals(1, list5g.getAdapter().getCount());

        // a second terminal screen opened over it and closed again drops the client cache both
        // use, so the next visit asks the boxes again; by then box A's only 5G client has left
        ActivityController<HJTerminalInfoActivity> second = Robolectric.buildActivity(HJTerminalInfoActivity.class, intent).setup();
        second.get().findViewById(R.id.include_left_head).performClick();
        second.pause().stop().destroy();
        // The client is removed after the second screen has closed and before the tabs are
        // clicked, so the fresh requests see only phone1 on box A.
        boxA.removeClient("11:22:33:44:55:02");
        tabs.getChildAt(1).performClick();
        final View a = page(pager, 1);
        // Box A now has phone1 only ("1"), and the "全部" page phone1 plus phone3 ("2").
        assertTrue(AppTestSupport.waitFor(() -> "1".equals(text(a, R.id.tx_terminal_number)), 8000));
        tabs.getChildAt(0).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "2".equals(text(all, R.id.tx_terminal_number)), 8000));

        // laid out again: the 5G list has no rows left
        View root = terminals.getWindow().getDecorView();
        // Measures and lays out the root at its current size, because getChildCount counts only
        // rows placed by a layout pass, not what the adapter holds.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        assertEquals(0, list5g.getAdapter().getCount());
        assertEquals(0, list5g.getChildCount());
        // With no 5G rows the 5G title is hidden, while the 2.4G list keeps phone1 and phone3.
        assertEquals(View.GONE, all.findViewById(R.id.list_title_5g).getVisibility());
        assertEquals(2, ((ListView) all.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    /**
     * The same lookup as the speed test uses: the adapter's fragment for the position, then its
     * root view.
     */
    private static View page(ViewPager pager, int position) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /**
     * Reads ActivityStackManager's private activityStack by reflection and counts entries by
     * reference, so an activity pushed twice counts 2 and one never pushed counts 0.
     */
    private static int countOnStack(Activity activity) throws Exception {
        Field field = ActivityStackManager.class.getDeclaredField("activityStack");
        field.setAccessible(true);
        int count = 0;
        for (Object entry : (List<?>) field.get(ActivityStackManager.getInstance())) {
            count += entry == activity ? 1 : 0;
        }
        return count;
    }
}
