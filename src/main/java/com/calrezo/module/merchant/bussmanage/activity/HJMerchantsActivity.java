/*
 * Runs the merchant form for registering a new merchant as a single store, head store or branch,
 * and, when opened with the title "商户信息", for editing an existing merchant. Form state sits in
 * activity fields shared by the click handler, the picker dialogs and the network callbacks:
 * category, region text, position type, GPS coordinates, license image and store photos.
 * Registration runs addCommit, checkBusinessRegist, uploadImages, then commitMetion. Editing runs
 * loadAddCommit, modifyUploadImages, uploadLicenseImage, checkBusinessRegist, then modifyBusiness.
 * The on-screen store type 0, 1 or 2 becomes 1, 2 or 3 on the submit path.
 */
package com.calrezo.module.merchant.bussmanage.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.method.NumberKeyListener;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrezo.common.AppSession;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.AddressLoader;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.maplib.HJMapLocationInfo;
import com.calrezo.maplib.LocationHelper;
import com.calrezo.module.information.utils.ImageUriResolver;
import com.calrezo.module.merchant.bussmanage.util.TimedNote;
import com.calrezo.module.merchant.bussmanage.view.AddressDialog;
import com.calrezo.module.merchant.bussmanage.view.HJMerchantsTipDialog;
import com.calrezo.module.merchant.bussmanage.view.HeadBusinessDialog;
import com.calrezo.module.merchant.bussmanage.view.IndustryCategoryDialog;
import com.calrezo.module.merchant.bussmanage.view.PositionDialog;
import com.calrezo.module.userInfo.activity.util.HJProgressDialog;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.BusinessCategoryResultVO;
import com.calrezo.service.networkservice.httpmodel.BusinessCategoryVO;
import com.calrezo.service.networkservice.httpmodel.BusinessDetail;
import com.calrezo.service.networkservice.httpmodel.BusinessDetailByLink;
import com.calrezo.service.networkservice.httpmodel.BusinessVO;
import com.calrezo.service.networkservice.httpmodel.FindAllCategoriesResponse;
import com.calrezo.service.networkservice.httpmodel.FindAllPositionTypeResponse;
import com.calrezo.service.networkservice.httpmodel.FindBusinessDetailByLinkResponse;
import com.calrezo.service.networkservice.httpmodel.FindBusinessDetailResponse;
import com.calrezo.service.networkservice.httpmodel.FindBusinessListResponse;
import com.calrezo.service.networkservice.httpmodel.FindHeadBusinessResponse;
import com.calrezo.service.networkservice.httpmodel.HJCity;
import com.calrezo.service.networkservice.httpmodel.HJDistrict;
import com.calrezo.service.networkservice.httpmodel.HJLocationBean;
import com.calrezo.service.networkservice.httpmodel.HJProvince;
import com.calrezo.service.networkservice.httpmodel.HeadBusiness;
import com.calrezo.service.networkservice.httpmodel.PositionVO;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.service.networkservice.httpmodel.UploadFileRequest;
import com.calrezo.service.networkservice.httpmodel.UploadFileResponse;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.BitmapTools;
import com.calrezo.tools.HJBaseDialog;
import com.calrezo.tools.HJFileUtils;
import com.calrezo.tools.PermissionHelper;
import com.calrezo.tools.model.HJUploadFileModel;
import com.calrezo.view.HJMerchantsPhotoView;
import com.calrezo.view.HJTProgressDialog;
import com.calrezo.view.HJZoomViewDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 商家入驻,商户信息,添加新商家
 */
public class HJMerchantsActivity extends HJModulBaseActivity implements View.OnTouchListener {
    private static final int REQUEST_CODE_PHOTO_PERMISSION = 100;
    private static final int REQUEST_CODE_UNUSED = 101;
    /**
     * Request codes for startActivityForResult. onActivityResult tells the gallery pick and the
     * camera capture apart by these values, and the map location result by
     * REQUEST_CODE_MAP_LOCATION below.
     */
    private static final int REQUEST_PICK_IMAGE = 103;
    private static final int REQUEST_CAPTURE_IMAGE = 2;
    /**
     * Submit-path type codes, each one above storeType: addCommit passes storeType 0, 1 or 2 on as
     * 1, 2 or 3. commitMetion, checkBusinessRegist, uploadImages and the map result compare
     * against these constants, not against storeType.
     */
    private final static int SINGLE_STORE_VALUT = 1;//单店
    private final static int HEAD_STORE_VALUT = 2;//总店
    private final static int BRANCH_STORE_VALUT = 3;//分店
    private final static int REQUEST_CODE_MAP_LOCATION = 12;
    private final static String TAG = "HJMerchantsActivity==";

