/*
 * Tests the merchant's promotion-management screens under Robolectric against an in-process server
 * whose Store is seeded directly. The screens covered are the hub, code verification, the type
 * screen, the release form (validation, submit, edit), shop selection, both detail screens, the
 * tabbed list and validation records. setUp registers one user, stores its token in AppSession and
 * AppPrefs, and adds head business B1 and branch B2 under B1. campaign() adds B1 campaigns,
 * sending status-4 ones through PromoteManageArea.review. The screens' content is read back as
 * flattened text, and asynchronous loads are awaited for up to 8000 ms.
 */
package com.calrezo.module.merchant.promotemanage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.AppTestSupport;
import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.main.R;
import com.calrezo.module.merchant.promotemanage.activity.HJCardOrPromoteDetailActivity;
import com.calrezo.module.merchant.promotemanage.activity.HJPromoteActivity;
import com.calrezo.module.merchant.promotemanage.activity.HJPromoteDetailActivity;
import com.calrezo.module.merchant.promotemanage.activity.HJPromoteListActivity;
import com.calrezo.module.merchant.promotemanage.activity.HJPromoteTypeActivity;
import com.calrezo.module.merchant.promotemanage.activity.HJReleasePromoteActivity;
import com.calrezo.module.merchant.promotemanage.activity.HJSelectStoreActivity;
import com.calrezo.module.merchant.promotemanage.activity.HJValidationRecordActivity;
import com.calrezo.server.CityServer;
import com.calrezo.server.PromoteManageArea;
import com.calrezo.server.Store;
import com.calrezo.service.networkservice.httpmodel.BusinessPromotion;
import com.calrezo.service.networkservice.httpmodel.BusinessVO;
import com.calrezo.service.networkservice.httpmodel.UserInfoVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;

