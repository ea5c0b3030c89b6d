/*
 * Shows a read-only summary of a head store from the launching intent's extras, with a license
 * photo and a QR code whose center image depends on that photo. initViews binds the views,
 * initListeners registers the header back icon that handleClick uses to finish, and loadData fills
 * the texts and starts the image work. initViews must run first because the other two dereference
 * its fields. With a license URL, the QR code is built only from the load callback: the loaded
 * bitmap on success, the stock business icon on failure. Without a URL the icon is used at once.
 */
package com.calrezo.module.merchant.bussmanage.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.AppSession;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.module.merchant.bussmanage.util.QrCodeImageLoader;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class HJHeadStoreActivity extends HJModulBaseActivity {

	private static final String LOG_TAG = "HJHeadStoreActivity";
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
	private TextView addressTypeText;//地址类型
	private TextView photoCodeText;
	private TextView deskText;
	private ImageView photoImage;//营业执照
	private ImageView codePhotoImage;//二维码
	private Bundle extras;
	private TextView licenseText;
	private TextView license1Text;
	private AppSession appSession = AppSession.getInstance();
	private Bitmap bitmap;
	
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_head_store);
		bitmapUtils = AppUtils.getBitmapUtils(this);
		leftHeadImage = (ImageView)findViewById(R.id.include_left_head);
		titleText = (TextView)findViewById(R.id.include_title_head);
		nameTwoText =  (TextView)findViewById(R.id.tv_bussiness_name_2);
		nameText = (TextView)findViewById(R.id.et_bussiness_name);
		phoneText = (TextView)findViewById(R.id.et_bussiness_phone);
		industryText = (TextView)findViewById(R.id.et_bussiness_industry);
		contactText = (TextView)findViewById(R.id.et_bussiness_contact);
		licenseText = (TextView)findViewById(R.id.et_bussiness_license);
		license1Text = (TextView)findViewById(R.id.et_bussiness_license_1);
		licenseNumberText = (TextView)findViewById(R.id.show_license_number);
		deskNumberText = (TextView)findViewById(R.id.show_desk_number);
		floorNumberText = (TextView)findViewById(R.id.show_floor_number);
		houseNumberText = (TextView)findViewById(R.id.show_hourse_number);
		areaNumberText = (TextView)findViewById(R.id.show_area_number);
		deskText = (TextView)findViewById(R.id.desk_number);
		photoCodeText = (TextView)findViewById(R.id.photo_code);
		codePhotoImage = (ImageView)findViewById(R.id.code_photo);
		photoImage = (ImageView)findViewById(R.id.img_photo);
		addressTypeText = (TextView)findViewById(R.id.addressType_head_text);
	}

	@Override
	protected void initListeners() {
		leftHeadImage.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		// Requires extras on the intent; only link, licenseNumber and deskNum fall back to an
		// empty string when missing, and the other keys pass null on to setText.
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
		String businessId = extras.getString("bussinessId");
		String title = extras.getString("title");
		String addressType = extras.getString("addressType");
		String mAddressChoose = extras.getString("mAddressChoose");
		addressTypeText.setText(addressType);
		licenseText.setText(mAddressChoose);
		license1Text.setText(address);
		titleText.setText(title);
		floorNumberText.setText(floorNumber);
		areaNumberText.setText(areaNumber);
		houseNumberText.setText(hourseNumber);
		deskNumberText.setText(deskNum);
		deskText.setText(extras.getString("desk"));
		nameTwoText.setText(link);
		// Values and views are paired as written here: category goes into nameText, bussinessName
		// into phoneText and phoneNumber into industryText.
		nameText.setText(category);
		phoneText.setText(bussinessName);
		industryText.setText(phoneNumber);
		contactText.setText(contact);
		licenseNumberText.setText(licenseNumber);
		// A missing bussinessName makes this text start with "null", the way Java concatenates a
		// null reference.
		photoCodeText.setText(extras.getString("bussinessName") + "商户信息");
		// Set before display so the loading and failure placeholders apply to the license request
		// below.
		bitmapUtils.configDefaultLoadingImage(R.mipmap.img_bussmanage_icon);
		bitmapUtils.configDefaultLoadFailedImage(R.mipmap.img_bussmanage_icon);
		if(extras.getString("licenseImage") != null) {
			// The callback decides what both images show, so the QR code is not requested until
			// the license load completes or fails.
			bitmapUtils.display(photoImage,extras.getString("licenseImage"), new BitmapLoadCallBack() {
				 
			    @Override
			    public void onLoadCompleted(View view, String uri, Bitmap bitmap,
			                    BitmapDisplayConfig config, BitmapLoadFrom from) {
			            // Delegates to the helper below, which sets the bitmap on photoImage
			            // directly rather than through the view argument; here both refer to the
			            // same view.
			            showLoadedBitmap((ImageView) view, uri, bitmap, config, from);
			    }
			 
			    @Override
			    public void onLoadFailed(View view, String uri, Drawable drawable) {
			            // The supplied failure drawable is not used; the helper shows img_83
			            // instead.
			            showFallbackImage((ImageView) view, uri, drawable);
			    }
			 
			    public void showLoadedBitmap(ImageView view, String uri, Bitmap drawable,
			                    BitmapDisplayConfig config, BitmapLoadFrom from) {
			    	photoImage.setImageBitmap(drawable);
					// The loaded license bitmap becomes the QR code's center image, so the QR code
					// appears only after the license image has loaded.
					QrCodeImageLoader qrCodeImageLoader = new QrCodeImageLoader(HJHeadStoreActivity.this,codePhotoImage,businessId,drawable,bitmapUtils);
					qrCodeImageLoader.showQrCode();
			    }
			 
			    public void showFallbackImage(ImageView view, String uri, Drawable drawable) {
			    	// Same fallback as the no-URL branch: the stock icon for the QR center and
			    	// img_83 for the license.
			    	Bitmap bitmapStore = BitmapFactory. decodeResource(getResources(), R.mipmap.img_bussmanage_icon);
			    	photoImage.setImageResource(R.mipmap.img_83);
					QrCodeImageLoader qrCodeImageLoader = new QrCodeImageLoader(HJHeadStoreActivity.this,codePhotoImage,businessId,bitmapStore,bitmapUtils);
					qrCodeImageLoader.showQrCode();
			    }
			});
			  
			// Logs the requested license URL under this screen's tag.
			Logger.log(LOG_TAG,extras.getString("licenseImage"));
		}else {
			// Without a URL, the license and QR code are set up immediately, with no load to wait
			// on.
			photoImage.setImageResource(R.mipmap.img_83);
			Bitmap bitmapStore = BitmapFactory. decodeResource(getResources(), R.mipmap.img_bussmanage_icon);
			QrCodeImageLoader qrCodeImageLoader = new QrCodeImageLoader(this,codePhotoImage,businessId,bitmapStore,bitmapUtils);
			qrCodeImageLoader.showQrCode();
		}
	} 
	
	
	@Override
	protected void handleClick(View v) {
		// Only the back icon is registered with this listener, so other ids do nothing.
		switch(v.getId()) {
		case R.id.include_left_head:
			finish();
			break;
		}
		
	}

}