    /**
     * Name, phone, contact and address each have three parallel fields, one per store type.
     * changeTag shows only the current type's set. A link lookup fills all three sets at once, and
     * each submit path reads only its own set.
     */
    private EditText et_groupbuy_link, et_buss_name, et_headquarters_name, et_branches_name;
    private EditText et_buss_phone, et_headquarters_phone, et_branches_phone;
    private EditText et_buss_license, et_table_number, et_floor_number, et_area_number, et_house_number;
    private EditText et_buss_contact, et_headquarters_contact, et_branches_contact;
    private EditText et_buss_address, et_headquarters_address, et_branches_address;
    private Button bt_ok; // 提交审批
    /**
     * Local license image from the camera or gallery, not yet uploaded. addCommit turns a null
     * here into commit=true, which makes uploadImages skip the license upload. changeTag and the
     * delete button clear it.
     */
    private HJUploadFileModel licensePhotoModel;
    /**
     * The industry, address and position dialogs are built on first use and then reused. The
     * head-store dialog is rebuilt each time it is shown, so it always gets the list from the
     * latest fetch.
     */
    private Dialog dialog_industry, dialog_headbusiness, dialog_address, dialog_position;
    /**
     * Merchant data returned for a pasted link. commitMetion sends its image only when the name,
     * category, phone and address still equal the values being submitted.
     */
    private BusinessDetailByLink businessByLink;
    private BusinessDetail businessDetail;
    /**
     * Category tree, null until loadIndustry fetches it. getIndustryValue iterates it, so every
     * caller checks for null first and falls back to loadIndustry.
     */
    private List<BusinessCategoryResultVO> mBusinessCategorys;
    private ArrayList<HeadBusiness> headBusinesses;
    private LinearLayout type_buss, llt_industry, sing_menu_ll, llt_headquarters_name, branches_menu_ll;
    private LinearLayout sing_tel, headquarters_tel, branches_tel;
    private LinearLayout sing_addres_ll, headquarters_addres_ll, branches_addres_ll;
    private LinearLayout lt_buss_license, tablet_ll, floor_ll, ll_agreement;
    private LinearLayout llt_buss_contact, llt_headquarters_contact, llt_branches_contact;
    private LinearLayout subjectLayout, storeImage_layout;
    private String industryValue;
    private String provincesId, citiesId, districtId;
    private String longitude, latitude;
    private int positionId;
    private boolean businessType;//记录是否是分店
    private Bundle mBundle;
    private String linkText, licenseNumber, regionText;
    private String floorNum, areaNum, roomNum;
    private boolean mTag;
    private CheckBox check_agreement; // 同意协议
    /**
     * Id of the merchant being edited, read from the intent in edit mode. Registration passes null
     * to checkBusinessRegist directly, and the upload callbacks pass this field, which stays null
     * while registering.
     */
    private String businessId;
    /**
     * Numeric category id kept as a string. It is filled by the link lookup, the merchant detail
     * or the industry picker. loadHeadBusiness refuses to run while it is null or "0".
     */
    private String category;
    /**
     * License image URL sent to the server. It holds the upload result, or the saved image in edit
     * mode, or "" once the image was removed or never existed.
     */
    private String licenseImageUrl;
    /**
     * URL of the storefront photo, which is the first photo-view entry. streetImg holds the
     * remaining environment photo URLs, joined with ";".
     */
    private String storeImageUrl;
    private String streetImg = "";//商家环境图片的网络地址
    private HJProgressDialog mRuzhuTijiao;
    private TextView tx_headquarters_name;
    private IndustryCategoryDialog industryCategoryDialog;
    private AddressDialog addressDialog;
    private String bussName, bussAddress, bussPhone;
    private List<HJProvince> provinces;
    /**
     * Province, city and district objects resolved from the "、"-separated region text by
     * setPickAddress. commitMetion reads their codes.
     */
    private HJLocationBean locationBean;
    /**
     * Position type picked in the position dialog. Registration requires it and sends its id. Edit
     * mode never sets it and instead looks up the id from the displayed description.
     */
    private PositionVO currentPosition;
    /**
     * Last location from GPS or from the map picker. Registration treats a null value, or a
     * longitude of exactly 0.0, as no fix.
     */
    private HJMapLocationInfo locationInfo;
    /**
     * Photo models last reported by the photo view through onPhotoListChanged. uploadPhoto reads
     * the bytes at a given index from this list. After a successful registration the list is
     * handed to the session for the next screen.
     */
    private List<HJUploadFileModel> mUploadFileModels;
    private TextView rejectReason, updateData;
    private String addressType;
    private String addressChooseText = "";
    /**
     * Description of the merchant's saved position type, set by humanPosition. isModified compares
     * the current addressType against it.
     */
    private String mAddressType;
    /**
     * Region text rebuilt from the saved province, city and district codes. isModified compares
     * the displayed region against it. It stays null when the merchant has no province code.
     */
    private String humanAddress;
    /**
     * Placeholder image put back into the license slot whenever the license is cleared.
     */
    private Bitmap mapHead;
    private String checkPhone;
    private AlertDialog duplicateDialog;
    private String linkValue;//商家入驻链接填入并失去焦点后的value
    /**
     * Role read from the intent in edit mode. Only "0" keeps the industry and head-store pickers
     * clickable in initListeners.
     */
    private String role_id;
    private HJProgressDialog mModifyProgressDialog;
    /**
     * Head-store name typed in head mode. It is saved when switching to branch mode, where the
     * same row becomes a picker, and restored when switching back.
     */
    private String str_headquarters_name;
    private HJLoadingDialog mHJZjProgressDialog;
    private HJMerchantsPhotoView mHJMerchantsPhotoView;
    private TextView tx_address_type, address_choose, address_head_choose, address_branch_choose;
    private ImageView img_address_type, img_location, img_head_location, img_branch_loction;
    private ImageView img_address_choose, img_address_head_choose, img_address_branch_choose;
    private String contact;
    private HJTProgressDialog mPhotoProgressDialog;
    private File photoFile;
    private String pageTitle;
    /**
     * Id of the head store picked in the head-store dialog. commitMetion sends it only for a
     * branch.
     */
    private String headStoreId;
    private ImageView include_img_back, image_vie1, tip, select_image, select_image4, imgCamera, dze, image_view;
    private TextView include_tx_title, include_tv_delma_commit;
    private TextView tx_networkset_dynamic, tx_networkset_static, tx_networkset_pppoe;
    private TextView show_desk, agreement_btn;
    private TextView et_industry;
    private int storeType = 0;// 0单店，1总店，2分店
    private BitmapUtils bitmapUtils = null;
    private AppSession appSession = AppSession.getInstance();
    private String streetImgSeparator = "";
    private boolean isLisence = false;//判断营业图片是否为空
    private PermissionHelper mPermissionHelper = PermissionHelper.getInstance();
    private String[] cameraPermissions = {Manifest.permission.CAMERA};
    private String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Copy of the photo view's change flag, taken in modifyUploadImages.
     */
    private boolean isPhotoChanged = false;
    /**
     * Set when a license image is picked, captured or deleted. uploadLicenseImage uploads or
     * clears the license only while it is set, and isModified counts it as a change.
     */
    private boolean licenseChanged = false;
    private int status = 0;
    /**
     * True while an edit submission is in flight. The submit click ignores taps while it is set.
     * Every end of the edit chain, success or failure, clears it again.
     */
    private boolean isCommit = false;
    private String deskEmptyTip = "";
    private String deskMaxTip = "";
    private Dialog mPhotoDialog = null;
    /**
     * showIndustryDialog reads and resets this flag. When it is true, that call prepares the
     * dialog but does not show it.
     */
    private boolean temp = false;
    /**
     * True when the chosen category text contains "美食". It makes the table count required and
     * shows the desk row image.
     */
    private boolean mFood = false;
    /**
     * Used in edit mode for a head store. True when the head name is shown in the editable field,
     * so getHeadquartersName reads that field instead of the fixed label.
     */
    private boolean modityShopName = false;
    //定位权限
    private String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Position types cached after the first fetch. Null means loadPosition must fetch them.
     */
    private List<PositionVO> positions = null;
    /**
     * Photo URLs in photo-view order, as reported by the upload callbacks. Entry 0 is the
     * storefront and the rest are environment photos.
     */
    private List<String> uploadedUrls = new ArrayList<>();
    /**
     * Characters the phone fields accept: digits and "/". So "123/456" can be typed, while
     * letters, spaces and "-" are dropped.
     */
    private char[] acceptedChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '/'};
    /**
     * Remote license URL from the link lookup or from the merchant detail. The preview downloads
     * it when no local copy exists.
     */
    private String licenseImgUrl = null;
    /**
     * Local file of a license image downloaded for preview, so the next preview decodes it from
     * disk instead of fetching it again.
     */
    private String LocalPath = null;
    // 电话输入框只允许数字和分隔符"/"
    public NumberKeyListener listener = new NumberKeyListener() {
        @Override
        public int getInputType() {
            // Type 1 is the platform's plain text input class, so the keyboard offers text keys
            // while getAcceptedChars filters what gets in.
            return 1;
        }

        @Override
        protected char[] getAcceptedChars() {
            return acceptedChars;
        }
    };

    /**
     * Binds all views and sets the starting state. The "ruzhu" extra becomes pageTitle, which
     * every later step compares with fixed titles: "商户信息" means editing an existing merchant, and
     * any other title means registering. Outside edit mode a location request runs at once to
     * prefill the region texts. Then changeTag(0) shows the single-store layout.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_merchants);
        bitmapUtils = AppUtils.getBitmapUtils(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 隐藏键盘
        // A missing extra leaves pageTitle null, and the comparisons below call equals on it, so
        // the launching screen must always pass this extra.
        pageTitle = getIntent().getStringExtra("ruzhu");
        bt_ok = (Button) findViewById(R.id.bt_ok);
        include_img_back = (ImageView) findViewById(R.id.include_img_back);
        include_tx_title = (TextView) findViewById(R.id.include_tx_title);
        include_tv_delma_commit = (TextView) findViewById(R.id.include_tv_delma_commit);
        include_tv_delma_commit.setVisibility(View.VISIBLE);
        type_buss = (LinearLayout) findViewById(R.id.llt_type_buss);
        tx_networkset_dynamic = (TextView) findViewById(R.id.tx_networkset_dynamic);
        tx_networkset_static = (TextView) findViewById(R.id.tx_networkset_static);
        tx_networkset_pppoe = (TextView) findViewById(R.id.tx_networkset_pppoe);
        llt_industry = (LinearLayout) findViewById(R.id.llt_industry);
        llt_headquarters_name = (LinearLayout) findViewById(R.id.llt_headquarters_name);
        et_industry = (TextView) findViewById(R.id.et_industry);
        et_groupbuy_link = (EditText) findViewById(R.id.et_groupbuy_link);
        et_buss_name = (EditText) findViewById(R.id.et_buss_name);
        et_headquarters_name = (EditText) findViewById(R.id.et_headquarters_name);
        tx_headquarters_name = (TextView) findViewById(R.id.tx_headquarters_name);
        // While a finger is down or moving on the head-store name, the parent is told not to
        // intercept, so the scrolling method set below can scroll a long name inside the label. On
        // release the parent may intercept again. Returning false leaves the touch to normal
        // handling, so clicks still arrive.
        tx_headquarters_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        tx_headquarters_name.setMovementMethod(new ScrollingMovementMethod());
        et_branches_name = (EditText) findViewById(R.id.et_branches_name);
        et_buss_phone = (EditText) findViewById(R.id.et_buss_phone);
        et_buss_contact = (EditText) findViewById(R.id.et_buss_contact);
        et_headquarters_phone = (EditText) findViewById(R.id.et_headquarters_phone);
        et_headquarters_contact = (EditText) findViewById(R.id.et_headquarters_contact);
        et_branches_phone = (EditText) findViewById(R.id.et_branches_phone);
        et_branches_contact = (EditText) findViewById(R.id.et_branches_contact);
        et_buss_license = (EditText) findViewById(R.id.et_buss_license);
        et_table_number = (EditText) findViewById(R.id.et_table_number);
        et_floor_number = (EditText) findViewById(R.id.et_floor_number);
        et_area_number = (EditText) findViewById(R.id.et_area_number);
        et_house_number = (EditText) findViewById(R.id.et_house_number);
        sing_menu_ll = (LinearLayout) findViewById(R.id.llt_buss_name);
        llt_headquarters_name = (LinearLayout) findViewById(R.id.llt_headquarters_name);
        branches_menu_ll = (LinearLayout) findViewById(R.id.llt_branches_name);
        sing_tel = (LinearLayout) findViewById(R.id.llt_buss_phone);
        headquarters_tel = (LinearLayout) findViewById(R.id.llt_headquarters_phone);
        branches_tel = (LinearLayout) findViewById(R.id.llt_branches_phone);
        llt_buss_contact = (LinearLayout) findViewById(R.id.llt_buss_contact);
        llt_headquarters_contact = (LinearLayout) findViewById(R.id.llt_headquarters_contact);
        llt_branches_contact = (LinearLayout) findViewById(R.id.llt_branches_contact);
        sing_addres_ll = (LinearLayout) findViewById(R.id.llt_buss_address);
        headquarters_addres_ll = (LinearLayout) findViewById(R.id.llt_headquarters_address);
        branches_addres_ll = (LinearLayout) findViewById(R.id.llt_branches_address);
        lt_buss_license = (LinearLayout) findViewById(R.id.llt_buss_license);
        tablet_ll = (LinearLayout) findViewById(R.id.llt_table_number);
        floor_ll = (LinearLayout) findViewById(R.id.llt_upload_photo2);
        select_image = (ImageView) findViewById(R.id.img_industry);
        check_agreement = (CheckBox) findViewById(R.id.check_agreement);
        // The agreement starts accepted, which matches the enabled submit button. The agreement
        // row toggles both together, and changeTag resets both on every type switch.
        check_agreement.setChecked(true);
        check_agreement.setBackgroundResource(R.mipmap.check_true);
        bt_ok.setEnabled(true);
        // 营业执照图片
        image_vie1 = (ImageView) findViewById(R.id.img_upload_photo2);
        image_view = (ImageView) findViewById(R.id.img_listenece_del);
        show_desk = (TextView) findViewById(R.id.show_desk);
        agreement_btn = (TextView) findViewById(R.id.agreement_btn);
        ll_agreement = (LinearLayout) findViewById(R.id.ll_agreement);
        // Bundle shared by both intro-screen launches. Only the webUrl key is written, and each
        // click overwrites it.
        mBundle = new Bundle();
        tip = (ImageView) findViewById(R.id.imageView4);
        select_image4 = (ImageView) findViewById(R.id.head_mage_select);
        imgCamera = (ImageView) findViewById(R.id.lisc);
        dze = (ImageView) findViewById(R.id.desk_image);
        mHJMerchantsPhotoView = (HJMerchantsPhotoView) findViewById(R.id.photogrid_store);
        tx_address_type = (TextView) findViewById(R.id.tx_address_type);
        img_address_type = (ImageView) findViewById(R.id.img_address_type);
        et_buss_address = (EditText) findViewById(R.id.et_buss_address);
        img_location = (ImageView) findViewById(R.id.address_location);
        address_choose = (TextView) findViewById(R.id.address_choose);
        img_address_choose = (ImageView) findViewById(R.id.img_address_choose);
        et_headquarters_address = (EditText) findViewById(R.id.et_headquarters_address);
        img_head_location = (ImageView) findViewById(R.id.address_head_location);
        address_head_choose = (TextView) findViewById(R.id.address_head_choose);
        img_address_head_choose = (ImageView) findViewById(R.id.img_address_head_choose);
        et_branches_address = (EditText) findViewById(R.id.et_branches_address);
        img_branch_loction = (ImageView) findViewById(R.id.address_branch_location);
        address_branch_choose = (TextView) findViewById(R.id.address_branch_choose);
        img_address_branch_choose = (ImageView) findViewById(R.id.img_address_branch_choose);
        subjectLayout = (LinearLayout) findViewById(R.id.subject_layout);
        rejectReason = (TextView) findViewById(R.id.rejectReason);
        updateData = (TextView) findViewById(R.id.approveDate);
        storeImage_layout = (LinearLayout) findViewById(R.id.layout_store_image);
        mapHead = BitmapFactory.decodeResource(getResources(), R.mipmap.img_upload_photo);
        // Registration prefills from the current position. showDetail false and setupAddress true
        // fill the three region texts but leave the street address fields alone.
        if (!pageTitle.equals("商户信息")) {
            startLocation(false, SINGLE_STORE_VALUT, true);
        }
        changeTag(storeType);
    }

    /**
     * Wires the listeners. The three phone fields get the digit-and-slash key listener. Which
     * pickers stay clickable depends on the mode. In edit mode it reads role_id, which loadData
     * fills from the intent.
     */
    @Override
    protected void initListeners() {
        et_buss_phone.setKeyListener(listener);
        et_headquarters_phone.setKeyListener(listener);
        et_branches_phone.setKeyListener(listener);
        include_img_back.setOnClickListener(this);
        include_tv_delma_commit.setOnClickListener(this);
        tx_address_type.setOnClickListener(this);
        img_address_type.setOnClickListener(this);
        tx_networkset_dynamic.setOnClickListener(this);
        tx_networkset_static.setOnClickListener(this);
        tx_networkset_pppoe.setOnClickListener(this);
        address_choose.setOnClickListener(this);
        address_head_choose.setOnClickListener(this);
        address_branch_choose.setOnClickListener(this);
        img_address_choose.setOnClickListener(this);
        img_address_head_choose.setOnClickListener(this);
        img_address_branch_choose.setOnClickListener(this);
        img_location.setOnClickListener(this);
        img_head_location.setOnClickListener(this);
        img_branch_loction.setOnClickListener(this);
        select_image4.setOnClickListener(this);
        tx_headquarters_name.setOnClickListener(this);//总店名称
        llt_headquarters_name.setOnClickListener(this);
        ll_agreement.setOnClickListener(this);//登录协议
        // In edit mode only role "0" may open the industry picker and the head-store row; any
        // other role has those click listeners removed. For a head store, loadBusinessDetail later
        // sets the industry listeners again according to the merchant's status.
        if (pageTitle.equals("商户信息")) {
            if (!role_id.equals("0")) {
                llt_headquarters_name.setOnClickListener(null);
                et_industry.setOnClickListener(null);
                llt_industry.setOnClickListener(null);
            } else {
                llt_headquarters_name.setOnClickListener(this);
                llt_industry.setOnClickListener(this);
                et_industry.setOnClickListener(this);
            }
        } else {
            et_industry.setOnClickListener(this);
            llt_industry.setOnClickListener(this);
        }
        floor_ll.setOnClickListener(this);
        image_view.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
        tip.setOnClickListener(this);
        //添加商家协议
        agreement_btn.setOnClickListener(this);
        // 复选框,你同意商家协议
        check_agreement.setOnClickListener(this);

        //输入框可上下滚动
        et_groupbuy_link.setOnTouchListener(this);
        et_buss_name.setOnTouchListener(this);
        et_headquarters_name.setOnTouchListener(this);
        et_branches_name.setOnTouchListener(this);
        et_buss_address.setOnTouchListener(this);
        et_headquarters_address.setOnTouchListener(this);
        et_branches_address.setOnTouchListener(this);

        // Only registration has the link lookup. In edit mode the link is just a text field.
        if (pageTitle != null && !pageTitle.equals("商户信息")) {
            et_groupbuy_link.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        linkValue = et_groupbuy_link.getText().toString();
                        if (linkValue != null && linkValue.contains("http://")) {
                            linkValue = linkValue.substring(linkValue.indexOf("http://"));
                        }
                        et_groupbuy_link.setText(linkValue);
                        if (linkValue.contains("meituan") || linkValue.contains("dianping")) {
                            UserTokenVO userTokenVO = appSession.getUserToken();
                            if (userTokenVO == null) {
                                ToastUtil.showErrorToast(HJMerchantsActivity.this, "请先登录");
                            } else {
                                networkApi.findBusinessDetailByLink(userTokenVO.getUserId(), userTokenVO.getToken(), linkValue, new TypeReference<FindBusinessDetailByLinkResponse>() {
                                }, new NetworkApi.ResultCallback<FindBusinessDetailByLinkResponse>() {
                                    @Override
                                    public void onSuccess2(String url, FindBusinessDetailByLinkResponse result) {
                                        // An industry dialog still showing is closed; the
                                        // category from the link fills the field below.
                                        if (dialog_industry != null && dialog_industry.isShowing()) {
                                            dialog_industry.dismiss();
                                        }
                                        // The looked-up merchant is kept for commitMetion's image
                                        // reuse. Its category is shown at once when the category
                                        // tree is loaded; otherwise loadIndustry(2, ...) fetches
                                        // the tree and fills the field. Name, phone and address go
                                        // into all three store-type sets, so they survive a later
                                        // type switch, which does not clear text fields.
                                        businessByLink = result.getBody();
                                        category = businessByLink.getCategory();
                                        if (mBusinessCategorys != null) {
                                            String industryValue = getIndustryValue(Long.parseLong(businessByLink.getCategory()));
                                            et_industry.setText(industryValue);
                                        } else {
                                            loadIndustry(2, businessByLink.getCategory());
                                        }

                                        et_buss_name.setText(businessByLink.getBusinessName());
                                        et_headquarters_name.setText(businessByLink.getBusinessName());
                                        et_branches_name.setText(businessByLink.getBusinessName());
                                        et_buss_phone.setText(businessByLink.getPhoneNumber());
                                        et_headquarters_phone.setText(businessByLink.getPhoneNumber());
                                        et_branches_phone.setText(businessByLink.getPhoneNumber());
                                        et_buss_address.setText(businessByLink.getAddress());
                                        et_headquarters_address.setText(businessByLink.getAddress());
                                        et_branches_address.setText(businessByLink.getAddress());
                                        et_buss_license.setText(businessByLink.getLicenseCode());
                                        // A license image from the link becomes the current
                                        // license. It is shown, kept as licenseImgUrl for preview,
                                        // and the delete button appears. licensePhotoModel is not
                                        // touched, so no local upload is implied.
                                        if (businessByLink.getLicenseImg() != null) {
                                            bitmapUtils.display(image_vie1, businessByLink.getLicenseImg());
                                            licenseImgUrl = businessByLink.getLicenseImg();
                                            isLisence = true;
                                            image_view.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    // A failed lookup leaves the form as the user typed it.
                                    @Override
                                    public void onFailure2(HttpException exception, String errormsg) {
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets the title and the button text by mode. Edit mode also drops the title-bar link and
     * hides the store-type tabs, since the type comes from the saved merchant. It reads
     * businessId, status and roleId from the intent and starts loadBusinessDetail. Status 12 or 7
     * shows the layout that loadBusinessDetail fills with the reject reason and the approve date.
     */
    @Override
    protected void loadData() {
        include_tx_title.setText(pageTitle);
        include_tv_delma_commit.setText("WiFi盒子");
        if (pageTitle != null && pageTitle.equals("商家入驻")) {
            bt_ok.setText("提交审核");
        } else if (pageTitle != null && pageTitle.equals("添加新商家")) {
            bt_ok.setText("提交审核");
        } else if (pageTitle != null && pageTitle.equals("商户信息")) {
            include_tv_delma_commit.setText("");
            include_tv_delma_commit.setOnClickListener(null);
            mHJZjProgressDialog = new HJLoadingDialog(this);
            type_buss.setVisibility(View.GONE);
            bt_ok.setText("修改提交");
            businessId = getIntent().getStringExtra("businessId");
            // status is read as an int with default 0. The values tested later (4, 5, 7, 9 and 12)
            // decide what is editable and which panels show.
            status = getIntent().getIntExtra("status", 0);
            role_id = getIntent().getStringExtra("roleId");
            if (status == 12 || status == 7) {
                subjectLayout.setVisibility(View.VISIBLE);
            }
            loadBusinessDetail();
        }
    }

    @Override
    protected void handleClick(View view) {
        switch (view.getId()) {
            // The three tabs set storeType to 0, 1 and 2. changeTag runs only when the type really
            // changes, because it clears the photos and the license image; a repeated tap on the
            // current tab would otherwise wipe them.
            case R.id.tx_networkset_dynamic:
                if (storeType != 0) {
                    storeType = 0;
                    et_headquarters_name.setOnClickListener(null);
                    changeTag(storeType);
                }
                break;
            case R.id.tx_networkset_static:
                if (storeType != 1) {
                    storeType = 1;
                    et_headquarters_name.setOnClickListener(null);
                    changeTag(storeType);
                }
                break;
            case R.id.tx_networkset_pppoe:
                if (storeType != 2) {
                    storeType = 2;
                    et_headquarters_name.setOnClickListener(this);
                    changeTag(storeType);
                }
                break;
            case R.id.tx_headquarters_name:
            // All three views open the head-store picker. loadHeadBusiness fetches the head stores
            // for the current category and then shows them.
            case R.id.llt_headquarters_name:
            case R.id.head_mage_select:
                // 选择总店
                loadHeadBusiness();
                break;
            case R.id.tx_address_type:
            case R.id.img_address_type:
                // -1 asks loadPosition to show the picker rather than label a known id.
                loadPosition(-1, null);
                break;
            case R.id.address_choose:
            case R.id.img_address_choose:
                // The tag picks which store type's region text the address dialog edits: 1 for
                // single, 2 for head, 3 for branch. The location buttons open the map with the
                // matching type, and its result fills that type's street address.
                loadAddress(1);
                break;
            case R.id.address_location:
                intentMap(true, 1, true);
                break;
            case R.id.address_head_choose:
            case R.id.img_address_head_choose:
                loadAddress(2);
                break;
            case R.id.address_head_location:
                intentMap(true, 2, true);
                break;
            case R.id.address_branch_choose:
            case R.id.img_address_branch_choose:
                loadAddress(3);
                break;
            case R.id.address_branch_location:
                intentMap(true, 3, true);
                break;
            case R.id.llt_upload_photo2:
                // 有营业执照图片时预览，否则选择图片
                if (isLisence) {
                    // Moving focus onto the license row first takes it away from any text field,
                    // so the link field's focus-lost lookup fires before the preview. Preview
                    // sources are tried in order: a freshly picked image, then a previously
                    // downloaded copy, then the remote URL.
                    floor_ll.setFocusable(true);
                    floor_ll.setFocusableInTouchMode(true);
                    floor_ll.requestFocus();
                    floor_ll.requestFocusFromTouch();
                    if (licensePhotoModel != null && licensePhotoModel.getName() != null) {
                        HJZoomViewDialog dialog = new HJZoomViewDialog(this, R.style.Dialog_Fullscreen);
                        dialog.showImage(AppUtils.decodeBitmap(this, licensePhotoModel.getName(), 390, 526), this);
                        dialog.show();
                    } else if (LocalPath != null) {
                        HJZoomViewDialog dialog = new HJZoomViewDialog(this, R.style.Dialog_Fullscreen);
                        dialog.showImage(AppUtils.decodeBitmap(this, LocalPath, 390, 526), this);
                        dialog.show();
                    } else if (licenseImgUrl != null) {
                        showProgressPhoto();
                        BitmapTools bt = new BitmapTools(this);
                        bt.showImage(licenseImgUrl, 0, 390, 526, new BitmapTools.BitmapLoadListener() {
                            @Override
                            public void onLoaded(Bitmap bitmap, String imageUrl, int errCode) {
                                // The downloaded bitmap is saved to a local file, so the next
                                // preview takes the LocalPath branch without a network round trip.
                                LocalPath = AppUtils.saveBitmap(HJMerchantsActivity.this, imageUrl, bitmap);
                                HJZoomViewDialog dialog = new HJZoomViewDialog(HJMerchantsActivity.this, R.style.Dialog_Fullscreen);
                                dialog.showImage(bitmap, HJMerchantsActivity.this);
                                dialog.show();
                                hideProgressPhoto();
                            }

                            @Override
                            public void onFailed(String imageUrl, int errCode) {
                                hideProgressPhoto();
                                ToastUtil.showErrorToast(HJMerchantsActivity.this, "网络开小差，预览失败");
                            }
                        });
                    }
                } else {
                    showPhotoDialog();
                }
                break;
            case R.id.imageView4:
                // 指导用户说明
                new HJMerchantsTipDialog(this);
                break;
            case R.id.llt_industry:
            case R.id.et_industry:
                // 选择行业
                et_groupbuy_link.clearFocus();
                if (mBusinessCategorys != null) {
                    showIndustryDialog();
                } else {
                    loadIndustry(1, null);
                }
                break;
            case R.id.img_listenece_del:
                // Deleting resets every license source, so a tap on the slot opens the image
                // chooser again. licenseChanged true makes an edit send an empty license URL
                // instead of keeping the saved one.
                image_vie1.setImageBitmap(mapHead);
                isLisence = false;
                licenseChanged = true;
                LocalPath = null;
                licenseImgUrl = null;
                licensePhotoModel = null;
                licenseImageUrl = null;
                image_view.setVisibility(View.GONE);
                imgCamera.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_ok:
                // checkLease runs first in both modes. Edit mode goes through
                // saveBusinessInfoLocation, which ensures coordinates before loadAddCommit.
                // Registration validates in addCommit.
                if (checkLease()) {
                    if (pageTitle != null && pageTitle.equals("商户信息")) {
                        // 正在提交修改时不重复提交
                        if (!isCommit) {
                            saveBusinessInfoLocation();
                        }
                    } else {
                        // 提交审核
                        addCommit(storeType);
                    }
                }
                break;
            case R.id.ll_agreement:
                // 商家协议
                if (check_agreement.isChecked()) {
                    check_agreement.setBackgroundResource(R.mipmap.check_false);
                    check_agreement.setChecked(false);
                    bt_ok.setBackgroundResource(R.drawable.bt_no_agreement);
                    bt_ok.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                    bt_ok.setEnabled(false);
                } else {
                    check_agreement.setBackgroundResource(R.mipmap.check_true);
                    check_agreement.setChecked(true);
                    bt_ok.setBackgroundResource(R.drawable.bt_background_login);
                    bt_ok.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                    bt_ok.setEnabled(true);
                }
                break;
            case R.id.agreement_btn:
                // 进行协议
                mBundle.putInt("webUrl", 2);
                startTargetActivity(mBundle, HJBoxIntroduceActivity.class);
                break;
            case R.id.include_img_back:
                finish();
                break;
            case R.id.include_tv_delma_commit:
                mBundle.putInt("webUrl", 1);
                startTargetActivity(mBundle, HJBoxIntroduceActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the bottom sheet with gallery, camera and cancel. Each option dismisses the sheet
     * whether or not the permission check passed. Only a passing check starts the picker or the
     * camera, and the result comes back in onActivityResult.
     */
    private void showPhotoDialog() {
        mPhotoDialog = createBottomDialog(1, R.layout.activity_mine_photo_dialog);
        Button btn_pic = (Button) mPhotoDialog.findViewById(R.id.btn_picture);
        btn_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTag = false;
                if (mPermissionHelper.checkPermissions(HJMerchantsActivity.this, storagePermissions, "请打开相册/存储权限", true, getPackageName())) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                }
                mPhotoDialog.dismiss();
            }
        });

        Button btn_cmr = (Button) mPhotoDialog.findViewById(R.id.btn_camera);
        btn_cmr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTag = false;
                if (mPermissionHelper.checkPermissions(HJMerchantsActivity.this, cameraPermissions, "请打开相机权限", true, getPackageName())) {
                    captureImage(REQUEST_CAPTURE_IMAGE);
                }
                mPhotoDialog.dismiss();
            }
        });

        Button btn_cancle = (Button) mPhotoDialog.findViewById(R.id.quit);
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoDialog.dismiss();
            }
        });
        mPhotoDialog.show();
    }

    /**
     * 启动照相，照片保存到应用目录下的 userPhoto.jpg
     */
    private void captureImage(int code) {
        // The camera writes into a fixed file in the app directory. Deleting and recreating the
        // file first keeps an earlier capture from being read back. A failed create is only
        // logged, and the capture still starts.
        HJFileUtils fileUtils = new HJFileUtils(this);
        String Path = fileUtils.getAppDir();
        File file = new File(Path);
        if (!file.exists()) {
            file.mkdirs();
        }
        photoFile = new File(file, "userPhoto.jpg");
        photoFile.delete();
        try {
            photoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The full-size photo is written to photoFile through EXTRA_OUTPUT. onActivityResult
        // therefore reads it from photoFile's path, not from the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, code);
    }

    // 显示所属行业弹出框
    private void showIndustryDialog() {
        // The dialog and its IndustryCategoryDialog are created once, from the category tree as it
        // is at that moment, and then reused. The current field text is passed to show() on each
        // call.
        if (dialog_industry == null) {
            dialog_industry = createBottomDialog2(2, R.layout.dialog_industry);
            industryCategoryDialog = new IndustryCategoryDialog(this, dialog_industry, mBusinessCategorys);
        }
        industryCategoryDialog.show(et_industry.getText().toString(), new IndustryCategoryDialog.OnCategorySelectListener() {
            @Override
            public void onSelected(TimedNote note) {
                // Any pick clears the head-store label. The head-store list is fetched per
                // category, so a head picked under the old category may not belong to the new one.
                // A null note leaves the industry unchanged but still closes the dialog.
                tx_headquarters_name.setText("");
                if (note != null) {
                    et_industry.setText(note.getTextValue());
                    category = String.valueOf(note.getNumericValue());
                    if (note.getTextValue().contains("美食")) {
                        mFood = true;
                        dze.setVisibility(View.VISIBLE);
                    } else {
                        mFood = false;
                        dze.setVisibility(View.INVISIBLE);
                    }
                }
                dialog_industry.dismiss();
            }
        });
        if (temp) {
            temp = false;
        } else {
            Log.i("张三", "" + dialog_industry);
            Log.i("张三", "" + isFinishing());
            if (!dialog_industry.isShowing() && !isFinishing()) {
                dialog_industry.show();
            }
        }
    }

    // 显示总店弹出框
    private void showHeadBusinessDialog() {
        // Rebuilt on every call so it uses the list from the latest loadHeadBusiness. A pick shows
        // the head name and stores its id for commitMetion.
        dialog_headbusiness = createBottomDialog2(2, R.layout.dialog_headbusiness);
        new HeadBusinessDialog(this, dialog_headbusiness, headBusinesses).show(new HeadBusinessDialog.HeadBusinessCallback() {
            @Override
            public void onHeadBusinessSelected(HeadBusiness selected) {
                tx_headquarters_name.setText(selected.getBusinessName());
                headStoreId = selected.getId();
                dialog_headbusiness.dismiss();
            }
        });
        dialog_headbusiness.show();
    }

    //  添加商家审核
    private void addCommit(int typeValue) {
        // Validates the registration form for storeType 0, 1 or 2 and hands a valid form to
        // checkBusinessRegist with type 1, 2 or 3. Each failed check shows one toast and returns,
        // so the user fixes one field at a time. commit stays false, so the flag passed on is true
        // only when no new license image was picked; that tells uploadImages to skip the license
        // upload.
        boolean commit = false;
        // The region is resolved once, before the checks. commitMetion resolves it again from the
        // region text of the type being submitted.
        locationBean = setPickAddress(address_choose.getText().toString());
        switch (typeValue) {
            case 0:
                // 单店
                if (et_industry.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请选择所属行业");
                    return;
                }
                if (et_buss_name.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输商家名称");
                    return;
                }
                if (et_buss_phone.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入商家电话");
                    return;
                }
                if (et_buss_contact.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入商家联系人");
                    return;
                }
                if (currentPosition == null) {
                    ToastUtil.showErrorToast(this, "请选择位置类型");
                    return;
                }
                if (et_buss_address.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入商家地址");
                    return;
                }
                if (address_choose.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请选择省、市、区");
                    return;
                }
                if (locationBean == null || locationBean.getProvince() == null || locationBean.getCity() == null || locationBean.getDistrict() == null) {
                    ToastUtil.showErrorToast(this, "请选择正确的商家地址");
                    return;
                }
                // A longitude of exactly 0.0 counts as no fix, as does a missing location.
                if (locationInfo == null || locationInfo.getLongitude() == 0.0) {
                    ToastUtil.showErrorToast(this, "定位失败，请重新定位");
                    return;
                }
                if (et_floor_number.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入楼层数");
                    return;
                }
                // Every count is capped at 50000000. The fields take digits only, and a count too
                // long for an int is read as a double, so it gets the cap message too.
                if (!et_floor_number.getText().toString().equals("") && Double.parseDouble(et_floor_number.getText().toString()) > 50000000) {
                    ToastUtil.showErrorToast(this, "楼层数不能大于50000000");
                    return;
                }
                if (et_area_number.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入营业总面积");
                    return;
                }
                if (!et_area_number.getText().toString().equals("") && Double.parseDouble(et_area_number.getText().toString()) > 50000000) {
                    ToastUtil.showErrorToast(this, "营业总面积不能大于50000000");
                    return;
                }
                if (et_house_number.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入房间数");
                    return;
                }
                if (!et_house_number.getText().toString().equals("") && Double.parseDouble(et_house_number.getText().toString()) > 50000000) {
                    ToastUtil.showErrorToast(this, "房间数不能大于50000000");
                    return;
                }
                // The table count is required only for a food category, but any value given is
                // still capped.
                if (mFood && et_table_number.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入桌数");
                    return;
                }
                if (!et_table_number.getText().toString().equals("") && Double.parseDouble(et_table_number.getText().toString()) > 50000000) {
                    ToastUtil.showErrorToast(this, "桌数不能大于50000000");
                    return;
                }
                // At least two photo entries are needed. Entry 0 is the storefront and must be
                // set; the rest are environment photos. The head-store case below has no photo
                // checks because its photo area is hidden.
                if (mHJMerchantsPhotoView.getPhotoList().size() == 0) {
                    ToastUtil.showErrorToast(this, "请上传门面近景");
                    return;
                }
                if (mHJMerchantsPhotoView.getPhotoList().size() < 2) {
                    ToastUtil.showErrorToast(this, "请上传商家环境");
                    return;
                }
                if (mHJMerchantsPhotoView.getPhotoList().get(0) == null) {
                    ToastUtil.showErrorToast(this, "请上传门面近景");
                    return;
                }
                //检测相似
                checkBusinessRegist(licensePhotoModel == null ? true : commit, SINGLE_STORE_VALUT, true, null);
                break;
            case 1:
                // 总店
                if (et_industry.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请选择所属行业");
                    return;
                }
                if (et_headquarters_name.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入总部名称");
                    return;
                }
                if (et_headquarters_phone.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入总部电话");
                    return;
                }
                if (et_headquarters_contact.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入商家联系人");
                    return;
                }
                if (currentPosition == null) {
                    ToastUtil.showErrorToast(this, "请选择位置类型");
                    return;
                }
                if (address_head_choose.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请选择省、市、区");
                    return;
                }
                if (locationBean == null || locationBean.getProvince() == null || locationBean.getCity() == null || locationBean.getDistrict() == null) {
                    ToastUtil.showErrorToast(this, "请选择正确的总部地址");
                    return;
                }
                if (locationInfo == null || locationInfo.getLongitude() == 0.0) {
                    ToastUtil.showErrorToast(this, "定位失败，请重新定位");
                    return;
                }
                if (et_headquarters_address.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入总部地址");
                    return;
                }
                if (et_floor_number.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入楼层数");
                    return;
                }
                if (!et_floor_number.getText().toString().equals("") && Double.parseDouble(et_floor_number.getText().toString()) > 50000000) {
                    ToastUtil.showErrorToast(this, "楼层数不能大于50000000");
                    return;
                }
                if (et_area_number.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入营业总面积");
                    return;
                }
                if (!et_area_number.getText().toString().equals("") && Double.parseDouble(et_area_number.getText().toString()) > 50000000) {
                    ToastUtil.showErrorToast(this, "营业总面积不能大于50000000");
                    return;
                }
                if (et_house_number.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入房间数");
                    return;
                }
                if (!et_house_number.getText().toString().equals("") && Double.parseDouble(et_house_number.getText().toString()) > 50000000) {
                    ToastUtil.showErrorToast(this, "房间数不能大于50000000");
                    return;
                }
                if (mFood && et_table_number.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入桌数");
                    return;
                }
                if (!et_table_number.getText().toString().equals("") && Double.parseDouble(et_table_number.getText().toString()) > 50000000) {
                    ToastUtil.showErrorToast(this, "桌数不能大于50000000");
                    return;
                }
                // A head store sends only its license; uploadImages skips the photo upload for
                // HEAD_STORE_VALUT.
                checkBusinessRegist(licensePhotoModel == null ? true : commit, HEAD_STORE_VALUT, true, null);
                break;
            case 2:
                // 分店
                if (et_industry.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请选择所属行业");
                    return;
                }
                // A branch needs its head picked in the head-store dialog, so the label is checked
                // rather than the editable name field.
                if (tx_headquarters_name.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入总部名称");
                    return;
                }
                if (et_branches_name.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入分店名称");
                    return;
                }
                if (et_branches_phone.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入分店电话");
                    return;
                }
                if (et_branches_contact.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入商家联系人");
                    return;
                }
                if (currentPosition == null) {
                    ToastUtil.showErrorToast(this, "请选择位置类型");
                    return;
                }
                if (address_branch_choose.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请选择省、市、区");
                    return;
                }
                if (locationBean == null || locationBean.getProvince() == null || locationBean.getCity() == null || locationBean.getDistrict() == null) {
                    ToastUtil.showErrorToast(this, "请选择正确的分店地址");
                    return;
                }
                if (locationInfo == null || locationInfo.getLongitude() == 0.0) {
                    ToastUtil.showErrorToast(this, "定位失败，请重新定位");
                    return;
                }
                if (et_branches_address.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入分店地址");
                    return;
                }
                if (et_floor_number.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入楼层数");
                    return;
                }
                if (!et_floor_number.getText().toString().equals("") && Double.parseDouble(et_floor_number.getText().toString()) > 50000000) {
                    ToastUtil.showErrorToast(this, "楼层数不能大于50000000");
                    return;
                }
                if (et_area_number.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入营业总面积");
                    return;
                }
                if (!et_area_number.getText().toString().equals("") && Double.parseDouble(et_area_number.getText().toString()) > 50000000) {
                    ToastUtil.showErrorToast(this, "营业总面积不能大于50000000");
                    return;
                }
                if (et_house_number.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入房间数");
                    return;
                }
                if (!et_house_number.getText().toString().equals("") && Double.parseDouble(et_house_number.getText().toString()) > 50000000) {
                    ToastUtil.showErrorToast(this, "房间数不能大于50000000");
                    return;
                }
                if (mFood && et_table_number.getText().toString().equals("")) {
                    ToastUtil.showErrorToast(this, "请输入桌数");
                    return;
                }
                if (!et_table_number.getText().toString().equals("") && Double.parseDouble(et_table_number.getText().toString()) > 50000000) {
                    ToastUtil.showErrorToast(this, "桌数不能大于50000000");
                    return;
                }
                if (mHJMerchantsPhotoView.getPhotoList().size() == 0) {
                    ToastUtil.showErrorToast(this, "请上传门面近景");
                    return;
                }
                if (mHJMerchantsPhotoView.getPhotoList().size() < 2) {
                    ToastUtil.showErrorToast(this, "请上传商家环境");
                    return;
                }
                if (mHJMerchantsPhotoView.getPhotoList().get(0) == null) {
                    ToastUtil.showErrorToast(this, "请上传门面近景");
                    return;
                }
                checkBusinessRegist(licensePhotoModel == null ? true : commit, BRANCH_STORE_VALUT, true, null);
                break;
            default:
                break;
        }
    }

    // 上传营业执照和商家环境图片，总店不上传商家环境图片
    private void uploadImages(final boolean commit, final int type, final boolean commitOrModify) {
        // Starts the registration uploads. commit false means a new license image is waiting. For
        // a single store or branch, the license upload and the photo uploads run side by side.
        // Each success path checks whether the other result has arrived, so whichever finishes
        // second calls commitMetion. A head store uploads only the license, or commits at once
        // when there is none. Without a login the progress dialog closes.
        UserTokenVO userTokenVO = appSession.getUserToken();
        if (userTokenVO == null) {
            ToastUtil.showErrorToast(this, "请先登录");
            dismissAuditLoad();
        } else if (type != HEAD_STORE_VALUT) {
            if (!commit) {
                // 上传营业执照
                uploadMultipleImg(userTokenVO.getToken(), "15", "PNG", licensePhotoModel.getData(), true, type, true);
                uploadImages(userTokenVO, commit, type, commitOrModify);
            } else {
                uploadImages(userTokenVO, commit, type, commitOrModify);
            }
        } else if (!commit) {
            uploadMultipleImg(userTokenVO.getToken(), "15", "PNG", licensePhotoModel.getData(), true, type, true);
        } else {
            commitMetion(type);
        }
    }

    /**
     * Hands the photo upload to the photo view, which calls back once per photo and again at the
     * end. uploadPhoto sends one photo through the indexed uploadMultipleImg, which reports the
     * URL back through the view's callback. The completion callbacks store the URL list, then
     * either commit a registration (once a license URL exists, when one was needed) or, for an
     * edit where commit is false, go on to uploadLicenseImage.
     */
    private void uploadImages(UserTokenVO userTokenVO, final boolean commit, final int type, final boolean commitOrModify) {
        mHJMerchantsPhotoView.upload(userTokenVO.getToken(), commit, type, commitOrModify, new HJMerchantsPhotoView.PhotoListener() {
            @Override
            public void onPhotoListChanged(List<HJUploadFileModel> uploadFileModels) {
                mUploadFileModels = uploadFileModels;
            }

            @Override
            public void onPhotosCleared() {
            }

            @Override
            public void uploadPhoto(String token, String imgNum, String fileType, byte[] data, boolean isCompressedByServer, int typeValue, int index, boolean isLastUpload, HJMerchantsPhotoView.UploadCallback callback) {
                // The bytes come from mUploadFileModels at the same index, which
                // onPhotoListChanged keeps current, rather than from the data argument.
                uploadMultipleImg(token, "15", "PNG", mUploadFileModels.get(index).getData(), true, typeValue, true, index, callback);
            }

            @Override
            public void onUploadComplete(List<String> streetUrls, boolean isCommitted, String token) {
                uploadedUrls = streetUrls;
                if (isCommitted) {
                    if (type != HEAD_STORE_VALUT) {
                        if (commit) {
                            commitMetion(type);
                        } else if (licenseImageUrl != null) {
                            commitMetion(type);
                        }
                    } else {
                        commitMetion(type);
                    }
                } else if (commit) {
                    checkBusinessRegist(commit, type, isCommitted, businessId);
                } else {
                    uploadLicenseImage(token, type, isCommitted);
                }
            }

            @Override
            public void onAllUploaded(List<String> streetUrls, boolean isCommitted, boolean isNew, int typeValue, String token) {
                uploadedUrls = streetUrls;
                if (isCommitted) {
                    if (typeValue != HEAD_STORE_VALUT) {
                        if (isNew) {
                            commitMetion(typeValue);
                        } else if (licenseImageUrl != null) {
                            commitMetion(typeValue);
                        }
                    } else {
                        commitMetion(typeValue);
                    }
                } else if (isNew) {
                    checkBusinessRegist(isNew, typeValue, isCommitted, businessId);
                } else {
                    uploadLicenseImage(token, typeValue, isCommitted);
                }
            }
        });
    }

    //根据商家类型切换界面
    private void changeTag(int tag) {
        // Switches the form to a store type. It sets the tab colours, which name, phone, contact
        // and address rows show, and whether the photo area appears (hidden for a head store).
        // Every switch also clears the photos, the license image and its URLs, re-accepts the
        // agreement and re-enables submit. Typed text in the three field sets stays. storeType
        // itself is not changed here, so callers set it first.
        switch (tag) {
            case 0:
                mHJMerchantsPhotoView.init(this, 9, false);
                mHJMerchantsPhotoView.setVisibility(View.VISIBLE);
                storeImage_layout.setVisibility(View.VISIBLE);
                tx_networkset_dynamic.setBackgroundResource(R.drawable.btn_circle_left_blue_one);
                tx_networkset_static.setBackgroundResource(R.drawable.btn_squar_center_white);
                tx_networkset_pppoe.setBackgroundResource(R.drawable.btn_circle_right_white_one);
                tx_networkset_dynamic.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                tx_networkset_static.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                tx_networkset_pppoe.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                sing_menu_ll.setVisibility(View.VISIBLE);
                llt_headquarters_name.setVisibility(View.GONE);
                branches_menu_ll.setVisibility(View.GONE);
                sing_tel.setVisibility(View.VISIBLE);
                llt_buss_contact.setVisibility(View.VISIBLE);
                headquarters_tel.setVisibility(View.GONE);
                llt_headquarters_contact.setVisibility(View.GONE);
                branches_tel.setVisibility(View.GONE);
                llt_branches_contact.setVisibility(View.GONE);
                sing_addres_ll.setVisibility(View.VISIBLE);
                headquarters_addres_ll.setVisibility(View.GONE);
                branches_addres_ll.setVisibility(View.GONE);
                tablet_ll.setVisibility(View.VISIBLE);
                // The cached photo models are cleared along with the view's photos, so a later
                // upload cannot pick up a model left from the previous type.
                if (mUploadFileModels != null) {
                    mUploadFileModels.clear();
                }
                mHJMerchantsPhotoView.clearPhotos();
                licensePhotoModel = null;
                imgCamera.setVisibility(View.VISIBLE);
                check_agreement.setBackgroundResource(R.mipmap.check_true);
                check_agreement.setChecked(true);
                bt_ok.setBackgroundResource(R.drawable.bt_background_login);
                bt_ok.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                bt_ok.setEnabled(true);
                image_vie1.setImageBitmap(mapHead);
                isLisence = false;
                licenseImgUrl = null;
                LocalPath = null;
                image_view.setVisibility(View.GONE);
                storeImageUrl = null;
                licenseImageUrl = null;
                businessType = false;
                break;
            case 1:
                // The third argument to init is true only for the head store, whose photo area is
                // hidden.
                mHJMerchantsPhotoView.init(this, 9, true);
                mHJMerchantsPhotoView.setVisibility(View.GONE);
                storeImage_layout.setVisibility(View.GONE);
                tx_networkset_dynamic.setBackgroundResource(R.drawable.btn_circle_left_white_one);
                tx_networkset_static.setBackgroundResource(R.drawable.btn_squar_center_blue);
                tx_networkset_pppoe.setBackgroundResource(R.drawable.btn_circle_right_white_one);
                tx_networkset_dynamic.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                tx_networkset_static.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                tx_networkset_pppoe.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                sing_menu_ll.setVisibility(View.GONE);
                llt_headquarters_name.setVisibility(View.VISIBLE);
                branches_menu_ll.setVisibility(View.GONE);
                sing_tel.setVisibility(View.GONE);
                llt_buss_contact.setVisibility(View.GONE);
                headquarters_tel.setVisibility(View.VISIBLE);
                llt_headquarters_contact.setVisibility(View.VISIBLE);
                branches_tel.setVisibility(View.GONE);
                llt_branches_contact.setVisibility(View.GONE);
                sing_addres_ll.setVisibility(View.GONE);
                headquarters_addres_ll.setVisibility(View.VISIBLE);
                branches_addres_ll.setVisibility(View.GONE);
                tablet_ll.setVisibility(View.VISIBLE);
                tx_headquarters_name.setVisibility(View.GONE);
                // Restores the head name saved when branch mode was entered. Example: type "A" in
                // head mode and switch to branch, which saves "A", empties the field and shows the
                // picker. Switch back, and "A" returns.
                et_headquarters_name.setVisibility(View.VISIBLE);
                et_headquarters_name.setText(str_headquarters_name);
                et_headquarters_name.setHint("请输入总部名称");
                imgCamera.setVisibility(View.VISIBLE);
                et_headquarters_name.setFocusable(true);
                et_headquarters_name.setFocusableInTouchMode(true);
                if (mUploadFileModels != null) {
                    mUploadFileModels.clear();
                }
                mHJMerchantsPhotoView.clearPhotos();
                licensePhotoModel = null;
                llt_headquarters_name.setOnClickListener(null);
                select_image4.setVisibility(View.GONE);
                tx_headquarters_name.setVisibility(View.GONE);
                select_image4.setEnabled(false);
                tx_headquarters_name.setVisibility(View.GONE);
                check_agreement.setBackgroundResource(R.mipmap.check_true);
                check_agreement.setChecked(true);
                bt_ok.setBackgroundResource(R.drawable.bt_background_login);
                bt_ok.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                bt_ok.setEnabled(true);
                image_vie1.setImageBitmap(mapHead);
                isLisence = false;
                licenseImgUrl = null;
                LocalPath = null;
                image_view.setVisibility(View.GONE);
                storeImageUrl = null;
                licenseImageUrl = null;
                businessType = false;
                break;
            case 2:
                mHJMerchantsPhotoView.init(this, 9, false);
                mHJMerchantsPhotoView.setVisibility(View.VISIBLE);
                storeImage_layout.setVisibility(View.VISIBLE);
                tx_networkset_dynamic.setBackgroundResource(R.drawable.btn_circle_left_white_one);
                tx_networkset_static.setBackgroundResource(R.drawable.btn_squar_center_white);
                tx_networkset_pppoe.setBackgroundResource(R.drawable.btn_circle_right_blue_one);
                tx_networkset_dynamic.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                tx_networkset_static.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                tx_networkset_pppoe.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                sing_menu_ll.setVisibility(View.GONE);
                llt_headquarters_name.setVisibility(View.VISIBLE);
                branches_menu_ll.setVisibility(View.VISIBLE);
                sing_tel.setVisibility(View.GONE);
                llt_buss_contact.setVisibility(View.GONE);
                headquarters_tel.setVisibility(View.GONE);
                llt_headquarters_contact.setVisibility(View.GONE);
                branches_tel.setVisibility(View.VISIBLE);
                llt_branches_contact.setVisibility(View.VISIBLE);
                sing_addres_ll.setVisibility(View.GONE);
                headquarters_addres_ll.setVisibility(View.GONE);
                branches_addres_ll.setVisibility(View.VISIBLE);
                tablet_ll.setVisibility(View.VISIBLE);
                // Saves the typed head name before the row turns into the head-store picker.
                str_headquarters_name = et_headquarters_name.getText().toString();
                et_headquarters_name.setVisibility(View.GONE);
                tx_headquarters_name.setVisibility(View.VISIBLE);
                et_headquarters_name.setText("");
                tx_headquarters_name.setHint("请选择总部名称");
                et_headquarters_name.setFocusable(false);
                et_headquarters_name.setFocusableInTouchMode(false);
                llt_headquarters_name.setOnClickListener(this);
                select_image4.setVisibility(View.VISIBLE);
                tx_headquarters_name.setVisibility(View.VISIBLE);
                select_image4.setEnabled(true);
                if (mUploadFileModels != null) {
                    mUploadFileModels.clear();
                }
                mHJMerchantsPhotoView.clearPhotos();
                licensePhotoModel = null;
                imgCamera.setVisibility(View.VISIBLE);
                check_agreement.setBackgroundResource(R.mipmap.check_true);
                check_agreement.setChecked(true);
                bt_ok.setBackgroundResource(R.drawable.bt_background_login);
                bt_ok.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                bt_ok.setEnabled(true);
                image_vie1.setImageBitmap(mapHead);
                isLisence = false;
                licenseImgUrl = null;
                LocalPath = null;
                image_view.setVisibility(View.GONE);
                storeImageUrl = null;
                licenseImageUrl = null;
                businessType = true;
                break;
            default:
                break;
        }
    }

    /**
     * Handles the three activity results. mTag is cleared on every return, and cancelled results
     * change nothing else. A camera or gallery image becomes licensePhotoModel and marks the
     * license changed. A null model is reported with the 8 MB toast and leaves the shown image as
     * it was. The map result stores the location and prefills the address text the same way
     * setupLocation does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mTag = false;
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAPTURE_IMAGE) {
                licenseChanged = true;
                // photoFile is the file captureImage prepared, so the model is built from its
                // path.
                licensePhotoModel = AppUtils.createUploadModel(photoFile.getPath(), this);
                if (licensePhotoModel == null) {
                    ToastUtil.showErrorToast(this, "图片大小不能大于8M，请重新选择图片");
                } else {
                    image_vie1.setImageBitmap(licensePhotoModel.getThumbnail());
                    isLisence = true;
                    image_view.setVisibility(View.VISIBLE);
                    imgCamera.setVisibility(View.INVISIBLE);
                }
            } else if (requestCode == REQUEST_PICK_IMAGE) {
                // The gallery Uri is turned into a file path through the MediaStore DATA column.
                // When the cursor is null, the pick is dropped without a message.
                Uri uri = ImageUriResolver.resolveImageUri(data, this);
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);
                if (c != null) {
                    c.moveToFirst();
                    String imagePath = c.getString(0);
                    c.close();
                    licenseChanged = true;
                    licensePhotoModel = AppUtils.createUploadModel(imagePath, this);
                    if (licensePhotoModel == null) {
                        ToastUtil.showErrorToast(this, "图片大小不能大于8M，请重新选择图片");
                    } else {
                        image_vie1.setImageBitmap(licensePhotoModel.getThumbnail());
                        isLisence = true;
                        image_view.setVisibility(View.VISIBLE);
                        imgCamera.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (requestCode == REQUEST_CODE_MAP_LOCATION) {
                //获取位置回调
                Bundle bundle = data.getExtras();
                // The map returns [latitude, longitude] in locationLatlng, and these override the
                // coordinates inside the returned info. With isRegister set, all three region
                // texts get the same region. With showDetail and a street part, only the address
                // field of the store type the map was opened for gets street plus number, with the
                // cursor at the end.
                double[] latLng = bundle.getDoubleArray("locationLatlng");
                locationInfo = (HJMapLocationInfo) bundle.getSerializable("locationInfo");
                locationInfo.setLatitude(latLng[0]);
                locationInfo.setLongitude(latLng[1]);
                longitude = String.valueOf(locationInfo.getLongitude());
                latitude = String.valueOf(locationInfo.getLatitude());
                if (bundle.getBoolean("isRegister")) {
                    String province = getRegionText(locationInfo);
                    address_choose.setText(province);
                    address_head_choose.setText(province);
                    address_branch_choose.setText(province);
                    if (bundle.getBoolean("showDetail") && (locationInfo.getStreet() != null || locationInfo.getStreetNum() != null)) {
                        String address = locationInfo.getStreet() + locationInfo.getStreetNum();
                        if (bundle.getInt("storeType") == SINGLE_STORE_VALUT) {
                            et_buss_address.setText(address);
                            et_buss_address.setSelection(address.length());
                        } else if (bundle.getInt("storeType") == HEAD_STORE_VALUT) {
                            et_headquarters_address.setText(address);
                            et_headquarters_address.setSelection(address.length());
                        } else if (bundle.getInt("storeType") == BRANCH_STORE_VALUT) {
                            et_branches_address.setText(address);
                            et_branches_address.setSelection(address.length());
                        }
                    }
                }
            }
        }
    }

    // 底部弹出框
    public final Dialog createBottomDialog2(int tag, int ly) {
        // Builds a full-width dialog pinned to the bottom. Tag 1 uses MyDialogStyle, and any other
        // tag uses CustomDatePickerDialog. The no-title feature is requested before
        // setContentView, because the platform requires window features to be set before content
        // is added.
        Dialog dialogs;
        if (tag == 1) {
            dialogs = new HJBaseDialog(this, R.style.MyDialogStyle);
        } else {
            dialogs = new HJBaseDialog(this, R.style.CustomDatePickerDialog);
        }
        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogs.setCanceledOnTouchOutside(true);
        dialogs.setContentView(ly);
        Window mWindow = dialogs.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(lp);
        return dialogs;
    }

    // 营业执照上传
    private void uploadMultipleImg(String token, String uuid, String type, byte[] data, final boolean uploadCompression, final int typeValue, final boolean commitOrModifyMethod) {
        // Uploads the license and stores the returned URL. On the registration path
        // (commitOrModifyMethod true) it commits only when the other pieces are ready: a single
        // store or branch needs photo URLs too, while for a head store the license URL alone is
        // enough. On the edit path it continues with checkBusinessRegist, passing
        // commitOrModifyMethod false, so a clean check leads to modifyBusiness.
        UploadFileRequest uploadFileRequest = new UploadFileRequest();
        uploadFileRequest.setId(uuid);
        uploadFileRequest.setToken(token);
        uploadFileRequest.setContent(data);
        uploadFileRequest.setFileType(type);
        networkApi.uploadFile(uploadFileRequest, new TypeReference<UploadFileResponse>() {
        }, new NetworkApi.ResultCallback<UploadFileResponse>() {
            @Override
            public void onSuccess2(String url, UploadFileResponse result) {
                licenseImageUrl = result.getBody();
                if (commitOrModifyMethod) {
                    if (typeValue != HEAD_STORE_VALUT) {
                        if (uploadCompression) {
                            // licenseImageUrl was just set, so this comes down to whether the
                            // photo upload has already filled uploadedUrls. If it has not, the
                            // photo callback commits later, once it sees the license URL.
                            if (licenseImageUrl != null && uploadedUrls != null && uploadedUrls.size() != 0) {
                                commitMetion(typeValue);
                            }
                        } else if (uploadedUrls != null && uploadedUrls.size() != 0) {
                            commitMetion(typeValue);
                        }
                    } else if (licenseImageUrl != null) {
                        commitMetion(typeValue);
                    }
                } else {
                    checkBusinessRegist(uploadCompression, typeValue, commitOrModifyMethod, businessId);
                }
            }

            @Override
            public void onFailure2(HttpException exception, String errormsg) {
                // A failed upload ends either chain. resetButton allows another edit submit and
                // closes both progress dialogs.
                resetButton();
            }
        });
    }

    // 商家环境图片单张上传
    private void uploadMultipleImg(String token, String uuid, String type, byte[] data, boolean uploadCompression, int typeValue, boolean commitOrModifyMethod, final int index, final HJMerchantsPhotoView.UploadCallback callback) {
        // Uploads one photo and reports its URL with its index to the photo view's callback, which
        // assembles the list in order. A failure resets the submit state instead of calling back.
        UploadFileRequest uploadFileRequest = new UploadFileRequest();
        uploadFileRequest.setId(uuid);
        uploadFileRequest.setToken(token);
        uploadFileRequest.setContent(data);
        uploadFileRequest.setFileType(type);
        networkApi.uploadFile(uploadFileRequest, new TypeReference<UploadFileResponse>() {
        }, new NetworkApi.ResultCallback<UploadFileResponse>() {
            @Override
            public void onSuccess2(String url, UploadFileResponse result) {
                String imageUrl = result.getBody();
                if (callback != null) {
                    callback.onUploaded(index, imageUrl);
                }
            }

            @Override
            public void onFailure2(HttpException exception, String errormsg) {
                resetButton();
            }
        });
    }

    /**
     * Shared failure reset for both chains: clears the edit guard and closes both progress
     * dialogs.
     */
    private void resetButton() {
        isCommit = false;
        dismissAuditLoad();
        dismissModifyLoad();
    }

    // 提交申请时加载进度
    private void auditLoad() {
        // The dialog is created once and reused. It is shown only when it is not already showing
        // and the activity is not finishing, since a dialog cannot be attached to a window that is
        // going away.
        if (mRuzhuTijiao == null) {
            mRuzhuTijiao = new HJProgressDialog(this);
            mRuzhuTijiao.setMessage("正在提交审核");
        }
        if (mRuzhuTijiao != null && !mRuzhuTijiao.isShowing() && !isFinishing()) {
            mRuzhuTijiao.show();
        }
    }

    // 隐藏提交
    private void dismissAuditLoad() {
        if (mRuzhuTijiao != null && mRuzhuTijiao.isShowing()) {
            mRuzhuTijiao.dismiss();
        }
    }

    /**
     * 将位图数据转换成数据数组
     */
    public byte[] bitmapToBytes(Bitmap bm) {
        // PNG is lossless, so the quality argument of 100 has no effect. Closing a
        // ByteArrayOutputStream releases nothing, and toByteArray still returns the full bytes
        // afterwards.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    // 提交新商家
    private void commitMetion(final int type) {
        // Sends the registration for type 1, 2 or 3. It reads that type's fields into the shared
        // fields, resolves the region codes, checks the phone count, builds the photo URL fields
        // and calls registerBusinessV2_2. On server errorCode "1" it opens the per-type result
        // screen with the entered values and closes this one. Any other code shows the server's
        // message.
        String headStore = null;
        final String text_link = et_groupbuy_link.getText().toString();
        final String license_code = et_buss_license.getText().toString();
        final String floor_text = et_floor_number.getText().toString();
        final String area_text = et_area_number.getText().toString();
        final String house_text = et_house_number.getText().toString();
        String before_madel = et_table_number.getText().toString();
        final Integer modelStr;
        // An empty table count is sent as null. Floors and rooms are parsed as ints below, after
        // addCommit checked that they are present and capped; the area is sent as text.
        if (before_madel.equals("")) {
            modelStr = null;
        } else {
            modelStr = Integer.parseInt(before_madel);
        }
        final String type_industry = et_industry.getText().toString();
        String device_code = AppUtils.getDeviceModel();
        String hardware = AppUtils.getDeviceModel();
        // addCommit required currentPosition, so its id can be read here.
        positionId = (int) currentPosition.getId();
        switch (type) {
            case 1:
                //单店
                locationBean = setPickAddress(address_choose.getText().toString());
                bussName = et_buss_name.getText().toString();
                bussPhone = et_buss_phone.getText().toString();
                contact = et_buss_contact.getText().toString();
                bussAddress = et_buss_address.getText().toString();
                break;
            case 2:
                //总店
                locationBean = setPickAddress(address_head_choose.getText().toString());
                bussName = et_headquarters_name.getText().toString();
                bussPhone = et_headquarters_phone.getText().toString();
                contact = et_headquarters_contact.getText().toString();
                bussAddress = et_headquarters_address.getText().toString();
                break;
            case 3:
                //分店
                locationBean = setPickAddress(address_branch_choose.getText().toString());
                bussName = et_branches_name.getText().toString();
                bussPhone = et_branches_phone.getText().toString();
                contact = et_branches_contact.getText().toString();
                bussAddress = et_branches_address.getText().toString();
                // Only a branch sends a head-store id; single and head stores send null.
                headStore = headStoreId;
                break;
            default:
                break;
        }
        // addCommit has checked that the chosen region resolves to a province, city and district.
        provincesId = locationBean.getProvince().getCode();
        citiesId = locationBean.getCity().getCode();
        districtId = locationBean.getDistrict().getCode();
        longitude = String.valueOf(locationInfo.getLongitude());
        latitude = String.valueOf(locationInfo.getLatitude());
        // The phone text may hold up to three numbers separated by "/", as counted by
        // checkPhoneCount. A failure here closes the progress dialog that checkBusinessRegist
        // opened.
        if (checkPhoneCount(bussPhone).equals("电话号码不能为空")) {
            ToastUtil.showErrorToast(this, "电话号码不能为空");
            dismissAuditLoad();
        } else if (checkPhoneCount(bussPhone).equals("最多输入三个电话")) {
            ToastUtil.showErrorToast(this, "最多输入三个电话");
            dismissAuditLoad();
        } else {
            //工商信息未被修改时沿用链接带回的图片
            String link = null;
            // The link image is reused only when name, category, phone and address are all
            // unchanged since the link lookup; editing any of them sends null instead. Example:
            // changing the phone after a lookup drops the link image.
            if (businessByLink != null && businessByLink.getBusinessName().equals(bussName) && businessByLink.getCategory().equals(category)
                    && businessByLink.getPhoneNumber().equals(bussPhone) && businessByLink.getAddress().equals(bussAddress)) {
                link = businessByLink.getImage();
            }
            final UserTokenVO userTokenVO = appSession.getUserToken();
            if (userTokenVO == null) {
                ToastUtil.showErrorToast(this, "请先登录");
                dismissAuditLoad();
            } else {
                if (uploadedUrls != null) {
                    storeImageUrl = "";
                    streetImg = "";
                    // Joins the photo URLs. Entry 0 becomes storeImageUrl, and later non-empty
                    // entries go into streetImg separated by ";". Example: [s, e1, e2] gives
                    // storeImageUrl s and streetImg "e1;e2". Null or empty entries are skipped.
                    for (int j = 0; j < uploadedUrls.size(); j++) {
                        if (uploadedUrls.get(j) != null && !uploadedUrls.get(j).equals("")) {
                            if (j == 0) {
                                storeImageUrl = uploadedUrls.get(j);
                            } else if (j != (uploadedUrls.size() - 1)) {
                                streetImg = streetImg + uploadedUrls.get(j) + ";";
                            } else {
                                streetImg = streetImg + uploadedUrls.get(j);
                            }
                        }
                    }
                }
                // storeType (0 to 2) is sent as the merchant type. type (1 to 3) only selects the
                // fields and the result screen.
                networkApi.registerBusinessV2_2(userTokenVO.getUserId(), userTokenVO.getToken(), storeType, text_link, category, bussName, bussPhone, bussAddress, provincesId, citiesId, districtId, license_code, storeImageUrl, licenseImageUrl, modelStr, Integer.valueOf(Integer.parseInt(floor_text)), Integer.valueOf(Integer.parseInt(house_text)), area_text,
                        headStore, device_code, hardware, link, Integer.valueOf(positionId), longitude, latitude, streetImg, contact, new TypeReference<StringResponse>() {
                        }, new NetworkApi.ResultCallback<StringResponse>() {
                            @Override
                            public void onSuccess2(String url, StringResponse result) {
                                dismissAuditLoad();
                                //注册后刷新商户列表
                                networkApi.findBusinessList(userTokenVO.getUserId(), userTokenVO.getToken(), null, new TypeReference<FindBusinessListResponse>() {
                                }, new NetworkApi.ResultCallback<FindBusinessListResponse>() {
                                    @Override
                                    public void onSuccess2(String url, FindBusinessListResponse result) {
                                        result.getBody();
                                        AppSession.getInstance().setBusinesses(result.getBody());
                                    }

                                    @Override
                                    public void onFailure2(HttpException exception, String errormsg) {
                                    }
                                });
                                // Only errorCode "1" counts as success. The response body is
                                // passed to the result screen as bussinessId.
                                if (result.getErrorCode().equals("1")) {
                                    ToastUtil.showToast(HJMerchantsActivity.this, "提交成功");
                                    Bundle b = new Bundle();
                                    if (include_tx_title.getText().toString().equals("商家入驻")) {
                                        b.putString("title", "商家入驻");
                                    } else if (include_tx_title.getText().toString().equals("添加新商家")) {
                                        b.putString("title", "添加新商家");
                                    }
                                    b.putString("link", text_link);
                                    b.putString("category", type_industry);
                                    b.putString("bussinessName", bussName);
                                    b.putString("phoneNumber", bussPhone);
                                    b.putString("contact", contact);
                                    b.putString("address", bussAddress);
                                    b.putString("desk", show_desk.getText().toString());
                                    b.putString("deskNum", modelStr != null ? Integer.toString(modelStr.intValue()) : null);
                                    b.putString("licenseNumber", license_code);
                                    b.putString("licenseImage", licenseImageUrl);
                                    b.putString("bussinessId", result.getBody());
                                    b.putString("floorNumber", floor_text);
                                    b.putString("areaNumber", area_text);
                                    b.putString("hourseNumber", house_text);
                                    b.putString("addressType", tx_address_type.getText().toString());
                                    // The region text of the submitted type is passed on as
                                    // mAddressChoose.
                                    if (type == 1) {
                                        b.putString("mAddressChoose", address_choose.getText().toString());
                                    } else if (type == 2) {
                                        b.putString("mAddressChoose", address_head_choose.getText().toString());
                                    } else if (type == 3) {
                                        b.putString("mAddressChoose", address_branch_choose.getText().toString());
                                    }
                                    // The local photo models go to the session for the result
                                    // screen.
                                    appSession.setUploadFiles(mUploadFileModels);
                                    switch (type) {
                                        case SINGLE_STORE_VALUT:
                                            startTargetActivity(b, HJSingleStoreActivity.class);
                                            break;
                                        case HEAD_STORE_VALUT:
                                            startTargetActivity(b, HJHeadStoreActivity.class);
                                            break;
                                        case BRANCH_STORE_VALUT:
                                            b.putString("headName", tx_headquarters_name.getText().toString());
                                            startTargetActivity(b, HJBranchStoreActivity.class);
                                            break;
                                        default:
                                            break;
                                    }
                                    dismissAuditLoad();
                                    finish();
                                } else {
                                    dismissAuditLoad();
                                    ToastUtil.showErrorToast(HJMerchantsActivity.this, result.getErrorMsg());
                                }
                            }

                            @Override
                            public void onFailure2(HttpException exception, String errormsg) {
                                dismissAuditLoad();
                            }
                        });
            }
        }
    }

    //获取商户信息
    private void loadBusinessDetail() {
        // Fetches the merchant and fills the form for editing. Missing coordinates trigger a
        // location fetch that only stores coordinates. The category, region codes and position id
        // are turned into display text. The saved type picks the field set, and the saved photo
        // URLs are loaded into the photo view.
        UserTokenVO userTokenVO = appSession.getUserToken();
        if (userTokenVO == null) {
            ToastUtil.showErrorToast(this, "请先登录");
        } else {
            networkApi.findBusinessDetailV2_1(userTokenVO.getUserId(), userTokenVO.getToken(), businessId, new TypeReference<FindBusinessDetailResponse>() {
            }, new NetworkApi.ResultCallback<FindBusinessDetailResponse>() {
                @Override
                public void onSuccess2(String url, FindBusinessDetailResponse result) {
                    businessDetail = result.getBody();
                    longitude = businessDetail.getLongitude();
                    latitude = businessDetail.getLatitude();
                    // setupAddress false means only the coordinates are refreshed; the saved
                    // region stays.
                    if (longitude == null || latitude == null) {
                        //没有经纬度信息时重新定位
                        startLocation(false, SINGLE_STORE_VALUT, false);
                    }
                    // The saved type uses the same 0–2 scale as storeType, so it picks the layout
                    // directly. This runs before the fields are filled because changeTag clears
                    // photos and license state.
                    changeTag(businessDetail.getType());
                    // Status 9 or 5 disables submitting changes.
                    if (pageTitle != null && pageTitle.equals("商户信息") && (status == 9 || status == 5)) {
                        bt_ok.setBackgroundResource(R.drawable.bt_no_agreement);
                        bt_ok.setTextColor(ContextCompat.getColor(HJMerchantsActivity.this, R.color.colorWhite));
                        bt_ok.setEnabled(false);
                    }
                    if (status == 12 || status == 7) {
                        rejectReason.setText(businessDetail.getRejectReason());
                        updateData.setText(AppUtils.formatDate(businessDetail.getApproveDate()));
                    }
                    et_groupbuy_link.setText(businessDetail.getBusinessLink());
                    category = businessDetail.getCategory();
                    // Same category resolution as the link lookup, except that a food category
                    // here also sets mFood and shows the desk image.
                    if (mBusinessCategorys != null) {
                        String humanindustry = getIndustryValue(Long.parseLong(businessDetail.getCategory()));
                        et_industry.setText(humanindustry);
                        if (humanindustry.contains("美食")) {
                            mFood = true;
                            dze.setVisibility(View.VISIBLE);
                        }
                    } else {
                        loadIndustry(2, businessDetail.getCategory());
                    }
                    // humanAddress stays null when there is no province code. isModified then
                    // treats an empty region text as unchanged.
                    if (businessDetail.getProvinceCode() != null) {
                        humanAddress = rundownAdress(businessDetail);
                    }
                    // The saved position id is shown by its description through humanPosition.
                    // Edit mode later maps the description back to an id with findPositionId.
                    if (businessDetail.getPositionType() != null) {
                        loadPosition(businessDetail.getPositionType().intValue(), null);
                    }
                    switch (businessDetail.getType()) {
                        case 0://单店
                            et_buss_name.setText(businessDetail.getBusinessName());
                            et_buss_phone.setText(businessDetail.getPhoneNumber());
                            et_buss_contact.setText(businessDetail.getContact());
                            address_choose.setText(humanAddress);
                            et_buss_address.setText(businessDetail.getAddress());
                            et_buss_license.setText(businessDetail.getLicenseCode());
                            addressTypeData();
                            if (businessDetail.getLicenseImg() != null && !businessDetail.getLicenseImg().equals("")) {
                                bitmapUtils.display(image_vie1, businessDetail.getLicenseImg());
                                licenseImgUrl = businessDetail.getLicenseImg();
                                isLisence = true;
                                image_view.setVisibility(View.VISIBLE);
                                imgCamera.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 1://总店
                            // For a head store, status 4, 5 or 12 keeps the name and the industry
                            // editable. Other statuses show the name as a fixed label and lock the
                            // industry picker. Head-store picking is turned off either way.
                            if (status == 4 || status == 5 || status == 12) {
                                modityShopName = true;
                                tx_headquarters_name.setVisibility(View.GONE);
                                et_headquarters_name.setVisibility(View.VISIBLE);
                                et_headquarters_name.setText(businessDetail.getBusinessName());
                                et_industry.setOnClickListener(HJMerchantsActivity.this);
                                llt_industry.setOnClickListener(HJMerchantsActivity.this);
                            } else {
                                //总店名称不可修改
                                modityShopName = false;
                                tx_headquarters_name.setVisibility(View.VISIBLE);
                                et_headquarters_name.setVisibility(View.GONE);
                                tx_headquarters_name.setText(businessDetail.getBusinessName());
                                et_industry.setOnClickListener(null);
                                llt_industry.setOnClickListener(null);
                            }
                            llt_headquarters_name.setOnClickListener(null);
                            tx_headquarters_name.setOnClickListener(null);
                            select_image4.setVisibility(View.GONE);
                            et_headquarters_phone.setText(businessDetail.getPhoneNumber());
                            et_headquarters_contact.setText(businessDetail.getContact());
                            address_head_choose.setText(humanAddress);//总店省、市、区
                            et_headquarters_address.setText(businessDetail.getAddress());
                            et_buss_license.setText(businessDetail.getLicenseCode());
                            addressTypeData();
                            if (businessDetail.getLicenseImg() != null && !businessDetail.getLicenseImg().equals("")) {
                                bitmapUtils.display(image_vie1, businessDetail.getLicenseImg());
                                isLisence = true;
                                licenseImgUrl = businessDetail.getLicenseImg();
                                image_view.setVisibility(View.VISIBLE);
                                imgCamera.setVisibility(View.INVISIBLE);
                            }
                            break;
                        // A branch shows its head's name as a fixed label with the picker
                        // disabled, so an edit cannot move the branch to another head.
                        case 2://分店
                            tx_headquarters_name.setVisibility(View.VISIBLE);
                            et_headquarters_name.setVisibility(View.GONE);
                            select_image4.setVisibility(View.GONE);
                            llt_headquarters_name.setOnClickListener(null);
                            tx_headquarters_name.setOnClickListener(null);
                            tx_headquarters_name.setText(businessDetail.getFatherBusinessName());
                            et_branches_name.setText(businessDetail.getBusinessName());
                            et_branches_phone.setText(businessDetail.getPhoneNumber());
                            et_branches_contact.setText(businessDetail.getContact());
                            address_branch_choose.setText(humanAddress);//分店省、市、区
                            et_branches_address.setText(businessDetail.getAddress());
                            et_buss_license.setText(businessDetail.getLicenseCode());
                            addressTypeData();
                            if (businessDetail.getLicenseImg() != null && !businessDetail.getLicenseImg().equals("")) {
                                bitmapUtils.display(image_vie1, businessDetail.getLicenseImg());
                                licenseImgUrl = businessDetail.getLicenseImg();
                                isLisence = true;
                                image_view.setVisibility(View.VISIBLE);
                                imgCamera.setVisibility(View.INVISIBLE);
                            }
                            break;
                        default:
                            break;
                    }
                    //门面近景，商家环境
                    if (businessDetail.getStoreImg() != null) {
                        storeImageUrl = businessDetail.getStoreImg();
                        String urls;
                        if (businessDetail.getStreetImg() != null) {
                            streetImg = businessDetail.getStreetImg();
                            urls = storeImageUrl + ";" + streetImg;
                        } else {
                            urls = storeImageUrl;
                        }
                        mHJMerchantsPhotoView.loadPhotosFromPaths(urls);
                    }
                    dismissLoadingDialog();
                }

                @Override
                public void onFailure2(HttpException exception, String errormsg) {
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * The reference is dropped after dismissing, so later calls do nothing.
     */
    private void dismissLoadingDialog() {
        if (!isFinishing() && mHJZjProgressDialog != null && mHJZjProgressDialog.isShowing()) {
            mHJZjProgressDialog.dismiss();
            mHJZjProgressDialog = null;
        }
    }

    //填充桌数、楼层数、面积、房间数
    private void addressTypeData() {
        // Fills the four counts from the saved merchant. A table count of 0 shows as empty. This
        // matches isModified, which treats a saved 0 as no value, so empty text against a saved 0
        // counts as unchanged.
        if (businessDetail.getTables() != null && businessDetail.getTables().intValue() > 0) {
            et_table_number.setText(Integer.toString(businessDetail.getTables().intValue()));
        } else {
            et_table_number.setText("");
        }
        if (businessDetail.getFloors() != null) {
            et_floor_number.setText(Integer.toString(businessDetail.getFloors().intValue()));
        } else {
            et_floor_number.setText("");
        }
        if (businessDetail.getArea() != null) {
            et_area_number.setText(businessDetail.getArea());
        } else {
            et_area_number.setText("");
        }
        if (businessDetail.getRooms() != null) {
            et_house_number.setText(Integer.toString(businessDetail.getRooms().intValue()));
        } else {
            et_house_number.setText("");
        }
    }

    // 按行业设置桌数栏的标题和提示
    private void updateDeskHint(String industry) {
        // Chooses the desk row label, the hint, and the empty and over-cap messages by industry
        // text. "美食" asks for a table count, "酒店" for a room count, and any other industry for an
        // area in square metres.
        if (industry.contains("美食")) {
            show_desk.setText("门店桌数");
            deskEmptyTip = "门店桌数不能为空";
            deskMaxTip = "门店桌数不能大于50000000";
            et_table_number.setHint("请输入门店桌数");
        } else if (industry.contains("酒店")) {
            show_desk.setText("门店房间数");
            et_table_number.setHint("请输入门店房间数");
            deskEmptyTip = "门店房间数不能为空";
            deskMaxTip = "门店房间数不能大于50000000";
        } else {
            show_desk.setText("营业面积(㎡)");
            et_table_number.setHint("请输入营业面积");
            deskEmptyTip = "营业面积不能为空";
            deskMaxTip = "营业面积不能大于50000000";
        }
    }

    // 电话号码以"/"分隔，最多三个
    private String checkPhoneCount(String phone) {
        // Counts "/" separators. Up to two (three numbers) return "合格"; more return the too-many
        // message. Example: "1/2/3" has two and passes, "1/2/3/4" has three and fails. An empty
        // string has none and passes; only null gets the empty message. Callers compare the
        // returned text.
        int i = 0;
        String result;
        if (phone == null) {
            result = "电话号码不能为空";
        } else {
            int count = 0;
            for (; i < phone.length(); i++) {
                if (String.valueOf(phone.charAt(i)).equals("/")) {
                    count++;
                }
            }
            result = count > 2 ? "最多输入三个电话" : "合格";
        }
        return result;
    }

    // 由行业编号得到"大类 小类"文字
    private String getIndustryValue(long categoryId) {
        // Finds the parent by the first two characters of its id and the child by exact id, and
        // returns "parent child". Example: for category 1203 and a parent with id 12, "12" equals
        // "12", so that parent's name is used, and a child with id 1203 supplies the second part.
        // Without a matching child, the result ends in a single space. Callers test the text for
        // "美食" to set mFood.
        String subName = "";
        String parentName = "";
        for (BusinessCategoryResultVO vo : mBusinessCategorys) {
            if (String.valueOf(vo.getId()).substring(0, 2).equals(String.valueOf(categoryId).substring(0, 2))) {
                parentName = vo.getName();
            }
            for (BusinessCategoryVO child : vo.getCategorys()) {
                subName = child.getId() == categoryId ? child.getName() : subName;
            }
        }
        return parentName + " " + subName;
    }

    /**
     * 选择总店接口请求网络数据
     */
    private void loadHeadBusiness() {
        // Needs a login and a category other than null or "0". The head stores are fetched for
        // that category and shown in a new dialog. A failed fetch shows nothing.
        UserTokenVO userTokenVO = appSession.getUserToken();
        if (userTokenVO == null) {
            ToastUtil.showErrorToast(this, "请先登录");
        } else if (category != null && !category.equals("0")) {
            networkApi.findHeadBusiness(userTokenVO.getUserId(), userTokenVO.getToken(), category, AppUtils.getDeviceModel(), AppUtils.getDeviceModel(), new TypeReference<FindHeadBusinessResponse>() {
            }, new NetworkApi.ResultCallback<FindHeadBusinessResponse>() {
                @Override
                public void onSuccess2(String url, FindHeadBusinessResponse result) {
                    headBusinesses = result.getBody();
                    showHeadBusinessDialog();
                }

                @Override
                public void onFailure2(HttpException exception, String errormsg) {
                }
            });
        } else {
            ToastUtil.showErrorToast(this, "请先选择行业");
        }
    }

    /**
     * 选择所属行业接口请求网络数据
     */
    private void loadIndustry(final int type, final String businessCode) {
        // Fetches the category tree and caches it. Type 1 then opens the industry picker. Type 2
        // turns businessCode into display text, and a food category also sets mFood. A failed
        // fetch leaves the tree null, so the next industry click tries again.
        UserTokenVO userTokenVO = appSession.getUserToken();
        if (userTokenVO == null) {
            ToastUtil.showErrorToast(this, "请先登录");
        } else {
            networkApi.findAllCategories(userTokenVO.getUserId(), userTokenVO.getToken(), AppUtils.getDeviceModel(), AppUtils.getDeviceModel(), new TypeReference<FindAllCategoriesResponse>() {
            }, new NetworkApi.ResultCallback<FindAllCategoriesResponse>() {
                @Override
                public void onSuccess2(String url, FindAllCategoriesResponse result) {
                    mBusinessCategorys = result.getBody();
                    if (type == 1) {
                        showIndustryDialog();
                    } else if (type == 2) {
                        String industryValue = getIndustryValue(Long.parseLong(businessCode));
                        et_industry.setText(industryValue);
                        if (industryValue.contains("美食")) {
                            mFood = true;
                            dze.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure2(HttpException exception, String errormsg) {
                }
            });
        }
    }

    // 修改商户信息前确保已有经纬度
    private void saveBusinessInfoLocation() {
        // Edits need coordinates. With saved or previously fetched ones it goes straight to
        // loadAddCommit. Otherwise one location is fetched first, and a failure shows the GPS
        // toast. When the permission check fails, nothing further happens on this tap.
        if (longitude != null && latitude != null) {
            loadAddCommit();
        } else {
            loadLocation(new LocationCallback() {
                @Override
                public void onLocated() {
                    loadAddCommit();
                }

                @Override
                public void onLocateFailed() {
                    ToastUtil.showErrorToast(HJMerchantsActivity.this, "为方便后续安装，提交信息时请打开GPS定位功能。");
                }
            });
        }
    }

    //修改商户信息
    private void loadAddCommit() {
        // Validates the edit form for the saved merchant type and starts the upload chain.
        // isCommit is set first so repeated taps are ignored, and each exit that does not start
        // the chain clears it again. The chained assignments stop at the first empty field and
        // show only its toast; fields after it keep values from an earlier tap. isModified and
        // modifyBusiness read the stored values later.
        isCommit = true;
        if (appSession.getUserToken() == null) {
            isCommit = false;
            ToastUtil.showErrorToast(this, "请先登录");
        } else {
            linkText = et_groupbuy_link.getText().toString();
            licenseNumber = et_buss_license.getText().toString();
            switch (businessDetail.getType()) {
                case 0://单店
                    if ((bussName = getTextOrToast(et_buss_name, "商家名称不能为空")) != null
                            && (bussPhone = getTextOrToast(et_buss_phone, "商家电话不能为空")) != null
                            && (contact = getTextOrToast(et_buss_contact, "商家联系人不能为空")) != null
                            && (addressType = getTextOrToast(tx_address_type, "位置类型不能为空")) != null
                            && (addressChooseText = getTextOrToast(address_choose, "所在区域不能为空")) != null
                            && (bussAddress = getTextOrToast(et_buss_address, "商家地址不能为空")) != null
                            && (floorNum = getTextOrToast(et_floor_number, "楼层数不能为空")) != null
                            && (areaNum = getTextOrToast(et_area_number, "营业总面积不能为空")) != null
                            && (roomNum = getTextOrToast(et_house_number, "房间数不能为空")) != null) {
                        // For a food category, an empty table count stops the edit.
                        if (mFood) {
                            mFood = true;
                            if (getTextOrToast(et_table_number, "桌数不能为空") == null) {
                                isCommit = false;
                                break;
                            }
                        }
                        if (checkPhoneCount(bussPhone).equals("电话号码不能为空")) {
                            ToastUtil.showErrorToast(this, "电话号码不能为空");
                            isCommit = false;
                            break;
                        }
                        if (checkPhoneCount(bussPhone).equals("最多输入三个电话")) {
                            ToastUtil.showErrorToast(this, "最多输入三个电话");
                            isCommit = false;
                            break;
                        }
                        if (mHJMerchantsPhotoView.getPhotoList().size() == 0) {
                            ToastUtil.showErrorToast(this, "请上传门面近景");
                            isCommit = false;
                            break;
                        }
                        if (mHJMerchantsPhotoView.getPhotoList().size() < 2) {
                            ToastUtil.showErrorToast(this, "请上传商家环境");
                            isCommit = false;
                            break;
                        }
                        if (mHJMerchantsPhotoView.getPhotoList().get(0) == null) {
                            ToastUtil.showErrorToast(this, "请上传门面近景");
                            isCommit = false;
                            break;
                        }
                        // Single and branch stores need a storefront photo plus at least one
                        // environment photo. The head store below skips the photo checks.
                        showModifyLoad();
                        // The arguments are: not a head store, the type code, and false for the
                        // edit chain.
                        modifyUploadImages(false, SINGLE_STORE_VALUT, false);
                        break;
                    }
                    isCommit = false;
                    break;
                case 1://总部
                    if ((bussName = getHeadquartersName()) != null
                            && (bussPhone = getTextOrToast(et_headquarters_phone, "总部电话不能为空")) != null
                            && (contact = getTextOrToast(et_headquarters_contact, "商家联系人不能为空")) != null
                            && (addressType = getTextOrToast(tx_address_type, "位置类型不能为空")) != null
                            && (bussAddress = getTextOrToast(et_headquarters_address, "总部地址不能为空")) != null
                            && (floorNum = getTextOrToast(et_floor_number, "楼层数不能为空")) != null
                            && (areaNum = getTextOrToast(et_area_number, "营业总面积不能为空")) != null
                            && (roomNum = getTextOrToast(et_house_number, "房间数不能为空")) != null) {
                        if (mFood) {
                            mFood = true;
                            if (getTextOrToast(et_table_number, "桌数不能为空") == null) {
                                isCommit = false;
                                break;
                            }
                        }
                        if (checkPhoneCount(bussPhone).equals("电话号码不能为空")) {
                            ToastUtil.showErrorToast(this, "电话号码不能为空");
                            isCommit = false;
                            break;
                        }
                        if (checkPhoneCount(bussPhone).equals("最多输入三个电话")) {
                            ToastUtil.showErrorToast(this, "最多输入三个电话");
                            isCommit = false;
                            break;
                        }
                        showModifyLoad();
                        // true skips the photo step and goes straight to the license step.
                        modifyUploadImages(true, HEAD_STORE_VALUT, false);
                        break;
                    }
                    isCommit = false;
                    break;
                case 2://分店
                    if ((bussName = getTextOrToast(et_branches_name, "分店名称不能为空")) != null
                            && (bussPhone = getTextOrToast(et_branches_phone, "分店电话不能为空")) != null
                            && (contact = getTextOrToast(et_branches_contact, "商家联系人不能为空")) != null
                            && (bussAddress = getTextOrToast(et_branches_address, "分店地址不能为空")) != null
                            && (addressType = getTextOrToast(tx_address_type, "位置类型不能为空")) != null
                            && (floorNum = getTextOrToast(et_floor_number, "楼层数不能为空")) != null
                            && (areaNum = getTextOrToast(et_area_number, "营业总面积不能为空")) != null
                            && (roomNum = getTextOrToast(et_house_number, "房间数不能为空")) != null) {
                        if (mFood) {
                            mFood = true;
                            if (getTextOrToast(et_table_number, "桌数不能为空") == null) {
                                isCommit = false;
                                break;
                            }
                        }
                        if (checkPhoneCount(bussPhone).equals("电话号码不能为空")) {
                            ToastUtil.showErrorToast(this, "电话号码不能为空");
                            isCommit = false;
                            break;
                        }
                        if (checkPhoneCount(bussPhone).equals("最多输入三个电话")) {
                            ToastUtil.showErrorToast(this, "最多输入三个电话");
                            isCommit = false;
                            break;
                        }
                        if (mHJMerchantsPhotoView.getPhotoList().size() == 0) {
                            ToastUtil.showErrorToast(this, "请上传门面近景");
                            isCommit = false;
                            break;
                        }
                        if (mHJMerchantsPhotoView.getPhotoList().size() < 2) {
                            ToastUtil.showErrorToast(this, "请上传商家环境");
                            isCommit = false;
                            break;
                        }
                        if (mHJMerchantsPhotoView.getPhotoList().get(0) == null) {
                            ToastUtil.showErrorToast(this, "请上传门面近景");
                            isCommit = false;
                            break;
                        }
                        showModifyLoad();
                        modifyUploadImages(false, BRANCH_STORE_VALUT, false);
                        break;
                    }
                    isCommit = false;
                    break;
                default:
                    break;
            }
        }
    }

    // 总部名称可编辑时取输入框，否则取显示文字
    private String getHeadquartersName() {
        // Reads the editable field only when loadBusinessDetail made the head name editable;
        // otherwise it reads the fixed label.
        return modityShopName ? getTextOrToast(et_headquarters_name, "总部名称不能为空")
                : getTextOrToast(tx_headquarters_name, "总部名称不能为空");
    }

    /**
     * Same lazy create-and-show pattern as auditLoad, used for the edit chain.
     */
    private void showModifyLoad() {
        if (mModifyProgressDialog == null) {
            mModifyProgressDialog = new HJProgressDialog(this);
            mModifyProgressDialog.setMessage("正在修改信息");
        }
        if (!isFinishing() && mModifyProgressDialog != null && !mModifyProgressDialog.isShowing()) {
            mModifyProgressDialog.show();
        }
    }

    private void dismissModifyLoad() {
        if (mModifyProgressDialog != null && mModifyProgressDialog.isShowing()) {
            mModifyProgressDialog.dismiss();
        }
    }

    // 修改时上传变更过的商家环境图片
    private void modifyUploadImages(boolean isHeadStore, int type, boolean commitOrModify) {
        // Decides whether edit photos need uploading. A head store skips photos. If the photo view
        // reports a change, all photos are uploaded and the chain continues from the upload
        // callbacks. Otherwise the saved storefront and environment URLs are reused and the
        // license step runs directly.
        UserTokenVO userTokenVO = appSession.getUserToken();
        if (userTokenVO == null) {
            ToastUtil.showErrorToast(this, "请先登录");
            dismissModifyLoad();
            isCommit = false;
        } else if (!isHeadStore) {
            isPhotoChanged = mHJMerchantsPhotoView.getIsChange();
            if (isPhotoChanged) {
                uploadImages(userTokenVO, false, type, false);
            } else if (businessDetail.getStoreImg() != null) {
                isPhotoChanged = false;
                mHJMerchantsPhotoView.setIsChange(isPhotoChanged);
                storeImageUrl = businessDetail.getStoreImg();
                streetImg = businessDetail.getStreetImg();
                uploadLicenseImage(userTokenVO.getToken(), type, commitOrModify);
            } else {
                isPhotoChanged = false;
                mHJMerchantsPhotoView.setIsChange(isPhotoChanged);
                uploadLicenseImage(userTokenVO.getToken(), type, commitOrModify);
            }
        } else {
            uploadLicenseImage(userTokenVO.getToken(), type, commitOrModify);
        }
    }

    // 修改时营业执照有变更则上传，否则沿用原图
    private void uploadLicenseImage(String token, int type, boolean commitOrModify) {
        // Sets licenseImageUrl for an edit, then continues with checkBusinessRegist. A changed
        // license uploads the new image, or becomes "" when it was deleted. An unchanged license
        // keeps the saved URL, or "" when there was none.
        if (licenseChanged) {
            if (licensePhotoModel != null) {
                uploadMultipleImg(token, "15", "PNG", licensePhotoModel.getData(), false, type, false);
            } else {
                licenseImageUrl = "";
                checkBusinessRegist(false, type, commitOrModify, businessId);
            }
        } else if (businessDetail.getLicenseImg() != null && !businessDetail.getLicenseImg().equals("")) {
            licenseChanged = false;
            licenseImageUrl = businessDetail.getLicenseImg();
            checkBusinessRegist(false, type, commitOrModify, businessId);
        } else {
            licenseChanged = false;
            licenseImageUrl = "";
            checkBusinessRegist(false, type, commitOrModify, businessId);
        }
    }

    // 提交修改商户信息
    private void modifyBusiness(int type) {
        // Sends the edit when isModified finds a change. The photo URLs are rebuilt only when the
        // photo view changed; otherwise the saved ones set in modifyUploadImages stand. The region
        // of the merchant's type must resolve fully. Floors, rooms and area are parsed as ints,
        // and the position id is looked up from its description. Success closes the screen;
        // failure, and the no-change case, clear isCommit and close the progress dialog.
        if (isModified()) {
            UserTokenVO userTokenVO = appSession.getUserToken();
            if (userTokenVO == null) {
                isCommit = false;
                dismissModifyLoad();
                ToastUtil.showErrorToast(this, "请先登录");
            } else {
                String tableNumber = et_table_number.getText().toString();
                Integer table = tableNumber.equals("") ? null : Integer.valueOf(Integer.parseInt(tableNumber));
                if (mHJMerchantsPhotoView.getIsChange() && uploadedUrls != null) {
                    storeImageUrl = "";
                    streetImg = "";
                    for (int j = 0; j < uploadedUrls.size(); j++) {
                        if (uploadedUrls.get(j) != null && !uploadedUrls.get(j).equals("")) {
                            if (j == 0) {
                                storeImageUrl = uploadedUrls.get(j);
                            } else if (j != (uploadedUrls.size() - 1)) {
                                streetImg = streetImg + uploadedUrls.get(j) + ";";
                            } else {
                                streetImg = streetImg + uploadedUrls.get(j);
                            }
                        }
                    }
                }
                HJLocationBean bean;
                // type is the 1–3 code here, so each value picks that store type's region text.
                if (type == 1) {
                    bean = setPickAddress(address_choose.getText().toString());
                } else if (type == 2) {
                    bean = setPickAddress(address_head_choose.getText().toString());
                } else if (type == 3) {
                    bean = setPickAddress(address_branch_choose.getText().toString());
                } else {
                    bean = null;
                }
                if (bean != null && bean.getProvince() != null && bean.getCity() != null && bean.getDistrict() != null) {
                    networkApi.updateBusiness(userTokenVO.getUserId(), userTokenVO.getToken(), businessId, linkText, category, bussName, bussPhone, bussAddress, licenseNumber, storeImageUrl, licenseImageUrl, table,
                            Integer.valueOf(Integer.parseInt(floorNum)), Integer.valueOf(Integer.parseInt(roomNum)),
                            Integer.valueOf(Integer.parseInt(areaNum)), bean.getProvince().getCode(),
                            bean.getCity().getCode(), bean.getDistrict().getCode(),
                            Integer.valueOf(findPositionId(tx_address_type.getText().toString())), longitude, latitude, streetImg, contact,
                            new TypeReference<StringResponse>() {
                            }, new NetworkApi.ResultCallback<StringResponse>() {
                                @Override
                                public void onSuccess2(String url, StringResponse result) {
                                    dismissModifyLoad();
                                    ToastUtil.showToast(HJMerchantsActivity.this, "修改商户信息成功");
                                    isCommit = false;
                                    finish();
                                }

                                @Override
                                public void onFailure2(HttpException exception, String errormsg) {
                                    isCommit = false;
                                    dismissModifyLoad();
                                }
                            });
                } else {
                    isCommit = false;
                    dismissModifyLoad();
                    ToastUtil.showErrorToast(this, "请选择正确的商家地址");
                }
            }
        } else {
            dismissModifyLoad();
            ToastUtil.showErrorToast(this, "未作修改");
            isCommit = false;
        }
    }

    /**
     * Returns the text, or null after showing emptyTip. Callers can chain assignments with && and
     * stop at the first empty field.
     */
    private String getTextOrToast(EditText editText, String emptyTip) {
        String text;
        if (!editText.getText().toString().equals("")) {
            text = editText.getText().toString();
        } else {
            ToastUtil.showErrorToast(this, emptyTip);
            text = null;
        }
        return text;
    }

    /**
     * Like getTextOrToast, but also rejects values above 50000000. Example: "60000000" shows
     * maxTip and returns null, and "" shows emptyTip and returns null.
     */
    private String getNumberOrToast(EditText editText, String emptyTip, String maxTip) {
        String text = null;
        if (!editText.getText().toString().equals("")) {
            if (Double.parseDouble(editText.getText().toString()) > 50000000) {
                ToastUtil.showErrorToast(this, maxTip);
            } else {
                text = editText.getText().toString();
            }
        } else {
            ToastUtil.showErrorToast(this, emptyTip);
        }
        return text;
    }

    /**
     * TextView overload for labels. EditText arguments still pick the EditText overload, since it
     * is the more specific type.
     */
    private String getTextOrToast(TextView textView, String emptyTip) {
        String text;
        if (!textView.getText().toString().equals("")) {
            text = textView.getText().toString();
        } else {
            ToastUtil.showErrorToast(this, emptyTip);
            text = null;
        }
        return text;
    }

    //判断修改商户信息的数据有无改变
    private boolean isModified() {
        // Returns false only when every compared value equals the saved merchant under isSame and
        // neither the photos nor the license changed; any difference returns true. Saved counts
        // are turned into strings first, and a saved table count of 0 counts as none. A head store
        // skips the photo comparisons, and a branch also compares the head name.
        String tables = null;
        String floors;
        if (businessDetail.getFloors() == null) {
            floors = null;
        } else {
            floors = Integer.toString(businessDetail.getFloors().intValue());
        }
        String rooms;
        if (businessDetail.getRooms() == null) {
            rooms = null;
        } else {
            rooms = Integer.toString(businessDetail.getRooms().intValue());
        }
        if (businessDetail.getTables() != null && businessDetail.getTables().intValue() != 0) {
            tables = Integer.toString(businessDetail.getTables().intValue());
        }
        switch (businessDetail.getType()) {
            case 0:
                if (isSame(linkText, businessDetail.getBusinessLink()) && isSame(category, businessDetail.getCategory()) && isSame(bussName, businessDetail.getBusinessName())
                        && isSame(bussPhone, businessDetail.getPhoneNumber()) && isSame(bussAddress, businessDetail.getAddress()) && isSame(licenseNumber, businessDetail.getLicenseCode())
                        && isSame(storeImageUrl, businessDetail.getStoreImg()) && isSame(licenseImageUrl, businessDetail.getLicenseImg()) && isSame(floorNum, floors) && isSame(roomNum, rooms)
                        && isSame(et_table_number.getText().toString(), tables) && isSame(areaNum, businessDetail.getArea())
                        && isSame(et_buss_contact.getText().toString(), businessDetail.getContact()) && isSame(addressType, mAddressType) && isSame(address_choose.getText().toString(), humanAddress)
                        && !mHJMerchantsPhotoView.getIsChange() && !licenseChanged) {
                    return false;
                }
                break;
            case 1:
                if (isSame(linkText, businessDetail.getBusinessLink()) && isSame(category, businessDetail.getCategory()) && isSame(bussName, businessDetail.getBusinessName())
                        && isSame(bussPhone, businessDetail.getPhoneNumber()) && isSame(bussAddress, businessDetail.getAddress()) && isSame(licenseNumber, businessDetail.getLicenseCode())
                        && isSame(et_headquarters_contact.getText().toString(), businessDetail.getContact()) && isSame(licenseImageUrl, businessDetail.getLicenseImg()) && isSame(floorNum, floors)
                        && isSame(roomNum, rooms) && isSame(et_table_number.getText().toString(), tables) && isSame(areaNum, businessDetail.getArea()) && isSame(addressType, mAddressType)
                        && isSame(address_head_choose.getText().toString(), humanAddress) && !licenseChanged) {
                    return false;
                }
                break;
            case 2:
                if (isSame(linkText, businessDetail.getBusinessLink()) && isSame(category, businessDetail.getCategory()) && isSame(bussName, businessDetail.getBusinessName())
                        && isSame(bussPhone, businessDetail.getPhoneNumber()) && isSame(bussAddress, businessDetail.getAddress()) && isSame(licenseNumber, businessDetail.getLicenseCode())
                        && isSame(storeImageUrl, businessDetail.getStoreImg()) && isSame(licenseImageUrl, businessDetail.getLicenseImg()) && isSame(areaNum, businessDetail.getArea()) && isSame(floorNum, floors)
                        && isSame(roomNum, rooms) && isSame(et_table_number.getText().toString(), tables) && isSame(et_branches_contact.getText().toString(), businessDetail.getContact())
                        && isSame(tx_headquarters_name.getText().toString(), businessDetail.getFatherBusinessName()) && isSame(addressType, mAddressType)
                        && isSame(address_branch_choose.getText().toString(), humanAddress) && !mHJMerchantsPhotoView.getIsChange() && !licenseChanged) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    // 原值为空时，新值为空或空串视为相同
    private boolean isSame(String value, String original) {
        // Example: a saved null matches a new "" or null. A saved "" does not match a new null,
        // since "".equals(null) is false.
        boolean same = false;
        if (original == null) {
            if (value == null || value.equals("")) {
                same = true;
            }
        } else if (original.equals(value)) {
            same = true;
        }
        return same;
    }

    /**
     * Shared handler for the multi-line fields. From the first touch until the finger lifts, the
     * parent scroll view may not intercept, so the field can scroll its own text. Returning false
     * keeps normal handling such as focus and cursor placement.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        //让输入框可以滑动查看
        view.getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //手指松开的时候，外面的scrollview可以再次拦截滚动
            case MotionEvent.ACTION_UP:
                view.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * maxScrollY is the text layout height minus the visible height inside the padding. Example: a
     * layout of 300, a view of 200 and paddings of 10 and 10 give 300 - 180 = 120. At scrollY 0
     * the field can still scroll down, since 0 < 119.
     */
    private boolean isTextScrollable(EditText editText) {
        int scrollY = editText.getScrollY();
        int maxScrollY = editText.getLayout().getHeight()
                - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        return maxScrollY != 0 && (scrollY > 0 || scrollY < --maxScrollY);
    }

    // 显示相机或者相册
    public final Dialog createBottomDialog(int tag, int ly) {
        // Bottom full-width dialog. Only tag 1 builds one, and that is the tag showPhotoDialog
        // passes.
        Dialog dialogs = null;
        if (tag == 1) {
            dialogs = new HJBaseDialog(this, R.style.MyDialogStyle);
        }
        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogs.setCanceledOnTouchOutside(true);
        dialogs.setContentView(ly);
        Window mWindow = dialogs.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(lp);
        return dialogs;
    }

    // 营业执照号不超过18位
    private boolean checkLease() {
        // An empty license number passes; any non-empty number longer than 18 characters is
        // rejected. Example: 18 characters pass, 19 fail.
        boolean isOk;
        if (et_buss_license.getText().toString() != null && !et_buss_license.getText().toString().equals("") && et_buss_license.getText().toString().length() > 18) {
            ToastUtil.showErrorToast(this, "请输入正确的营业执照号");
            isOk = false;
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * Each of the three location entry points (startLocation, intentMap and loadLocation) runs
     * only after the location permission check passes.
     */
    private void startLocation(boolean showDetail, int storeType, boolean setupAddress) {
        if (mPermissionHelper.checkPermissions(this, locationPermissions, "为方便后续安装，提交信息时请打开GPS定位功能。", true, getPackageName())) {
            setupLocation(showDetail, storeType, setupAddress);
        }
    }

    /**
     * Opens the map picker. onActivityResult reads flags with the same names from the result
     * bundle to decide how to fill the form.
     */
    private void intentMap(boolean showDetail, int storeType2, boolean isRegister) {
        if (mPermissionHelper.checkPermissions(this, locationPermissions, "为方便后续安装，提交信息时请打开GPS定位功能。", true, getPackageName())) {
            Intent intent = new Intent(this, HJMapActivity.class);
            intent.putExtra("showDetail", showDetail);
            intent.putExtra("storeType", storeType2);
            intent.putExtra("isRegister", isRegister);
            startActivityForResult(intent, REQUEST_CODE_MAP_LOCATION);
        }
    }

    private void loadLocation(LocationCallback callback) {
        if (mPermissionHelper.checkPermissions(this, locationPermissions, "为方便后续安装，提交信息时请打开GPS定位功能。", true, getPackageName())) {
            getLocation(callback);
        }
    }

    /**
     * Asks for one location, stores it along with its coordinate strings, then reports success. A
     * null location or an error reports failure.
     */
    private void getLocation(final LocationCallback callback) {
        LocationHelper.requestLocation(this, new LocationHelper.SingleLocationCallback() {
            @Override
            public void onLocation(HJMapLocationInfo info) {
                if (info != null) {
                    locationInfo = info;
                    longitude = String.valueOf(locationInfo.getLongitude());
                    latitude = String.valueOf(locationInfo.getLatitude());
                    if (callback != null) {
                        callback.onLocated();
                    }
                } else if (callback != null) {
                    callback.onLocateFailed();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onLocateFailed();
                }
            }
        });
    }

    /**
     * One-shot location for prefilling. A non-null result always stores the coordinates. With
     * setupAddress it also writes the region to all three region texts, and with showDetail it
     * writes the street address of the given type. Errors are ignored.
     */
    private void setupLocation(final boolean showDetail, final int storeType, final boolean setupAddress) {
        LocationHelper.requestLocation(this, new LocationHelper.SingleLocationCallback() {
            @Override
            public void onLocation(HJMapLocationInfo info) {
                if (info != null) {
                    locationInfo = info;
                    longitude = String.valueOf(locationInfo.getLongitude());
                    latitude = String.valueOf(locationInfo.getLatitude());
                    if (setupAddress) {
                        String province = getRegionText(info);
                        address_choose.setText(province);
                        address_head_choose.setText(province);
                        address_branch_choose.setText(province);
                        if (showDetail && (info.getStreet() != null || info.getStreetNum() != null)) {
                            String address = info.getStreet() + info.getStreetNum();
                            if (storeType == SINGLE_STORE_VALUT) {
                                et_buss_address.setText(address);
                                et_buss_address.setSelection(address.length());
                            } else if (storeType == HEAD_STORE_VALUT) {
                                et_headquarters_address.setText(address);
                                et_headquarters_address.setSelection(address.length());
                            } else if (storeType == BRANCH_STORE_VALUT) {
                                et_branches_address.setText(address);
                                et_branches_address.setSelection(address.length());
                            }
                        }
                    }
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    // 拼接"省、市、区"，与上一级同名时省略
    private String getRegionText(HJMapLocationInfo info) {
        // Joins province, city and district with "、", leaving out any part equal to the level
        // above. Example: "北京市", "北京市", "朝阳区" gives "北京市、朝阳区". setPickAddress parses this format
        // back.
        StringBuffer stringBuffer = new StringBuffer();
        if (info.getProvince() != null && !info.getProvince().equals("")) {
            stringBuffer.append(info.getProvince());
        }
        if (info.getCity() != null && !info.getCity().equals("") && info.getProvince() != null && !info.getProvince().equals(info.getCity())) {
            stringBuffer.append("、").append(info.getCity());
        }
        if (info.getDistrict() != null && !info.getDistrict().equals("") && info.getCity() != null && !info.getCity().equals(info.getDistrict())) {
            stringBuffer.append("、").append(info.getDistrict());
        }
        return stringBuffer.toString();
    }

    /**
     * Provinces are resolved from the field first, then from the session, then from AddressLoader,
     * which also fills the session. Nothing opens if loading gave null.
     */
    private void loadAddress(int tag) {
        if (provinces == null) {
            if (appSession.getProvinces() == null) {
                provinces = AddressLoader.loadProvinces(this);
                appSession.setProvinces(provinces);
            } else {
                provinces = appSession.getProvinces();
            }
        }
        if (provinces != null) {
            showAddressDialog(tag);
        }
    }

    /**
     * One AddressDialog serves all three store types; the tag chooses which region text it starts
     * from and writes back to. Picking a different region clears that type's street address, since
     * it belonged to the old region.
     */
    private void showAddressDialog(int tag) {
        if (dialog_address == null) {
            dialog_address = createBottomDialog2(2, R.layout.dialog_address);
            addressDialog = new AddressDialog(this, dialog_address, provinces);
        }
        if (tag == 1) {
            addressDialog.show(address_choose.getText().toString(), new AddressDialog.AddressCallback() {
                @Override
                public void onAddressSelected(String address) {
                    if (!address.equals(address_choose.getText().toString())) {
                        et_buss_address.setText("");
                    }
                    address_choose.setText(address);
                    dialog_address.dismiss();
                }
            });
        } else if (tag == 2) {
            addressDialog.show(address_head_choose.getText().toString(), new AddressDialog.AddressCallback() {
                @Override
                public void onAddressSelected(String address) {
                    if (!address.equals(address_head_choose.getText().toString())) {
                        et_headquarters_address.setText("");
                    }
                    address_head_choose.setText(address);
                    dialog_address.dismiss();
                }
            });
        } else if (tag == 3) {
            addressDialog.show(address_branch_choose.getText().toString(), new AddressDialog.AddressCallback() {
                @Override
                public void onAddressSelected(String address) {
                    if (!address.equals(address_branch_choose.getText().toString())) {
                        et_branches_address.setText("");
                    }
                    address_branch_choose.setText(address);
                    dialog_address.dismiss();
                }
            });
        }
        if (dialog_address != null && !dialog_address.isShowing() && !isFinishing()) {
            dialog_address.show();
        }
    }

    /**
     * 由商户的省市区编号得到"省、市、区"文字
     */
    private String rundownAdress(BusinessDetail businessDetail) {
        // Builds the region text from the saved codes. When no province matches, the result is
        // empty. With a province but no matching city, it is just the province name. A district
        // named like its city is left out, and the loop carries on, giving "province、city".
        StringBuffer buffer = new StringBuffer();
        if (businessDetail != null) {
            if (provinces == null) {
                if (appSession.getProvinces() == null) {
                    provinces = AddressLoader.loadProvinces(this);
                    appSession.setProvinces(provinces);
                } else {
                    provinces = appSession.getProvinces();
                }
            }
            if (provinces != null) {
                for (HJProvince province : provinces) {
                    // This builds the text in the same "、" format that setPickAddress parses. It
                    // returns as soon as the district is added. A city named like its province is
                    // left out of the text, as in "北京市、朝阳区".
                    if (province.getCode() != null && province.getCode().equals(businessDetail.getProvinceCode())) {
                        buffer.append(province.getName());
                        for (HJCity city : province.getList()) {
                            if (city.getCode() != null && city.getCode().equals(businessDetail.getCityCode())) {
                                if (!city.getName().equals(province.getName())) {
                                    buffer.append("、").append(city.getName());
                                }
                                for (HJDistrict district : city.getList()) {
                                    if (district.getCode() != null && district.getCode().equals(businessDetail.getCountyCode())
                                            && !district.getName().equals(city.getName())) {
                                        buffer.append("、").append(district.getName());
                                        return buffer.toString();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return buffer.toString();
    }

    // 由"省、市、区"文字查找对应的省市区
    private HJLocationBean setPickAddress(String address) {
        // Returns null for empty text; otherwise a bean with whatever matched, so callers check
        // each part. Example "广东省、广州市、天河区": the province matches names[0], a city matching
        // names[1] is set, and with three names the district comes from names[2]. The province and
        // city loops do not stop at a match, so the last matching entry is kept.
        if (address != null && !address.equals("")) {
            String[] names = address.split("、");
            if (provinces == null) {
                if (appSession.getProvinces() == null) {
                    provinces = AddressLoader.loadProvinces(this);
                    appSession.setProvinces(provinces);
                } else {
                    provinces = appSession.getProvinces();
                }
            }
            HJLocationBean bean = new HJLocationBean();
            if (provinces != null && names[0] != null) {
                for (int i = 0; i < provinces.size(); i++) {
                    if (names[0].equals(provinces.get(i).getName())) {
                        bean.setProvince(provinces.get(i));
                        if (names.length == 1) {
                            return bean;
                        }
                        List<HJCity> cities = provinces.get(i).getList();
                        if (cities != null && names[1] != null) {
                            for (int j = 0; j < cities.size(); j++) {
                                // A city also matches when it has the province's own name. This
                                // covers two-part text such as "北京市、朝阳区", where the city was left
                                // out; names[1] is then looked up as the district.
                                if (names[1].equals(cities.get(j).getName()) || names[0].equals(cities.get(j).getName())) {
                                    bean.setCity(cities.get(j));
                                    List<HJDistrict> districts = cities.get(j).getList();
                                    if (names.length == 2) {
                                        if (districts != null && names[1] != null) {
                                            for (int k = 0; k < districts.size(); k++) {
                                                if (names[1].equals(districts.get(k).getName())) {
                                                    bean.setDistrict(districts.get(k));
                                                    break;
                                                }
                                            }
                                        }
                                    } else if (districts != null && names[2] != null) {
                                        for (int k = 0; k < districts.size(); k++) {
                                            if (names[2].equals(districts.get(k).getName())) {
                                                bean.setDistrict(districts.get(k));
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return bean;
            }
        }
        return null;
    }

    // position 为 -1 时弹出位置类型选择框，否则显示该位置类型
    private void loadPosition(final int position, final LoadCallback callback) {
        // The list is fetched once and cached. When a callback is given, it takes precedence over
        // showing the picker or labelling an id. A failed fetch does nothing, so a later call
        // tries again.
        if (positions == null) {
            UserTokenVO userToken = appSession.getUserToken();
            if (userToken == null) {
                ToastUtil.showErrorToast(this, "请先登录");
            } else {
                networkApi.findAllPositionType(userToken.getUserId(), userToken.getToken(), new TypeReference<FindAllPositionTypeResponse>() {
                }, new NetworkApi.ResultCallback<FindAllPositionTypeResponse>() {
                    @Override
                    public void onSuccess2(String url, FindAllPositionTypeResponse result) {
                        positions = result.getBody();
                        if (callback != null) {
                            callback.onLoaded();
                        } else if (position == -1) {
                            showPositionDialog();
                        } else {
                            humanPosition(position);
                        }
                    }

                    @Override
                    public void onFailure2(HttpException exception, String errormsg) {
                    }
                });
            }
        } else if (callback != null) {
            callback.onLoaded();
        } else if (position == -1) {
            showPositionDialog();
        } else {
            humanPosition(position);
        }
    }

    /**
     * Labels a saved position id with its description and sets its prompt as the hint of all three
     * address fields. If the list is not cached yet, it loads the list and then retries.
     */
    private void humanPosition(final int position) {
        if (positions != null) {
            for (PositionVO vo : positions) {
                if (vo.getId() == position) {
                    mAddressType = vo.getDescription();
                    tx_address_type.setText(mAddressType);
                    et_buss_address.setHint(vo.getPrompt());
                    et_headquarters_address.setHint(vo.getPrompt());
                    et_branches_address.setHint(vo.getPrompt());
                }
            }
        } else {
            loadPosition(-1, new LoadCallback() {
                @Override
                public void onLoaded() {
                    humanPosition(position);
                }
            });
        }
    }

    /**
     * Maps a description back to its id, or to -1 when nothing matches. While the list is not
     * cached it also returns -1, and it starts the fetch so later calls can find the id.
     */
    private int findPositionId(final String addressType) {
        if (positions != null) {
            for (PositionVO vo : positions) {
                if (addressType.equals(vo.getDescription())) {
                    return (int) vo.getId();
                }
            }
            return -1;
        }
        loadPosition(-1, new LoadCallback() {
            @Override
            public void onLoaded() {
                findPositionId(addressType);
            }
        });
        return -1;
    }

    /**
     * Built once with the cached list. A pick sets currentPosition, the shown description and the
     * address hints.
     */
    private void showPositionDialog() {
        if (dialog_position == null) {
            dialog_position = createBottomDialog2(2, R.layout.dialog_headbusiness);
            new PositionDialog(this, dialog_position, positions).show(new PositionDialog.PositionCallback() {
                @Override
                public void onPositionSelected(PositionVO selected) {
                    currentPosition = selected;
                    addressType = selected.getDescription();
                    tx_address_type.setText(addressType);
                    et_buss_address.setHint(selected.getPrompt());
                    et_headquarters_address.setHint(selected.getPrompt());
                    et_branches_address.setHint(selected.getPrompt());
                    dialog_position.dismiss();
                }
            });
        }
        if (dialog_position != null && !dialog_position.isShowing() && !isFinishing()) {
            dialog_position.show();
        }
    }

    // 检测是否存在相似商家
    private void checkBusinessRegist(final boolean commit, final int type, final boolean commitOrModify, String businessId) {
        // Asks the server whether a similar merchant exists, using the phone of the given type.
        // commitOrModify true is registration: it shows the submit progress and reads the name
        // from that type's field. false is an edit, which uses bussName from loadAddCommit.
        // errorCode "1" continues the chain; "1021" with at least one match asks for confirmation
        // and shows the first match.
        UserTokenVO userTokenVO = appSession.getUserToken();
        if (userTokenVO == null) {
            ToastUtil.showErrorToast(this, "请先登录");
            dismissModifyLoad();
            isCommit = false;
        } else {
            String businessName = "";
            if (type == 1) {
                checkPhone = et_buss_phone.getText().toString();
            } else if (type == 2) {
                checkPhone = et_headquarters_phone.getText().toString();
            } else if (type == 3) {
                checkPhone = et_branches_phone.getText().toString();
            }
            if (commitOrModify) {
                auditLoad();
                if (type == 1) {
                    businessName = et_buss_name.getText().toString();
                } else if (type == 2) {
                    businessName = et_headquarters_name.getText().toString();
                } else if (type == 3) {
                    businessName = et_branches_name.getText().toString();
                }
            } else {
                businessName = bussName;
            }
            // In both modes the position id comes from the displayed description, and the
            // coordinates are the shared longitude and latitude.
            networkApi.isSimilarBusiness(businessId, userTokenVO.getUserId(), userTokenVO.getToken(), category, businessName, checkPhone, findPositionId(tx_address_type.getText().toString()), longitude, latitude,
                    new TypeReference<FindBusinessListResponse>() {
                    }, new NetworkApi.ResultCallback<FindBusinessListResponse>() {
                        @Override
                        public void onSuccess2(String url, FindBusinessListResponse result) {
                            if (result.getErrorCode().equals("1")) {
                                if (commitOrModify) {
                                    uploadImages(commit, type, commitOrModify);
                                } else {
                                    modifyBusiness(type);
                                }
                            } else if (result.getErrorCode().equals("1021") && result != null && result.getBody() != null && result.getBody().size() > 0) {
                                showDuplicateDialog(commit, type, commitOrModify, result.getBody().get(0));
                            }
                        }

                        @Override
                        public void onFailure2(HttpException exception, String errormsg) {
                            isCommit = false;
                            dismissAuditLoad();
                            dismissModifyLoad();
                        }
                    });
        }
    }

    /**
     * True only when a confirmation dialog exists and is showing, so a second check result does
     * not stack another dialog.
     */
    private boolean isDuplicateDialogShowing() {
        return duplicateDialog != null && (duplicateDialog == null || duplicateDialog.isShowing());
    }

    // 存在相似商家时确认是否继续提交
    private void showDuplicateDialog(final boolean commit, final int type, final boolean commitOrModify, BusinessVO businessVO) {
        // Confirms submission despite a similar merchant. The window content is replaced after
        // show(), when the dialog's own layout already exists, so the custom layout stays. The
        // width is 75% of the screen. Confirm resumes the chain exactly as a clean check would.
        // Cancel stops it, closes both progress dialogs and, for an edit, clears the edit guard.
        if (!isDuplicateDialogShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            duplicateDialog = builder.create();
            duplicateDialog.show();
            Window window = duplicateDialog.getWindow();
            window.setBackgroundDrawableResource(R.drawable.dialog_bg_circle);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_version, null);
            window.setContentView(view);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
            window.setAttributes(layoutParams);
            TextView desc = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView version = (TextView) view.findViewById(R.id.tv_tv_dialog_bottom);
            TextView cancel = (TextView) view.findViewById(R.id.tv_dialog_left);
            TextView update = (TextView) view.findViewById(R.id.tv_dialog_right);
            version.setText("提示");
            desc.setText("系统中存在相似商家：“" + businessVO.getBusinessName() + "，" + businessVO.getAddress() + "”，请确认是否继续提交？");
            cancel.setTextColor(ContextCompat.getColor(this, R.color.textColor_six));
            cancel.setText("取消");
            update.setText("确定");
            update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commitOrModify) {
                        uploadImages(commit, type, commitOrModify);
                    } else {
                        modifyBusiness(type);
                    }
                    duplicateDialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!commitOrModify) {
                        isCommit = false;
                    }
                    dismissModifyLoad();
                    dismissAuditLoad();
                    duplicateDialog.dismiss();
                }
            });
        }
    }

    /**
     * Closes any progress dialog still showing, so none outlives the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissAuditLoad();
        dismissModifyLoad();
    }

    /**
     * Progress shown while a remote license image downloads for preview. Both this helper and
     * hideProgressPhoto skip a finishing activity.
     */
    private void showProgressPhoto() {
        if (mPhotoProgressDialog == null) {
            mPhotoProgressDialog = new HJTProgressDialog(this);
            mPhotoProgressDialog.setMessage("预览图片");
        }
        if (!isFinishing() && mPhotoProgressDialog != null && !mPhotoProgressDialog.isShowing()) {
            mPhotoProgressDialog.show();
        }
    }

    private void hideProgressPhoto() {
        if (!isFinishing() && mPhotoProgressDialog != null && mPhotoProgressDialog.isShowing()) {
            mPhotoProgressDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Deferred work run by loadPosition once the position list is cached.
     */
    public interface LoadCallback {
        void onLoaded();
    }

    /**
     * Outcome of a one-shot location fetch made through getLocation.
     */
    public interface LocationCallback {
        void onLocated();

        void onLocateFailed();
    }
}
