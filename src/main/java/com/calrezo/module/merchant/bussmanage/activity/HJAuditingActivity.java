/*
 * Shows a read-only summary of a submitted business application. initViews sets the layout, reads
 * the serialized bussModel and bitmap extras and looks up the views. initListeners and loadData
 * use those fields, so they depend on initViews having run first. loadData fills the name, phone,
 * industry and license fields from the plain string extras that HJFreeApplyBoxActivity puts on
 * success, and the back button closes the screen.
 */
package com.calrezo.module.merchant.bussmanage.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.common.AppSession;
import com.calrezo.main.R;
import com.calrezo.module.merchant.bussmanage.util.HJBussinessModel;
import com.calrezo.module.qrcode.QrCodeEncoder;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;

/**
 * 商家入驻--生成二维码
 */

public class HJAuditingActivity extends HJModulBaseActivity implements View.OnClickListener {

	private static final String TAG = "HJAuditingActivity";
	
	private TextView titleView;
	private ImageView backButton;
	private TextView nameView;
	private TextView phoneView;
	private TextView industryView;
	private TextView licenseView;
	
	private TextView addresseeView;
	private TextView addresseePhoneView;
	private TextView directionView;
	private TextView boxNumberView;
	private TextView logisticsView;
	
	private HJBussinessModel bussModel;
	
	private Bitmap photoBitmap;
	private Bitmap qrBitmap;
	
	private AppSession userSession = AppSession.getInstance();
	private UserTokenVO userToken = null;
	
	/**待上传营业执照照片的ImageView*/
	private ImageView photoView = null;
	
	private void reset() {
		
	}
	
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_audit);
		
		// Both casts expect the starting intent to carry these keys with these types; a missing
		// key leaves the field null.
		bussModel = (HJBussinessModel)this.getIntent().getSerializableExtra("bussModel");
		photoBitmap = (Bitmap)this.getIntent().getParcelableExtra("bitmap");
		titleView = (TextView)this.findViewById(R.id.include_title_head);
		backButton = (ImageView)this.findViewById(R.id.include_left_head);
		
		nameView = (TextView)this.findViewById(R.id.et_bussiness_name);
		phoneView = (TextView)this.findViewById(R.id.et_bussiness_phone);
		industryView = (TextView)this.findViewById(R.id.et_bussiness_industry);
		licenseView = (TextView)this.findViewById(R.id.et_bussiness_license);
		photoView = (ImageView)this.findViewById(R.id.img_upload_photo);
		
		addresseeView = (TextView)this.findViewById(R.id.et_addressee);
		addresseePhoneView = (TextView)this.findViewById(R.id.et_addressee_phone_hint);
		directionView = (TextView)this.findViewById(R.id.et_direction_hint);
		boxNumberView = (TextView)this.findViewById(R.id.et_box_number);
		logisticsView = (TextView)this.findViewById(R.id.et_logistice_info);
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		titleView.setText("商家入驻");
		
		// getExtras returns null when the intent has no extras, so this screen must be started
		// with them. The four keys match those put by HJFreeApplyBoxActivity.
		Bundle bundle = this.getIntent().getExtras();
		nameView.setText(bundle.getString("bussinessName"));
		phoneView.setText(bundle.getString("phoneNumber"));
		industryView.setText(bundle.getString("category"));
		licenseView.setText(bundle.getString("licenseNumber"));
	}

	@Override
	protected void handleClick(View v) {
		// Back closes only this screen.
		switch(v.getId()) {
		case R.id.include_left_head:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Same back handling as handleClick. This is the handler wired by initListeners.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.include_left_head:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 功能: 生成二维码
	 * 逻辑：传入字符串，生成二维码
	 */
	private void generateQrCode() {
		try {
			qrBitmap = QrCodeEncoder.createQrBitmap("示例公司", 240);
			if(qrBitmap != null)
				photoView.setImageBitmap(qrBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
