/*
 * Exercises the promotions tab of MainActivity against a local CityServer whose store holds
 * promotions, tickets and claims. Helpers log a user in through both saved prefs and the session,
 * fake a GPS fix, and open MainActivity on a tab while keeping its controller for later intents.
 * Others find the visible child fragment and lay out a ListView so its rows exist to click. The
 * tests run from nearby discounts and their phone dialog, through claiming cards from the list and
 * the detail page and the claim rules, to deleting claim records from their swipe menus. The last
 * test has push messages drive the red dot and reopen the tab. Server state is read straight from
 * the store to confirm each change.
 */
package com.calrezo.promotions;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.AppTestSupport;
import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.main.R;
import com.calrezo.main.activity.MainActivity;
import com.calrezo.module.promotions.activity.HJMyCardDetailActivity;
import com.calrezo.module.promotions.activity.HJPromotionsActivity;
import com.calrezo.module.promotions.activity.HJReceiveRecordsActivity;
import com.calrezo.module.promotions.fragment.HJMyCardFragment;
import com.calrezo.module.promotions.fragment.HJPreferentialFragment;
import com.calrezo.server.CityServer;
import com.calrezo.server.Store;
import com.calrezo.service.networkservice.httpmodel.UserInfoVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The promotions tab (tab 1 of MainActivity) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTabTest {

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

    // ---- helpers ----

    private String logIn(String phone) {
        // The token goes to both AppPrefs and AppSession, so code reading either one sees the same
        // login, and user info starts empty; the new user's id is returned for looking up claims.
        String userId = server.addUser(phone, "pw", null);
        UserTokenVO token = new UserTokenVO();
        token.setUserId(userId);
        token.setToken(server.issueToken(userId));
        AppPrefs.getInstance().saveUserToken(token, app);
        AppSession.getInstance().setUserToken(token);
        AppSession.getInstance().setUserInfo(new UserInfoVO());
        return userId;
    }

    private void standAt(double longitude, double latitude) {
        // Only fine location is granted here; the GPS fix is stamped with the current time so it
        // counts as fresh.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(longitude);
        here.setLatitude(latitude);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
    }

    /**
     * Kept by openMain so a test can deliver a new Intent to the same MainActivity.
     */
    private ActivityController<MainActivity> mainController;

    private MainActivity openMain(int tab) {
        Intent intent = new Intent(app, MainActivity.class);
        // A negative tab leaves mSelecteIndex out and MainActivity opens on its default tab; 1
        // opens promotions.
        if (tab >= 0) {
            intent.putExtra("mSelecteIndex", tab);
        }
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return mainController.get();
    }

    private static <T extends Fragment> T shown(List<Fragment> fragments, Class<T> type) {
        // Returns the first fragment of the type that is not hidden, or null when there is none,
        // which tells callers which tab or sub-tab is showing.
        for (Fragment f : fragments) {
            if (type.isInstance(f) && !f.isHidden()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static HJPromotionsActivity promotionsTab(MainActivity main) {
        return shown(main.getSupportFragmentManager().getFragments(), HJPromotionsActivity.class);
    }

    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<View>();
        // Measuring and laying out at 1080 by 6000 px makes the ListView create its row views;
        // only rows that fit in 6000 px are returned, so callers call this again after the adapter
        // changes.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String latestToast() {
        // Null when no toast has appeared since the last reset; otherwise all text found in the
        // toast's view.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : texts(toast.getView());
    }

    private static String texts(View v) {
        // A TextView gives its own text and a group gives its children's texts joined depth-first
        // with no separator; any other view gives an empty string.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private Store store() {
        return server.store();
    }

    private static UMessage push(String custom) {
        // custom is the payload under test, and msg_id is built from it so different payloads get
        // different ids.
        UMessage message = new UMessage();
        message.msg_id = "m-" + custom;
        message.custom = custom;
        return message;
    }

    // ---- nearby discounts ----

    @Test
    public void nearbyDiscountsListPromotionsWithTheirShopsAndAtMostThreePhones() throws Exception {
        MainActivity main = openMain(1);
        final ListView list = main.findViewById(R.id.listView2);
        // Opened on tab 1 with no push, the promotions tab shows the preferential sub-fragment,
        // whose list must hold two promotions.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
        assertNotNull(shown(promotionsTab(main).getChildFragmentManager().getFragments(), HJPreferentialFragment.class));

        View first = rows(list).get(0);
        assertEquals("远方书店", text(first, R.id.tv_name_shop));
        // Tapping the first row's image must open a dialog.
        first.findViewById(R.id.img_backround).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View second = rows(list).get(1);
        assertEquals("第二杯半价", text(second, R.id.tv_title_preferential));

        // the second shop of the coffee promotion has four numbers: the dialog shows three
        ViewGroup addresses = second.findViewById(R.id.llt_address);
        assertEquals(2, addresses.getChildCount());
        addresses.getChildAt(1).findViewById(R.id.image_call).performClick();
        Dialog phones = ShadowDialog.getLatestDialog();
        // The dialog's third number slot holds a number and is visible.
        assertEquals("13800000103", text(phones.getWindow().getDecorView(), R.id.tv_phone_number_3));
        assertEquals(View.VISIBLE, phones.findViewById(R.id.llt_phone_number_3).getVisibility());
    }

    // ---- cards to claim ----

    @Test
    public void ticketPushOpensTheCardsNearbyAndACardIsClaimedOrBlocked() throws Exception {
        logIn("13900000001");
        standAt(120.15, 30.26);
        // The push is handled before the tab opens, so opening tab 1 lands on the cards sub-tab;
        // without a push, the card detail test has to click over to it.
        PushAgent.getInstance(app).getMessageHandler().getNotification(app, push("1"));

        MainActivity main = openMain(1);
        final ListView list = main.findViewById(R.id.mycard_list);
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000));
        HJMyCardFragment cards = shown(promotionsTab(main).getChildFragmentManager().getFragments(), HJMyCardFragment.class);
        assertNotNull(cards);
        final TextView count = main.findViewById(R.id.tx_mycard_number);
        // the far shop's card is not near; the sold-out card is listed but not counted
        assertTrue(count.getText().toString().startsWith("2"));
        // Row 1 is the sold-out card, whose second status label shows the sold-out text.
        assertEquals("已领完", text(rows(list).get(1), R.id.card_status_2));

        // claim the newest card ("免费甜点", one in stock)
        rows(list).get(0).findViewById(R.id.card_status).performClick();
        // A claimed card leaves the list and the count drops by one, while the stock of store
        // ticket 2 falls from 1 to 0.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        assertTrue(count.getText().toString().startsWith("1"));
        assertEquals(0, store().tickets.get(2).issueCount);

        // the info popup dims MainActivity's window; blocking the shop drops its cards
        View info = rows(list).get(0).findViewById(R.id.info_img);
        // The info icon acts when a touch ends, so an ACTION_UP is dispatched instead of a click;
        // the popup it opens dims the activity window to alpha 0.5.
        info.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(0.5f, main.getWindow().getAttributes().alpha, 0.001f);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((CheckBox) popup.findViewById(R.id.text_store)).setChecked(true);
        popup.findViewById(R.id.button).performClick();
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 0, 5000));
        assertTrue(count.getText().toString().startsWith("0"));
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0.001f);
    }

    @Test
    public void twoCardsClaimedBeforeTheFirstReplyAreTheOnesRemoved() throws Exception {
        String userId = logIn("13900000006");
        standAt(120.15, 30.26);
        PushAgent.getInstance(app).getMessageHandler().getNotification(app, push("1"));
        MainActivity main = openMain(1);
        final ListView list = main.findViewById(R.id.mycard_list);
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000));
        List<View> cards = rows(list);
        assertEquals("免费甜点", text(cards.get(0), R.id.card_info));
        assertEquals("满50减10", text(cards.get(2), R.id.card_info));

        // the second tap comes after the server took the first claim but before its reply is shown
        cards.get(0).findViewById(R.id.card_status).performClick();
        // Polls the store directly, for at most 5 s and without idling the main looper, until the
        // server has recorded the first claim.
        long end = System.currentTimeMillis() + 5000;
        while (store().userTickets.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        cards.get(2).findViewById(R.id.card_status).performClick();

        // Both tapped cards, and not their neighbour, must leave the list: one row remains, and
        // the store holds two claims, for tickets 2 and 0.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1 && store().userTickets.size() == 2, 5000));
        assertEquals("咖啡八折", text(rows(list).get(0), R.id.card_info));
        assertNotNull(store().claimOf(userId, store().tickets.get(2).id));
        assertNotNull(store().claimOf(userId, store().tickets.get(0).id));
    }

    // ---- card detail ----

    @Test
    public void cardDetailClaimsTheCardAndOpensTheRecordsButASoldOutCardCannotBeClaimed() throws Exception {
        logIn("13900000002");
        MainActivity main = openMain(1);
        // Without a push the tab opens on nearby discounts, so the cards sub-tab is chosen by its
        // label; with no location set, four cards are listed.
        main.findViewById(R.id.tv_preferential_promotions).performClick();
        assertTrue(AppTestSupport.waitFor(() -> main.findViewById(R.id.mycard_list) != null
                && ((ListView) main.findViewById(R.id.mycard_list)).getAdapter() != null
                && ((ListView) main.findViewById(R.id.mycard_list)).getAdapter().getCount() == 4, 5000));
        ListView list = main.findViewById(R.id.mycard_list);

        // row 2 is the sold-out card: its detail has a grey button that starts nothing
        list.performItemClick(rows(list).get(2), 2, 2);
        Intent soldOut = shadowOf(main).getNextStartedActivity();
        HJMyCardDetailActivity detail = Robolectric.buildActivity(HJMyCardDetailActivity.class, soldOut).setup().get();
        assertFalse(detail.findViewById(R.id.get).hasOnClickListeners());

        // Row 3's detail loads a list of two entries; claiming finishes the detail, starts the
        // records screen, and leaves one claim in the store.
        list.performItemClick(rows(list).get(3), 3, 3);
        Intent claimable = shadowOf(main).getNextStartedActivity();
        final HJMyCardDetailActivity card = Robolectric.buildActivity(HJMyCardDetailActivity.class, claimable).setup().get();
        assertTrue(AppTestSupport.waitFor(() -> ((ListView) card.findViewById(R.id.ListView_mycard)).getAdapter() != null, 5000));
        assertEquals(2, ((ListView) card.findViewById(R.id.ListView_mycard)).getAdapter().getCount());
        card.findViewById(R.id.get).performClick();
        assertTrue(AppTestSupport.waitFor(card::isFinishing, 5000));
        assertEquals(HJReceiveRecordsActivity.class.getName(),
                shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, store().userTickets.size());
    }

    // ---- claim rules ----

    @Test
    public void aCardIsClaimedOncePerUserWhileItsStockLasts() throws Exception {
        String first = logIn("13900000003");
        Store store = store();
        // Store tickets 2 and 1 are the dessert and coffee cards; the dessert has one in stock, so
        // the first user's claim empties it.
        Store.Ticket dessert = store.tickets.get(2);
        Store.Ticket coffee = store.tickets.get(1);
        claimThroughTheDetail(dessert.id);
        assertEquals(0, dessert.issueCount);
        assertNotNull(store.claimOf(first, dessert.id));

        // A repeat claim by the same user is refused with the already-claimed toast.
        claimThroughTheDetail(dessert.id);
        assertEquals("您已领取过该卡券", latestToast());

        // A second user gets the sold-out toast for the dessert; after also trying the coffee
        // card, the store still holds only one claim.
        logIn("13900000004");
        claimThroughTheDetail(dessert.id);
        assertEquals("卡券已领完", latestToast());
        claimThroughTheDetail(coffee.id);
        assertEquals(1, store.userTickets.size());
    }

    private void claimThroughTheDetail(long ticketId) throws Exception {
        // Fills only what this flow needs: the ticket id, an issue count of 1 and a business id.
        // Toasts are reset before the click so that latestToast reports this claim's reply. The
        // wait's result is not checked here, and the assertions are left to the caller.
        com.calrezo.service.networkservice.httpmodel.TicketVO vo = new com.calrezo.service.networkservice.httpmodel.TicketVO();
        vo.setId(ticketId);
        vo.setIssueCount(1);
        vo.setBusinessId("b-101");
        Intent intent = new Intent(app, HJMyCardDetailActivity.class).putExtra("ticket", vo);
        HJMyCardDetailActivity detail = Robolectric.buildActivity(HJMyCardDetailActivity.class, intent).setup().get();
        ShadowToast.reset();
        detail.findViewById(R.id.get).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 5000);
    }

    // ---- claimed records ----

    @Test
    public void swipingAUsedRecordRemovesThatRecordOnly() throws Exception {
        String userId = logIn("13900000005");
        Store store = store();
        // Ticket 0 is claimed before ticket 3, so ticket 3's claim is the newest.
        claimThroughTheDetail(store.tickets.get(0).id);
        claimThroughTheDetail(store.tickets.get(3).id);
        store.claimOf(userId, store.tickets.get(0).id).status = 1; // used at the shop

        final HJReceiveRecordsActivity records = Robolectric.buildActivity(HJReceiveRecordsActivity.class).setup().get();
        final ListView list = records.findViewById(R.id.list_receive);
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 5000));
        // header, the newest (unused) claim, the used one, footer
        View used = rows(list).get(2);
        assertTrue(texts(used).contains("已兑换"));
        // The last child of a row is its swipe menu, and the menu's second child is delete, so
        // clicking it directly does what a swipe and a tap on delete would.
        ViewGroup usedMenu = (ViewGroup) ((ViewGroup) used).getChildAt(((ViewGroup) used).getChildCount() - 1);
        usedMenu.getChildAt(1).performClick();
        // Deleting the used claim leaves three rows and keeps that claim in the store flagged as
        // deleted, and the unused claim moves up to row 1.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 3, 5000));
        assertTrue(store.claimOf(userId, store.tickets.get(0).id).deleted);
        assertTrue(texts(rows(list).get(1)).contains("满100减20"));

        // an unused record is refused
        View unused = rows(list).get(1);
        ViewGroup unusedMenu = (ViewGroup) ((ViewGroup) unused).getChildAt(((ViewGroup) unused).getChildCount() - 1);
        unusedMenu.getChildAt(1).performClick();
        assertEquals("未兑换的卡券不能删除", latestToast());
        assertFalse(store.claimOf(userId, store.tickets.get(3).id).deleted);
    }

    // ---- pushes and the red dot ----

    @Test
    public void promotionPushesShowTheRedDotAndOpenTheTabWhichClearsIt() throws Exception {
        // Without a tab extra, MainActivity opens on its default tab while the dot is checked.
        MainActivity main = openMain(-1);
        final View dot = main.findViewById(R.id.main_promotion_dot);
        // the box service's red-dot poll finds the newest promotion
        assertTrue(AppTestSupport.waitFor(() -> dot.getVisibility() == View.VISIBLE, 5000));
        // Opening promotions hides the dot once the looper runs; switching back to network sets up
        // the loop below.
        main.findViewById(R.id.main_tab_promotions).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dot.getVisibility());
        main.findViewById(R.id.main_tab_network).performClick();

        // Each payload must show the dot and set the unread flag, and its notification click must
        // start MainActivity on tab 1 and clear the flag. Sending that intent through the kept
        // controller must show the promotions tab with the dot hidden. Going back to network lets
        // the next payload start from the same state.
        for (String custom : new String[] {"1", "2"}) {
            PushAgent.getInstance(app).getMessageHandler().getNotification(app, push(custom));
            assertTrue(AppTestSupport.waitFor(() -> dot.getVisibility() == View.VISIBLE, 2000));
            assertTrue(AppPrefs.getInstance().hasUnreadTicketMessage(app));

            PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, push(custom));
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(1, opened.getIntExtra("mSelecteIndex", 0));
            assertFalse(AppPrefs.getInstance().hasUnreadTicketMessage(app));
            mainController.newIntent(opened);
            assertTrue(AppTestSupport.waitFor(() -> promotionsTab(main) != null, 2000));
            assertEquals(View.GONE, dot.getVisibility());
            main.findViewById(R.id.main_tab_network).performClick();
        }
    }
}
