/*
 * Runs the promotion release flow with a gallery picture against an in-process server. First a
 * picture is put into the media store. The type screen then opens the release form, the form picks
 * the picture through ACTION_PICK and sends it to the crop screen, and the cropped result is
 * submitted with the promotion. The crop first fails because the file has been moved away, and
 * succeeds once the file is moved back. The test ends by checking the saved campaign's image URL
 * and the proportions of the uploaded bitmap.
 */
package com.calrezo.module.merchant.promotemanage;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.calrezo.AppTestSupport;
import com.calrezo.common.AppSession;
import com.calrezo.main.R;
import com.calrezo.module.merchant.promotemanage.activity.CropActivity;
import com.calrezo.module.merchant.promotemanage.activity.HJPromoteTypeActivity;
import com.calrezo.module.merchant.promotemanage.activity.HJReleasePromoteActivity;
import com.calrezo.module.merchant.promotemanage.view.ImageCropper;
import com.calrezo.server.CityServer;
import com.calrezo.server.Store;
import com.calrezo.service.networkservice.httpmodel.BusinessVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The promotion's image: picked from the gallery, cropped, uploaded and saved with the promotion. */
@RunWith(RobolectricTestRunner.class)
public class PromoteImageTest {
    /**
     * One application instance serves the content resolver queries and the shadow calls, such as
     * the permission grants and toasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private CityServer server;
    private Store store;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // The server's Store is read from its declared field, so the test can seed businesses
        // directly and later inspect campaigns and uploads.
        Field field = CityServer.class.getDeclaredField("store");
        field.setAccessible(true);
        store = (Store) field.get(server);
        // The server issues a token for the new user, and it is placed in AppSession before any
        // screen is built.
        String userId = server.addUser("13800000001", "hash", "店主");
        UserTokenVO token = new UserTokenVO();
        token.setUserId(userId);
        token.setToken(server.issueToken(userId));
        AppSession.getInstance().setUserToken(token);
        // Business B1 is owned by this user and gets an empty BusinessInfo under the same id.
        Store.Business b = new Store.Business();
        b.id = "B1";
        b.userId = userId;
        b.businessName = "总店";
        store.businesses.add(b);
        store.businessInfos.put("B1", new Store.BusinessInfo());
        // Both storage permissions are granted up front, so the picture and crop steps never meet
        // a runtime permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so each one is stopped here.
        server.stop();
    }

    /** A 60×40 picture in the device's gallery; its media store URI. */
    private Uri galleryPicture() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "shop.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The insert only creates the media store row; the PNG is written to the row's DATA path
        // below.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file = new File(picturePath(uri));
        // The DATA path's parent directory may not exist yet, so it is created before the file is
        // opened.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Writes a blank 60×40 bitmap, and this 60:40 ratio is what the final assertion
            // expects the upload to keep.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    private String picturePath(Uri uri) {
        // Only DATA is projected, so column 0 is the file path. The cursor is assumed to hold the
        // one row of this URI.
        try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void pickedPictureIsCroppedUploadedAndSavedWithThePromotion() throws Exception {
        Uri picture = galleryPicture();
        HJPromoteTypeActivity type = Robolectric.buildActivity(HJPromoteTypeActivity.class,
                new Intent(app, HJPromoteTypeActivity.class).putExtra("businessId", "B1")
                        .putExtra("businessName", "总店").putExtra("roleId", "1")).setup().get();
        // The type2 row starts the release form for a result, and that started intent is used to
        // build the form itself.
        type.findViewById(R.id.rlt_type2_promotetype).performClick();
        HJReleasePromoteActivity form = Robolectric.buildActivity(HJReleasePromoteActivity.class,
                shadowOf(type).getNextStartedActivityForResult().intent).setup().get();

        // the photo row offers the gallery, the gallery hands back its picture
        form.findViewById(R.id.rlt_photo_releasePro).performClick();
        // The photo row opens a dialog, and its btn_picture button is the gallery choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Hands the gallery result back with the media store URI as its data, as a picker would.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));

        // the crop screen the form opens crops to the picture's own proportions
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        // The form then starts the crop screen with ImageCropper.REQUEST_CROP.
        assertEquals(ImageCropper.REQUEST_CROP, crop.requestCode);
        // gone from the device before the crop screen reads it: the cropper's error code, no picture
        File file = new File(picturePath(picture));
        // Renaming the file to a ".away" name leaves the media store row pointing at a path that
        // no longer exists.
        File away = new File(file.getPath() + ".away");
        assertTrue(file.renameTo(away));
        CropActivity failed = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        assertEquals(ImageCropper.RESULT_ERROR, shadowOf(failed).getResultCode());
        // The error result is passed back to the form, which must show a toast and keep the photo
        // hint visible.
        shadowOf(form).receiveResult(crop.intent, ImageCropper.RESULT_ERROR, shadowOf(failed).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        View hint = form.findViewById(R.id.tv_photo_releasePro);
        assertEquals(View.VISIBLE, hint.getVisibility());

        // Once the file is back, the same crop intent is reused for a second crop screen.
        assertTrue(away.renameTo(file));
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        cropper.findViewById(2).performClick(); // "确定"
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // After a successful crop the photo hint is hidden.
        assertEquals(View.GONE, hint.getVisibility());

        ((EditText) form.findViewById(R.id.et_proName_releasePro)).setText("开业优惠");
        ((EditText) form.findViewById(R.id.et_content_releasePro)).setText("全场八折");
        // The date dialog is confirmed with its default start and end.
        form.findViewById(R.id.llt_startTime_releasePro).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_dialog_promotelist).performClick();
        form.findViewById(R.id.llt_joinshop_releasePro).performClick();
        BusinessVO own = new BusinessVO();
        own.setId("B1");
        own.setBusinessName("总店");
        ArrayList<BusinessVO> shops = new ArrayList<BusinessVO>();
        shops.add(own);
        // The shop picker's result is faked with just B1 under "selReleaseObj".
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("selReleaseObj", shops));
        form.findViewById(R.id.bt_submit_releasePro).performClick();

        // The form finishing within 8000 ms is taken as the sign that the upload and submit
        // completed.
        assertTrue(AppTestSupport.waitFor(form::isFinishing, 8000));
        Store.Campaign saved = store.campaigns.get(0);
        assertEquals(1, saved.category);
        assertEquals(1, saved.status);
        // The image URL's last path segment is the upload key, and rebuilding the URL with
        // server.fileUrl must give the stored value exactly.
        String name = saved.image.substring(saved.image.lastIndexOf('/') + 1);
        assertEquals(server.fileUrl(name), saved.image);
        byte[] uploaded = store.uploads.get(name);
        Bitmap image = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // Cross-multiplying avoids float division. A 30×20 upload passes (60·20 = 40·30 = 1200),
        // and a square one fails.
        assertEquals(60 * image.getHeight(), 40 * image.getWidth());
    }
}
