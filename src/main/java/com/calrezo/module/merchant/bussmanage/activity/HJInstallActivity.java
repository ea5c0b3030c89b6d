package com.calrezo.module.merchant.bussmanage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;
import com.calrezo.module.merchant.bussmanage.util.HJBussinessModel;

/**
 * 商家入驻--安装盒子: the step between the entry form and the free box request. It passes the
 * business data and the license photo on unchanged.
 */
public class HJInstallActivity extends HJBaseActivity implements View.OnClickListener {

	private TextView titleView;
	private ImageView backButton;
	private Button nextButton;

	private HJBussinessModel bussModel;
	private Bitmap photo;

	@Override
	protected void initContent() {
		setContentView(R.layout.activity_install);
		bussModel = (HJBussinessModel) getIntent().getSerializableExtra("bussModel");
		photo = (Bitmap) getIntent().getParcelableExtra("bitmap");

		titleView = (TextView) findViewById(R.id.include_title_head);
		backButton = (ImageView) findViewById(R.id.include_left_head);
		nextButton = (Button) findViewById(R.id.bt_install_next);
		titleView.setText("商家入驻");
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_install_next:
			Intent intent = new Intent(this, HJFreeApplyBoxActivity.class);
			intent.putExtra("bussModel", bussModel);
			intent.putExtra("bitmap", photo);
			startActivity(intent);
			break;
		case R.id.include_left_head:
			finish();
			break;
		default:
			break;
		}
	}
}
