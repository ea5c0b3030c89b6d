/*
 * Drives HJMerchantsActivity end to end under Robolectric against a CityServer started fresh for
 * each test. Setup logs a user in, grants location, camera and storage permissions, plants a GPS
 * fix and holds a Beijing address in HeldGeocoder, so each form opens with its region already
 * filled from the fix. The helpers chain in the order a user acts: openRegisterForm waits for that
 * region, fillNumbers and pickIndustry submit wheel dialogs through pick, galleryAdds writes real
 * PNG files into the media store before pickPhoto can choose them, and shown builds the screen the
 * form started once it finishes. Assertions then read the stored records from the BusinessArea
 * over the same server.
 */
package com.calrezo.module.merchant.bussmanage;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrezo.AppTestSupport;
import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.helper.userhelper.HJGeneralUserHelper;
import com.calrezo.main.R;
import com.calrezo.module.merchant.bussmanage.activity.HJBranchStoreActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJBussVerifyActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJHeadStoreActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJMapActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJMerchantsActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJSingleStoreActivity;
import com.calrezo.server.BusinessArea;
import com.calrezo.server.CityServer;
import com.calrezo.server.Store;
import com.calrezo.view.HJMerchantsPhotoView;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering and editing a business on HJMerchantsActivity, with the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeldGeocoder.class)
public class MerchantsFormTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CityServer server;
    private BusinessArea businesses;
    private String userId;
    /**
     * Counts gallery pictures added during one test so each gets a distinct name and a later
     * DATE_ADDED; JUnit makes a new instance per test method, so it starts at zero each time.
     */
    private int photoCount;

    @Before
    public void setUp() {
        // A new server for every test, stopped again in tearDown, so businesses seeded or
        // registered in one test are not seen by the next.
        server = AppTestSupport.startServer();
        businesses = BusinessArea.of(server);
        // Every seeded business below is owned by this user, which is how the lists and pickers on
        // the screens find them.
        userId = server.addUser("13800000002", "hash", "商户");
        UserTokenVO token = new UserTokenVO();
        token.setUserId(userId);
        token.setToken(server.issueToken(userId));
        // The token is put both in the saved prefs and in the live session, so screens reading
        // either source see the logged-in user.
        AppPrefs.getInstance().saveUserToken(token, app);
        AppSession.getInstance().setUserToken(token);
        // Granted up front so the form can read the location and open the camera or gallery
        // without stopping at a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // HeldGeocoder ignores the coordinates and answers with whatever address is held, so the
        // exact fix only matters for being present and enabled on the GPS provider.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.92);
        fix.setLongitude(116.46);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Default address for the tests; a test needing another region calls hold again before it
        // opens the form.
        HeldGeocoder.hold("北京市", "北京市", "朝阳区", "建国路", "88号");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the text from the tx_toast label inside the newest toast's custom view, or returns an
     * empty string when no toast has been shown, so equality checks never meet null.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? ""
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tx_toast)).getText().toString();
    }

    private static void set(HJMerchantsActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static String text(HJMerchantsActivity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** Taps the view, then the button of the new dialog it brings up. */
    private static void pick(View tapped, int button) throws Exception {
        // Remembering the previous dialog lets the wait tell a freshly opened dialog from one left
        // over by an earlier pick.
        Dialog before = ShadowDialog.getLatestDialog();
        tapped.performClick();
        // The wait also requires the requested button to exist, since the latest dialog may be a
        // different one that lacks it.
        assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(button) != null, 5000));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** Pictures in the device's gallery. */
    private void galleryAdds(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            ContentValues values = new ContentValues();
            // The pre-increment gives shop1.png, shop2.png and so on across the test; DATE_ADDED
            // is the current time in seconds plus that count, so each picture is dated later than
            // the one before.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "shop" + ++photoCount + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 + photoCount);
            // The media store picks the file path; querying its DATA column gives that path so
            // real PNG bytes can be written there for the picker to decode.
            android.net.Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            File file;
            try (android.database.Cursor c = app.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                file = new File(c.getString(0));
            }
            // The directory the media store names may not exist yet, and FileOutputStream would
            // fail without it.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Picks a gallery picture into the photo cell (0 storefront, later cells the environment). */
    private static void pickPhoto(HJMerchantsActivity form, int cell) throws Exception {
        HJMerchantsPhotoView grid = form.findViewById(R.id.photogrid_store);
        int before = grid.getPhotoList().size();
        // Builds the requested cell from the grid's adapter and taps its add button, which opens a
        // chooser dialog; btn_picture then chooses the gallery.
        grid.getAdapter().getView(cell, null, grid).findViewById(R.id.img_store_grid_add_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_picture).performClick();
        // Succeeds only once the grid's photo list grows past its earlier size, so a pick that
        // never lands fails the test after the wait.
        assertTrue(AppTestSupport.waitFor(() -> grid.getPhotoList().size() > before, 5000));
    }

    /** The register form as the general user's business entry opens it, with its location fix. */
    private HJMerchantsActivity openRegisterForm() throws Exception {
        // The expected region joins province, city and district with 、 and writes a city named
        // like its province once: 北京市/北京市/朝阳区 gives 北京市、朝阳区, while 广东省/广州市/天河区 keeps all three
        // parts.
        return openRegisterForm("北京市、朝阳区");
    }

    private HJMerchantsActivity openRegisterForm(String region) throws Exception {
        // The helper only starts the form; the test catches that intent and builds the activity
        // from it so any extras the helper set are kept.
        new HJGeneralUserHelper(app).openRoleActivity();
        Intent intent = shadowOf(app).getNextStartedActivity();
        HJMerchantsActivity form = Robolectric.buildActivity(HJMerchantsActivity.class, intent).setup().get();
        // The region appears only after the fix is geocoded, so it is polled instead of read once
        // after setup.
        assertTrue(AppTestSupport.waitFor(() -> text(form, R.id.address_choose).equals(region), 5000));
        return form;
    }

    /** Picks the first location type ("商场") and fills in floors, area, rooms and tables. */
    private void fillNumbers(HJMerchantsActivity form) throws Exception {
        // Submitting the wheel straight away keeps its first entry, which is 商场.
        pick(form.findViewById(R.id.tx_address_type), R.id.pw_headbusiness_submit);
        assertEquals("商场", text(form, R.id.tx_address_type));
        set(form, R.id.et_floor_number, "2");
        set(form, R.id.et_area_number, "120");
        set(form, R.id.et_house_number, "3");
        set(form, R.id.et_table_number, "20");
    }

    /** Picks the first industry on the form's industry wheel ("美食 火锅"). */
    private static void pickIndustry(HJMerchantsActivity form) throws Exception {
        pick(form.findViewById(R.id.et_industry), R.id.pw_precent_submit);
        assertEquals("美食 火锅", text(form, R.id.et_industry));
    }

    /**
     * Checks that the form's next started intent targets the expected screen, then builds that
     * screen from the same intent so it reads the extras the form passed; the raw Class lets
     * buildActivity take a type not bounded to Activity, and the result is an unchecked cast to T.
     */
    private static <T> T shown(HJMerchantsActivity form, Class<T> screen) {
        Intent intent = shadowOf(form).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity((Class) screen, intent).setup().get();
    }

    @Test
    public void singleStoreFromALinkIsRegisteredAfterConfirmingASimilarOne() throws Exception {
        // An existing business with the same phone and category 1001, which the submit below
        // reports as similar.
        String similar = businesses.addBusiness(userId, "老街火锅", "01088886666", "1001", 0, null, 6, 1, "0");
        HJMerchantsActivity form = openRegisterForm();
        EditText link = form.findViewById(R.id.et_groupbuy_link);
        link.setText("http://www.meituan.com/shop/1001");
        // Calling the focus listener with hasFocus false acts as leaving the link field, which
        // makes the form look the link up and fill industry and name.
        link.getOnFocusChangeListener().onFocusChange(link, false);
        assertTrue(AppTestSupport.waitFor(() -> text(form, R.id.et_industry).equals("美食 火锅"), 5000));
        assertEquals("老街火锅", text(form, R.id.et_buss_name));
        // The address comes from the held geocoder answer: road 建国路 plus number 88号.
        assertEquals("建国路88号", text(form, R.id.et_buss_address));
        set(form, R.id.et_buss_contact, "王经理");
        fillNumbers(form);
        galleryAdds(2);
        // Cell 0 is the storefront picture and cell 1 an environment picture, one gallery picture
        // each.
        pickPhoto(form, 0);
        pickPhoto(form, 1);
        form.findViewById(R.id.bt_ok).performClick();

        // the server holds a business of the same industry and phone: the user confirms
        assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content) != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("系统中存在相似商家：“老街火锅，建国路1号”，请确认是否继续提交？",
                ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        // tv_dialog_right continues the submission despite the similar business.
        dialog.findViewById(R.id.tv_dialog_right).performClick();

        // The longer 8000 wait covers both the photo uploads and the save before the form
        // finishes.
        assertTrue(AppTestSupport.waitFor(form::isFinishing, 8000));
        HJSingleStoreActivity store = shown(form, HJSingleStoreActivity.class);
        assertEquals("老街火锅商户信息", ((TextView) store.findViewById(R.id.photo_code)).getText().toString());
        String id = store.getIntent().getStringExtra("bussinessId");
        Store.Business b = businesses.business(id);
        Store.BusinessInfo info = businesses.info(id);
        // A new id that differs from the seeded one shows a second business was created rather
        // than the similar one reused, and it waits in AUDITING with the link's phone number.
        assertTrue(!id.equals(similar) && b.status == BusinessArea.AUDITING && "01088886666".equals(b.phoneNumber));
        assertEquals("1001", info.category);
        assertEquals("110105", info.countyCode);
        assertEquals(Integer.valueOf(1), info.positionId);
        assertNotNull(b.storeImg);
        // The storefront picture lands in storeImg and the environment picture in streetImg.
        assertNotNull(info.streetImg);
        assertEquals("门店桌数", ((TextView) store.findViewById(R.id.desk_number)).getText().toString());
    }

    @Test
    public void headquartersIsRegisteredWithoutPhotosAndShownWithItsQrCode() throws Exception {
        HJMerchantsActivity form = openRegisterForm();
        // This tab selects the headquarters variant of the form; the stored storeType of 1 checked
        // below confirms it.
        form.findViewById(R.id.tx_networkset_static).performClick();
        pickIndustry(form);
        set(form, R.id.et_headquarters_name, "川味总部");
        set(form, R.id.et_headquarters_phone, "01066667777/13900001111");
        set(form, R.id.et_headquarters_contact, "李总");
        set(form, R.id.et_headquarters_address, "光华路9号");
        fillNumbers(form);
        // No photos were picked, and the headquarters form still submits and finishes.
        form.findViewById(R.id.bt_ok).performClick();

        assertTrue(AppTestSupport.waitFor(form::isFinishing, 8000));
        Store.BusinessInfo info = businesses.info(businesses.businessIdByName("川味总部"));
        assertEquals(1, info.storeType);
        HJHeadStoreActivity head = shown(form, HJHeadStoreActivity.class);
        // On this screen et_bussiness_phone shows the business name and et_bussiness_industry the
        // phone list, so the ids are checked against those values as they stand.
        assertEquals("川味总部", ((TextView) head.findViewById(R.id.et_bussiness_phone)).getText().toString());
        assertEquals("01066667777/13900001111", ((TextView) head.findViewById(R.id.et_bussiness_industry)).getText().toString());
        assertEquals("门店桌数", ((TextView) head.findViewById(R.id.desk_number)).getText().toString());
        assertNotNull(((ImageView) head.findViewById(R.id.code_photo)).getDrawable());
    }

    @Test
    public void branchIsRegisteredUnderItsHeadquartersAndShownWithItsPhotos() throws Exception {
        // A seeded business of type 1 owned by the user, so the headquarters picker lists it
        // first.
        String head = businesses.addBusiness(userId, "川味总部", "01066667777", "1001", 1, null, 6, 1, "0");
        HJMerchantsActivity form = openRegisterForm();
        // This tab selects the branch variant, which asks for its headquarters through
        // tx_headquarters_name.
        form.findViewById(R.id.tx_networkset_pppoe).performClick();
        pickIndustry(form);
        pick(form.findViewById(R.id.tx_headquarters_name), R.id.pw_headbusiness_submit);
        assertEquals("川味总部", text(form, R.id.tx_headquarters_name));
        set(form, R.id.et_branches_name, "川味望京店");
        set(form, R.id.et_branches_phone, "01055556666");
        set(form, R.id.et_branches_contact, "赵店长");
        set(form, R.id.et_branches_address, "望京街1号");
        fillNumbers(form);
        galleryAdds(2);
        pickPhoto(form, 0);
        pickPhoto(form, 1);
        form.findViewById(R.id.bt_ok).performClick();

        assertTrue(AppTestSupport.waitFor(form::isFinishing, 8000));
        Store.BusinessInfo info = businesses.info(businesses.businessIdByName("川味望京店"));
        assertEquals(head, info.headBusinessId);
        // streetImg holds picture paths joined by ';', two here after the two picks.
        assertEquals(2, info.streetImg.split(";").length);
        HJBranchStoreActivity branch = shown(form, HJBranchStoreActivity.class);
        assertEquals("川味望京店", ((TextView) branch.findViewById(R.id.show_branch_name)).getText().toString());
        assertEquals("川味总部", ((TextView) branch.findViewById(R.id.et_bussiness_phone)).getText().toString());
        GridView photos = branch.findViewById(R.id.photogrid_store_single);
        assertEquals(3, photos.getAdapter().getCount());
    }

    @Test
    public void registerFormRefusesMissingIndustryAndMissingEnvironmentPhoto() throws Exception {
        HJMerchantsActivity form = openRegisterForm();
        // On a blank form the industry message comes first, so that check runs before the name,
        // phone and photo checks.
        form.findViewById(R.id.bt_ok).performClick();
        assertEquals("请选择所属行业", toast());
        pickIndustry(form);
        set(form, R.id.et_buss_name, "老街火锅");
        set(form, R.id.et_buss_phone, "01088886666");
        set(form, R.id.et_buss_contact, "王经理");
        set(form, R.id.et_buss_address, "建国路88号");
        fillNumbers(form);
        // Only the storefront cell gets a picture, so the environment check refuses the submit and
        // no business is stored under the name.
        galleryAdds(1);
        pickPhoto(form, 0);
        form.findViewById(R.id.bt_ok).performClick();
        assertEquals("请上传商家环境", toast());
        assertEquals(null, businesses.businessIdByName("老街火锅"));
    }

    @Test
    public void rejectedBusinessIsEditedFromTheListUnlessNothingChangedOrTooManyPhones() throws Exception {
        // A REJECTED business owned by the user, so the verification list shows it as its one row.
        String id = businesses.addBusiness(userId, "老街KTV", "01088886666", "2001", 0, null, BusinessArea.REJECTED, 1, "0");
        // Server file URLs for both images let the edit form load two thumbnails from the existing
        // record.
        businesses.business(id).storeImg = server.fileUrl("banner.png");
        businesses.info(id).streetImg = server.fileUrl("splash.png");
        HJBussVerifyActivity list = Robolectric.buildActivity(HJBussVerifyActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.list_bussverify);
        // The list fills after a server call, so the wait needs both an adapter and exactly one
        // row.
        assertTrue(AppTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 5000));
        // Tapping this part of the row starts the edit form for the business; the started intent
        // is caught and the form built from it.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.bussverify_layout_two).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        HJMerchantsActivity form = Robolectric.buildActivity(HJMerchantsActivity.class, intent).setup().get();
        HJMerchantsPhotoView photos = form.findViewById(R.id.photogrid_store);
        // Photos, thumbnails and the location type load separately, so the wait covers all three
        // before the fields are read.
        assertTrue(AppTestSupport.waitFor(() -> photos.getPhotoList().size() == 2
                && photos.getPhotoList().get(1).getThumbnail() != null && text(form, R.id.tx_address_type).equals("临街"), 5000));
        assertEquals("老街KTV", text(form, R.id.et_buss_name));
        assertEquals("休闲娱乐 KTV", text(form, R.id.et_industry));
        assertEquals("北京市、朝阳区", text(form, R.id.address_choose));
        assertEquals("门面照片不清晰", text(form, R.id.rejectReason));

        // Submitting an untouched record is refused with the 未作修改 toast.
        form.findViewById(R.id.bt_ok).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "未作修改".equals(toast()), 5000));
        set(form, R.id.et_buss_phone, "1/2/3/4");
        form.findViewById(R.id.bt_ok).performClick();
        assertEquals("最多输入三个电话", toast());

        set(form, R.id.et_buss_phone, "01088886666/13800000002");
        form.findViewById(R.id.bt_ok).performClick();
        assertTrue(AppTestSupport.waitFor(form::isFinishing, 5000));
        assertEquals("01088886666/13800000002", businesses.business(id).phoneNumber);
        assertEquals(BusinessArea.AUDITING, businesses.business(id).status);
        assertEquals("110105", businesses.info(id).countyCode);
    }

    @Test
    public void addressPickerKeepsTheSavedDistrictOfACityNamedLikeItsProvince() throws Exception {
        // Held before opening so the fix geocodes to 海淀区 rather than the default district.
        HeldGeocoder.hold("北京市", "北京市", "海淀区", "中关村大街", "1号");
        HJMerchantsActivity form = openRegisterForm("北京市、海淀区");
        set(form, R.id.et_buss_address, "中关村大街1号");
        // Submitting the address picker without moving it must leave both the region and the
        // street address as loaded.
        pick(form.findViewById(R.id.address_choose), R.id.pw_address_submit);
        assertEquals("北京市、海淀区", text(form, R.id.address_choose));
        assertEquals("中关村大街1号", text(form, R.id.et_buss_address));
    }

    @Test
    public void mapPickFollowsTheDraggedMapAndFillsTheRegion() throws Exception {
        // A province and city with different names, so the expected region keeps all three parts.
        HeldGeocoder.hold("广东省", "广州市", "天河区", "天河路", "1号");
        HJMerchantsActivity form = openRegisterForm("广东省、广州市、天河区");
        form.findViewById(R.id.address_location).performClick();
        // The form starts the map for a result; the map is built from that intent and its result
        // fed back by hand at the end.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        HJMapActivity map = Robolectric.buildActivity(HJMapActivity.class, pick.intent).setup().get();
        TextView address = map.findViewById(R.id.location);
        // the fix's address line first, then the map centre's reverse geocode
        assertTrue(AppTestSupport.waitFor(() -> address.getText().toString().equals("广东省广州市天河区天河路1号"), 5000));

        // the user drags the map to a city named like its province
        HeldGeocoder.hold("北京市", "北京市", "朝阳区", "建国路", "88号");
        // Down, move and up at the same timestamp drag the map 60 by 80 pixels, which moves its
        // centre and triggers a new reverse geocode, now answered with the Beijing address.
        View mapView = map.findViewById(R.id.map);
        long t = System.currentTimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 160, 180, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160, 180, 0));
        assertTrue(AppTestSupport.waitFor(() -> address.getText().toString().equals("北京市朝阳区建国路88号"), 5000));
        // Committing sets the map's result and finishes it.
        map.findViewById(R.id.include_tv_delma_commit).performClick();
        assertTrue(map.isFinishing());

        // Separately built activities don't pass results to each other, so the map's result code
        // and intent are delivered to the form directly.
        shadowOf(form).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // The returned address collapses the province named like its city, and the street keeps
        // only road and number.
        assertEquals("北京市、朝阳区", text(form, R.id.address_choose));
        assertEquals("建国路88号", text(form, R.id.et_buss_address));
    }
}
