/*
 * Exercises screens reached here only by intent: the chain from business entry through install and
 * free box request to auditing, the printable QR code screen, and the map demo's style switch and
 * tap animation. Each test logs a fresh user in against a new CityServer, which tearDown stops.
 * The next helper checks which screen the previous one started and builds it from that same
 * intent, so each step of the chain reads the extras handed along.
 */
package com.calrezo.module.merchant.bussmanage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.calrezo.AppTestSupport;
import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.main.R;
import com.calrezo.module.merchant.bussmanage.activity.HJAuditingActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJBussinessEnterActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJFreeApplyBoxActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJInstallActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJLocationActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJPrintCodeActivity;
import com.calrezo.server.CityServer;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older business entry (enter, install, free box, auditing), the printable QR code and the map demo, started by intent (nothing in the app starts them). */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CityServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        String userId = server.addUser("13800000003", "hash", "商户");
        UserTokenVO token = new UserTokenVO();
        token.setUserId(userId);
        token.setToken(server.issueToken(userId));
        AppPrefs.getInstance().saveUserToken(token, app);
        AppSession.getInstance().setUserToken(token);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fails when the started screen is not the expected type; building from the caught intent
     * keeps its extras.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void set(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void entryFormGoesThroughInstallAndFreeBoxToAuditing() throws Exception {
        HJBussinessEnterActivity enter = Robolectric.buildActivity(HJBussinessEnterActivity.class).setup().get();
        set(enter, R.id.et_bussiness_name, "老街茶馆");
        set(enter, R.id.et_bussiness_phone, "01088880000");
        set(enter, R.id.et_bussiness_industry, "休闲娱乐");
        set(enter, R.id.et_bussiness_license, "110105000000002");
        enter.findViewById(R.id.bt_state_2).performClick();
        // With the fields filled but no license photo, the next button starts nothing.
        assertEquals(null, shadowOf(enter).getNextStartedActivity()); // the license photo is required
        enter.findViewById(R.id.img_upload_photo).performClick();
        // The upload tap starts the camera for a result, checked by its ACTION_IMAGE_CAPTURE
        // action.
        Intent camera = shadowOf(enter).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera capture without an output file returns its picture as a Bitmap in the "data"
        // extra, so an 8 by 8 bitmap there acts as the taken photo.
        shadowOf(enter).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        enter.findViewById(R.id.bt_state_2).performClick();

        HJInstallActivity install = next(enter, HJInstallActivity.class);
        install.findViewById(R.id.bt_install_next).performClick();
        HJFreeApplyBoxActivity apply = next(install, HJFreeApplyBoxActivity.class);
        set(apply, R.id.et_apply_recipients, "王经理");
        set(apply, R.id.et_apply_phonenumber, "13800000003");
        set(apply, R.id.et_apply_address, "建国路1号");
        // The add button opens a wheel; submitting it at once sets the box count to 1.
        apply.findViewById(R.id.img_addbox_number).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pw_precent_submit).performClick();
        assertEquals("1", ((TextView) apply.findViewById(R.id.et_apply_boxnumber)).getText().toString());
        apply.findViewById(R.id.bt_state_free).performClick();
        // The free request asks for confirmation, and tv_dialog_bottom confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_bottom).performClick();

        // The form finishes only after the request completes on the server, so it is polled.
        assertTrue(AppTestSupport.waitFor(apply::isFinishing, 5000));
        HJAuditingActivity auditing = next(apply, HJAuditingActivity.class);
        // The auditing screen shows the name and license typed on the first screen, carried
        // through the chain of intents.
        assertEquals("老街茶馆", ((TextView) auditing.findViewById(R.id.et_bussiness_name)).getText().toString());
        assertEquals("110105000000002", ((TextView) auditing.findViewById(R.id.et_bussiness_license)).getText().toString());
    }

    @Test
    public void printCodeShowsTheQrCode() {
        HJPrintCodeActivity print = Robolectric.buildActivity(HJPrintCodeActivity.class).setup().get();
        assertEquals("我的外挂", ((TextView) print.findViewById(R.id.include_tx_title)).getText().toString());
        assertNotNull(((ImageView) print.findViewById(R.id.img_code)).getDrawable());
    }

    @Test
    public void mapDemoClearsItsCustomStyleWhenAMapTypeIsChosen() {
        HJLocationActivity demo = Robolectric.buildActivity(HJLocationActivity.class).setup().get();
        CheckBox style = demo.findViewById(R.id.check_style);
        // Checking the custom style and then choosing the night map type must clear the check,
        // while the style file written under the files directory stays non-empty.
        style.setChecked(true);
        demo.findViewById(R.id.nightmap).performClick();
        assertFalse(style.isChecked());
        assertTrue(new java.io.File(demo.getFilesDir(), "style_json.json").length() > 0);
    }

    @Test
    public void firstMapTapTiltsThenTurnsWithoutHoldingTheMainThread() {
        HJLocationActivity demo = Robolectric.buildActivity(HJLocationActivity.class).setup().get();
        MapView map = demo.findViewById(R.id.map);
        // A one-element array lets the anonymous listener store the last finished camera position
        // for the assertions.
        final CameraPosition[] seen = new CameraPosition[1];
        map.getMap().setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                seen[0] = position;
            }
        });
        // Down and up at the same spot with no move is a tap, which starts the demo's camera
        // animation.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // idleFor advances Robolectric's paused main looper by 1600 ms of scheduled time; real
        // time staying under a second shows the animation runs on posted steps rather than
        // blocking the main thread.
        long start = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue("the main thread was held", System.nanoTime() - start < 1_000_000_000L);
        // After 1600 ms the camera has tilted to 60 while the bearing is still 0, so the tilt
        // finishes before any turn.
        assertEquals(60f, seen[0].tilt, 0f);
        assertEquals(0f, seen[0].bearing, 0f);
        // Another 4000 ms lets the turn finish at a bearing of 90.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(90f, seen[0].bearing, 0f);
    }
}
