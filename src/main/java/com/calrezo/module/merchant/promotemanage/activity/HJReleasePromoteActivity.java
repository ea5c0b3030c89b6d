/*
 * Lets a merchant create, save or edit either a photo promotion or a coupon, chosen by the "type"
 * launch extra, where "card" means coupon. initViews reads the launch extras and builds a
 * PromoteConfig that decides which sections show, and loadData applies it. For an existing record
 * (promoteId not -1), loadData also fetches the record, its customer tags and its shops in
 * parallel, and each reply fills part of the form. Clicks go through handleClick to pickers and
 * dialogs that write back into the form fields and into shared state such as cardType, channel,
 * businessIds and customerTypeIds. Save and submit validate the form, upload a newly picked photo
 * first when needed, then send an add, update or save request whose integer reply
 * handleSubmitResponse turns into a toast and, on success, a finished activity.
 */
package com.calrezo.module.merchant.promotemanage.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.common.AppSession;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.information.utils.ImageUriResolver;
import com.calrezo.module.merchant.promotemanage.util.CouponTypePicker;
import com.calrezo.module.merchant.promotemanage.util.CustomerTypeDialog;
import com.calrezo.module.merchant.promotemanage.util.PhotoPickerDialog;
import com.calrezo.module.merchant.promotemanage.util.PromoteDateDialog;
import com.calrezo.module.merchant.promotemanage.view.ImageCropper;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.busimanagehttpmodel.MAllTagVO;
import com.calrezo.service.networkservice.busimanagehttpmodel.MFindPromotionInfoResponse;
import com.calrezo.service.networkservice.busimanagehttpmodel.MFindPromotionSubBusinessResponse;
import com.calrezo.service.networkservice.busimanagehttpmodel.MFindTagGroupByBusinessResponse;
import com.calrezo.service.networkservice.busimanagehttpmodel.MFindTagsByPromotionIdResponse;
import com.calrezo.service.networkservice.busimanagehttpmodel.MIntegerResponse;
import com.calrezo.service.networkservice.busimanagehttpmodel.MPromotionVO;
import com.calrezo.service.networkservice.busimanagehttpmodel.MSubBusinessVO;
import com.calrezo.service.networkservice.busimanagehttpmodel.MTagVO;
import com.calrezo.service.networkservice.httpmodel.BusinessVO;
import com.calrezo.service.networkservice.httpmodel.UploadFileRequest;
import com.calrezo.service.networkservice.httpmodel.UploadFileResponse;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.HJBaseDialog;
import com.calrezo.tools.HJFileUtils;
import com.calrezo.tools.model.HJUploadFileModel;
import com.calrezo.tracker.TaskTracker;
import com.calrezo.view.PromoteDialogs;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 推广发布界面: 用于发布和编辑 推广活动或优惠卷
 */
public class HJReleasePromoteActivity extends HJModulBaseActivity {

    /**
     * Passed to createDialog for every picker sheet in this class. Any value other than 1 selects
     * the CustomDatePickerDialog style, so all of these sheets share that style.
     */
    private static final int DIALOG_TYPE_PICKER = 2;
    /**
     * Request code matched in onActivityResult for the camera shot, whose image is read from a
     * file path rather than from the returned Intent. Gallery results arrive as request code 2.
     */
    private static final int REQUEST_CAMERA = 0;

    private TextView titleText;
    private ImageView backImage;

    private EditText promoteNameInput;
    private TextView templateText;
    private EditText contentInput;
    private TextView textLengthText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView targetText;

    private TextView shopNameText;
    private ImageView joinShopIcon;

    private ImageView smsIcon;
    private ImageView wifiIcon;

    private TextView photoHint;
    private RelativeLayout photoLayout;
    private LinearLayout cardTypeLayout;
    private LinearLayout cardNumberLayout;
    private LinearLayout joinShopLayout;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;
    private LinearLayout targetLayout;
    private LinearLayout smsLayout;
    private LinearLayout wifiLayout;

    private TextView cardTypeText;
    private EditText cardCountInput;
    private Button saveButton;
    private Button submitButton;
    private Button editButton;

    private ImageView photoPlaceholder;
    private ImageView photoImage;

    private LinearLayout saveSubmitLayout;

    /**
     * Compared with "1" in loadData. Only that role may open the shop-selection screen; any other
     * role is fixed to its own business name.
     */
    private String roleId;
    /**
     * The merchant's own business, sent with every request. When shops are picked on the selection
     * screen, this id is kept out of businessIds and instead decides isFatherBusiness.
     */
    private String businessId;
    private String businessName;
    private String businessAddress;
    /**
     * Filled from the shop-selection result (request code 101). A missing extra becomes an empty
     * list.
     */
    private ArrayList<BusinessVO> selectedBusinesses;

    /**
     * Photo picked and cropped in this session. When it is non-null, saving or submitting uploads
     * it first. When it is null, the code falls back to imageUrl from an earlier upload or a
     * loaded record.
     */
    private HJUploadFileModel uploadFile;

    /**
     * Toggled by the WiFi row. Together with smsChecked it sets channel during validation: both
     * give 3, SMS only gives 1, WiFi only gives 2, and neither gives 0.
     */
    private boolean wifiChecked = false;
    /**
     * The SMS row only shows a notice, so this becomes true only when fillFormFromPromotion loads
     * a record whose channel is 1 or 3.
     */
    private boolean smsChecked = false;

    /**
     * Receives the cropped image. handleCropResult calls it with the result Uri and the decoded
     * bitmap, and the bitmap is null when decoding threw.
     */
    public interface ImagePickedListener {
        public void onImagePicked(Uri uri, Bitmap bitmap);
    }

    /**
     * Destination of the crop: a fixed "cropImage.jpeg" file in the app cache, rebuilt by each
     * startCrop call so every crop targets the same file.
     */
    private Uri cropOutputUri;

    /**
     * The camera branch sets this, then startCrop replaces it. deleteCropTempFile removes whatever
     * file it names once a crop finishes or fails.
     */
    private String tempPhotoPath;

    /**
     * Built once in initViews from promoteType. It is read by loadData and by the three record
     * lookups, which pass its type to the server.
     */
    private PromoteConfig promoteConfig = null;
    /**
     * The "type" launch extra. "card" selects the coupon form and any other value selects the
     * photo promotion form.
     */
    private String promoteType;

    /**
     * Stays -1 until a coupon type is chosen or loaded. The codes are 1 for 减免券, 2 for 折扣券 and 3
     * for 免费券. They also pick the template labels and are sent with coupon requests.
     */
    private int cardType = -1;
    /**
     * Stays -1 until validation or a loaded record sets it. It is sent as-is with every add,
     * update and save request.
     */
    private int channel = -1;
    private ImagePickedListener imagePickedListener;

    private MPromotionVO promotionInfo;
    /**
     * -1 marks a new record. Any other value makes loadData fetch the record, and makes submit
     * choose update over add unless the status is "5".
     */
    private int promoteId;

    /**
     * Per-form settings chosen by initPromoteConfig. type is 2 for coupons and 1 for promotions.
     * The three visibility fields toggle the photo, coupon-type and coupon-count rows. typeName
     * fills the message shown when saving is refused.
     */
    class PromoteConfig {
        int type = 0;
        String title = null;
        int photoVisibility = View.GONE;
        int cardTypeVisibility = View.GONE;
        int cardNumberVisibility = View.GONE;
        String typeName = null;

    }

    /**
     * Recreated before each load, save or submit flow. The completion and failure callbacks of the
     * requests dismiss it through AppUtils.dismissLoadingDialog.
     */
    private HJLoadingDialog loadingDialog = null;

    /**
     * Shared slot. The template button stores an AlertDialog here, and createDialog overwrites it
     * with each picker sheet it builds. So whichever was created last is what
     * templateClickListener dismisses and what the picker helpers are given.
     */
    private Dialog templateDialog;
    /**
     * Built on the first date tap and then reused, together with dateSelector.
     */
    private Dialog dateDialog;

    /**
     * Holds the latest notice, so the SMS row and the customer tip can check isShowing and avoid
     * stacking a second one.
     */
    private AlertDialog alertDialog;
    private Dialog cardTypeDialog;
    private Dialog targetDialog = null;

