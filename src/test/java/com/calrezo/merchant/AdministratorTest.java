/*
 * Covers the merchant admin screens: the owner's phone and avatar, transferring ownership to
 * another registered phone, a refused transfer to an unknown phone, deleting rows in the admin
 * list, and per-row expand state in the message list. setUp logs in an admin whose avatar the test
 * server serves, creates a business owned by that admin and registers a second user to receive the
 * transfer. Server-side results are checked directly on the Store.Business record, whose userId
 * the transfer is expected to change.
 */
package com.calrezo.merchant;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.AppTestSupport;
import com.calrezo.main.R;
import com.calrezo.module.information.activity.HJMymessageActivity;
import com.calrezo.module.merchant.administrator.activity.HJAddadminActivity;
import com.calrezo.module.merchant.administrator.activity.HJAdminiActivity;
import com.calrezo.module.merchant.administrator.adapter.AdminListAdapter;
import com.calrezo.server.CityServer;
import com.calrezo.server.Store;
import com.calrezo.service.networkservice.httpmodel.BusinessAdmin;
import com.calrezo.service.networkservice.httpmodel.MessageVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Administrator screens, admin list rows and message rows. */
@RunWith(RobolectricTestRunner.class)
public class AdministratorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CityServer server;
    private String adminId;
    private Store.Business business;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // Logs in the owner admin with an avatar URL on the test server; the returned ID is
        // compared with the business owner later.
        adminId = MerchantTestSupport.logIn(server, "13800000001", server.fileUrl("banner.png"), app);
        business = MerchantTestSupport.addBusiness(server, "老王面馆", adminId);
        // Only this second phone is registered, so a transfer to it can succeed, while the number
        // used in the refusal test is unknown to the server.
        server.addUser("13900000002", "pw", null);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopServer(server);
    }

    /** As BussverifyAdapter opens it: no userPhone passed, so the phone comes from findPhoneById. */
    private HJAdminiActivity openAdmin() {
        // Builds the intent with business name, ID, role and owner ID but without userPhone.
        Intent intent = new Intent(app, HJAdminiActivity.class)
                .putExtra("businessName", business.businessName)
                .putExtra("businessId", business.id)
                .putExtra("roleId", "1")
                .putExtra("userId", business.userId);
        return Robolectric.buildActivity(HJAdminiActivity.class, intent).setup().get();
    }

    /** The next screen as HJAdminiActivity starts it, the number typed and the change confirmed. */
    private HJAddadminActivity transferTo(HJAdminiActivity admin, String phone) {
        // The transfer tap starts the add screen for result; building the add screen from that
        // same intent gives it the extras HJAdminiActivity passed.
        admin.findViewById(R.id.tx_admin_edit).performClick();
        Intent next = shadowOf(admin).getNextStartedActivityForResult().intent;
        HJAddadminActivity add = Robolectric.buildActivity(HJAddadminActivity.class, next).setup().get();
        ((EditText) add.findViewById(R.id.et_add_admin)).setText(phone);
        add.findViewById(R.id.include_right_head).performClick();
        // The confirmation dialog must name the business before the change is confirmed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.manager_delete_content)).getText().toString()
                .contains("老王面馆"));
        confirm.findViewById(R.id.manager_delete_submit).performClick();
        return add;
    }

    /** The text of the app's own toast (ToastUtil's layout). */
    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null while no toast has appeared, so callers can poll on it.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tx_toast)).getText().toString();
    }

    @Test
    public void adminScreenShowsTheOwnerAndTransfersTheRights() throws Exception {
        final HJAdminiActivity admin = openAdmin();
        final TextView phone = admin.findViewById(R.id.tv_name_suoyouzhe);
        final ImageView photo = admin.findViewById(R.id.img_photo_suoyouzhe);
        // The owner's phone is loaded asynchronously, so it is polled for up to 5 s.
        assertTrue(AppTestSupport.waitFor(() -> "13800000001".equals(phone.getText().toString()), 5000));
        // the avatar the server holds for the logged-in admin (72 px wide), not the layout's photo
        assertTrue(AppTestSupport.waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 72, 5000));
        assertEquals(View.VISIBLE, admin.findViewById(R.id.tv_tag_suoyouzhe).getVisibility());
        assertEquals("转让", ((TextView) admin.findViewById(R.id.tx_admin_edit)).getText().toString());

        final HJAddadminActivity add = transferTo(admin, "13900000002");
        // On success, the add screen finishes with RESULT_OK and shows a success toast.
        assertTrue(AppTestSupport.waitFor(add::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("转让成功", toastText());
        // business.userId is the server's record; after the transfer it must no longer be the
        // logged-in admin.
        assertFalse(adminId.equals(business.userId));

        // Feeding RESULT_OK from the add screen back to the admin screen must close the admin
        // screen as well.
        shadowOf(admin).receiveResult(new Intent(admin, HJAddadminActivity.class), Activity.RESULT_OK, null);
        assertTrue(admin.isFinishing());
    }

    @Test
    public void refusedAdminChangeKeepsTheScreenOpen() throws Exception {
        // The number is not registered, so the server refuses: the error toast shows, the add
        // screen stays open and the owner is unchanged.
        final HJAddadminActivity add = transferTo(openAdmin(), "13700000009");
        assertTrue(AppTestSupport.waitFor(() -> "操作失败，请稍后重试".equals(toastText()), 5000));
        assertFalse(add.isFinishing());
        assertEquals(adminId, business.userId);
    }

    @Test
    public void adminRowsDeleteTheTappedAdminInDeleteMode() {
        // userPhone is passed directly here, with role 1 and no business extras.
        Activity host = Robolectric.buildActivity(HJAdminiActivity.class, new Intent(app, HJAdminiActivity.class)
                .putExtra("roleId", "1").putExtra("userPhone", "13800000001")).setup().get();
        List<BusinessAdmin> admins = new ArrayList<BusinessAdmin>();
        for (String phone : Arrays.asList("13800000001", "13800000002", "13800000003")) {
            BusinessAdmin a = new BusinessAdmin();
            a.setPhone(phone);
            admins.add(a);
        }
        // The third argument true puts the adapter in delete mode, in which each row's delete
        // button is visible.
        AdminListAdapter adapter = new AdminListAdapter(host, admins, true);
        ListView parent = new ListView(host);
        View first = adapter.getView(0, null, parent);
        View delete = first.findViewById(R.id.admin_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        // Row 0's delete is tapped, then row 2 is rendered before confirming; the confirm must
        // still remove row 0, so the pending deletion follows the tapped row and not the last
        // rendered one.
        delete.performClick();
        adapter.getView(2, null, parent);
        ShadowDialog.getLatestDialog().findViewById(R.id.manager_delete_submit).performClick();

        // Three admins become two, with the first phone gone and the order of the rest kept.
        assertEquals(2, admins.size());
        assertEquals("13800000002", admins.get(0).getPhone());
        assertEquals("13800000003", admins.get(1).getPhone());
    }

    @Test
    public void messageRowsShowTheirOwnExpandState() {
        HJMymessageActivity messages = Robolectric.buildActivity(HJMymessageActivity.class).setup().get();
        List<MessageVo> list = new ArrayList<MessageVo>();
        for (int i = 0; i < 2; i++) {
            MessageVo m = new MessageVo();
            m.setTitle("消息" + i);
            m.setContent("内容" + i);
            m.setType(4);
            m.setCreationDate(new Date());
            list.add(m);
        }
        // Feeds two type-4 messages straight into the screen's success callback instead of
        // fetching them.
        messages.onSuccess(list, false);
        ListView listView = messages.findViewById(R.id.listview_mymessage);
        View row = listView.getAdapter().getView(0, null, listView);
        row.findViewById(R.id.tv_title).performClick();
        // Expanded state: the arrow is rotated 180 degrees and the content has no line limit.
        assertEquals(180f, row.findViewById(R.id.img_more).getRotation(), 0f);
        assertEquals(Integer.MAX_VALUE, ((TextView) row.findViewById(R.id.tv_content)).getMaxLines());

        // Reusing row 0's view for row 1 must reset it to collapsed (rotation 0, two lines), so
        // the expand state follows the item and not the recycled view.
        View reused = listView.getAdapter().getView(1, row, listView);
        assertEquals(0f, reused.findViewById(R.id.img_more).getRotation(), 0f);
        assertEquals(2, ((TextView) reused.findViewById(R.id.tv_content)).getMaxLines());
        reused.findViewById(R.id.tv_title).performClick();
        assertEquals(180f, reused.findViewById(R.id.img_more).getRotation(), 0f);
    }
}
