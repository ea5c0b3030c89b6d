/*
 * Tests for a logged-in user's settings, profile editing, password change and phone change. setUp
 * starts a fresh CityServer, adds the shared account and logs in, so img_set on the mine tab
 * starts the settings screen rather than login. serverProfile reloads the profile from the server
 * into the session to show what was saved there, while AppPrefs shows what the device stored.
 * DeviceImages is registered under the media authority only in the avatar test, where it answers
 * the gallery lookup with the PNG file the test wrote. Results of sub-screens are handed back with
 * receiveResult, as onActivityResult would receive them.
 */
package com.calrezo.userinfo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.calrezo.AppTestSupport;
import com.calrezo.common.AppInitializer;
import com.calrezo.common.AppPrefs;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.GetPersonalInfoResponse;
import com.lidroid.xutils.exception.HttpException;
import com.calrezo.common.AppSession;
import com.calrezo.main.R;
import com.calrezo.main.activity.MainActivity;
import com.calrezo.module.information.activity.HJChangePassWordActivity;
import com.calrezo.module.information.activity.HJChangePhoneNumberActivity;
import com.calrezo.module.information.activity.HJNickNameActivity;
import com.calrezo.module.information.activity.HJPersonalDataActivity;
import com.calrezo.module.information.activity.HJSettingActivity;
import com.calrezo.module.information.activity.HJSexEditActivity;
import com.calrezo.module.userInfo.activity.activity.HJLoginActivity;
import com.calrezo.server.CityServer;
import com.calrezo.view.HJSwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.calrezo.userinfo.AccountScreensTest.PASSWORD;
import static com.calrezo.userinfo.AccountScreensTest.PHONE;
import static com.calrezo.userinfo.AccountScreensTest.click;
import static com.calrezo.userinfo.AccountScreensTest.logIn;
import static com.calrezo.userinfo.AccountScreensTest.started;
import static com.calrezo.userinfo.AccountScreensTest.toast;
import static com.calrezo.userinfo.AccountScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, profile, password and phone changes of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    private CityServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        server.addUser(PHONE, com.calrezo.tools.AppUtils.encodePassword(PASSWORD), "小城");
        logIn(PHONE, PASSWORD);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopServer(server);
        AccountScreensTest.clearSession();
    }

    /**
     * Because setUp has logged in, the same img_set click that opens login for a guest starts
     * HJSettingActivity here.
     */
    private HJSettingActivity openSettings() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("mSelecteIndex", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.img_set).performClick();
        return Robolectric.buildActivity(HJSettingActivity.class, started(main, HJSettingActivity.class)).setup().get();
    }

    /** The profile as the server now has it, fetched with the session's token. */
    private com.calrezo.service.networkservice.httpmodel.UserInfoVO serverProfile() throws Exception {
        // Clearing the session's user info first means the wait below ends only after a fresh load
        // has stored new user info; the callbacks are empty because the result is read from the
        // session. If nothing arrives within 5 s, the method returns null.
        AppSession.getInstance().setUserInfo(null);
        com.calrezo.service.networkservice.httpmodel.UserTokenVO token = AppSession.getInstance().getUserToken();
        AppInitializer.loadUserInfo(token.getUserId(), token.getToken(), app,
                new NetworkApi.ResultCallback<GetPersonalInfoResponse>() {
                    @Override
                    public void onSuccess2(String method, GetPersonalInfoResponse response) {
                    }

                    @Override
                    public void onFailure2(HttpException error, String msg) {
                    }
                });
        AppTestSupport.waitFor(() -> AppSession.getInstance().getUserInfo() != null, 5000);
        return AppSession.getInstance().getUserInfo();
    }

    /**
     * Static because Robolectric, not the test, creates the provider instance; the test has to set
     * it before the gallery result is delivered.
     */
    static File photo;

    /** The device's media store: one image, the file the test wrote. */
    public static class DeviceImages extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection and selection are ignored: every query gets one row whose DATA
            // column holds the path of photo.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{photo.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void settingsSwitchIsSavedAndLogoutClearsTheAccount() throws Exception {
        HJSettingActivity settings = openSettings();
        ((HJSwitchButton) settings.findViewById(R.id.switch_system_notify)).toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, AppPrefs.getInstance().getUserInfo(app).getIsReceiveMsg());
        assertTrue(AppTestSupport.waitFor(() -> serverProfile().getIsReceiveMsg() == 2, 10000));

        click(settings, R.id.personal_quit);
        // Confirming with the dialog's report button closes settings and clears the session token,
        // the stored user info and the stored password.
        ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();
        assertTrue(settings.isFinishing());
        assertNull(AppSession.getInstance().getUserToken());
        assertNull(AppPrefs.getInstance().getUserInfo(app));
        assertNull(AppPrefs.getInstance().getPassWord(app));
    }

    @Test
    public void settingsSwitchWithoutStoredUserInfoIsStillSent() throws Exception {
        HJSettingActivity settings = openSettings();
        // With no stored user info the toggle still has to reach the server, so only the server's
        // value is checked.
        AppPrefs.getInstance().saveUserInfo(null, app);
        ((HJSwitchButton) settings.findViewById(R.id.switch_system_notify)).toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppTestSupport.waitFor(() -> serverProfile().getIsReceiveMsg() == 2, 10000));
    }

    @Test
    public void sexChangeWithoutANicknameDoesNotSaveThePlaceholderAsNickname() throws Exception {
        // The nickname is cleared on the server and the account logs in again, so the session and
        // prefs hold no nickname and the profile shows the 未设置 placeholder.
        server.store().userByPhone(PHONE).nickName = null; // an account that never set one
        logIn(PHONE, PASSWORD);
        HJSettingActivity settings = openSettings();
        click(settings, R.id.personal_more);
        HJPersonalDataActivity profile = Robolectric.buildActivity(HJPersonalDataActivity.class,
                started(settings, HJPersonalDataActivity.class)).setup().get();
        assertEquals("未设置", ((TextView) profile.findViewById(R.id.nickname)).getText().toString());

        click(profile, R.id.sex_edit);
        Intent sexIntent = started(profile, HJSexEditActivity.class);
        HJSexEditActivity sex = Robolectric.buildActivity(HJSexEditActivity.class, sexIntent).setup().get();
        click(sex, R.id.sex_gril);
        // Hands the sex screen's result intent to the profile screen, which then saves 女 while
        // keeping the stored nickname null rather than the placeholder text.
        shadowOf(profile).receiveResult(sexIntent, Activity.RESULT_OK, shadowOf(sex).getResultIntent());
        assertEquals("女", AppPrefs.getInstance().getUserInfo(app).getSex());
        assertNull(AppPrefs.getInstance().getUserInfo(app).getNickName());
        assertTrue(AppTestSupport.waitFor(() -> "女".equals(serverProfile().getSex()), 5000));
        assertNull(AppSession.getInstance().getUserInfo().getNickName());
    }

    @Test
    public void profileUploadsAGalleryAvatarAndSavesNicknameAndSex() throws Exception {
        HJSettingActivity settings = openSettings();
        click(settings, R.id.personal_more);
        final HJPersonalDataActivity profile = Robolectric.buildActivity(HJPersonalDataActivity.class,
                started(settings, HJPersonalDataActivity.class)).setup().get();

        // Writes a 64x64 PNG to the cache dir; the provider returns this file's path for the
        // content URI used below, and the storage permissions let the profile screen read it.
        photo = new File(app.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(DeviceImages.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(profile, R.id.photo_edit);
        // The avatar dialog's btn_picture starts an ACTION_PICK intent, and the reply carries a
        // URI under the media authority served by DeviceImages.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_picture).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertTrue(AppTestSupport.waitFor(() -> AppPrefs.getInstance().getUserInfo(app).getHeadImageUrl() != null, 8000));
        String avatar = AppPrefs.getInstance().getUserInfo(app).getHeadImageUrl();
        // An avatar URL that starts with the server's base URL shows that the image was uploaded
        // to it.
        assertTrue(avatar.startsWith(server.baseUrl()));

        click(profile, R.id.nick_edit);
        Intent nickIntent = started(profile, HJNickNameActivity.class);
        HJNickNameActivity nick = Robolectric.buildActivity(HJNickNameActivity.class, nickIntent).setup().get();
        ((EditText) nick.findViewById(R.id.nickname_edit)).setText("城里人");
        click(nick, R.id.btn_save);
        assertTrue(AppTestSupport.waitFor(nick::isFinishing, 5000));
        assertEquals("城里人", AppPrefs.getInstance().getUserInfo(app).getNickName());
        // Saving the nickname keeps the avatar URL saved just before it.
        assertEquals(avatar, AppPrefs.getInstance().getUserInfo(app).getHeadImageUrl());
        shadowOf(profile).receiveResult(nickIntent, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
        assertEquals("城里人", ((TextView) profile.findViewById(R.id.nickname)).getText().toString());

        click(profile, R.id.sex_edit);
        Intent sexIntent = started(profile, HJSexEditActivity.class);
        HJSexEditActivity sex = Robolectric.buildActivity(HJSexEditActivity.class, sexIntent).setup().get();
        click(sex, R.id.sex_gril);
        shadowOf(profile).receiveResult(sexIntent, Activity.RESULT_OK, shadowOf(sex).getResultIntent());
        // After the sex change the server profile still holds the new nickname and avatar, so the
        // sex update did not overwrite the earlier fields.
        assertTrue(AppTestSupport.waitFor(() -> "女".equals(serverProfile().getSex()), 5000));
        assertEquals("城里人", AppSession.getInstance().getUserInfo().getNickName());
        assertEquals(avatar, AppSession.getInstance().getUserInfo().getHeadImageUrl());
    }

    @Test
    public void changePasswordChecksTheOldOneThenAsksForLogin() throws Exception {
        HJSettingActivity settings = openSettings();
        click(settings, R.id.edit_psw);
        final HJChangePassWordActivity change = Robolectric.buildActivity(HJChangePassWordActivity.class,
                started(settings, HJChangePassWordActivity.class)).setup().get();

        type(change, R.id.edit_old_password, "wrong1");
        type(change, R.id.edit_new_password, "new456");
        // The real host is kept so that the finally block can restore it and the later clicks
        // reach the server again.
        String host = NetworkApi.apiHost;
        NetworkApi.apiHost = "127.0.0.1:1"; // nothing listens there: the connection is refused
        try {
            click(change, R.id.btn_ok);
            assertTrue(AppTestSupport.waitFor(() -> app.getString(R.string.network_failed).equals(toast()), 10000));
        } finally {
            NetworkApi.apiHost = host;
        }
        // The same wrong old password, now sent to the server, gets 原密码错误.
        click(change, R.id.btn_ok);
        assertTrue(AppTestSupport.waitFor(() -> "原密码错误".equals(toast()), 5000));

        type(change, R.id.edit_old_password, PASSWORD);
        click(change, R.id.btn_ok);
        assertTrue(AppTestSupport.waitFor(change::isFinishing, 5000));
        // A successful change finishes the screen with result code 100 and starts the login
        // screen; logging in with new456 proves the server saved it.
        assertEquals(100, shadowOf(change).getResultCode());
        started(change, HJLoginActivity.class);
        logIn(PHONE, "new456");
    }

    @Test
    public void changePhoneAfterThePasswordCheckWithAnSmsCode() throws Exception {
        HJSettingActivity settings = openSettings();
        click(settings, R.id.edit_phone_number);
        // The phone change is guarded by a password dialog: a wrong password replaces it with
        // another dialog, whose next button opens the password dialog again.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edit)).setText("wrong1");
        ask.findViewById(R.id.ensure).performClick();
        assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != ask, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.next).performClick();
        final Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.edit)).setText(PASSWORD);
        again.findViewById(R.id.ensure).performClick();
        final Intent[] next = new Intent[1];
        // The correct password makes settings start HJChangePhoneNumberActivity, found by polling
        // because the check goes through the server.
        assertTrue(AppTestSupport.waitFor(() -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null, 5000));
        assertEquals(HJChangePhoneNumberActivity.class.getName(), next[0].getComponent().getClassName());

        final HJChangePhoneNumberActivity phone = Robolectric.buildActivity(HJChangePhoneNumberActivity.class, next[0]).setup().get();
        String newPhone = "13900139000";
        // On this screen the field with id edit_old_password takes the new phone number, which the
        // SMS code is sent to.
        type(phone, R.id.edit_old_password, newPhone);
        click(phone, R.id.registerSmsCodeBtn);
        assertTrue(AppTestSupport.waitFor(() -> server.lastSmsCode(newPhone) != null, 5000));
        type(phone, R.id.edit_SmsCode_password, server.lastSmsCode(newPhone));
        click(phone, R.id.btn_ok);
        assertTrue(AppTestSupport.waitFor(() -> "更换手机号成功".equals(toast()), 5000));
        // Logging in with the new number and the old password proves that the server moved the
        // account.
        logIn(newPhone, PASSWORD);
        assertNotNull(AppSession.getInstance().getUserInfo());
    }
}