    private PhotoPickerDialog photoPicker;
    private PromoteDateDialog dateSelector;

    /**
     * The "status" launch extra. A null or "5" value allows saving. Together with promoteId it
     * decides between add and update on submit.
     */
    private String promoteStatus = null;

    /**
     * Keys registered with taskTracker. Each record lookup completes its own key, on success or
     * failure, so the loading dialog closes after all three have answered.
     */
    private static final int TASK_PROMOTION_INFO = 100;
    private static final int TASK_TAGS = 101;
    private static final int TASK_SUB_BUSINESS = 102;

    /**
     * Names of the participating shops joined with the full-width "，". It is shown in shopNameText
     * and passed on to the selection screen.
     */
    private String shopNames = "";

    /**
     * Created in loadData only when an existing record is loaded. The callbacks that use it only
     * run in that case.
     */
    private TaskTracker taskTracker = null;

    /**
     * Whether the merchant's own business takes part, sent by getFatherFlag as 1 or 0. It starts
     * true and is updated by the sub-business lookup and by the shop-selection result.
     */
    private boolean isFatherBusiness = true;

    private TextView templateOneText;
    private TextView templateTwoText;
    private TextView templateThreeText;

    private String pendingNote = "";
    private String pendingTitle;
    private int pendingIndex;

    /**
     * Read by submitWithConfirm only when ready is true; false shows the undefined-customer notice
     * instead of submitting. loadTagGroups sets it from whether the business has any tag groups,
     * and leaves it true when that lookup fails.
     */
    private boolean tagsAvailable = true;
    private boolean tagsLoaded = false;

    /**
     * Month and day parts of the last picked end date. A template chosen afterwards has them
     * inserted into its "至*月*日止" placeholder.
     */
    private String endMonthText = "";
    private String endDayText = "";

    /**
     * The date phrase last written into the content text. It is kept so that a later date or
     * template choice can find the phrase and replace it. It stays null until the first
     * replacement.
     */
    private String endDateDisplay = null;

    private String userId;
    private String token;
    private String imageUrl;
    /**
     * Ids of the participating shops sent with each request. The sub-business lookup or the
     * selection result rebuilds it, and the selection result leaves out the own businessId.
     */
    private List<String> businessIds = new ArrayList<String>();
    /**
     * Target group codes: 1 for new, 2 for old and 3 for potential customers. They come from the
     * loaded tags or the target picker, and the picker clears the list before adding its one code.
     */
    private List<Long> customerTypeIds = new ArrayList<Long>();
    private List<MAllTagVO> allTags;