import kankan.wheel.loopview.LoopView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Promotion management as a merchant reaches it: the hub of one business and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class PromoteManageTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. It is used to put campaign validity
     * one day either side of now.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private CityServer server;
    private Store store;
    /**
     * This user owns every business and campaign that the tests create.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        store = server.store();
        userId = server.addUser("13800000001", "hash", "店主");
        UserTokenVO token = new UserTokenVO();
        token.setUserId(userId);
        token.setToken(server.issueToken(userId));
        AppSession.getInstance().setUserToken(token);
        // The token is kept both in the session and in saved preferences, so screens reading
        // either source find the same user.
        AppPrefs.getInstance().saveUserToken(token, RuntimeEnvironment.getApplication());
        UserInfoVO info = new UserInfoVO();
        info.setUserId(userId);
        AppSession.getInstance().setUserInfo(info);
        business("B1", "总店", null);
        business("B2", "分店", "B1");
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopServer(server);
    }

    /**
     * A null head makes a head store (storeType 0). Otherwise the business is a branch (storeType
     * 2) that records its head's id. Each address is the name followed by "地址".
     */
    private void business(String id, String name, String head) {
        Store.Business b = new Store.Business();
        b.id = id;
        b.userId = userId;
        b.businessName = name;
        b.address = name + "地址";
        store.businesses.add(b);
        Store.BusinessInfo info = new Store.BusinessInfo();
        info.storeType = head == null ? 0 : 2;
        info.headBusinessId = head;
        store.businessInfos.put(id, info);
    }

    /** A campaign of B1 as the release screen would have stored it, then reviewed as asked. */
    private Store.Campaign campaign(int category, int status, String title) {
        Store.Campaign c = new Store.Campaign();
        c.id = store.nextId();
        c.userId = userId;
        c.businessId = "B1";
        c.category = category;
        c.status = status == 4 ? 1 : status;
        c.title = title;
        c.content = title + "规则";
        c.type = 1;
        c.totalCount = 10;
        c.fatherFlag = 1;
        // The list is mutable, so the server can change the shops later. Only B2 is listed, with
        // fatherFlag 1 set alongside it.
        c.businessIds = new ArrayList<String>(Arrays.asList("B2"));
        c.customerTypeIds.add(1L);
        // The validity runs from one day before now to one day after, so the campaign is current
        // whenever the test runs.
        c.beginDate = new Date(System.currentTimeMillis() - DAY);
        c.endDate = new Date(System.currentTimeMillis() + DAY);
        store.campaigns.add(c);
        if (status == 4) {
            // The campaign must already be in the store before review, since review looks it up by
            // id.
            PromoteManageArea.review(store, c.id, true, null);
        }
        return c;
    }

    /**
     * These are the extras the hub passes to the screens it opens, so every screen here starts as
     * if reached from B1's hub.
     */
    private Intent hubIntent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("businessId", "B1")
                .putExtra("businessName", "总店").putExtra("businessAddress", "总店地址").putExtra("roleId", "1");
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible, before
        // the tests touch it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Walks the view tree depth-first, appending each TextView's text and a '|'. A layout holding
     * "A" and "B" gives "A|B|". ListViews are skipped here, and their rows come from rows()
     * instead.
     */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Each row is built freshly through the adapter with no recycled view, one line per row.
        // With no adapter the result is empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return sb.toString();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog has been shown, so contains() checks simply fail
        // instead of throwing.
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    private static String toastText() {
        StringBuilder sb = new StringBuilder();
        // Collects every toast shown in the application so far, so a message from earlier in the
        // test still matches.
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            sb.append(texts(t.getView()));
        }
        return sb.toString();
    }

    private static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        return AppTestSupport.waitFor(condition, 8000);
    }

    @Test
    public void hubListsRunningCardsAndOpensItsScreens() throws Exception {
        // Only the approved card should appear in the hub list. The approved category-1 promotion
        // and the status-5 card must both be left out.
        campaign(2, 4, "运行卡券");
        campaign(1, 4, "优惠促销");
        campaign(2, 5, "草稿卡券");
        HJPromoteActivity hub = open(HJPromoteActivity.class, hubIntent(HJPromoteActivity.class));
        ListView list = hub.findViewById(R.id.promotion_list);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertTrue(rows(list).contains("运行卡券"));

        list.performItemClick(null, 0, 0);
        assertEquals(HJCardOrPromoteDetailActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // Each tile pairs by index with the screen it must start, and every started intent must
        // carry businessId B1.
        int[] tiles = {R.id.llt_2_promote, R.id.llt_3_promote, R.id.llt_4_promote};
        Class<?>[] screens = {HJValidationRecordActivity.class, HJPromoteListActivity.class, HJPromoteTypeActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            hub.findViewById(tiles[i]).performClick();
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("B1", next.getStringExtra("businessId"));
        }
    }

    @Test
    public void codeVerificationAcceptsAnIssuedCodeOnceAndRefusesOthers() throws Exception {
        Store.Campaign card = campaign(2, 4, "运行卡券");
        // Issues one code for the running card through the server area and keeps it to type in.
        String code = PromoteManageArea.issueCode(store, card.id, "20001");
        HJPromoteActivity hub = open(HJPromoteActivity.class, hubIntent(HJPromoteActivity.class));
        EditText input = hub.findViewById(R.id.verify_edit);

        input.setText("ABCD");
        hub.findViewById(R.id.verify_btn).performClick();
        // The malformed input is refused straight away, without waiting on the server.
        assertTrue(dialogText().contains("兑换码输入错误"));
        ShadowDialog.getLatestDialog().dismiss();

        input.setText(code);
        // The field groups the code into blocks of four separated by spaces, so a 12-character
        // "ABCDEFGHIJKL" shows as "ABCD EFGH IJKL".
        assertEquals(code.substring(0, 4) + " " + code.substring(4, 8) + " " + code.substring(8), input.getText().toString());
        hub.findViewById(R.id.verify_btn).performClick();
        assertTrue(waitFor(() -> dialogText().contains("验证成功！")));
        assertEquals(1, card.usedCount);
        // A successful check both raises usedCount and stamps the code's usedTime.
        assertNotNull(store.conversionCodes.get(code).usedTime);
        ShadowDialog.getLatestDialog().dismiss();

        // used again, and a code nobody issued: refused in the hub's dialog, the card stays used once
        hub.findViewById(R.id.verify_btn).performClick();
        assertTrue(waitFor(() -> dialogText().contains("兑换码已被使用")));
        ShadowDialog.getLatestDialog().dismiss();
        input.setText("ZZZZZZZZZZZZ");
        hub.findViewById(R.id.verify_btn).performClick();
        assertTrue(waitFor(() -> dialogText().contains("兑换码不存在")));
        // Neither refusal changes usedCount.
        assertEquals(1, card.usedCount);
    }

    @Test
    public void typeScreenOpensTheCardFormAndPassesItsResultOn() {
        HJPromoteTypeActivity type = open(HJPromoteTypeActivity.class, hubIntent(HJPromoteTypeActivity.class));
        type.findViewById(R.id.rlt_type1_promotetype).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(type).getNextStartedActivityForResult();
        assertEquals(HJReleasePromoteActivity.class.getName(), next.intent.getComponent().getClassName());
        // The type1 row opens the form with type "card", and the form's OK result finishes the
        // type screen with OK too.
        assertEquals("card", next.intent.getStringExtra("type"));
        shadowOf(type).receiveResult(next.intent, Activity.RESULT_OK, new Intent());
        assertTrue(type.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(type).getResultCode());
    }

    private HJReleasePromoteActivity cardForm() {
        return open(HJReleasePromoteActivity.class, hubIntent(HJReleasePromoteActivity.class).putExtra("type", "card"));
    }

    @Test
    public void releaseFormRefusesMissingFieldsAndDatesOutOfOrder() throws Exception {
        HJReleasePromoteActivity form = cardForm();
        form.findViewById(R.id.bt_submit_releasePro).performClick();
        // An empty form is refused with the missing-name toast before any other check.
        assertTrue(toastText().contains("请输入促销名称"));

        form.findViewById(R.id.llt_startTime_releasePro).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        LoopView startYear = dates.findViewById(R.id.loop_promotelist_start1);
        long t = System.currentTimeMillis();
        // Dragging the start-year wheel 5000 px from its default leaves the chosen start after the
        // end. Confirming the dialog then gives the order toast.
        startYear.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5000, 0));
        startYear.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 0, 0));
        startYear.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 0, 0));
        Thread.sleep(2100); // the toast helper drops a repeat within 2 s
        dates.findViewById(R.id.submit_dialog_promotelist).performClick();
        assertTrue(toastText().contains("起始时间不能大于结束时间"));
        // After the refusal the start field stays empty and nothing reaches the store.
        assertEquals("", ((TextView) form.findViewById(R.id.et_startTime_releasePro)).getText().toString());
        assertTrue(store.campaigns.isEmpty());
    }

    @Test
    public void releaseFormSubmitsACardForReview() throws Exception {
        HJReleasePromoteActivity form = cardForm();
        ((EditText) form.findViewById(R.id.et_proName_releasePro)).setText("满减卡");
        ((EditText) form.findViewById(R.id.et_content_releasePro)).setText("满100减20");
        form.findViewById(R.id.llt_cardType_releasePro).performClick();
        // Confirms the card-type dialog with its pw_precent_submit button.
        ShadowDialog.getLatestDialog().findViewById(R.id.pw_precent_submit).performClick();
        ((EditText) form.findViewById(R.id.et_cardnumber_releasePro)).setText("50");
        form.findViewById(R.id.llt_startTime_releasePro).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_dialog_promotelist).performClick();
        form.findViewById(R.id.llt_joinshop_releasePro).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        ArrayList<BusinessVO> shops = new ArrayList<BusinessVO>();
        for (String[] s : new String[][]{{"B1", "总店"}, {"B2", "分店"}}) {
            BusinessVO b = new BusinessVO();
            b.setId(s[0]);
            b.setBusinessName(s[1]);
            shops.add(b);
        }
        // Both B1 and B2 come back from the picker.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selReleaseObj", shops));
        form.findViewById(R.id.bt_submit_releasePro).performClick();

        assertTrue(waitFor(form::isFinishing));
        Store.Campaign c = store.campaigns.get(0);
        assertEquals("满减卡", c.title);
        assertEquals(1, c.status);
        assertEquals(2, c.category);
        assertEquals(50, c.totalCount);
        assertEquals(1, c.fatherFlag);
        // Although the picker returned both shops, the stored card lists only B2, with fatherFlag
        // 1. It is stored with status 1, category 2 and a total of 50.
        assertEquals(Arrays.asList("B2"), c.businessIds);
    }

    @Test
    public void longCardCountShowsTheLimitInsteadOfCrashing() {
        HJReleasePromoteActivity form = cardForm();
        ((EditText) form.findViewById(R.id.et_cardnumber_releasePro)).setText("12345678901");
        assertTrue(toastText().contains("卡券数量最大不超过100000，请重新输入！"));
    }

    @Test
    public void editingASavedPromotionFillsTheFormAndSubmitsIt() throws Exception {
        Store.Campaign saved = campaign(2, 5, "草稿卡券");
        // promoteId is passed as an int and status as the string "5", the types the form reads for
        // editing.
        HJReleasePromoteActivity form = open(HJReleasePromoteActivity.class, hubIntent(HJReleasePromoteActivity.class)
                .putExtra("type", "card").putExtra("promoteId", (int) saved.id).putExtra("status", "5"));
        TextView shopNames = form.findViewById(R.id.tv_shopName_releasePro);
        // The shop field fills only after the saved campaign loads, and it shows both 总店 and 分店
        // although businessIds holds only B2.
        assertTrue(waitFor(() -> "总店，分店".equals(shopNames.getText().toString())));
        assertEquals("草稿卡券", ((EditText) form.findViewById(R.id.et_proName_releasePro)).getText().toString());
        assertEquals("新客户", ((TextView) form.findViewById(R.id.tv_object_releasePro)).getText().toString());

        form.findViewById(R.id.bt_submit_releasePro).performClick();
        assertTrue(waitFor(form::isFinishing));
        assertEquals(1, saved.status);
        // Resubmitting the draft moves it to status 1 in place, and no second campaign is added.
        assertEquals(1, store.campaigns.size());
    }

    @Test
    public void shopSelectionListsSubShopsAndReturnsTheChosenOnes() throws Exception {
        HJSelectStoreActivity select = open(HJSelectStoreActivity.class,
                hubIntent(HJSelectStoreActivity.class).putExtra("shopName", "分店"));
        ListView list = select.findViewById(R.id.lt_shop_selectStore);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        TextView selected = select.findViewById(R.id.tv_selectShop_selectStore);
        assertEquals("1", selected.getText().toString());
        // checking the last row by hand makes "all" selected: one tap on select-all clears all
        list.performItemClick(null, 0, 0);
        assertEquals("2", selected.getText().toString());
        select.findViewById(R.id.llt_selectAll_selectStore).performClick();
        assertEquals("0", selected.getText().toString());
        list.performItemClick(null, 1, 1);
        select.findViewById(R.id.bt_submit_selectStore).performClick();

        @SuppressWarnings("unchecked")
        List<BusinessVO> chosen = (List<BusinessVO>) shadowOf(select).getResultIntent().getSerializableExtra("selReleaseObj");
        assertEquals(1, chosen.size());
        assertEquals("B2", chosen.get(0).getId());
    }

    @Test
    public void detailShowsTheCardWithItsShopsTargetAndCounts() throws Exception {
        Store.Campaign card = campaign(2, 4, "运行卡券");
        PromoteManageArea.issueCode(store, card.id, "20001");
        HJCardOrPromoteDetailActivity detail = open(HJCardOrPromoteDetailActivity.class,
                hubIntent(HJCardOrPromoteDetailActivity.class).putExtra("promoteId", (int) card.id)
                        .putExtra("promoteType", 2).putExtra("ststus", 4));
        // This local TextView hides the store field for the rest of this method.
        TextView store = detail.findViewById(R.id.store);
        assertTrue(waitFor(() -> store.getText().toString().contains("分店")));
        assertEquals("运行卡券", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        // The card's total is 10 and one code has been issued, so the count shown is 10 − 1 = 9.
        assertEquals("9", ((TextView) detail.findViewById(R.id.count_get)).getText().toString()); // not yet issued
        assertTrue(((TextView) detail.findViewById(R.id.release_project)).getText().toString().contains("新客户"));
    }

    @Test
    public void unpublishedDetailShowsItsCreationAndValidityDates() throws Exception {
        Store.Campaign draft = campaign(2, 5, "草稿卡券");
        HJCardOrPromoteDetailActivity detail = open(HJCardOrPromoteDetailActivity.class,
                hubIntent(HJCardOrPromoteDetailActivity.class).putExtra("promoteId", (int) draft.id)
                        .putExtra("promoteType", 2).putExtra("ststus", 5));
        TextView validity = detail.findViewById(R.id.validity_date);
        assertTrue(waitFor(() -> validity.getText().length() > 0));
        // For a status-5 campaign, the validity and creation dates are shown but the publish date
        // is not.
        assertTrue(validity.isShown());
        assertTrue(detail.findViewById(R.id.create_date).isShown());
        assertFalse(detail.findViewById(R.id.publish_date).isShown());
    }

    @Test
    public void olderDetailShowsTheReviewedPromotion() throws Exception {
        Store.Campaign card = campaign(2, 4, "减免卡");
        BusinessPromotion bp = new BusinessPromotion();
        // The older detail screen receives the campaign by id inside a BusinessPromotion of type
        // 1, which must show as "减免券".
        bp.setId(card.id);
        bp.setType(1);
        HJPromoteDetailActivity detail = open(HJPromoteDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                HJPromoteDetailActivity.class).putExtra("businessPromotion", bp).putExtra("businessId", "B1"));
        TextView name = detail.findViewById(R.id.tx_promote_name);
        assertTrue(waitFor(() -> "减免卡".equals(name.getText().toString())));
        assertEquals("减免券", ((TextView) detail.findViewById(R.id.tx_promote_type)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tx_promote_object)).getText().toString().contains("新客户"));
    }

    @Test
    public void listTabsFilterByStateAndDeleteARefusedOne() throws Exception {
        campaign(2, 5, "草稿");
        Store.Campaign refused = campaign(1, 1, "驳回");
        // This campaign is refused with a reason after being added as status 1, so it lands in the
        // fourth tab only.
        PromoteManageArea.review(store, refused.id, false, "图片不清楚");
        campaign(2, 4, "已发布");
        HJPromoteListActivity screen = open(HJPromoteListActivity.class, hubIntent(HJPromoteListActivity.class));
        // the range runs from the month's first day to today, and the date picker keeps today
        screen.findViewById(R.id.rlt_time_promotelist).performClick();
        // The date dialog is confirmed unchanged, and the end field must read today as yyyy/MM/dd.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_dialog_promotelist).performClick();
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()),
                ((TextView) screen.findViewById(R.id.tv_endTime_promotelist)).getText().toString());
        int[] tabs = {R.id.tx_all_promotelist, R.id.tx_publish_promotelist, R.id.tx_weitijiao_promotelist, R.id.tx_yitijiao_promotelist};
        // Tabs and expected titles pair by index, from all three campaigns down to the refused one
        // alone.
        String[][] expected = {{"草稿", "驳回", "已发布"}, {"已发布"}, {"草稿"}, {"驳回"}};
        for (int i = 0; i < tabs.length; i++) {
            screen.findViewById(tabs[i]).performClick();
            // i changes on each pass, so the lambda captures this final copy instead.
            final int tab = i;
            assertTrue("tab " + i, waitFor(() -> shown(screen, expected[tab])));
        }
        // The last tab clicked was the refused one, so row 0 of the visible list is the refused
        // campaign.
        ListView list = visibleListView(screen);
        // the "移除" item (index 1) of the row's swipe menu, as the list hands it on
        Field menu = com.calrezo.module.merchant.administrator.view.HJSwipeMenuListView.class
                .getDeclaredField("onMenuItemClickListener");
        menu.setAccessible(true);
        ((com.calrezo.module.merchant.administrator.view.HJSwipeMenuListView.OnMenuItemClickListener) menu.get(list))
                .onMenuItemClick(0, null, 1);
        assertTrue(waitFor(() -> store.campaigns.size() == 2));
        assertFalse(store.campaigns.contains(refused));
    }

    @Test
    public void listScreenKeepsOneListAndItsTabWhenRecreated() throws Exception {
        campaign(2, 5, "草稿");
        campaign(2, 4, "已发布");
        ActivityController<HJPromoteListActivity> controller = Robolectric.buildActivity(HJPromoteListActivity.class,
                hubIntent(HJPromoteListActivity.class)).setup();
        controller.get().findViewById(R.id.tx_weitijiao_promotelist).performClick();
        assertTrue(waitFor(() -> shown(controller.get(), new String[]{"草稿"})));

        controller.recreate();
        HJPromoteListActivity screen = controller.get();
        // Waits for the recreated screen's list to reload before counting fragments. The list's
        // content is asserted separately below.
        waitFor(() -> shown(screen, new String[]{"草稿"}));
        int visible = 0;
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Only one of the list fragments may be visible after recreation.
            visible += f.isVisible() ? 1 : 0;
        }
        assertEquals("lists shown", 1, visible);
        assertTrue(shown(screen, new String[]{"草稿"}));
        // The chosen tab keeps its white selected text colour across recreation.
        assertEquals(ContextCompat.getColor(screen, R.color.colorWhite),
                ((TextView) screen.findViewById(R.id.tx_weitijiao_promotelist)).getCurrentTextColor());
    }

    private static ListView visibleListView(Activity screen) {
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) screen)
                .getSupportFragmentManager().getFragments()) {
            // Takes the first visible fragment that has a view. It may hold either list id, and
            // the method returns null if it has neither or no fragment is visible.
            if (f.isVisible() && f.getView() != null) {
                ListView list = f.getView().findViewById(R.id.list_delpromote);
                if (list == null) {
                    list = f.getView().findViewById(R.id.list_promote);
                }
                return list;
            }
        }
        return null;
    }

    private static boolean shown(Activity screen, String[] titles) {
        ListView list = visibleListView(screen);
        // The row count must match exactly, so extra or missing rows fail even when every title is
        // present.
        if (list == null || list.getAdapter() == null || list.getAdapter().getCount() != titles.length) {
            return false;
        }
        String rows = rows(list);
        for (String title : titles) {
            // The trailing '|' needs a TextView whose text ends in the title, so "草稿|" matches
            // "草稿" but not "草稿卡券".
            if (!rows.contains(title + "|")) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void validationRecordsListUsedCodesAndFilterByCard() throws Exception {
        Store.Campaign a = campaign(2, 4, "甲卡");
        Store.Campaign b = campaign(2, 4, "乙卡");
        for (Store.Campaign c : new Store.Campaign[]{a, b}) {
            Store.ConversionCode code = store.conversionCodes.get(PromoteManageArea.issueCode(store, c.id, "20001"));
            // Both issued codes are marked used at B1, so each card contributes one validation
            // record.
            code.usedTime = new Date();
            code.usedBusinessId = "B1";
        }
        HJValidationRecordActivity records = open(HJValidationRecordActivity.class, hubIntent(HJValidationRecordActivity.class));
        ListView list = records.findViewById(R.id.list_validation);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));

        records.findViewById(R.id.type_validation_ly).performClick();
        // The screen's window is dimmed below full alpha once the filter popup is up, and that is
        // what the test waits on.
        assertTrue(waitFor(() -> records.getWindow().getAttributes().alpha < 1f));
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_popup_validation);
        // The popup offers three entries, two of which are the cards.
        assertEquals(3, popup.getAdapter().getCount());
        // The card order in the popup is not fixed, so the test looks up where 乙卡 sits.
        int second = "乙卡".equals(popup.getAdapter().getItem(1)) ? 1 : 2;
        popup.performItemClick(null, second, second);
        // Filtering by 乙卡 leaves one record, and it names that card.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 && rows(list).contains("乙卡")));
    }
}
