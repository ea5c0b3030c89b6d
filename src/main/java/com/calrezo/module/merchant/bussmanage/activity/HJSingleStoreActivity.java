/*
 * Shows a read-only view of one store, filled from the launching Intent's extras plus the upload
 * files held by the AppSession singleton. initViews binds the widgets. loadData copies each extra
 * into its TextView, loads the license image through xUtils BitmapUtils, fills the photo grid and
 * renders a QR code whose content is the "bussinessId" extra. loadData reads the fields bound in
 * initViews, so it relies on initViews having run first. The only interaction is the back arrow,
 * which closes the screen.
 */
package com.calrezo.module.merchant.bussmanage.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.AppSession;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.module.merchant.bussmanage.util.QrCodeImageLoader;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.model.HJUploadFileModel;
import com.calrezo.view.HJStorePhotoGridView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class HJSingleStoreActivity extends HJModulBaseActivity{
	private static final String TAG = "HJMerchantsActivity";
	private ImageView backImage;
	private TextView titleText,linkText,categoryText,businessNameText,phoneText,contactText,addressChooseText,addressText;
	private TextView licenseNumberText,deskText,deskNumberText,floorNumberText,houseNumberText,areaNumberText;
	private TextView photoCodeText;
	private TextView addressTypeText;
	private Bundle extras;
	private HJStorePhotoGridView photoGridView;
	private ImageView licensePhotoView;
	private ImageView codePhotoView;

	private BitmapUtils bitmapUtils;
	/**
	 * Shared session singleton whose upload file list supplies both the grid photos and the QR
	 * code logo, so what this screen shows depends on what other screens left there.
	 */
	private AppSession uploadManager = AppSession.getInstance();
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_singlestore);
		bitmapUtils = AppUtils.getBitmapUtils(this);
		backImage = (ImageView) findViewById(R.id.include_left_head);
		titleText = (TextView) findViewById(R.id.include_title_head);
		// The on-screen slot that shows a value is fixed by the resource id bound here, not by the
		// field's name; for example businessNameText gets the "bussinessName" extra but sits in
		// the et_bussiness_phone view.
		linkText = (TextView) findViewById(R.id.tv_bussiness_name_2);
		categoryText = (TextView) findViewById(R.id.et_bussiness_name);
		businessNameText = (TextView) findViewById(R.id.et_bussiness_phone);
		phoneText = (TextView) findViewById(R.id.et_bussiness_industry);
		contactText = (TextView) findViewById(R.id.et_bussiness_contact);
		addressChooseText = (TextView) findViewById(R.id.et_bussiness_license);
		addressText = (TextView) findViewById(R.id.et_bussiness_license_1);
		licenseNumberText = (TextView) findViewById(R.id.show_license_number);
		photoGridView= (HJStorePhotoGridView) findViewById(R.id.photogrid_store_single);
		deskNumberText= (TextView) findViewById(R.id.show_desk_number);
		floorNumberText = (TextView) findViewById(R.id.show_floor_number);
		houseNumberText = (TextView) findViewById(R.id.show_hourse_number);
		areaNumberText= (TextView) findViewById(R.id.show_area_number);
		deskText= (TextView) findViewById(R.id.desk_number);
		photoCodeText=(TextView) findViewById(R.id.photo_code);
		codePhotoView=(ImageView) findViewById(R.id.code_photo);
		licensePhotoView=(ImageView) findViewById(R.id.img_photo_2);
		addressTypeText = (TextView) findViewById(R.id.addressType_single_text);
	}

	@Override
	protected void initListeners() {
		backImage.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		// Only "link", "licenseNumber" and "deskNum" fall back to an empty string when missing;
		// every other extra is passed to setText as read, null included.
		extras = this.getIntent().getExtras();
		String link = extras.getString("link")!=null?extras.getString("link"):"";
		String licenseNumber = extras.getString("licenseNumber")!=null?extras.getString("licenseNumber"):"";
		String category =extras.getString("category");
		String businessName=extras.getString("bussinessName");
		String phoneNumber=extras.getString("phoneNumber");
		String contact=extras.getString("contact");
		String address=extras.getString("address");
		String deskNum = extras.getString("deskNum")==null?"":extras.getString("deskNum");
		String floorNumber = extras.getString("floorNumber");
		String areaNumber = extras.getString("areaNumber");
		String hourseNumber = extras.getString("hourseNumber");
		String bussinessIid = extras.getString("bussinessId");
		String topTitle = extras.getString("title");
		
		String addressType = extras.getString("addressType");
		String mAddressChoose = extras.getString("mAddressChoose");
		List<HJUploadFileModel> list = uploadManager.getUploadFiles();
		
		addressTypeText.setText(addressType);
		addressChooseText.setText(mAddressChoose);
		addressText.setText(address);
		
		titleText.setText(topTitle);
		linkText.setText(link);
		categoryText.setText(category);
		businessNameText.setText(businessName);
		phoneText.setText(phoneNumber);
		contactText.setText(contact);
		licenseNumberText.setText(licenseNumber);
		floorNumberText.setText(floorNumber);
		areaNumberText.setText(areaNumber);
		houseNumberText.setText(hourseNumber);
		deskNumberText.setText(deskNum);
		deskText.setText(extras.getString("desk"));
		
		photoCodeText.setText(extras.getString("bussinessName")+"商户信息");
		BitmapUtils bitmapUtils = this.bitmapUtils;
		// Both defaults are set on this activity's BitmapUtils before anything is displayed, so
		// the license image shows the business icon while it loads and if loading fails.
		bitmapUtils.configDefaultLoadingImage(R.mipmap.img_bussmanage_icon);
		bitmapUtils.configDefaultLoadFailedImage(R.mipmap.img_bussmanage_icon);
		// With no "licenseImage" extra nothing is loaded and a fixed placeholder image is shown
		// instead.
		if(extras.getString("licenseImage")!=null){
			bitmapUtils.display(licensePhotoView, extras.getString("licenseImage"));
		}else{
			licensePhotoView.setImageResource(R.mipmap.img_83);
		}
		// When uploaded photos exist they fill the grid, and the first one's thumbnail becomes the
		// QR logo; with none, the grid is set up empty and the business icon decoded from
		// resources serves as the logo. Both branches encode the same "bussinessId" extra.
		if(list!=null && list.size()!=0){
			photoGridView.setupWithPhotos(this, false, 9, list);
			
			//生成二维码
			Bitmap bitmap =list.get(0).getThumbnail();
			QrCodeImageLoader imageLoader=new QrCodeImageLoader(this, codePhotoView, bussinessIid, bitmap, bitmapUtils);
			imageLoader.showQrCode();
		}else{
			photoGridView.setupSimple(this, false, 9);
			
			//生成二维码
			Bitmap bitmap =BitmapFactory.decodeResource(getResources(), R.mipmap.img_bussmanage_icon);
			QrCodeImageLoader imageLoader=new QrCodeImageLoader(this, codePhotoView, bussinessIid, bitmap, bitmapUtils);
			imageLoader.showQrCode();
		}
	}

	@Override
	protected void handleClick(View v) {
		// Only the back arrow has this activity as its click listener, so it is the only id
		// handled.
		switch (v.getId()) {
		case R.id.include_left_head:
			finish();
			break;
			
		}
	}
	
	
}