    /**
     * Fills contentInput with the template that matches the tapped row's current label, so the
     * label set by the template button decides the text; the third row always gives the same text.
     * It then substitutes the picked end date and the business name, and closes the dialog.
     */
    private View.OnClickListener templateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_one_template:
                    if (templateOneText.getText().equals("全场优惠模板")) {
                        contentInput.setText("***店目前正在进行全场7折优惠活动，该活动持续至*月*日止。");
                    } else if (templateOneText.getText().equals("全场折扣模板")) {
                        contentInput.setText("凭此折扣券到***店可享4折优惠，该活动持续至*月*日止。");
                    } else if (templateOneText.getText().equals("满额减免模板")) {
                        contentInput.setText("凭此减免券到***店消费满199元，即可享减50元优惠。");
                    } else if (templateOneText.getText().equals("指定免费模板")) {
                        contentInput.setText("凭此减免券可免费试吃/试住********菜品/房间，周末及法定节假日不可使用。");
                    }
                    break;
                case R.id.tv_two_template:
                    if (templateTwoText.getText().equals("部分优惠模板")) {
                        contentInput.setText("***店促销活动，部分商品4折优惠，该活动持续至*月*日止。");
                    } else if (templateTwoText.getText().equals("部分折扣模板")) {
                        contentInput.setText("凭此折扣券到***店部分商品可享4折优惠，该活动持续至*月*日止。");
                    } else if (templateTwoText.getText().equals("直接减免模板")) {
                        contentInput.setText("凭此减免券到***店消费享可减50元优惠，不找返。");
                    } else if (templateTwoText.getText().equals("消费免费模板")) {
                        contentInput.setText("凭此减免券消费满199元可免费领取水杯一个。");
                    }
                    break;
                case R.id.tv_three_template:
                    contentInput.setText("新款商品上市，折扣促销大派送，新品7折起，老商品8折优惠，该活动持续至*月*日止。");
                    break;
                default:
                    break;
            }
            String e = contentInput.getText().toString();

            // This only has an effect once a date has been picked. A fresh template still contains
            // "至*月*日止", which becomes "至" + month + day + "止". If the placeholder is gone but the
            // earlier phrase is still present, that phrase is swapped instead. For example, month
            // "M" and day "D" give "至MD止", which is then remembered in endDateDisplay.
            if (!endMonthText.equals("") || !endDayText.equals("")) {
                if (e.indexOf("至*月*日止") != -1) {
                    e = e.replace("至*月*日止", "至" + endMonthText + endDayText + "止");
                    endDateDisplay = "至" + endMonthText + endDayText + "止";
                } else {
                    if (endDateDisplay != null) {
                        if (endDateDisplay != null) {
                            if (e.indexOf(endDateDisplay) != -1) {
                                e = e.replace(endDateDisplay, "至" + endMonthText + endDayText + "止");
                                endDateDisplay = "至" + endMonthText + endDayText + "止";
                            }
                        }
                    }
                }
            }

            // Replaces the "***店" shop placeholder with the own business name. Templates without
            // that placeholder are left as they are.
            e = e.replace("***店", businessName + "店");
            contentInput.setText(e);
            templateDialog.dismiss();
        }
    };

    /**
     * Shows whatever dialog templateDialog holds at that moment, which may be a picker sheet built
     * by createDialog rather than the template list.
     */
    protected void showDialog() {
        templateDialog.show();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_release_promote);

        // Reset on each initViews, so the form starts out assuming tags exist and none have been
        // fetched yet.
        tagsAvailable = true;
        tagsLoaded = false;

        // The extras must be read before initPromoteConfig, which branches on promoteType.
        // promoteId defaults to -1, which marks a new record.
        businessId = getIntent().getStringExtra("businessId");
        businessName = getIntent().getStringExtra("businessName");
        businessAddress = getIntent().getStringExtra("businessAddress");
        roleId = getIntent().getStringExtra("roleId");
        promoteType = getIntent().getStringExtra("type");
        promoteStatus = getIntent().getStringExtra("status");
        promoteId = getIntent().getIntExtra("promoteId", -1);

        titleText = (TextView) findViewById(R.id.include_tx_title);
        backImage = (ImageView) findViewById(R.id.include_img_back);

        photoLayout = (RelativeLayout) findViewById(R.id.rlt_photo_releasePro);
        photoHint = (TextView) findViewById(R.id.tv_photo_releasePro);

        templateText = (TextView) findViewById(R.id.tv_template_releasePro);
        cardTypeLayout = (LinearLayout) findViewById(R.id.llt_cardType_releasePro);
        cardNumberLayout = (LinearLayout) findViewById(R.id.llt_cardnumber_releasePro);

        startTimeLayout = (LinearLayout) findViewById(R.id.llt_startTime_releasePro);
        endTimeLayout = (LinearLayout) findViewById(R.id.llt_endTime_releasePro);

        joinShopLayout = (LinearLayout) findViewById(R.id.llt_joinshop_releasePro);
        targetLayout = (LinearLayout) findViewById(R.id.llt_releaseTarget_releasePro);
        smsLayout = (LinearLayout) findViewById(R.id.llt_SMS_releasePro);
        wifiLayout = (LinearLayout) findViewById(R.id.llt_WiFi_releasePro);
        saveButton = (Button) findViewById(R.id.bt_save_releasePro);
        submitButton = (Button) findViewById(R.id.bt_submit_releasePro);

        photoPlaceholder = (ImageView) findViewById(R.id.img_photo_releasePro);
        photoImage = (ImageView) findViewById(R.id.img_photo);

        promoteNameInput = (EditText) findViewById(R.id.et_proName_releasePro);
        cardTypeText = (TextView) findViewById(R.id.et_cardType_releasePro);

        cardCountInput = (EditText) findViewById(R.id.et_cardnumber_releasePro);
        contentInput = (EditText) findViewById(R.id.et_content_releasePro);

        textLengthText = (TextView) findViewById(R.id.tv_textlength_releasePro);
        startTimeText = (TextView) findViewById(R.id.et_startTime_releasePro);
        endTimeText = (TextView) findViewById(R.id.et_endTime_releasePro);
        targetText = (TextView) findViewById(R.id.tv_object_releasePro);

        shopNameText = (TextView) findViewById(R.id.tv_shopName_releasePro);
        joinShopIcon = (ImageView) findViewById(R.id.img_joinshop_releasePro);

        smsIcon = (ImageView) findViewById(R.id.img_sms_releasePro);
        wifiIcon = (ImageView) findViewById(R.id.img_wifi_releasePro);

        editButton = (Button) findViewById(R.id.edit_btn);

        saveSubmitLayout = (LinearLayout) findViewById(R.id.ll_save_submit);

        // Must run after the extras above, because it depends on promoteType. loadData later
        // applies its result to the views.
        initPromoteConfig();
        // The cropped image replaces the placeholder and hint straight away. The same file is also
        // read into uploadFile. When createUploadModel returns null, uploadFile stays null and the
        // size message is shown.
        setImagePickedListener(new ImagePickedListener() {
            @Override
            public void onImagePicked(Uri uri, Bitmap bitmap) {
                photoPlaceholder.setVisibility(View.INVISIBLE);
                photoHint.setVisibility(View.GONE);
                photoImage.setVisibility(View.VISIBLE);
                photoImage.setImageBitmap(bitmap);
                // Decoding turns escaped characters such as %20 back into the plain file path that
                // createUploadModel reads.
                String path = Uri.decode(uri.getEncodedPath());
                uploadFile = AppUtils.createUploadModel(path, HJReleasePromoteActivity.this);
                if (uploadFile == null) {
                    ToastUtil.showErrorToast(HJReleasePromoteActivity.this, "图片大小不能大于8M，请重新选择图片");
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        // The activity handles these clicks through handleClick. The join-shop row is wired later
        // in loadData because it depends on roleId.
        backImage.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        templateText.setOnClickListener(this);
        cardTypeLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        targetLayout.setOnClickListener(this);
        smsLayout.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current length against 80; for example, 23 characters reads "23/80".
                // This watcher only displays the count.
                textLengthText.setText(editable.length() + "/80");
            }
        });
        // Checks the coupon count on every edit, so an over-limit value is flagged while it is
        // typed as well as at validation.
        bindCountWatcher();
    }

    @Override
    protected void loadData() {
        // Visibility and title come from promoteConfig, so initViews must have run first.
        photoLayout.setVisibility(promoteConfig.photoVisibility);
        cardTypeLayout.setVisibility(promoteConfig.cardTypeVisibility);
        cardNumberLayout.setVisibility(promoteConfig.cardNumberVisibility);
        titleText.setText(promoteConfig.title);

        // Role "1" can tap the row to choose participating shops. Every other role gets a fixed
        // shop name and no arrow icon.
        if (roleId.equals("1")) {
            joinShopLayout.setOnClickListener(this);
            joinShopIcon.setVisibility(View.VISIBLE);
        } else {
            joinShopLayout.setOnClickListener(null);
            shopNameText.setText(businessName);
            joinShopIcon.setVisibility(View.GONE);
        }
        if (promoteId != -1) {
            // When an existing record is being edited, the loading dialog stays up until all three
            // lookups below have reported back. Each callback calls complete on success and on
            // failure alike, so one failed request cannot leave the dialog open.
            taskTracker = new TaskTracker(new TaskTracker.Callback() {
                @Override
                public void onAllDone() {
                    AppUtils.dismissLoadingDialog(HJReleasePromoteActivity.this, loadingDialog);
                }
            });

            // All three keys are registered before any request starts, so each callback's complete
            // refers to a key the tracker already holds.
            taskTracker.register(new int[]{TASK_PROMOTION_INFO, TASK_TAGS, TASK_SUB_BUSINESS});
            // Shown while the record loads; onAllDone dismisses it.
            loadingDialog = new HJLoadingDialog(HJReleasePromoteActivity.this);

            loadPromotionInfo();
            loadPromotionTags();
            loadSubBusinesses();
        }
    }


    /**
     * Fetches the saved record's tags by id and form type, and turns them into the target label
     * and customerTypeIds.
     */
    private void loadPromotionTags() {
        networkApi.findTagsByPromotionId(String.valueOf(promoteId), String.valueOf(promoteConfig.type),
                new TypeReference<MFindTagsByPromotionIdResponse>() {
                }, new NetworkApi.ResultCallback<MFindTagsByPromotionIdResponse>() {
                    @Override
                    public void onSuccess2(String msg, MFindTagsByPromotionIdResponse getToProResponse) {
                        taskTracker.complete(TASK_TAGS);
                        List<MTagVO> vo = getToProResponse.getBody();
                        // A type-3 tag names the customer group: 潜在客户 3, 新客户 1 and 老客户 2, as in
                        // the picker. The first tag of any other type marks the target as potential
                        // customers (3) and ends the scan. No tags at all also means potential
                        // customers.
                        if (vo != null && !vo.isEmpty()) {
                            // Example: tags [type 3 新客户, type 3 老客户] end as 老客户 with code 2,
                            // because each later type-3 tag overwrites the earlier one. Tags [type
                            // 3 新客户, type 1 anything] end as 潜在客户 with code 3.
                            for (MTagVO list : vo) {
                                if (list.getType() == 3) {
                                    targetText.setText(list.getTagName());
                                    customerTypeIds.clear();
                                    if ("新客户".equals(list.getTagName())) {
                                        customerTypeIds.add(new Long(1));
                                    } else if ("老客户".equals(list.getTagName())) {
                                        customerTypeIds.add(new Long(2));
                                    } else if ("潜在客户".equals(list.getTagName())) {
                                        customerTypeIds.add(new Long(3));
                                    }
                                } else {
                                    targetText.setText("潜在客户");
                                    customerTypeIds.clear();
                                    customerTypeIds.add(new Long(3));
                                    break;
                                }
                            }
                        } else {
                            targetText.setText("潜在客户");
                            customerTypeIds.add(new Long(3));
                        }
                    }

                    @Override
                    public void onFailure2(HttpException e, String s) {
                        taskTracker.complete(TASK_TAGS);
                    }
                });
    }

    /**
     * Fetches the shops linked to the record, and rebuilds businessIds and shopNames from them.
     */
    private void loadSubBusinesses() {
        networkApi.findPromotionSubBusiness(String.valueOf(promoteId), promoteConfig.type,
                new TypeReference<MFindPromotionSubBusinessResponse>() {
                }, new NetworkApi.ResultCallback<MFindPromotionSubBusinessResponse>() {
                    @Override
                    public void onSuccess2(String msg, MFindPromotionSubBusinessResponse getSubBusinessResponse) {
                        taskTracker.complete(TASK_SUB_BUSINESS);
                        // This local flag shadows the field of the same name and is copied into it
                        // just below.
                        boolean isFatherBusiness = getSubBusinessResponse.isFatherBusiness();

                        String shopName = "";
                        if (businessIds == null) {
                            businessIds = new ArrayList<String>();
                        }
                        businessIds.clear();
                        // When the own business takes part, its name leads the list. Example:
                        // father "F" with subs A and B shows "F，A，B"; without the father it shows
                        // "A，B". businessIds only receives the sub-business ids.
                        if (isFatherBusiness) {
                            shopName = getSubBusinessResponse.getFatherBusinessName();
                            HJReleasePromoteActivity.this.isFatherBusiness = true;
                        } else {
                            HJReleasePromoteActivity.this.isFatherBusiness = false;
                        }
                        List<MSubBusinessVO> vo = getSubBusinessResponse.getBody();
                        if (vo != null && !vo.isEmpty()) {
                            for (MSubBusinessVO bus : vo) {
                                businessIds.add(bus.getId());
                                // The first name is added without the leading "，" separator.
                                if (shopName == null || shopName.isEmpty()) {
                                    shopName = shopName + bus.getBusinessName();
                                } else {
                                    shopName += "，" + bus.getBusinessName();
                                }
                            }
                        }
                        HJReleasePromoteActivity.this.shopNames = shopName;
                        shopNameText.setText(shopNames);
                    }

                    @Override
                    public void onFailure2(HttpException e, String s) {
                        taskTracker.complete(TASK_SUB_BUSINESS);
                    }
                });
    }

    /**
     * Routes every click registered in initListeners and loadData.
     */
    @Override
    protected void handleClick(View view) {
        switch (view.getId()) {
            case R.id.rlt_photo_releasePro:
                // The picker's result comes back through onActivityResult. The camera branch there
                // reads this instance's photoFile, so the field must still hold this picker at
                // that point.
                photoPicker = new PhotoPickerDialog(HJReleasePromoteActivity.this, HJReleasePromoteActivity.this);
                break;
            case R.id.llt_cardType_releasePro:
                // The sheet and its picker are built once, and later taps just show the sheet
                // again. createDialog also stores the new sheet in templateDialog, so the picker
                // is handed that same sheet.
                if (cardTypeDialog == null) {
                    cardTypeDialog = createDialog(DIALOG_TYPE_PICKER, R.layout.dialog_percent);
                    CouponTypePicker picker = new CouponTypePicker(this, templateDialog);
                    picker.show("", new CouponTypePicker.OnSelectListener() {
                        @Override
                        public void onSelected(String type) {
                            // 减免券 maps to 1, 免费券 to 3, and anything else (折扣券) to 2. This matches
                            // fillFormFromPromotion and the template labels.
                            if (type.equals("减免券")) {
                                cardType = 1;
                            } else if (type.equals("免费券")) {
                                cardType = 3;
                            } else {
                                cardType = 2;
                            }
                            cardTypeText.setText(type);
                            cardTypeDialog.dismiss();
                        }
                    });
                }
                cardTypeDialog.show();
                break;
            // 模板按钮
            case R.id.tv_template_releasePro:
                // For coupons a type must be chosen first, because it decides which two templates
                // appear. With no type chosen, the button only shows an error.
                if (promoteType.equals("card")) {
                    if (cardTypeText.getText().toString() == null || cardTypeText.getText().toString().equals("")) {
                        ToastUtil.showErrorToast(this, "请选择卡券类型");
                        break;
                    }
                }
                // A new dialog is built on each tap and stored in templateDialog, which
                // templateClickListener later dismisses.
                templateDialog = new AlertDialog.Builder(this).create();
                // show() is called before setting the window's content view. That is the order an
                // AlertDialog needs for a custom view to stay in place, since the dialog builds
                // its own content when first shown.
                templateDialog.show();
                Window dialogWindow = templateDialog.getWindow();
                dialogWindow.setBackgroundDrawableResource(R.drawable.dialog_bg_circle);
                LayoutInflater inflater = LayoutInflater.from(this);
                View templateDialogView = inflater.inflate(R.layout.dialog_template, null);
                dialogWindow.setContentView(templateDialogView);
                dialogWindow.setGravity(Gravity.CENTER);
                Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参值
                // For example, a display 1080 px wide gives a dialog 810 px wide.
                p.width = (int) (d.getWidth() * 0.75); // 宽度设置为屏幕的0.75

                dialogWindow.setAttributes(p);
                templateOneText = (TextView) templateDialogView.findViewById(R.id.tv_one_template);
                templateTwoText = (TextView) templateDialogView.findViewById(R.id.tv_two_template);
                templateThreeText = (TextView) templateDialogView.findViewById(R.id.tv_three_template);
                View templateView = templateDialogView.findViewById(R.id.view_template);
                templateOneText.setOnClickListener(templateClickListener);
                templateTwoText.setOnClickListener(templateClickListener);
                templateThreeText.setOnClickListener(templateClickListener);

                // Coupons get two rows whose labels depend on cardType; promotions get all three
                // fixed labels. templateClickListener matches these exact strings, so any label
                // changed here must also be changed there.
                if (promoteType.equals("card")) {
                    templateThreeText.setVisibility(View.GONE);
                    templateView.setVisibility(View.GONE);
                    if (cardType == 1) {
                        templateOneText.setText("满额减免模板");
                        templateTwoText.setText("直接减免模板");
                    } else if (cardType == 2) {
                        templateOneText.setText("全场折扣模板");
                        templateTwoText.setText("部分折扣模板");
                    } else if (cardType == 3) {
                        templateOneText.setText("指定免费模板");
                        templateTwoText.setText("消费免费模板");
                    }
                } else {
                    templateThreeText.setVisibility(View.VISIBLE);
                    templateView.setVisibility(View.VISIBLE);
                    templateOneText.setText("全场优惠模板");
                    templateTwoText.setText("部分优惠模板");
                    templateThreeText.setText("差异优惠模板");
                }
                break;
            case R.id.llt_startTime_releasePro:
            case R.id.llt_endTime_releasePro:
                // Built on first use. createDialog puts the sheet into templateDialog, and that
                // sheet is what the selector receives.
                if (dateDialog == null) {
                    dateDialog = createDialog(DIALOG_TYPE_PICKER, R.layout.dialog_promotelist);
                    dateSelector = new PromoteDateDialog(this, templateDialog);
                }
                // An empty start or end field falls back to today, formatted by
                // AppUtils.formatDate, as the selector's initial range.
                String startDate = (startTimeText.getText().toString() != null && !startTimeText.getText().toString()
                        .equals("")) ? startTimeText.getText().toString() : AppUtils.formatDate(new Date());
                String endDate = (endTimeText.getText().toString() != null && !endTimeText.getText().toString()
                        .equals("")) ? endTimeText.getText().toString() : AppUtils.formatDate(new Date());
                dateSelector.show(startDate, endDate, true, new PromoteDateDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String date, String month, String day) {
                        // The selector returns "start/end", and the two halves go to the two date
                        // fields; for example, "A/B" sets the start to A and the end to B.
                        String timeRange[] = date.split("/");
                        startTimeText.setText(timeRange[0]);
                        endTimeText.setText(timeRange[1]);
                        // Kept so that a template chosen later can fill its date placeholder.
                        endMonthText = month;
                        endDayText = day;
                        String e = contentInput.getText().toString();
                        if (e != null || !e.equals("")) {
                            // Same replacement as in templateClickListener: the placeholder is
                            // tried first, then the previous date phrase.
                            if (e.indexOf("至*月*日止") != -1) {
                                e = e.replace("至*月*日止", "至" + month + day + "止");
                                endDateDisplay = "至" + month + day + "止";
                            } else {
                                if (endDateDisplay != null) {
                                    if (e.indexOf(endDateDisplay) != -1) {
                                        e = e.replace(endDateDisplay, "至" + month + day + "止");
                                        endDateDisplay = "至" + month + day + "止";
                                    }
                                }
                            }
                        }
                        e = e.replace("***店", businessName + "店");
                        contentInput.setText(e);
                        dateDialog.dismiss();
                    }
                });
                dateDialog.show();
                break;
            case R.id.llt_joinshop_releasePro:
                // Opens shop selection with request code 101. onActivityResult then rebuilds
                // businessIds, shopNames and isFatherBusiness from the result.
                Intent joinIntent = new Intent(this, HJSelectStoreActivity.class);
                joinIntent.putExtra("businessId", businessId);
                joinIntent.putExtra("businessName", businessName);
                joinIntent.putExtra("businessAddress", businessAddress);
                joinIntent.putExtra("roleId", roleId);
                joinIntent.putExtra("shopName", shopNames);
                startActivityForResult(joinIntent, 101);
                break;
            case R.id.llt_releaseTarget_releasePro:
                // Built once. The picker opens with the current target text.
                if (targetDialog == null) {
                    targetDialog = createDialog(DIALOG_TYPE_PICKER, R.layout.dialog_percent);
                    CustomerTypeDialog customerTypeDialog = new CustomerTypeDialog(HJReleasePromoteActivity.this,
                            templateDialog);
                    customerTypeDialog.show(targetText.getText().toString(), new CustomerTypeDialog.OnTypeSelectedListener() {
                        @Override
                        public void onTypeSelected(String type) {
                            targetText.setText(type);
                            customerTypeIds.clear();
                            // The codes match those loadPromotionTags derives from tags: 潜在客户 3,
                            // 新客户 1, 老客户 2.
                            if (type.equals("潜在客户")) {
                                customerTypeIds.add(new Long(3));
                            } else if (type.equals("新客户")) {
                                customerTypeIds.add(new Long(1));
                            } else if (type.equals("老客户")) {
                                customerTypeIds.add(new Long(2));
                            }
                            targetDialog.dismiss();
                        }
                    });
                }
                targetDialog.show();
                break;
            case R.id.llt_SMS_releasePro:
                // Returns early while the notice is still showing, so repeated taps do not stack
                // dialogs. This row never changes smsChecked.
                if (alertDialog != null && alertDialog.isShowing()) {
                    return;
                }
                alertDialog = PromoteDialogs.showPromoteDialogWithCallback(this, "短信推送功能暂未开通，需要请联系客服400-000-0000", null);
                break;
            case R.id.llt_WiFi_releasePro:
                if (wifiChecked) {
                    wifiChecked = false;
                    wifiIcon.setImageResource(R.mipmap.claim_false);
                } else {
                    wifiChecked = true;
                    wifiIcon.setImageResource(R.mipmap.check_true);
                }
                break;
            case R.id.bt_save_releasePro:
                // Saving is allowed only for a form with no status or with status "5". Any other
                // status shows the refusal message built from typeName.
                if (promoteStatus == null || promoteStatus.equals("5")) {
                    // Coupons carry no photo, so they are saved directly once validation passes.
                    if (promoteType.equals("card")) {
                        if (validateCardForm()) {
                            loadingDialog = new HJLoadingDialog(HJReleasePromoteActivity.this);
                            saveTicketRequest();
                        }
                        break;
                    } else if (validatePromoteForm()) {
                        loadingDialog = new HJLoadingDialog(HJReleasePromoteActivity.this);
                        // A newly picked photo is uploaded first, and the save is then sent under
                        // the action "savePro". Otherwise the stored imageUrl is reused.
                        if (uploadFile != null) {
                            uploadPhotoThenSubmit(token, userId, "PNG", uploadFile.getData(), "savePro");
                        } else if (imageUrl != null && !imageUrl.isEmpty()) {
                            savePromotionRequest();
                        } else {
                            ToastUtil.showErrorToast(this, "请上传照片");
                        }
                    }
                } else {
                    ToastUtil.showErrorToast(this, promoteConfig.typeName + "已经提交，不能保存");
                }
                break;
            case R.id.bt_submit_releasePro:
                submitForm();
                break;
            case R.id.edit_btn:
                submitForm();
                break;
            case R.id.include_img_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the submit and edit buttons. The loading dialog is created before validation, and
     * submitWithConfirm dismisses it if validation fails. Because ready is false, tag availability
     * is not checked on this path.
     */
    private void submitForm() {
        loadingDialog = new HJLoadingDialog(HJReleasePromoteActivity.this);
        submitWithConfirm(false);
    }

    /**
     * Sends an update only for an existing record whose status is not "5". A new record or a
     * status-5 record is sent as an add, which still carries promoteId when one is set.
     */
    private void submitCard() {
        if (promoteId != -1 && (promoteStatus == null || !promoteStatus.equals("5"))) {
            updateTicketRequest();
        } else {
            addTicketRequest();
        }
    }

    /**
     * Makes the same add-or-update choice as submitCard. A new photo is uploaded first, and the
     * request is then sent from the upload callback. With neither a new photo nor an imageUrl, it
     * shows an error instead.
     */
    private void submitPromote() {
        if (uploadFile != null) {
            if (promoteId != -1 && (promoteStatus == null || !promoteStatus.equals("5"))) {
                uploadPhotoThenSubmit(token, userId, "PNG", uploadFile.getData(), "updatePro");
            } else {
                uploadPhotoThenSubmit(token, userId, "PNG", uploadFile.getData(), "submitPro");
            }
        } else if (imageUrl != null && !imageUrl.isEmpty()) {
            if (promoteId != -1 && (promoteStatus == null || !promoteStatus.equals("5"))) {
                updatePromotionRequest();
            } else {
                addPromotionRequest();
            }
        } else {
            ToastUtil.showErrorToast(this, "请上传照片");
        }
    }

    /**
     * Validates the form for the current type, then submits. When ready is true, as in the
     * tag-group callback, submitting also requires tagsAvailable; otherwise the undefined-customer
     * notice is shown. A failed validation dismisses the loading dialog.
     */
    private void submitWithConfirm(boolean ready) {
        if (promoteType.equals("card")) {
            if (validateCardForm()) {
                if (ready) {
                    if (tagsAvailable) {
                        submitCard();
                    } else {
                        showUndefinedCustomerTip();
                    }
                } else {
                    submitCard();
                }
            } else {
                AppUtils.dismissLoadingDialog(HJReleasePromoteActivity.this, loadingDialog);
            }
        } else {
            if (validatePromoteForm()) {
                if (ready) {
                    if (tagsAvailable) {
                        submitPromote();
                    } else {
                        showUndefinedCustomerTip();
                    }
                } else {
                    submitPromote();
                }
            } else {
                AppUtils.dismissLoadingDialog(HJReleasePromoteActivity.this, loadingDialog);
            }
        }
    }

    /**
     * Closes the loading dialog first, then shows the notice only if no notice is already showing.
     */
    private void showUndefinedCustomerTip() {
        AppUtils.dismissLoadingDialog(HJReleasePromoteActivity.this, loadingDialog);
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = PromoteDialogs.showPromoteDialogWithCallback(this, "潜在客户未定义，请去新客开发定义后再进行选择", null);
        }
    }

    /**
     * The checks run in order and stop at the first failure, so each attempt shows one error
     * toast. The session is reloaded first so that a login change is picked up. On success,
     * channel is also set from the two checkboxes.
     */
    private boolean validatePromoteForm() {
        boolean valid = false;
        loadUserSession();
        if (userId == null) {
            ToastUtil.showErrorToast(this, "用户未登录");
        } else if (promoteNameInput.getText().toString().equals("")) {
            ToastUtil.showErrorToast(this, "请输入促销名称");
        } else if (contentInput.getText().toString().equals("")) {
            ToastUtil.showErrorToast(this, "请输入促销规则");
        } else if (startTimeText.getText().toString().equals("") || endTimeText.getText().toString().equals("")) {
            ToastUtil.showErrorToast(this, "请选择促销时间");
        } else if (shopNameText.getText().toString().equals("")) {
            ToastUtil.showErrorToast(this, "请选择参与分店");
        } else if (uploadFile == null && (imageUrl == null || imageUrl.isEmpty())) {
            ToastUtil.showErrorToast(this, "请上传照片");
        } else {
            // For example, WiFi ticked and SMS not ticked gives channel 2.
            if (wifiChecked && smsChecked) {
                channel = 3;
            } else if (smsChecked && !wifiChecked) {
                channel = 1;
            } else if (!smsChecked && wifiChecked) {
                channel = 2;
            } else {
                channel = 0;
            }
            valid = true;
        }
        return valid;
    }

    /**
     * Copies the user id and token from the session. A missing session clears both, which
     * validation then reports as not logged in.
     */
    private void loadUserSession() {
        UserTokenVO vo = AppSession.getInstance().getUserToken();
        if (vo != null) {
            userId = vo.getUserId();
            token = vo.getToken();
        } else {
            userId = null;
            token = null;
        }
    }

    /**
     * Works like validatePromoteForm, but adds checks for coupon type and count and leaves out the
     * photo check.
     */
    private boolean validateCardForm() {
        boolean valid = false;
        loadUserSession();
        if (userId == null) {
            ToastUtil.showErrorToast(this, "用户未登录");
        } else if (promoteNameInput.getText().toString().equals("")) {
            ToastUtil.showErrorToast(this, "请输入促销名称");
        } else if (contentInput.getText().toString().equals("")) {
            ToastUtil.showErrorToast(this, "请输入促销规则");
        } else if (startTimeText.getText().toString().equals("") || endTimeText.getText().toString().equals("")) {
            ToastUtil.showErrorToast(this, "请选择促销时间");
        } else if (cardTypeText.getText().toString().equals("") || cardType == -1) {
            ToastUtil.showErrorToast(this, "请选择卡券类型");
        } else if (cardCountInput.getText().toString().equals("")) {
            ToastUtil.showErrorToast(this, "请输入卡券数量");
        } else if (!checkCardCount(cardCountInput.getText().toString())) {
            // checkCardCount has already shown the error
        } else if (shopNameText.getText().toString().equals("")) {
            ToastUtil.showErrorToast(this, "请选择参与分店");
        } else {
            if (wifiChecked && smsChecked) {
                channel = 3;
            } else if (smsChecked && !wifiChecked) {
                channel = 1;
            } else if (!smsChecked && wifiChecked) {
                channel = 2;
            } else {
                channel = 0;
            }
            valid = true;
        }
        return valid;
    }

    /**
     * Builds a full-width sheet anchored to the bottom, with no title, that closes on an outside
     * tap. It also stores the sheet in templateDialog, replacing whatever was there, and callers
     * rely on that when they pass templateDialog to the picker helpers. Type 1 uses MyDialogStyle
     * and every other type uses CustomDatePickerDialog.
     */
    public final Dialog createDialog(int type, int layout) {
        if (type == 1) {
            templateDialog = new HJBaseDialog(this, R.style.MyDialogStyle);
        } else {
            templateDialog = new HJBaseDialog(this, R.style.CustomDatePickerDialog);
        }

        // Window features must be requested before setContentView; requesting them after content
        // is set makes Android throw.
        templateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        templateDialog.setCanceledOnTouchOutside(true);
        templateDialog.setContentView(layout);
        Window window = templateDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = android.view.WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(lp);
        return templateDialog;
    }

    /**
     * 界面回传的初始化
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A crop error comes back as the crop request with the cropper's error result code.
        if (requestCode == ImageCropper.REQUEST_CROP && resultCode == ImageCropper.RESULT_ERROR) {
            // Handled first with an early return, so the request-code switch below never sees a
            // crop error.
            handleCropError(data);
            return;
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 相机数据
                case REQUEST_CAMERA: {
                    // The size check reads a fixed file in the app directory, while the crop
                    // starts from the picker's photoFile path.
                    tempPhotoPath = new HJFileUtils(this).getAppDir() + File.separator + "userPhoto.jpg";
                    File tempFile = new File(tempPhotoPath);
                    // 8 * 1024 * 1024 is 8,388,608 bytes; any larger file is rejected before
                    // cropping.
                    if (tempFile.length() > 8 * 1024 * 1024) {
                        ToastUtil.showErrorToast(this, "图片大小不能大于8M，请重新选择图片");
                        break;
                    }
                    startCrop(Uri.fromFile(tempFile), photoPicker.photoFile.getPath());
                    break;
                }
                // 相册数据
                case 2: {
                    // The gallery Intent is resolved to a Uri, and its DATA column is queried for
                    // the file path that the size check and startCrop need.
                    Uri imageUri = ImageUriResolver.resolveImageUri(data, this);
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = this.getContentResolver().query(imageUri, filePathColumn, null, null, null);
                    // A null cursor ends this branch without any message.
                    if (cursor != null) {
                        // Only the first row is read, and the cursor is closed before the file is
                        // opened.
                        cursor.moveToFirst();
                        String picturePath = cursor.getString(0);
                        cursor.close();
                        File tempFile = new File(picturePath);
                        if (tempFile.length() > 8 * 1024 * 1024) {
                            ToastUtil.showErrorToast(this, "图片大小不能大于8M，请重新选择图片");
                            break;
                        }
                        startCrop(imageUri, picturePath);
                    }
                    break;
                }
                // 69 carries the cropper's result.
                case 69:
                    handleCropResult(data);
                    break;
                case 101: {
                    Log.i("张伟", "resultCode" + resultCode + "data" + data);
                    selectedBusinesses = (ArrayList<BusinessVO>) data.getSerializableExtra("selReleaseObj");
                    if (selectedBusinesses == null) {
                        selectedBusinesses = new ArrayList<BusinessVO>();
                    }
                    if (businessIds == null) {
                        businessIds = new ArrayList<String>();
                    }
                    businessIds.clear();
                    shopNames = "";
                    // Joins the names with "，" except after the last one; for example, [A, B, C]
                    // gives "A，B，C". An empty selection gives "", which fails the shop check on
                    // the next save or submit.
                    for (int i = 0; i < selectedBusinesses.size(); i++) {
                        String shopName = selectedBusinesses.get(i).getBusinessName();
                        if (i == selectedBusinesses.size() - 1) {
                            shopNames = shopNames + shopName;
                        } else {
                            shopNames = shopNames + shopName + "，";
                        }
                        // The own business is left out of businessIds; its presence is recorded
                        // through isFatherBusiness instead.
                        if (!selectedBusinesses.get(i).getId().equals(businessId)) {
                            businessIds.add(selectedBusinesses.get(i).getId());
                        }
                    }

                    // Becomes true if the own business is in the selection and false otherwise.
                    // With an empty selection the loop does not run, so the previous value stays.
                    for (int i = 0; i < selectedBusinesses.size(); i++) {
                        if (selectedBusinesses.get(i).getId().equals(businessId)) {
                            isFatherBusiness = true;
                            break;
                        } else {
                            isFatherBusiness = false;
                        }
                    }
                    shopNameText.setText(shopNames);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Converts the flag to the integer the requests expect: true gives 1 and false gives 0.
     */
    private Integer getFatherFlag() {
        return (!isFatherBusiness ? 0 : 1);
    }

    /**
     * Sends the whole promotion form, including imageUrl, which must already be set by this point.
     * promoteId goes as null for a new record.
     */
    private void addPromotionRequest() {
        networkApi.addPromotion(getFatherFlag(), promoteId == -1 ? null : Long.valueOf(promoteId), userId, businessId,
                promoteNameInput.getText().toString(), startTimeText.getText().toString(), endTimeText.getText().toString(),
                contentInput.getText().toString(), businessIds, customerTypeIds, channel, imageUrl,
                new TypeReference<MIntegerResponse>() {
                }, new NetworkApi.ResultCallback<MIntegerResponse>() {
                    @Override
                    public void onSuccess2(String msg, MIntegerResponse addToProResponse) {
                        // The "null" label only means "not save", which selects the submit wording
                        // in handleSubmitResponse.
                        handleSubmitResponse(addToProResponse, "null");
                    }

                    @Override
                    public void onFailure2(HttpException e, String s) {
                        AppUtils.dismissLoadingDialog(HJReleasePromoteActivity.this, loadingDialog);
                    }
                });
    }

    /**
     * Always carries the record id, because it is only reached when promoteId is not -1.
     */
    private void updatePromotionRequest() {
        networkApi.updatePromotion(getFatherFlag(), Long.valueOf(promoteId), userId, businessId, promoteNameInput.getText()
                .toString(), startTimeText.getText().toString(), endTimeText.getText().toString(), contentInput
                .getText().toString(), businessIds, customerTypeIds, channel, imageUrl, new TypeReference<MIntegerResponse>() {
        }, new NetworkApi.ResultCallback<MIntegerResponse>() {
            @Override
            public void onSuccess2(String msg, MIntegerResponse updateToProResponse) {
                handleSubmitResponse(updateToProResponse, "null");
            }

            @Override
            public void onFailure2(HttpException e, String s) {
                AppUtils.dismissLoadingDialog(HJReleasePromoteActivity.this, loadingDialog);
            }
        });
    }

    /**
     * The argument order differs from add: userId and businessId come before the record id. The
     * reply is labelled "save" so the save wording is shown.
     */
    private void savePromotionRequest() {
        networkApi.savePromotion(getFatherFlag(), userId, businessId, promoteId == -1 ? null : Long.valueOf(promoteId),
                promoteNameInput.getText().toString(), startTimeText.getText().toString(), endTimeText.getText().toString(),
                contentInput.getText().toString(), businessIds, customerTypeIds, channel, imageUrl,
                new TypeReference<MIntegerResponse>() {
                }, new NetworkApi.ResultCallback<MIntegerResponse>() {
                    @Override
                    public void onSuccess2(String msg, MIntegerResponse addToProResponse) {
                        handleSubmitResponse(addToProResponse, "save");
                    }

                    @Override
                    public void onFailure2(HttpException e, String s) {
                        AppUtils.dismissLoadingDialog(HJReleasePromoteActivity.this, loadingDialog);
                    }
                });
    }

    private void addTicketRequest() {
        // The count is parsed with Integer.valueOf, relying on validateCardForm having already
        // accepted it as non-empty and within the limit.
        networkApi.addTicket(getFatherFlag(), promoteId == -1 ? null : Long.valueOf(promoteId), userId, businessId,
                promoteNameInput.getText().toString(), cardType, Integer.valueOf(cardCountInput.getText().toString()),
                startTimeText.getText().toString(), endTimeText.getText().toString(), contentInput.getText().toString(),
                businessIds, customerTypeIds, channel, imageUrl, new TypeReference<MIntegerResponse>() {
                }, new NetworkApi.ResultCallback<MIntegerResponse>() {
                    @Override
                    public void onSuccess2(String msg, MIntegerResponse addToProResponse) {
                        handleSubmitResponse(addToProResponse, "null");
                    }

                    @Override
                    public void onFailure2(HttpException e, String s) {
                        AppUtils.dismissLoadingDialog(HJReleasePromoteActivity.this, loadingDialog);
                    }
                });
    }

    private void updateTicketRequest() {
        // Unlike addTicket, this request sends no imageUrl.
        networkApi.updateTicket(getFatherFlag(), Long.valueOf(promoteId), userId, businessId,
                promoteNameInput.getText().toString(), cardType, Integer.valueOf(cardCountInput.getText().toString()),
                startTimeText.getText().toString(), endTimeText.getText().toString(), contentInput.getText().toString(),
                businessIds, customerTypeIds, channel, new TypeReference<MIntegerResponse>() {
                }, new NetworkApi.ResultCallback<MIntegerResponse>() {
                    @Override
                    public void onSuccess2(String msg, MIntegerResponse updateToProResponse) {
                        handleSubmitResponse(updateToProResponse, "null");
                    }

                    @Override
                    public void onFailure2(HttpException e, String s) {
                        AppUtils.dismissLoadingDialog(HJReleasePromoteActivity.this, loadingDialog);
                    }
                });
    }

    private void saveTicketRequest() {
        // Labelled "save" on reply. Like updateTicket, it sends no imageUrl.
        networkApi.saveTicket(getFatherFlag(), userId, businessId, promoteId == -1 ? null : Long.valueOf(promoteId),
                promoteNameInput.getText().toString(), cardType, Integer.valueOf(cardCountInput.getText().toString()),
                startTimeText.getText().toString(), endTimeText.getText().toString(), contentInput.getText().toString(),
                businessIds, customerTypeIds, channel, new TypeReference<MIntegerResponse>() {
                }, new NetworkApi.ResultCallback<MIntegerResponse>() {
                    @Override
                    public void onSuccess2(String msg, MIntegerResponse addToProResponse) {
                        handleSubmitResponse(addToProResponse, "save");
                    }

                    @Override
                    public void onFailure2(HttpException e, String s) {
                        AppUtils.dismissLoadingDialog(HJReleasePromoteActivity.this, loadingDialog);
                    }
                });
    }

    @Override
    protected void onResume() {
        // Refreshes the user id and token whenever the screen returns to the foreground.
        // Validation reloads them again before each request.
        super.onResume();
        loadUserSession();
    }

    /**
     * Dismisses the loading dialog, then maps the server code. 2 is success: a toast, RESULT_OK
     * with the launch Intent, and finish. 3 is a failure worded by type. 4, 5, 8, 9 and 10 are
     * specific refusals. Any other code is ignored and the form stays open.
     */
    private void handleSubmitResponse(MIntegerResponse result, String type) {
        AppUtils.dismissLoadingDialog(HJReleasePromoteActivity.this, loadingDialog);
        switch (result.getBody()) {
            case 2:
                if (type.equals("save")) {
                    ToastUtil.showToast(this, "保存成功");
                } else {
                    ToastUtil.showToast(this, "提交成功");
                }
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            case 3:
                if (type.equals("save")) {
                    ToastUtil.showToast(this, "保存失败");
                } else {
                    ToastUtil.showToast(this, "提交失败");
                }
                break;
            case 4:
                ToastUtil.showToast(this, "权限校验不通过");
                break;
            case 5:
                ToastUtil.showToast(this, "参数校验不通过");
                break;
            case 8:
                ToastUtil.showToast(this, "当前商家状态不允许发布促销");
                break;
            case 9:
                ToastUtil.showToast(this, "短信推送次数达到最大限制");
                break;
            case 10:
                ToastUtil.showToast(this, "app推送次数达到最大限制");
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the photo bytes with the user's token and stores the returned URL in imageUrl. The
     * form request named by action is sent only from the success callback, so imageUrl is already
     * set when that request reads it. An action other than the three handled names sends nothing
     * further.
     */
    private void uploadPhotoThenSubmit(String token, String userId,
                                       String photoType, byte[] content, final String action) {
        Log.i("张伟", "file length = " + content.length);
        UploadFileRequest request = new UploadFileRequest();
        request.setId(userId);
        request.setToken(token);
        request.setContent(content);
        request.setFileType(photoType);
        networkApi.uploadFile(request, new TypeReference<UploadFileResponse>() {
                },
                new NetworkApi.ResultCallback<UploadFileResponse>() {
                    @Override
                    public void onSuccess2(String msg, UploadFileResponse uploadFileResponse) {
                        String url = uploadFileResponse.getBody();
                        imageUrl = url;
                        if (action.equals("submitPro")) {
                            addPromotionRequest();
                        } else if (action.equals("updatePro")) {
                            updatePromotionRequest();
                        } else if (action.equals("savePro")) {
                            savePromotionRequest();
                        }
                    }

                    @Override
                    public void onFailure2(HttpException e, String s) {
                        AppUtils.dismissLoadingDialog(HJReleasePromoteActivity.this, loadingDialog);
                    }
                });
    }

    /**
     * Must run before loadData and the lookups, which read the resulting type, title and
     * visibilities.
     */
    private void initPromoteConfig() {
        promoteConfig = new PromoteConfig();
        if (promoteType.equals("card")) {
            promoteConfig.title = "发布卡券促销";
            promoteConfig.type = 2;
            promoteConfig.photoVisibility = View.GONE;
            promoteConfig.cardTypeVisibility = View.VISIBLE;
            promoteConfig.cardNumberVisibility = View.VISIBLE;
            promoteConfig.typeName = "卡券";
        } else {
            promoteConfig.title = "发布优惠促销";
            promoteConfig.type = 1;
            promoteConfig.photoVisibility = View.VISIBLE;
            promoteConfig.cardTypeVisibility = View.GONE;
            promoteConfig.cardNumberVisibility = View.GONE;
            promoteConfig.typeName = "促销";
        }
    }

    private void loadPromotionInfo() {
        networkApi.findPromotionInfo(Integer.toString(promoteId), promoteConfig.type,
                new TypeReference<MFindPromotionInfoResponse>() {
                }, new NetworkApi.ResultCallback<MFindPromotionInfoResponse>() {
                    @Override
                    public void onSuccess2(String msg, MFindPromotionInfoResponse promotionInfoResponse) {
                        taskTracker.complete(TASK_PROMOTION_INFO);
                        promotionInfo = promotionInfoResponse.getBody();
                        // Any status other than 5 hides the save and submit buttons and shows the
                        // edit button, which submits through submitForm.
                        if (promotionInfo.getStatus() != 5) {
                            editButton.setVisibility(View.VISIBLE);
                            saveSubmitLayout.setVisibility(View.GONE);
                        }
                        fillFormFromPromotion();
                    }

                    @Override
                    public void onFailure2(HttpException e, String s) {
                        taskTracker.complete(TASK_PROMOTION_INFO);
                    }
                });
    }

    private void fillFormFromPromotion() {
        promoteNameInput.setText(AppUtils.toDisplayText(promotionInfo.getTitle()));
        contentInput.setText(AppUtils.toDisplayText(promotionInfo.getContent()));
        // Dates pass through formatDate and then formatDisplayDate to reach the form the date
        // fields show.
        String beginTime = AppUtils.formatDisplayDate(AppUtils.formatDate(promotionInfo.getBeginDate()));
        String endTime = AppUtils.formatDisplayDate(AppUtils.formatDate(promotionInfo.getEndDate()));
        startTimeText.setText(beginTime);
        endTimeText.setText(endTime);
        channel = promotionInfo.getChannel();
        // Channels 1 and 3 include SMS, so a re-save keeps the channel the record had.
        smsChecked = (channel == 1 || channel == 3);
        // Channel 2 or 3 ticks WiFi, and 0 or any other value except 1 clears it. For channel 1,
        // the WiFi state is left as it was.
        if (channel != 1) {
            if (channel == 2) {
                wifiChecked = true;
                wifiIcon.setImageResource(R.mipmap.check_true);
            } else if (channel == 3) {
                wifiChecked = true;
                wifiIcon.setImageResource(R.mipmap.check_true);
            } else {
                wifiChecked = false;
                wifiIcon.setImageResource(R.mipmap.claim_false);
            }
        }
        if (promoteType.equals("card")) {
            int type = promotionInfo.getType();
            String cardType;
            // Server type 1 becomes 减免券, 2 becomes 折扣券, and anything else becomes 免费券. The label
            // is then mapped back to cardType, so the codes make the round trip 1→1, 2→2 and
            // other→3.
            if (type == 1) {
                cardType = "减免券";
            } else if (type == 2) {
                cardType = "折扣券";
            } else {
                cardType = "免费券";
            }
            cardTypeText.setText(cardType);
            if (cardType.equals("减免券")) {
                this.cardType = 1;
            } else if (cardType.equals("免费券")) {
                this.cardType = 3;
            } else {
                this.cardType = 2;
            }
            cardCountInput.setText(Integer.toString(promotionInfo.getTotalCount()));
        } else {
            // The photo URL is displayed and also kept in imageUrl, so a later save or submit can
            // reuse it without uploading again.
            new BitmapUtils(this).display(photoImage, promotionInfo.getImage());
            photoHint.setVisibility(View.GONE);
            photoImage.setVisibility(View.VISIBLE);
            photoPlaceholder.setVisibility(View.INVISIBLE);

            imageUrl = promotionInfo.getImage();
        }
    }


    /**
     * Attached once from initListeners. Each edit runs checkCardCount, which shows the limit error
     * as soon as the value exceeds it.
     */
    private void bindCountWatcher() {
        cardCountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                checkCardCount(str);
            }
        });
    }

    /**
     * Empty text passes, because emptiness is reported separately by validateCardForm. Text that
     * is not an int, including values past Integer.MAX_VALUE such as "3000000000", is treated as
     * MAX_VALUE and fails. For example, "100000" passes and "100001" shows the limit error.
     */
    private boolean checkCardCount(String value) {
        boolean flag = true;
        if (value.length() != 0) {
            int count;
            try {
                count = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                count = Integer.MAX_VALUE;
            }
            if (count > 100000) {
                ToastUtil.showErrorToast(this, "卡券数量最大不超过100000，请重新输入！");
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Looks up the business's tag groups and then submits with ready set to true. An empty or
     * missing list sets tagsAvailable to false, so submitWithConfirm shows the undefined-customer
     * notice instead. A failed lookup still lets the submission go ahead.
     */
    private void loadTagGroups() {
        networkApi.findTagGroupByBusiness(businessId, new TypeReference<MFindTagGroupByBusinessResponse>() {
                },
                new NetworkApi.ResultCallback<MFindTagGroupByBusinessResponse>() {

                    @Override
                    public void onSuccess2(String msg, MFindTagGroupByBusinessResponse findTagGroupResponse) {
                        tagsLoaded = true;
                        allTags = findTagGroupResponse.getBody();
                        if (allTags == null || allTags.size() == 0) {
                            tagsAvailable = false;
                        } else {
                            tagsAvailable = true;
                        }
                        submitWithConfirm(true);
                    }

                    @Override
                    public void onFailure2(HttpException e, String s) {
                        tagsAvailable = true;
                        tagsLoaded = false;
                        submitWithConfirm(true);
                    }
                });
    }

    /**
     * Decodes the file, applies its EXIF-based rotation, and starts the crop with the image's own
     * proportions and size as the limit, writing to the cache file. Example: 4000x3000 gives a
     * ratio of 1.333:1 and a maximum of 4000x3000; 3000x4000 gives 1:1.333; a square image gives
     * 1:1.
     */
    public void startCrop(Uri sourceUri, String filePath) {
        cropOutputUri = Uri.fromFile(new File(getCacheDir(), "cropImage" + ".jpeg"));
        // deleteCropTempFile removes this path once the crop returns.
        tempPhotoPath = Environment.getExternalStorageDirectory() + File.separator + "photo" + ".jpeg";

        Bitmap srcBitmap = AppUtils.decodeBitmap(this, filePath, 0, 0);
        Bitmap bitmap = AppUtils.rotateBitmap(AppUtils.getExifDegree(filePath), srcBitmap);
        Log.i("startCropActivity", "bitmap " + (bitmap == null ? "" : bitmap.toString()));
        // Width and height are read from the rotated bitmap, not from the decoded original.
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        float xRatio = 1;
        float yRatio = 1;
        if (bmpWidth > bmpHeight) {
            xRatio = bmpWidth / (float) bmpHeight;
        } else if (bmpWidth < bmpHeight) {
            yRatio = bmpHeight / (float) bmpWidth;
        }
        Log.i("startCropActivity", "xRatio= " + xRatio);
        Log.i("startCropActivity", "yRatio= " + yRatio);
        Log.i("startCropActivity", "width= " + bmpWidth);
        Log.i("startCropActivity", "height= " + bmpHeight);
        ImageCropper.of(sourceUri, cropOutputUri).
                withAspectRatio(xRatio, yRatio).
                withMaxResultSize(bmpWidth, bmpHeight).
                setActivityClass(CropActivity.class)
                .start(this);
    }

    /**
     * Removes the temp file, then decodes the crop output and hands it to the listener. A decode
     * error is only printed, and the listener then receives a null bitmap. A missing output Uri or
     * listener shows the cannot-crop toast instead.
     */
    private void handleCropResult(Intent result) {
        deleteCropTempFile();
        final Uri resultUri = ImageCropper.getOutput(result);
        if (resultUri != null && imagePickedListener != null) {
            Bitmap bmp = null;
            try {
                bmp = MediaStore.Images.Media.getBitmap(this.getBaseContext()
                        .getContentResolver(), resultUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            imagePickedListener.onImagePicked(resultUri, bmp);
        } else {
            Toast.makeText(HJReleasePromoteActivity.this, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the temp file, then shows the cropper's error message when one is attached, or the
     * generic cannot-crop toast otherwise.
     */
    private void handleCropError(Intent result) {
        deleteCropTempFile();
        final Throwable cropError = ImageCropper.getError(result);
        if (cropError != null) {
            Log.e("张伟", "handleCropError: ", cropError);
            Toast.makeText(HJReleasePromoteActivity.this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(HJReleasePromoteActivity.this, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the file only if it exists and is a regular file; a missing file is ignored.
     */
    private void deleteCropTempFile() {
        File tempFile = new File(tempPhotoPath);
        if (tempFile.exists() && tempFile.isFile()) {
            tempFile.delete();
        }
    }

    /**
     * initViews sets this listener. Without one, handleCropResult shows the cannot-crop toast
     * instead of updating the photo.
     */
    public void setImagePickedListener(ImagePickedListener listener) {
        this.imagePickedListener = listener;
    }
}
