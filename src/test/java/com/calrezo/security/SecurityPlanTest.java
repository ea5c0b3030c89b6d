/*
 * Drives the security screens in Robolectric against a local CityServer, acting as a user would:
 * it clicks views, fills fields and follows each started intent into the next screen. Each test
 * starts from a freshly registered user whose token is held in both AppSession and AppPrefs. The
 * stored login name doubles as the phone number the join form shows. The helpers next, set,
 * fillJoinForm, galleryAdds and addPhotos chain the screens together. Most checks wait with
 * AppTestSupport.waitFor because the screens load from the server off the main thread.
 */
package com.calrezo.security;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrezo.AppTestSupport;
import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.main.R;
import com.calrezo.module.security.activity.HJClaimActivity;
import com.calrezo.module.security.activity.HJCoverageDetailActivity;
import com.calrezo.module.security.activity.HJJoinActivity;
import com.calrezo.module.security.activity.HJMyClaimsActivity;
import com.calrezo.module.security.activity.HJMyInsuranceActivity;
import com.calrezo.module.security.activity.HJSecurityListActivity;
import com.calrezo.module.security.activity.HJSecurityRiskActivity;
import com.calrezo.module.userInfo.activity.activity.HJLoginActivity;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.server.CityServer;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.BooleanResponse;
import com.calrezo.service.networkservice.httpmodel.UserInfoVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;

