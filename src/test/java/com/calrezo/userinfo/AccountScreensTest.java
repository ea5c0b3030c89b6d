package com.calrezo.userinfo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.AppTestSupport;
import com.calrezo.common.AppInitializer;
import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.main.R;
import com.calrezo.main.activity.MainActivity;
import com.calrezo.module.userInfo.activity.activity.HJLoginActivity;
import com.calrezo.module.userInfo.activity.activity.HJRegisterActivity;
import com.calrezo.module.userInfo.activity.activity.HJRegisterNextActivity;
import com.calrezo.module.userInfo.activity.activity.HJResetPasswordActivity;
import com.calrezo.server.CityServer;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.GetPersonalInfoResponse;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.exception.HttpException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, register and reset password, started the way the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    static final String PHONE = "13800138000";
    static final String PASSWORD = "abc123";

    private CityServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        clearSession();
    }

    /** The in-memory session outlives a test: leave it logged out as the app starts. */
    static void clearSession() {
        AppSession.getInstance().setUserToken(null);
        AppSession.getInstance().setUserInfo(null);
        AppSession.getInstance().setBusinesses(null);
    }

    /** Text of the app's latest image toast. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tx_toast)).getText().toString();
    }

    static Intent started(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Logs in as the login screen does; returns once the session holds the user. */
    static void logIn(String phone, String password) throws Exception {
        final boolean[] done = new boolean[1];
        AppInitializer.login(phone, AppUtils.encodePassword(password), "test-device",
                RuntimeEnvironment.getApplication(), true, new NetworkApi.ResultCallback<GetPersonalInfoResponse>() {
                    @Override
                    public void onSuccess2(String method, GetPersonalInfoResponse response) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure2(HttpException error, String msg) {
                    }
                });
        assertTrue(AppTestSupport.waitFor(() -> done[0], 5000));
    }

    private HJLoginActivity openLoginFromMineTab() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("mSelecteIndex", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.img_set).performClick();
        return Robolectric.buildActivity(HJLoginActivity.class, started(main, HJLoginActivity.class)).setup().get();
    }

    @Test
    public void loginFromTheMineTabStoresTheAccountAndTheTabShowsTheUser() throws Exception {
        server.addUser(PHONE, AppUtils.encodePassword(PASSWORD), "小城");
        final HJLoginActivity login = openLoginFromMineTab();
        type(login, R.id.edit_phone_number, PHONE);
        type(login, R.id.edit_password, PASSWORD);
        click(login, R.id.btn_login_1);

        assertTrue(AppTestSupport.waitFor(login::isFinishing, 8000));
        assertEquals("小城", AppSession.getInstance().getUserInfo().getNickName());
        assertNotNull(AppSession.getInstance().getUserToken().getToken());
        assertNotNull(AppSession.getInstance().getBusinesses());
        assertEquals(AppSession.getInstance().getUserToken().getToken(), AppPrefs.getInstance().getUserToken(app).getToken());
        assertEquals(PHONE, AppPrefs.getInstance().getUserName(app));

        Intent intent = new Intent(app, MainActivity.class).putExtra("mSelecteIndex", 3);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(AppTestSupport.waitFor(() -> "小城".equals(
                ((TextView) main.findViewById(R.id.login_state)).getText().toString()), 3000));
    }

    @Test
    public void loginChecksItsInputAndARejectedLoginKeepsTheScreen() throws Exception {
        server.addUser(PHONE, AppUtils.encodePassword(PASSWORD), null);
        final HJLoginActivity login = Robolectric.buildActivity(HJLoginActivity.class).setup().get();

        type(login, R.id.edit_phone_number, "23800138000");
        click(login, R.id.btn_login_1);
        assertEquals("手机号输入错误，请重新输入", toast());

        type(login, R.id.edit_phone_number, "13900139000");
        type(login, R.id.edit_password, PASSWORD);
        click(login, R.id.btn_login_1);
        assertTrue(AppTestSupport.waitFor(() -> "手机号没有注册，请先注册再登录".equals(toast()), 5000));

        type(login, R.id.edit_phone_number, PHONE);
        type(login, R.id.edit_password, "wrong1");
        click(login, R.id.btn_login_1);
        assertTrue(AppTestSupport.waitFor(() -> "手机号或密码错误".equals(toast()), 5000));
        assertFalse(login.isFinishing());
        assertNull(AppSession.getInstance().getUserToken());
    }

    @Test
    public void registerInTwoStepsWithTheServersSmsCode() throws Exception {
        HJLoginActivity login = Robolectric.buildActivity(HJLoginActivity.class).setup().get();
        click(login, R.id.btn_fast_register);
        final HJRegisterActivity register = Robolectric.buildActivity(HJRegisterActivity.class,
                started(login, HJRegisterActivity.class)).setup().get();

        click(register, R.id.btn_register_1);
        assertEquals("手机号不能为空", toast());

        type(register, R.id.edit_phone_number, PHONE);
        ((CheckBox) register.findViewById(R.id.xieyi)).setChecked(true);
        click(register, R.id.btn_register_1);
        final Intent[] next = new Intent[1];
        assertTrue(AppTestSupport.waitFor(() -> (next[0] = shadowOf(register).getNextStartedActivity()) != null, 5000));
        assertEquals(PHONE, next[0].getStringExtra("phone"));
        String code = server.lastSmsCode(PHONE);
        assertNotNull(code);

        final HJRegisterNextActivity step2 = Robolectric.buildActivity(HJRegisterNextActivity.class, next[0]).setup().get();
        type(step2, R.id.edit_SmsCode_password, code);
        type(step2, R.id.edit_password, "abc");
        click(step2, R.id.btn_register_1);
        assertEquals("请使用6-16位字母与数字组合", toast());
        type(step2, R.id.edit_password, PHONE);
        click(step2, R.id.btn_register_1);
        assertEquals("密码不能与账户名相同", toast());

        type(step2, R.id.edit_SmsCode_password, code.equals("000000") ? "111111" : "000000");
        type(step2, R.id.edit_password, PASSWORD);
        click(step2, R.id.btn_register_1);
        assertTrue(AppTestSupport.waitFor(() -> "验证码错误".equals(toast()), 5000));
        assertNull(AppSession.getInstance().getUserToken());

        click(step2, R.id.rePsdSmsCodeBtn);
        assertTrue(AppTestSupport.waitFor(() -> !code.equals(server.lastSmsCode(PHONE)), 5000));
        type(step2, R.id.edit_SmsCode_password, server.lastSmsCode(PHONE));
        click(step2, R.id.btn_register_1);
        assertTrue(AppTestSupport.waitFor(step2::isFinishing, 8000));
        assertEquals(101, shadowOf(step2).getResultCode());
        assertNotNull(AppSession.getInstance().getUserToken());
        assertNotNull(AppSession.getInstance().getUserInfo());
    }

    @Test
    public void resetPasswordWithAnSmsCodeThenLogInWithTheNewOne() throws Exception {
        server.addUser(PHONE, AppUtils.encodePassword(PASSWORD), null);
        HJLoginActivity login = Robolectric.buildActivity(HJLoginActivity.class).setup().get();
        click(login, R.id.btn_edit_password);
        final HJResetPasswordActivity reset = Robolectric.buildActivity(HJResetPasswordActivity.class,
                started(login, HJResetPasswordActivity.class)).setup().get();

        type(reset, R.id.rePsdEditText, PHONE);
        click(reset, R.id.rePsdSmsCodeBtn);
        assertTrue(AppTestSupport.waitFor(() -> server.lastSmsCode(PHONE) != null, 5000));
        type(reset, R.id.rePsdEditTextCode, server.lastSmsCode(PHONE));
        type(reset, R.id.edit_password, "new456");
        click(reset, R.id.btn_ok);

        assertTrue(AppTestSupport.waitFor(reset::isFinishing, 8000));
        boolean notified = false;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            notified |= "notifyData-minefragment".equals(broadcast.getAction());
        }
        assertTrue(notified);
        logIn(PHONE, "new456");
        assertNotNull(AppSession.getInstance().getUserInfo());
    }
}
