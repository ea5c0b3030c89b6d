/*
 * Shows a read-only summary of a branch store, built from the launching intent's extras and the
 * uploaded photos held in the shared AppSession. initViews binds the layout's views, loadData
 * fills them, and handleClick closes the screen from the header back icon that initListeners
 * registers. initListeners and loadData both dereference fields that only initViews assigns, so
 * initViews must run first. The QR code's center bitmap is the first uploaded photo's thumbnail,
 * or the stock business icon when no photos were uploaded.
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

public class HJBranchStoreActivity extends HJModulBaseActivity {

	private static final String LOG_TAG = "HJBranchStoreActivity";
	private BitmapUtils bitmapUtils;
	
	private ImageView leftHeadImage;
	private TextView titleText;
	private TextView nameTwoText;
	private TextView nameText;
	private TextView phoneText;
	private TextView industryText;
	private TextView contactText;
	private TextView licenseNumberText;
	private TextView deskNumberText;
	private TextView floorNumberText;
	private TextView areaNumberText;
	private TextView houseNumberText;
	private TextView addressTypeText;

	private TextView deskText;
	private TextView photoCodeText;
	private ImageView photoImage;
	private ImageView codePhotoImage;//二维码
	private ImageView licenseImage;//营业执照
	private Bundle extras;
	private TextView licenseText;
	private TextView license1Text;
	
	private HJStorePhotoGridView photoGridView;
	
	private TextView branchNameText;
	/**
	 * Read once in loadData for the uploaded photo list; later changes to the session's list are
	 * not re-read by this screen.
	 */
	private AppSession appSession = AppSession.getInstance();
	
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_branch_store);
		// One loader serves the license image and is also passed to QrCodeImageLoader, so the
		// placeholder settings made in loadData are set on this instance.
		bitmapUtils = AppUtils.getBitmapUtils(this);
		leftHeadImage = (ImageView)findViewById(R.id.include_left_head);
		titleText = (TextView)findViewById(R.id.include_title_head);
		nameTwoText =  (TextView)findViewById(R.id.tv_bussiness_name_2);
		nameText = (TextView)findViewById(R.id.et_bussiness_name);
		phoneText = (TextView)findViewById(R.id.et_bussiness_phone);
		branchNameText = (TextView)findViewById(R.id.show_branch_name);
		industryText = (TextView)findViewById(R.id.et_bussiness_industry);
		contactText = (TextView)findViewById(R.id.et_bussiness_contact);
		licenseNumberText = (TextView)findViewById(R.id.show_license_number);
		deskNumberText = (TextView)findViewById(R.id.show_desk_number);
		floorNumberText = (TextView)findViewById(R.id.show_floor_number);
		houseNumberText = (TextView)findViewById(R.id.show_hourse_number);
		areaNumberText = (TextView)findViewById(R.id.show_area_number);
		deskText = (TextView)findViewById(R.id.desk_number);
		photoCodeText = (TextView)findViewById(R.id.photo_code);
		codePhotoImage = (ImageView)findViewById(R.id.code_photo);
		photoImage = (ImageView)findViewById(R.id.img_photo);
		licenseImage = (ImageView)findViewById(R.id.img_photo_2);
		addressTypeText = (TextView)findViewById(R.id.addressType_branch_text);
		photoGridView = (HJStorePhotoGridView)findViewById(R.id.photogrid_store_single);
		licenseText = (TextView)findViewById(R.id.et_bussiness_license);
		license1Text = (TextView)findViewById(R.id.et_bussiness_license_1);
	}

	@Override
	protected void initListeners() {
		leftHeadImage.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		// Requires the intent to carry extras, because every value below is read from this Bundle.
		// Only link, licenseNumber and deskNum fall back to an empty string when absent; the other
		// keys pass null straight to setText.
		extras = getIntent().getExtras();
		String link = extras.getString("link") != null ? extras.getString("link") : "";
		String licenseNumber = extras.getString("licenseNumber") != null ? extras.getString("licenseNumber") : "";
		String category = extras.getString("category");//分类
		String bussinessName = extras.getString("bussinessName");//门店名称
		String phoneNumber = extras.getString("phoneNumber");//门店电话
		String contact = extras.getString("contact");//联系人
		String address = extras.getString("address");//地址
		String deskNum = extras.getString("deskNum") == null ? "" : extras.getString("deskNum");//入驻区域
		String floorNumber = extras.getString("floorNumber");
		String areaNumber = extras.getString("areaNumber");
		String hourseNumber = extras.getString("hourseNumber");
		String headName = extras.getString("headName");
		String businessId = extras.getString("bussinessId");
		String title = extras.getString("title");
		String addressType = extras.getString("addressType");
		String mAddressChoose = extras.getString("mAddressChoose");
		// May be null or empty; both cases take the no-photo branch further down.
		List<HJUploadFileModel> list = appSession.getUploadFiles();
		addressTypeText.setText(addressType);
		licenseText.setText(mAddressChoose);
		license1Text.setText(address);
		titleText.setText(title);
		nameTwoText.setText(link);
		// Values and views are paired as written here: category goes into nameText, bussinessName
		// into branchNameText, phoneNumber into industryText and headName into phoneText.
		nameText.setText(category);
		branchNameText.setText(bussinessName);
		industryText.setText(phoneNumber);
		contactText.setText(contact);
		licenseNumberText.setText(licenseNumber);
		floorNumberText.setText(floorNumber);
		areaNumberText.setText(areaNumber);
		houseNumberText.setText(hourseNumber);
		deskNumberText.setText(deskNum);
		// Reads bussinessName again and appends a fixed suffix; a missing name makes the text
		// start with "null", the way Java concatenates a null reference.
		photoCodeText.setText(extras.getString("bussinessName") + "商户信息");
		phoneText.setText(headName);
		deskText.setText(extras.getString("desk"));

		// The placeholders are configured before display is called, so they apply to the license
		// request just below.
		bitmapUtils.configDefaultLoadingImage(R.mipmap.img_bussmanage_icon);
		bitmapUtils.configDefaultLoadFailedImage(R.mipmap.img_bussmanage_icon);
		// A present licenseImage extra is loaded as a URI; without it the static img_83 resource
		// is shown.
		if(extras.getString("licenseImage") != null) {
			bitmapUtils.display(licenseImage,extras.getString("licenseImage"));
		}else {
			licenseImage.setImageResource(R.mipmap.img_83);
		}
		// Both branches set up the grid with the same false/9 arguments; only the photo list and
		// the QR center bitmap differ. Example: three uploaded photos give a grid of those three
		// and a QR center taken from the first photo's thumbnail.
		if(list == null || list.size() == 0) {
			photoGridView.setupSimple(this, false, 9);
			// Decoded from the same icon used as the loading placeholder, so an empty upload list
			// still produces a QR code with a center image.
			Bitmap bitmapStore = BitmapFactory. decodeResource(getResources(), R.mipmap.img_bussmanage_icon);
			QrCodeImageLoader qrCodeImageLoader = new QrCodeImageLoader(this,codePhotoImage,businessId,bitmapStore,bitmapUtils);
			qrCodeImageLoader.showQrCode();
		}else {
			photoGridView.setupWithPhotos(this, false, 9, list);
			// Index 0 exists here because this branch runs only for a non-null, non-empty list;
			// the thumbnail is passed on as returned, even if it is null.
			Bitmap bitmapMerchant = list.get(0).getThumbnail();
			QrCodeImageLoader qrCodeImageLoader = new QrCodeImageLoader(this,codePhotoImage,businessId,bitmapMerchant,bitmapUtils);
			qrCodeImageLoader.showQrCode();
		}
	} 
	
	
	@Override
	protected void handleClick(View v) {
		// Only the header back icon is registered, so any other id falls through and does nothing.
		switch(v.getId()) {
		case R.id.include_left_head:
			finish();
			break;
		}
		
	}

}