import org.codehaus.jackson.type.TypeReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The security plan (join, claim, the claim's progress) and the check history. */
@RunWith(RobolectricTestRunner.class)
public class SecurityPlanTest {
    /**
     * Saved as the login name in setUp; the join form shows it as the phone number, which
     * joinFormRules asserts.
     */
    private static final String PHONE = "13900000001";

    private final Application app = RuntimeEnvironment.getApplication();
    private CityServer server;
    private String userId;
    /**
     * Counts pictures across every galleryAdds call in one test, so file names stay distinct and
     * each new picture gets a later DATE_ADDED than the ones before it.
     */
    private int photoCount;

    @Before
    public void setUp() {
        // A new server for each test, so its user, token and plan state don't carry over; tearDown
        // stops it.
        server = AppTestSupport.startServer();
        userId = server.addUser(PHONE, "pw", "tester");
        UserTokenVO token = new UserTokenVO();
        token.setUserId(userId);
        token.setToken(server.issueToken(userId));
        // The token goes into both the in-memory session and the saved prefs, so screens find a
        // logged-in user through either.
        AppSession.getInstance().setUserToken(token);
        AppSession.getInstance().setUserInfo(new UserInfoVO());
        AppPrefs.getInstance().saveUserToken(token, app);
        AppPrefs.getInstance().setUserName(PHONE, app);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopServer(server);
        // Clears the session singleton, which would otherwise outlive this test and log in the
        // next one.
        AppSession.getInstance().setUserInfo(null);
        AppSession.getInstance().setUserToken(null);
    }

    /**
     * Reads the text from the toast's own tx_toast view, because the app's toasts use a custom
     * layout; this fails if no toast has been shown.
     */
    private static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tx_toast)).getText().toString();
    }

    /**
     * Takes the intent the screen last started, checks that it targets type, and builds that
     * activity from the same intent so any extras reach it; each call uses up one started intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void set(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The form filled in right, address from the city picker, agreement ticked. */
    private static void fillJoinForm(HJJoinActivity join, String idCard) {
        set(join, R.id.name_edit, "张三");
        set(join, R.id.card_edit, idCard);
        set(join, R.id.address_detail_edit, "体育西路1号");
        // Opening the address field shows the city picker dialog; submitting it untouched takes
        // its default choice, which joinFormRules reads back as 广东省 广州市 天河区.
        join.findViewById(R.id.address_edit).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.pw_city_submit).performClick();
        join.findViewById(R.id.llt_agreement).performClick();
    }

    @Test
    public void joinFormRules() {
        HJJoinActivity join = Robolectric.buildActivity(HJJoinActivity.class).setup().get();
        assertEquals(PHONE, ((TextView) join.findViewById(R.id.number_edit)).getText().toString());
        // With a lowercase x as the final check character, the number is refused as an invalid ID;
        // the same number ending in X is accepted in the full flow below.
        fillJoinForm(join, "11010519490101002x");
        assertEquals("广东省 广州市 天河区", ((TextView) join.findViewById(R.id.address_edit)).getText().toString());
        join.findViewById(R.id.btn_entify).performClick();
        assertEquals("请输入正确的身份证号", lastToast());

        // the phone is the stored login name: without it the form is incomplete
        AppPrefs.getInstance().setUserName(null, app);
        // A new screen is built so that its setup happens after the login name was cleared.
        HJJoinActivity noPhone = Robolectric.buildActivity(HJJoinActivity.class).setup().get();
        fillJoinForm(noPhone, "11010519490101002X");
        noPhone.findViewById(R.id.btn_entify).performClick();
        assertEquals("请输入完整信息", lastToast());
        // On the incomplete-form toast the screen stays open, unlike a successful join, which
        // finishes it.
        assertFalse(noPhone.isFinishing());
    }

    /** Pictures in the device's gallery, newest last. */
    private void galleryAdds(int count) throws Exception {
        // Each pass inserts a MediaStore row and then writes a real 8×8 PNG at the path the
        // provider gave back, so code reading the gallery finds both the entry and its bytes.
        for (int i = 0; i < count; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + ++photoCount + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // DATE_ADDED is in seconds; adding the running count keeps pictures made within the
            // same second in order.
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 + photoCount);
            android.net.Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            java.io.File file;
            try (android.database.Cursor c = app.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                file = new java.io.File(c.getString(0));
            }
            // The provider only names the path, so its folders must be created before the file can
            // be written.
            file.getParentFile().mkdirs();
            try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void addPhotos(HJClaimActivity claim) throws Exception {
        GridView grid = claim.findViewById(R.id.claim_photo_grid);
        int before = grid.getAdapter().getCount();
        // The last grid cell is taken to be the add button; its view is built from the adapter and
        // clicked, and the wait passes once the picked pictures have grown the grid by at least
        // one cell within 3 seconds.
        grid.getAdapter().getView(before - 1, null, grid).findViewById(R.id.img_claim_grid_add_item).performClick();
        assertTrue(AppTestSupport.waitFor(() -> grid.getAdapter().getCount() > before, 3000));
    }

    @Test
    public void userJoinsThePlanClaimsAndFollowsTheClaim() throws Exception {
        // The risk screen asks the server for the user's plan state, and the join button gets its
        // listener only after that reply; so the test waits for the listener before reading the
        // label.
        HJSecurityRiskActivity risk = Robolectric.buildActivity(HJSecurityRiskActivity.class).setup().get();
        final Button join = risk.findViewById(R.id.bt_join);
        assertTrue(AppTestSupport.waitFor(() -> join.hasOnClickListeners(), 5000));
        assertEquals("加入理赔计划", join.getText().toString());

        risk.findViewById(R.id.tv_seeDetail).performClick();
        HJCoverageDetailActivity detail = next(risk, HJCoverageDetailActivity.class);
        // The coverage page puts its WebView as the layout's first child and fills it with HTML
        // from the server; the check waits for loadDataWithBaseURL and then looks for the
        // claim-scope heading in that HTML.
        final WebView web = (WebView) ((ViewGroup) detail.findViewById(R.id.covergedetail_layout)).getChildAt(0);
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("理赔范围"));

        join.performClick();
        // The risk screen is the same object as before, so the join form's intent is taken from
        // it, not from the detail screen.
        HJJoinActivity form = next(risk, HJJoinActivity.class);
        fillJoinForm(form, "11010519490101002X");
        form.findViewById(R.id.btn_entify).performClick();
        assertTrue(AppTestSupport.waitFor(form::isFinishing, 5000));

        // A fresh risk screen is needed to read the new plan state; once the server holds the
        // join, its button becomes 我要理赔 and opens the claim form.
        HJSecurityRiskActivity joined = Robolectric.buildActivity(HJSecurityRiskActivity.class).setup().get();
        final Button claimButton = joined.findViewById(R.id.bt_join);
        assertTrue(AppTestSupport.waitFor(() -> claimButton.getText().toString().equals("我要理赔"), 5000));
        claimButton.performClick();
        HJClaimActivity claim = next(joined, HJClaimActivity.class);

        set(claim, R.id.claim_amount_edit, "300");
        set(claim, R.id.claim_account_edit, "6222000011112222");
        // The second reason (index 1) is ticked on a row view built straight from the adapter.
        ListView reasons = claim.findViewById(R.id.claim_reason_list);
        ((CheckBox) reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.check_claims_item)).setChecked(true);
        // the ID card's two sides are required
        galleryAdds(1);
        // A single picture is not enough: submit is refused with the toast asking for both sides
        // of the ID card.
        addPhotos(claim);
        claim.findViewById(R.id.claim_submit).performClick();
        assertEquals("请上传身份证正反面照片", lastToast());
        // Two more pictures let the claim go through, and a successful claim finishes the claim
        // screen.
        galleryAdds(2);
        addPhotos(claim);
        claim.findViewById(R.id.claim_submit).performClick();
        assertTrue(AppTestSupport.waitFor(claim::isFinishing, 5000));

        // My Insurance, opened from the same risk screen, shows the submitted-claim hint once it
        // has loaded the claim's progress.
        joined.findViewById(R.id.bt_MyInsurance).performClick();
        HJMyInsuranceActivity mine = next(joined, HJMyInsuranceActivity.class);
        final TextView hint = mine.findViewById(R.id.tv_hint_title);
        assertTrue(AppTestSupport.waitFor(() -> hint.getText().toString().equals("您的赔付申请已提交"), 5000));
    }

    @Test
    public void claimScopeScreenWorksWhenStarted() {
        HJMyClaimsActivity scopes = Robolectric.buildActivity(HJMyClaimsActivity.class).setup().get();
        // The claim-scope list has five entries, and its login button opens HJLoginActivity even
        // though setUp has logged a user in.
        assertEquals(5, ((ListView) scopes.findViewById(R.id.list_claims)).getAdapter().getCount());
        scopes.findViewById(R.id.btn_claims_login).performClick();
        assertEquals(HJLoginActivity.class.getName(), shadowOf(scopes).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkHistoryListsTheUsersChecksPageByPage() throws Exception {
        // An array, so that the anonymous callbacks can count the stored checks.
        final int[] kept = new int[1];
        for (int i = 0; i < 14; i++) {
            // Fourteen checks, each with its own place text; the first MAC repeats every ten
            // checks and the int argument alternates between 0 and 1, so the history holds
            // repeated hotspots and both values.
            NetworkApi.getInstance().securityCheck(userId, "广州市 天河区 " + i, "AA:BB:CC:00:00:0" + (i % 10), "11:22:33:44:55:66",
                    i % 2, null, 0, new TypeReference<BooleanResponse>() {}, new NetworkApi.ResultCallback<BooleanResponse>() {
                        public void onSuccess2(String method, BooleanResponse r) { kept[0]++; }
                        public void onFailure2(com.lidroid.xutils.exception.HttpException e, String msg) { }
                    });
        }
        // All fourteen must be stored before the history opens, or the page counts below could
        // vary.
        assertTrue(AppTestSupport.waitFor(() -> kept[0] == 14, 10000));

        HJSecurityRiskActivity risk = Robolectric.buildActivity(HJSecurityRiskActivity.class).setup().get();
        // The header's right button opens the check history.
        risk.findViewById(R.id.include_right_head).performClick();
        HJSecurityListActivity history = next(risk, HJSecurityListActivity.class);
        final ListView list = history.findViewById(R.id.list_contact);
        // The first page shows 12 of the 14 checks.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12, 5000));
        PullToRefreshLayout layout = history.findViewById(R.id.refresh_message_view);
        long t = android.os.SystemClock.uptimeMillis();
        // A press low on the screen and a release near the top 50 ms later form an upward drag,
        // which loads the next page and brings the list to all 14.
        layout.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 900, 0));
        layout.onTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 14, 5000));
    }
}
