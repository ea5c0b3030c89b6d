/*
 * Lists business addresses, one row per business, and gives each row a call icon that opens a
 * bottom dialog with up to three phone numbers taken from the business's phone string. getView
 * binds the address and a fresh click listener. The click builds the dialog through createDialog
 * and fills its number rows, and each row checks the call permission before dialing through
 * AppUtils. The dialog opened last is kept in phoneDialog so that its cancel button can dismiss
 * it.
 */
package com.calrezo.module.promotions.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.service.networkservice.httpmodel.BaseBusinessVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.HJBaseDialog;
import com.calrezo.tools.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class BusinessListAdapter extends BaseAdapter {

	private List<BaseBusinessVO> businesses = null;
	private int selectedIndex = -1;
	private Context context;
	private Activity activity;

    private PermissionHelper permissionHelper = PermissionHelper
            .getInstance();

    private String[] callPermissions = { Manifest.permission.CALL_PHONE };

    private Dialog phoneDialog = null;

	public BusinessListAdapter(Context context,
			List<BaseBusinessVO> businesses, Activity activity) {
		this.context = context;
		this.businesses = businesses;
		this.activity = activity;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		// Returns the list size, and an empty list gives 0; the list passed to the constructor
		// must not be null.
		return businesses.size() == 0 ? 0 : businesses.size();
	}

	@Override
	public Object getItem(int position) {
		return businesses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		BusinessViewHolder holder = null;
		// Rows are recycled: a row is inflated and its views cached in a holder only when no old
		// view is passed in; otherwise the holder is read back from the tag.
		if (view == null) {
			holder = new BusinessViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_mycard_detail, null);
			holder.callIcon = (ImageView) view.findViewById(R.id.image_call);
			holder.addressView = (TextView) view.findViewById(R.id.card_address);
			view.setTag(holder);
		} else {
			holder = (BusinessViewHolder) view.getTag();
		}
		// The listener is set on every bind, not only on inflation, because a recycled row must
		// dial the business at its new position, which the listener captures.
		holder.callIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                // A new dialog is built on each tap and stored in the field, replacing the
                // previous one, so cancel dismisses the dialog from this tap.
                phoneDialog = createDialog(1, R.layout.dialog_more_phone);


                TextView cancel = (TextView) phoneDialog
                        .findViewById(R.id.tv_cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        phoneDialog.dismiss();
                    }
                });


                final String phone = businesses.get(position).getPhone();
                // Numbers are separated by slashes; for example "111/222" gives two entries and
                // fills the first two rows, leaving the third row untouched.
                final String[] phones = phone.split("/");
                final LinearLayout phone1 = (LinearLayout) phoneDialog
                        .findViewById(R.id.llt_phone_number_1);
                final LinearLayout phone2 = (LinearLayout) phoneDialog
                        .findViewById(R.id.llt_phone_number_2);
                final LinearLayout phone3 = (LinearLayout) phoneDialog
                        .findViewById(R.id.llt_phone_number_3);
                List<LinearLayout> phoneLls = new ArrayList<>();
                phoneLls.add(phone1);
                phoneLls.add(phone2);
                phoneLls.add(phone3);

                final TextView phoneNumber1 = (TextView) phoneDialog
                        .findViewById(R.id.tv_phone_number_1);
                final TextView phoneNumber2 = (TextView) phoneDialog
                        .findViewById(R.id.tv_phone_number_2);
                final TextView phoneNumber3 = (TextView) phoneDialog
                        .findViewById(R.id.tv_phone_number_3);
                final List<TextView> phoneNumbers = new ArrayList<>();
                phoneNumbers.add(phoneNumber1);
                phoneNumbers.add(phoneNumber2);
                phoneNumbers.add(phoneNumber3);

                // 对话框最多展示三个号码
                for (int i = 0; i < phones.length && i < phoneLls.size(); i++) {
                    // The loop index is copied into a local so that each row's click listener
                    // reads the number it was built for.
                    int size = i;
                    phoneLls.get(i).setVisibility(View.VISIBLE);
                    phoneNumbers.get(i).setText(phones[i]);
                    phoneLls.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Trimming drops spaces around the slashes, and an entry that is empty
                            // after trimming is not dialed.
                            String phone = phones[size].trim();
                            if (phone != null&& !phone.equals("")) {
                                // The call is placed only when checkPermissions returns true for
                                // the call permission.
                                if (permissionHelper.checkPermissions(activity, callPermissions, "请打开拨打电话或读取手机信息权限", true, context.getPackageName())) {
                                    AppUtils.callPhone(context, phone);
                                }
                            }
                        }
                    });
                }


                phoneDialog.show();
            }
		});
        // Color and address are set on every bind so that a recycled row shows the business at its
        // current position.
        holder.addressView.setTextColor(ContextCompat.getColor(context, R.color.textColor_nine));
		holder.addressView.setText(businesses.get(position).getAddress());
		return view;
	}
	/**
	 * Builds a dialog pinned to the bottom of the screen, full width and as tall as its content,
	 * which closes on a touch outside it. The title feature is requested before setContentView
	 * because Android rejects window feature requests once content has been added.
	 */
	public final Dialog createDialog(int totalStyle, int layoutId) {
		final Dialog dialog = new HJBaseDialog(context, R.style.MyDialogStyle);
		final Window window = dialog.getWindow();
		final WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM;
		// 设置dialog宽度铺满屏幕
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 设置dialog高度为包裹内容，也可以写具体的值 单位是px
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(params);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutId);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * Caches the two child views of a row so that recycled rows skip findViewById.
	 */
	class BusinessViewHolder {
		ImageView callIcon;
		TextView addressView;

	}
}
