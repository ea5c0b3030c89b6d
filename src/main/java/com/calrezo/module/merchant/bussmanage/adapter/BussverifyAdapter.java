/*
 * A ListView adapter that draws each BusinessVO row in one of four layouts and wires the row's
 * buttons to other screens. AppUtils.getBussViewType picks the layout from the row's status and
 * the isManagerView flag. getView first reuses or inflates a holder for that type, binds avatar,
 * highlighted name and split phone numbers through bindBusinessItem, then sets visibility and
 * listeners from the row's roleId. On role "1" rows, ButtonTouchListener measures the space below
 * the touched button against the screen height read in the constructor, and showPopupMenu opens an
 * arrowed popup below or above it. The popup, call dialog and activation notice live in fields
 * shared by all rows, and camera and call actions first pass a PermissionHelper check.
 */
package com.calrezo.module.merchant.bussmanage.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.module.merchant.administrator.activity.HJAdminiActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJBoxManageActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJBussVerifyActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJMerchantsActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJSubShopManageActivity;
import com.calrezo.module.merchant.bussmanage.util.QrCodeImageLoader;
import com.calrezo.module.merchant.bussmanage.view.HJBottomDialog;
import com.calrezo.module.merchant.promotemanage.activity.HJPromoteActivity;
import com.calrezo.view.PromoteDialogs;
import com.calrezo.module.zbar.HJAppCaptureActivity;
import com.calrezo.service.networkservice.httpmodel.BusinessVO;
import com.calrezo.tools.HJBasePopupWindow;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.calrezo.tools.PermissionHelper;
import com.calrezo.view.HJCircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.text.SimpleDateFormat;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

/**
 * 商家管理
 **/
public class BussverifyAdapter extends BaseAdapter {
    private static final String TAG = "HJBussverifyAdapter";
    /**
     * Tag passed to Logger.log by the popup and touch handlers.
     */
    private static final String LOG_TAG = "HJBussverifyAdapter";

    /**
     * Role id sent instead of the row's own roleId whenever the adapter runs in the manager view;
     * openMerchantDetail and openAdminActivity both use it.
     */
    private static final String DEFAULT_ROLE_ID = "3";

    /**
     * Rows are read by position at bind time and again inside click listeners, so a listener reads
     * this field when tapped and sees whatever list is stored at that moment.
     */
    private List<BusinessVO> businessList;

    private Context context;

    /**
     * Null until setSearchKeyword is called; passed as is to AppUtils.highlightText for every
     * title.
     */
    private String searchKeyword;

    /**
     * Jackson mapper configured in the constructor with a slash-separated date format and lenient
     * handling of unknown properties and empty beans.
     */
    private ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Loader supplied by the caller; getView changes its default loading and failure images on
     * every call, so those settings also apply to any other user of the same instance.
     */
    private BitmapUtils bitmapUtils;

    /**
     * Used for the window manager in readScreenHeight, for permission checks and for
     * startActivityForResult; readScreenHeight dereferences it in the constructor, so it has to be
     * non-null there.
     */
    private Activity activity;

    private LinearLayout headerLayout;

    //管理与扫码布局
    private LinearLayout footerLayout,managerLayout,scancodeLayout;

    /**
     * Activation notice from checkBusinessActive, kept so that taps while it is still showing do
     * not open another one.
     */
    private AlertDialog codeDialog;

    /**
     * Fixed at construction; it feeds the view-type choice and swaps the row's roleId for
     * DEFAULT_ROLE_ID in outgoing intents.
     */
    private boolean isManagerView;

    /**
     * Created lazily by the first showCallDialog and reused by every later call.
     */
    private HJBottomDialog callDialog;

    /**
     * Latest popup built by showPopupMenu; PopupClickListener dismisses whatever this field holds
     * when one of its entries is clicked.
     */
    private PopupWindow popupWindow = null;

    //电话号码
    private String phoneNumber;
    /**
     * Shared helper that both openCameraScanner and the call dialog ask before acting.
     */
    private PermissionHelper permissionHelper = PermissionHelper.getInstance();

    /**
     * Single-permission arrays handed to PermissionHelper.checkPermissions for the scanner and for
     * dialling.
     */
    private String[] cameraPermissions = {Manifest.permission.CAMERA};
    private String[] callPermissions = {Manifest.permission.CALL_PHONE};

    //屏幕高度
    private int screenHeight;

    /**
     * Stores the collaborators, configures the Jackson mapper and caches the screen height so
     * later popup placement needs no display lookup.
     */
    public BussverifyAdapter(Context context, List<BusinessVO> businessList,
                             BitmapUtils bitmapUtils, Activity activity, boolean isManagerView) {
        this.context = context;
        this.businessList = businessList;
        this.bitmapUtils = bitmapUtils;
        this.activity = activity;
        this.isManagerView = isManagerView;

        // Dates are written and parsed as year/month/day followed by 24-hour time with seconds.
        objectMapper.setDateFormat(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"));
        // JSON properties that the target class lacks are ignored instead of failing
        // deserialization.
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Objects without serializable properties are written as empty objects instead of
        // throwing.
        objectMapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);

        // Runs after activity is assigned above, because it reads that activity's default display.
        readScreenHeight();
    }

    /**
     * 设置搜索关键字
     */
    public void setSearchKeyword(String searchKeyword) {
        // Rows already on screen keep their old highlighting until they are bound again, for
        // example after notifyDataSetChanged.
        this.searchKeyword = searchKeyword;
    }

    /**
     * 设置商家数据
     */
    public void setBusinessList(List<BusinessVO> businessList) {
        // Stores the reference as given; the list must not be null, since getCount calls size() on
        // it, and on-screen rows change only after the adapter is notified.
        this.businessList = businessList;
    }

    @Override
    public int getCount() {
        // An empty list gives zero rows; a null list makes this call throw NullPointerException.
        return businessList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the BusinessVO itself; callers cast it back from Object.
        return businessList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when rows are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to fall in 0 to 3; getView's two
        // switches handle exactly these four values.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout depends on status and isManagerView together, so the same status can map to
        // different layouts in the two views.
        int status = businessList.get(position).getStatus();
        int viewType = AppUtils.getBussViewType(status, isManagerView);
        return viewType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder of the current type gets assigned; the other three stay null and the
        // second switch touches only the matching one.
        OneHolder oneHolder = null;
        TwoHolder twoHolder = null;
        ThreeHolder threeHolder = null;
        SubShopHolder subShopHolder = null;

        // 默认加载空图片
        bitmapUtils.configDefaultLoadingImage(R.mipmap.img_bussmanage_icon);
        bitmapUtils.configDefaultLoadFailedImage(R.mipmap.img_bussmanage_icon);

        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
                // A recycled view is reused only when it carries a holder under this case's tag
                // key; otherwise it is replaced.
                if (convertView == null || convertView.getTag(R.id.id10) == null) {
                    oneHolder = new OneHolder();

                    // Inflated with no parent, so the root's layout_ attributes are not applied
                    // against the list.
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_bussverify_one, null);

                    oneHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.bussverify_layout_one);
                    oneHolder.avatar = (HJCircleImageView) convertView.findViewById(R.id.img_bussverify_item_one);
                    oneHolder.titleView = (TextView) convertView.findViewById(R.id.title_bussverify_item_one);
                    oneHolder.phone1View = (TextView) convertView.findViewById(R.id.phone1_bussverify_item_one);
                    oneHolder.phone2View = (TextView) convertView.findViewById(R.id.phone2_bussverify_item_one);
                    oneHolder.messageLayout = (RelativeLayout) convertView.findViewById(R.id.rlt_box_message);
                    oneHolder.boxLayout = (RelativeLayout) convertView.findViewById(R.id.rlt_box_box);
                    oneHolder.subshopLayout = (RelativeLayout) convertView.findViewById(R.id.rlt_box_subshop);
                    oneHolder.boxAdminLayout = (RelativeLayout) convertView.findViewById(R.id.rlt_box_admin);
                    oneHolder.introLayout = (RelativeLayout) convertView.findViewById(R.id.rlt_intent_info);
                    oneHolder.administratorLayout = (RelativeLayout) convertView.findViewById(R.id.rlt_administrator);
                    // Keyed tag so the holder can be found again when this view comes back through
                    // convertView.
                    convertView.setTag(R.id.id10, oneHolder);
                } else {
                    oneHolder = (OneHolder) convertView.getTag(R.id.id10);
                }
                break;
            case 1:
                if (convertView == null || convertView.getTag(R.id.id11) == null) {
                    twoHolder = new TwoHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_bussverify_two, null);

                    twoHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.bussverify_layout_two);
                    twoHolder.avatar = (HJCircleImageView) convertView.findViewById(R.id.img_bussverify_item_two);
                    twoHolder.titleView = (TextView) convertView.findViewById(R.id.title_bussverify_item_two);
                    twoHolder.phone1View = (TextView) convertView.findViewById(R.id.phone1_bussverify_item_two);
                    twoHolder.phone2View = (TextView) convertView.findViewById(R.id.phone2_bussverify_item_two);
                    twoHolder.moreImage = (ImageView) convertView.findViewById(R.id.more_bussverify_item_two);
                    twoHolder.codeLayout = (RelativeLayout) convertView.findViewById(R.id.rlt_subshop_code);
                    twoHolder.adminLayout = (RelativeLayout) convertView.findViewById(R.id.rlt_subshop_admin);
                    twoHolder.branchView = convertView.findViewById(R.id.view_branch);
                    convertView.setTag(R.id.id11, twoHolder);
                } else {
                    twoHolder = (TwoHolder) convertView.getTag(R.id.id11);
                }
                break;
            case 2:
                if (convertView == null || convertView.getTag(R.id.id12) == null) {
                    threeHolder = new ThreeHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_bussverify_three, null);

                    threeHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.bussverify_layout_three);
                    threeHolder.avatar = (HJCircleImageView) convertView.findViewById(R.id.img_bussverify_item_three);
                    threeHolder.titleView = (TextView) convertView.findViewById(R.id.title_bussverify_item_three);
                    threeHolder.phone1View = (TextView) convertView.findViewById(R.id.phone1_bussverify_item_three);
                    threeHolder.phone2View = (TextView) convertView.findViewById(R.id.phone2_bussverify_item_three);
                    threeHolder.messageView = (TextView) convertView.findViewById(R.id.mess_bussverify_item_three);

                    convertView.setTag(R.id.id12, threeHolder);
                } else {
                    threeHolder = (ThreeHolder) convertView.getTag(R.id.id12);
                }
                break;
            case 3:
                if (convertView == null || convertView.getTag(R.id.id12) == null) {
                    subShopHolder = new SubShopHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_subshop_one, null);
                    subShopHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.subshop_layout_one);
                    subShopHolder.avatar = (HJCircleImageView) convertView.findViewById(R.id.img_subshop_item_one);
                    subShopHolder.titleView = (TextView) convertView.findViewById(R.id.title_subshop_item_one);
                    subShopHolder.phone1View = (TextView) convertView.findViewById(R.id.phone1_subshop_item_one);
                    subShopHolder.phone2View = (TextView) convertView.findViewById(R.id.phone2_subshop_item_one);
                    subShopHolder.adminLayout = (RelativeLayout) convertView.findViewById(R.id.rlt_subshop_admin);
                    convertView.setTag(R.id.id12, subShopHolder);
                } else {
                    subShopHolder = (SubShopHolder) convertView.getTag(R.id.id12);
                }
                break;
        }

        switch (itemViewType) {
            case 0:
                // Case 0 shows the promotion, box, sub-shop, admin and scanner entries, each shown
                // or hidden by roleId below.
                bindBusinessItem(oneHolder.avatar, oneHolder.titleView, oneHolder.phone1View, oneHolder.phone2View, position);
                //推广管理
                oneHolder.messageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The promotion screen opens only when the business is active; otherwise
                        // checkBusinessActive shows its notice and nothing starts.
                        if (checkBusinessActive(businessList.get(position).getIsActive())) {
                            Intent intent = new Intent(context, HJPromoteActivity.class);
                            intent.putExtra("businessId", businessList.get(position).getId());
                            intent.putExtra("businessName", businessList.get(position).getBusinessName());
                            intent.putExtra("businessAddress", businessList.get(position).getAddress());
                            intent.putExtra("roleId", businessList.get(position).getRoleId());
                            context.startActivity(intent);
                        }
                    }
                });

                //盒子管理
                oneHolder.boxLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same activation gate as the promotion entry; only the business id is
                        // passed to the box screen.
                        if (checkBusinessActive(businessList.get(position).getIsActive())) {
                            Intent intent = new Intent(context, HJBoxManageActivity.class);
                            intent.putExtra("businessId", businessList.get(position).getId());
                            context.startActivity(intent);
                        }
                    }
                });

                // roleId is compared with string literals, so a null roleId throws here. Role "0"
                // shows the box-admin and scanner entries, "1" shows the administrator popup and
                // sub-shop entries, and any other value shows only the scanner. Every branch sets
                // all four visibilities, so a recycled row never keeps entries from its previous
                // business.
                if(businessList.get(position).getRoleId().equals("0")){
                    //设置子店
                    oneHolder.subshopLayout.setVisibility(View.GONE);
                    //设置盒子管理员
                    oneHolder.boxAdminLayout.setVisibility(View.VISIBLE);
                    //设置管理员
                    oneHolder.administratorLayout.setVisibility(View.GONE);
                    //设置打开相机
                    oneHolder.introLayout.setVisibility(View.VISIBLE);
                    //盒子管理员Action
                    oneHolder.boxAdminLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAdminActivity(position);
                        }
                    });
                    oneHolder.introLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openCameraScanner(position);
                        }
                    });
                }else if(businessList.get(position).getRoleId().equals("1")){
                    oneHolder.boxAdminLayout.setVisibility(View.GONE);
                    oneHolder.administratorLayout.setVisibility(View.VISIBLE);
                    oneHolder.subshopLayout.setVisibility(View.VISIBLE);
                    oneHolder.introLayout.setVisibility(View.GONE);
                    int[] locations = new int[2];
                    oneHolder.administratorLayout.getLocationOnScreen(locations);

                    // A touch listener rather than a click listener: ButtonTouchListener needs the
                    // touch-down screen position to measure the space below the button before
                    // showing the popup on release.
                    oneHolder.administratorLayout.setOnTouchListener(new ButtonTouchListener(position));
                    //子商户管理
                    oneHolder.subshopLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Unlike the promotion and box entries, the sub-shop screen is not
                            // gated on isActive.
                            Intent intent = new Intent(context, HJSubShopManageActivity.class);
                            intent.putExtra("businessName", businessList.get(position).getBusinessName());
                            intent.putExtra("businessId", businessList.get(position).getId());

                            context.startActivity(intent);
                        }
                    });
                }else{
                    oneHolder.boxAdminLayout.setVisibility(View.GONE);
                    oneHolder.administratorLayout.setVisibility(View.GONE);
                    oneHolder.subshopLayout.setVisibility(View.GONE);
                    oneHolder.introLayout.setVisibility(View.VISIBLE);
                    oneHolder.introLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openCameraScanner(position);
                        }
                    });
                }

                // Tapping anywhere else on the row opens the merchant detail screen.
                oneHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMerchantDetail(position);
                    }
                });
                break;
            case 1:
                bindBusinessItem(twoHolder.avatar, twoHolder.titleView, twoHolder.phone1View, twoHolder.phone2View, position);

                // Outside the manager view, roles 2 and 3 hide the admin entry and its divider;
                // roleId must parse as an integer or parseInt throws NumberFormatException. The
                // manager view always shows both.
                if (!isManagerView) {
                    String roleID = businessList.get(position).getRoleId();
                    if (Integer.parseInt(roleID) == 3 || Integer.parseInt(roleID) == 2) {
                        twoHolder.adminLayout.setVisibility(View.GONE);
                        twoHolder.branchView.setVisibility(View.GONE);
                    } else {
                        twoHolder.adminLayout.setVisibility(View.VISIBLE);
                        twoHolder.branchView.setVisibility(View.VISIBLE);
                    }
                } else {
                    twoHolder.adminLayout.setVisibility(View.VISIBLE);
                    twoHolder.branchView.setVisibility(View.VISIBLE);
                }

                // 申请中的状态图标
                if (businessList.get(position).getStatus() == 7 || businessList.get(position).getStatus() == 12) {
                    // Status 7 or 12 selects img_no_pass, 5 or 9 selects img_auditing_buss, and
                    // any other status img_no_audit; the image is set on every bind, so recycled
                    // rows are always overwritten.
                    twoHolder.moreImage.setImageResource(R.mipmap.img_no_pass);
                } else if (businessList.get(position).getStatus() == 5 || businessList.get(position).getStatus() == 9) {
                    twoHolder.moreImage.setImageResource(R.mipmap.img_auditing_buss);
                } else {
                    twoHolder.moreImage.setImageResource(R.mipmap.img_no_audit);
                }

                twoHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        openMerchantDetail(position);
                    }
                });
                // The code entry opens the scanner for this row's position.
                twoHolder.codeLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        openCameraScanner(position);
                    }
                });
                // The listener is attached even when adminLayout is hidden above; a hidden view
                // receives no taps.
                twoHolder.adminLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        openAdminActivity(position);
                    }
                });
                break;
            case 2:
                bindBusinessItem(threeHolder.avatar, threeHolder.titleView, threeHolder.phone1View, threeHolder.phone2View, position);
                // Fixed help message with the phone-number part highlighted in blue; the same
                // number is dialled from showCallDialog.
                threeHolder.messageView.setText(AppUtils.highlightText(
                        "请修改商家信息或联系客服400-000-0000", "400-000-0000",
                        R.color.color_blue, context));
                // Tapping the message opens the shared call dialog rather than dialling, so the
                // permission check and the user's confirmation happen there.
                threeHolder.messageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showCallDialog();
                    }
                });
                threeHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        openMerchantDetail(position);
                    }
                });
                break;
            case 3:
                // Case 3 rows bind the common fields and offer only the admin entry and the detail
                // screen.
                bindBusinessItem(subShopHolder.avatar, subShopHolder.titleView, subShopHolder.phone1View, subShopHolder.phone2View, position);
                //管理员管理
                subShopHolder.adminLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAdminActivity(position);
                    }
                });
                subShopHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        openMerchantDetail(position);
                    }
                });
                break;
        }

        // The returned view is either the recycled convertView or a newly inflated layout carrying
        // its holder tag.
        return convertView;
    }

    /**
     * Starts the merchant detail screen with the business id, status and a role id. In the manager
     * view DEFAULT_ROLE_ID replaces the row's role, so a row with roleId "0" is sent with "3".
     */
    private void openMerchantDetail(int position) {
        Intent intent = new Intent(context, HJMerchantsActivity.class);
        intent.putExtra("ruzhu", "商户信息");
        intent.putExtra("businessId", businessList.get(position).getId());
        intent.putExtra("status", businessList.get(position).getStatus());
        if (isManagerView) {
            intent.putExtra("roleId", DEFAULT_ROLE_ID);
        } else {
            intent.putExtra("roleId", businessList.get(position).getRoleId());
        }

        context.startActivity(intent);
    }

    /**
     * Starts the administrator screen with business name, id, owner user id and phone; the role id
     * follows the same manager-view substitution as openMerchantDetail.
     */
    private void openAdminActivity(int position) {
        Intent intent = new Intent(context, HJAdminiActivity.class);
        intent.putExtra("businessName", businessList.get(position).getBusinessName());
        intent.putExtra("businessId", businessList.get(position).getId());

        if (isManagerView) {
            intent.putExtra("roleId", DEFAULT_ROLE_ID);
        } else {
            intent.putExtra("roleId", businessList.get(position).getRoleId());
        }

        intent.putExtra("userId", businessList.get(position).getUserId());
        intent.putExtra("userPhone", businessList.get(position).getUserPhone());

        context.startActivity(intent);
    }

    /**
     * 绑定商家显示数据
     *
     * @param avatarView 用户头像View
     * @param titleView  商家名称View
     * @param phone1View 商家电话1View
     * @param phone2View 商家电话2View
     * @param position   item位置
     */
    private void bindBusinessItem(HJCircleImageView avatarView,
                                  TextView titleView, TextView phone1View, TextView phone2View,
                                  final int position) {
        // 加载头像图片
        if (businessList.get(position).getStoreImg() != null &&
                !businessList.get(position).getStoreImg().equals("")) {
            // Avatar source order is storeImg, then image, then the bundled icon, and a null or
            // empty string counts as missing in both checks.
            bitmapUtils.configDefaultLoadFailedImage(R.mipmap.img_bussmanage_icon);
            bitmapUtils.display(avatarView, businessList.get(position).getStoreImg());
        } else {
            if (businessList.get(position).getImage() != null &&
                    !businessList.get(position).getImage().equals("")) {
                bitmapUtils.configDefaultLoadFailedImage(R.mipmap.img_bussmanage_icon);
                bitmapUtils.display(avatarView, businessList.get(position).getImage());
            } else {
                // Set directly because no URL is loaded; this also clears an avatar left over from
                // a recycled row.
                avatarView.setImageResource(R.mipmap.img_bussmanage_icon);
            }
        }

        // 标题显示
        titleView.setText(AppUtils.highlightText(businessList.get(position).getBusinessName(),
                searchKeyword, R.color.color_blue, context));

        // 商家电话显示
        String[] busPhone = businessList.get(position).getPhoneNumber().split("/");

        // The phone string is split on '/': "a" shows "a"; "a/b" shows "a b" with the second view
        // hidden; "a/b/c" shows "a b" and "c" in the second view. Parts after the third are not
        // shown, a trailing slash drops the empty part because split removes trailing empty
        // strings, and a null phone number throws before the split.
        if (busPhone.length == 1) {
            phone1View.setText(busPhone[0]);
            phone2View.setVisibility(View.GONE);
        } else if (busPhone.length == 2) {
            phone1View.setText(busPhone[0] + " " + busPhone[1]);
            phone2View.setVisibility(View.GONE);
        } else {
            phone1View.setText(busPhone[0] + " " + busPhone[1]);
            phone2View.setVisibility(View.VISIBLE);
            phone2View.setText(busPhone[2]);
        }
    }

    // 显示商家二维码弹窗
    private void showQrCodeDialog(int position) {
        // Builds a centred dialog 80% of the screen wide with the business name, its avatar and a
        // QR image that QrCodeImageLoader produces from the business id and an avatar bitmap.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();

        // show() runs before the content is set because AlertDialog installs its own layout when
        // it is first created, which would replace a view set earlier.
        dialog.show();

        View view = View.inflate(context, R.layout.dialog_code, null);
        TextView txBuss = (TextView) view.findViewById(R.id.tx_buss_code);
        ImageView imvCode = (ImageView) view.findViewById(R.id.img_buss_code);
        final String businessId = businessList.get(position).getId();
        final HJCircleImageView businessPhoto = (HJCircleImageView) view.findViewById(R.id.img_buss_photo);
        txBuss.setText(businessList.get(position).getBusinessName());

        // Only null counts as missing here, so an empty storeImg or image string is handed to
        // loadBusinessPhoto.
        if (businessList.get(position).getStoreImg() == null) {
            if (businessList.get(position).getImage() == null) {
                // The bundled icon is decoded because QrCodeImageLoader takes the avatar as a
                // Bitmap.
                Bitmap bp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_bussmanage_icon);
                businessPhoto.setImageBitmap(bp);
                QrCodeImageLoader imageLoader = new QrCodeImageLoader(context, imvCode, businessId, bp, bitmapUtils);
                imageLoader.showQrCode();
            } else {
                loadBusinessPhoto(businessPhoto, businessList.get(position).getImage(), imvCode, businessList.get(position).getId());
            }
        } else {
            loadBusinessPhoto(businessPhoto, businessList.get(position).getStoreImg(), imvCode, businessList.get(position).getId());
        }

        Window window = dialog.getWindow();
        window.setContentView(view);
        // A transparent window background lets the dialog_code layout supply the visible shape.
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.CENTER);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // For example, a 1080-pixel-wide screen gives an 864-pixel dialog; the int cast truncates
        // any fraction.
        layoutParams.width = (int) (displayMetrics.widthPixels * 0.8);
        window.setAttributes(layoutParams);

        // The back image is the dialog's only close control in this method.
        ImageView backButton = (ImageView) view.findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 加载商家生成二维码
     *
     * @param businessPhoto 商家头像
     * @param imageURI      商家照片URI
     * @param imageView     二维码View
     * @param businessId    商家ID
     */
    private void loadBusinessPhoto(final HJCircleImageView businessPhoto, String imageURI,
                                   final ImageView imageView, final String businessId) {
        // QR generation waits for the avatar callback, using the loaded bitmap on success and the
        // bundled icon on failure, so the QR image always matches the avatar actually shown.
        bitmapUtils.display(businessPhoto, imageURI, new BitmapLoadCallBack<HJCircleImageView>() {

            @Override
            public void onLoadCompleted(HJCircleImageView arg0, String arg1,
                                        Bitmap bitmap, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
                // Only the bitmap matters here; showLoadedPhoto works on the captured
                // businessPhoto and imageView.
                showLoadedPhoto(businessPhoto, arg1, bitmap, arg3, arg4);
            }

            @Override
            public void onLoadFailed(HJCircleImageView view, String arg1,
                                     Drawable drawable) {
                showFallbackPhoto(businessPhoto, arg1, drawable);
            }

            /**
             * 显示商家头像并生成二维码
             */
            public void showLoadedPhoto(HJCircleImageView view, String businessIconPath, Bitmap bitmapDrawable, BitmapDisplayConfig displayConfig, BitmapLoadFrom fromLab) {
                // Supplying a callback replaces xUtils' default display step, so the loaded bitmap
                // has to be placed on the avatar here.
                businessPhoto.setImageBitmap(bitmapDrawable);

                QrCodeImageLoader imageLoader = new QrCodeImageLoader(context, imageView, businessId, bitmapDrawable, bitmapUtils);
                imageLoader.showQrCode();
            }

            /**
             * 使用默认商家头像生成二维码
             */
            public void showFallbackPhoto(HJCircleImageView view, String s, Drawable bitmapDrawable) {
                // The failure drawable is ignored; the QR is built from the bundled icon instead,
                // and the avatar keeps whatever the loader's failure handling left.
                Bitmap bp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_bussmanage_icon);
                // 加载二维码
                QrCodeImageLoader imageLoader = new QrCodeImageLoader(context, imageView, businessId, bp, bitmapUtils);
                imageLoader.showQrCode();
            }
        });
    }

    /**
     * 审核中状态点击拨打按钮弹出框
     */
    private void showCallDialog() {
        // Listeners are attached only when the dialog is first built; later calls just show the
        // same instance again.
        if (callDialog == null) {
            callDialog = new HJBottomDialog(context, R.style.MyDialogStyle);
            callDialog.setContentLayout(R.layout.dialog_callphone);
            TextView imv_cancel = (TextView) callDialog.findViewById(R.id.tv_cancel);
            imv_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    callDialog.dismiss();
                }
            });
            TextView tvPhone = (TextView) callDialog.findViewById(R.id.tv_phone_number);
            // Stored in the field so the click listener reads it at tap time.
            phoneNumber = "400-000-0000";
            tvPhone.setText(phoneNumber);
            tvPhone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dialling happens only when checkPermissions returns true; otherwise the
                    // dialog stays open.
                    if (phoneNumber != null) {
                        if (permissionHelper.checkPermissions((Activity) activity, callPermissions, "请打开拨打电话或读取手机信息权限", true, context.getPackageName())) {
                            AppUtils.callPhone(context, phoneNumber);
                            callDialog.dismiss();
                        }
                    }

                }
            });
        }

        // Showing an already visible dialog again has no extra effect, so repeated taps on the
        // message are harmless.
        callDialog.show();
    }

    //商家是否已激活，isActive为1时才可使用
    private boolean checkBusinessActive(int isActive) {
        // Returns true only for isActive equal to 1. Any other value, including 0, returns false
        // and shows the notice, unless the previous notice is still on screen, so repeated taps do
        // not stack dialogs.
        boolean flg = true;
        if (isActive != 1) {
            if (codeDialog == null || !codeDialog.isShowing()) {
                codeDialog = PromoteDialogs.showPromoteDialogWithCallback(context,
                        "等待实施人员安装盒子后开启此功能", null);
            }
            flg = false;
        }
        return flg;
    }

    /**
     * 显示pop
     */
    private void showPopupMenu(View anchorView, int availableSpace, int position, int preDistance) {
        // Inflates the admin/scan popup, aligns its arrows with the touched button, dims the
        // activity window and shows the popup below the anchor when availableSpace exceeds its
        // height, otherwise above it. It reassigns managerLayout, scancodeLayout and popupWindow,
        // which bindPopupClicks and PopupClickListener read afterwards. Roles 2 and 3 hide the
        // administrator entry; a null roleId makes the string switch throw.
        String roleID = businessList.get(position).getRoleId();

        //加载PopupWindow布局
        View pop = View.inflate(context, R.layout.bussiness_manage_popu, null);
        //管理员
        managerLayout = (LinearLayout) pop.findViewById(R.id.manager);
        //扫码
        scancodeLayout = (LinearLayout) pop.findViewById(R.id.scancode_layout);
        //上下箭头
        ImageView toto = (ImageView) pop.findViewById(R.id.image_part_up);
        ImageView boo = (ImageView) pop.findViewById(R.id.image_part_down);
        switch (roleID) {
            case "0":
            case "1":

                break;
            case "2":
            case "3":
                managerLayout.setVisibility(View.GONE);
                break;
        }

        // measure(0, 0) passes UNSPECIFIED specs on both axes, so the detached layout and its
        // arrow images get their wrap-content sizes before the popup is built.
        pop.measure(0, 0);//提前measure以获取宽高
        popupWindow = new HJBasePopupWindow(context, pop, pop.getMeasuredWidth(), pop.getMeasuredHeight(), true);

        Logger.log(LOG_TAG,popupWindow.getWidth()+"-------<"+popupWindow.getHeight()+"------三角---->"+toto.getMeasuredWidth());
        // Arrow offset from the popup's left edge. For example, a 300-pixel popup, a 200-pixel
        // button (preDistance 200/2-30 = 70) and a 20-pixel arrow give 300-70-10 = 220.
        int distanceH = popupWindow.getWidth() - preDistance - toto.getMeasuredWidth() / 2;
        setLeftMargin(toto, distanceH);
        setLeftMargin(boo, distanceH);
        // Popup width minus anchor width plus 30, used negated as the x offset; a 300-pixel popup
        // over a 200-pixel anchor gives leftShow 130 and x offset -130.
        int leftShow = popupWindow.getWidth() - anchorView.getWidth()+30;
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);/*设置背景之后即使pop布局该背景为透明 点击其它地方也会消失 */

        //设置添加屏幕的背景透明度
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        // Dims the whole activity window to half opacity, and the dismiss listener below restores
        // 1.0; context must be an Activity or these casts throw ClassCastException.
        params.alpha = 0.5f;
        ((Activity) context).getWindow().setAttributes(params);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // Runs after managerLayout and scancodeLayout are reassigned above, because it reads those
        // fields.
        bindPopupClicks(position);

        // The showAsDropDown overload that takes a gravity exists only from API 19; older versions
        // use the three-argument form.
        if (Build.VERSION.SDK_INT >= 19) {
            int height = anchorView.getHeight();
            // Popup height plus anchor height, so the negative y offset lifts the popup above the
            // anchor. For example, a 200-pixel popup over a 60-pixel anchor gives -260, which puts
            // the popup's bottom at the anchor's top.
            int popH = popupWindow.getHeight() + height;
            // Space below the button decides the side: below with the upper arrow, otherwise above
            // with the lower arrow.
            if (availableSpace > popupWindow.getHeight()) {//下方空间足够
                toto.setVisibility(View.VISIBLE);
                boo.setVisibility(View.GONE);
                popupWindow.showAsDropDown(anchorView, -leftShow, -16, Gravity.CENTER_HORIZONTAL);
                Logger.log(LOG_TAG,popupWindow.getWidth()+"----111---<"+popupWindow.getHeight());
            } else {
                toto.setVisibility(View.GONE);
                boo.setVisibility(View.VISIBLE);
                popupWindow.showAsDropDown(anchorView, -leftShow, -popH, Gravity.CENTER_HORIZONTAL);
                Logger.log(LOG_TAG,popupWindow.getWidth()+"----343---<"+popupWindow.getHeight());
            }
        } else {
            if (availableSpace > popupWindow.getHeight()) {
                toto.setVisibility(View.VISIBLE);
                boo.setVisibility(View.GONE);
                popupWindow.showAsDropDown(anchorView, -leftShow, -16);
                Logger.log(LOG_TAG,popupWindow.getWidth()+"----111---<"+popupWindow.getHeight());
            } else {
                toto.setVisibility(View.GONE);
                boo.setVisibility(View.VISIBLE);
                popupWindow.showAsDropDown(anchorView, -leftShow, -0);
                Logger.log(LOG_TAG,popupWindow.getWidth()+"----343---<"+popupWindow.getHeight());
            }
        }

        popupWindow.update();
        /*关闭时恢复屏幕的背景透明度*/
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Reads the attributes fresh on dismiss so the window goes back to full opacity
                // however the popup was closed.
                WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
                params.alpha = 1.0f;
                ((Activity) context).getWindow().setAttributes(params);
            }
        });
    }

    /**
     * 绑定管理事件
     */
    private void bindPopupClicks(int position) {
        // Each entry gets its own listener carrying the same position; a new pair is attached
        // every time the popup opens.
        managerLayout.setOnClickListener(new PopupClickListener(position));
        scancodeLayout.setOnClickListener(new PopupClickListener(position));
    }

    /**
     * Holds the row position captured when the popup opened, dispatches on the clicked view's id,
     * then dismisses the popup, which in turn restores the window opacity.
     */
    class PopupClickListener implements View.OnClickListener {
        int position;

        public PopupClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.manager://管理员
                    openAdminActivity(position);
                    break;
                case R.id.scancode_layout://扫码
                    openCameraScanner(position);
                    break;
            }
            popupWindow.dismiss();
        }
    }

    /**
     * 获取屏幕的高度
     */
    private void readScreenHeight() {
        // Full display height in pixels of the activity's default display; ButtonTouchListener
        // subtracts the button's screen y and its height from it to get the space below the
        // button.
        DisplayMetrics dm = new DisplayMetrics();
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        defaultDisplay.getMetrics(dm);
        screenHeight = dm.heightPixels;
    }

    /**
     * Records the button's screen location on ACTION_DOWN and uses it on ACTION_UP, so an UP
     * always relies on an earlier DOWN having filled location. It returns true for every event,
     * consuming the whole gesture, and a move or cancel just leaves location as recorded.
     */
    class ButtonTouchListener implements View.OnTouchListener {
        private int position;
        private int[] location;

        public ButtonTouchListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A fresh array each press, so the position of the current touch is the one
                    // used on release.
                    location = new int[2];
                    view.getLocationOnScreen(location);
                    Logger.log(LOG_TAG, "---按钮----高度->" + view.getHeight() + "--巨作--/" + location[0] +
                            "------->" + screenHeight + "参考" + (screenHeight - location[1] - view.getHeight()));
                    break;
                case MotionEvent.ACTION_UP:
                    // For example, a 1920-pixel screen with a 100-pixel button whose top is at
                    // 1500 gives 320 pixels below; a 200-pixel-wide button gives a distance of
                    // 200/2-30 = 70.
                    int availableSpace = screenHeight - location[1] - view.getHeight();
                    int distance = view.getWidth() / 2 - 30;
                    showPopupMenu(view, availableSpace, position, distance);
                    break;
            }

            return true;
        }
    }

    /**
     * 打开扫码页面
     */
    private void openCameraScanner(int position) {
        // Starts the scanner for a result with request code 200 and the row position as the
        // "position" extra, so the host activity gets both back in onActivityResult. Nothing
        // starts when the activity is null or finishing, or when the camera permission check
        // returns false.
        if (activity != null && !activity.isFinishing() &&
                permissionHelper.checkPermissions(activity, cameraPermissions,
                        "请打开相机权限", true, context.getPackageName())) {
            // 打开扫一扫
            Intent intent1 = new Intent(activity, HJAppCaptureActivity.class);
            intent1.putExtra("position", position);
            activity.startActivityForResult(intent1, 200);
        }
    }

    /**
     * 设置箭头的左边距
     */
    private void setLeftMargin(View view, int leftMargin) {
        // Replaces the view's layout params with new wrap-content LinearLayout params, so any
        // margins or weight set in the layout XML are lost and only this left margin stays.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(leftMargin, 0, 0, 0);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Views of the case-0 row with the promotion, box, sub-shop, box-admin, administrator and
     * scanner entries; filled once at inflation and reused when the row is recycled.
     */
    class OneHolder {
        RelativeLayout itemLayout;

        HJCircleImageView avatar;

        TextView titleView;

        TextView phone1View;

        TextView phone2View;

        RelativeLayout messageLayout;

        RelativeLayout extraLayout;

        RelativeLayout introLayout;

        RelativeLayout boxLayout;

        RelativeLayout administratorLayout;

        RelativeLayout subshopLayout;

        RelativeLayout boxAdminLayout = null;
    }

    /**
     * Views of the case-1 row; branchView is the divider hidden or shown together with
     * adminLayout, and moreImage carries the status icon.
     */
    class TwoHolder {
        RelativeLayout itemLayout;

        HJCircleImageView avatar;

        TextView titleView;

        TextView phone1View;

        TextView phone2View;

        ImageView moreImage;

        RelativeLayout codeLayout;

        RelativeLayout adminLayout;

        View branchView;
    }

    /**
     * Views of the case-2 row, whose messageView holds the highlighted help text that opens the
     * call dialog.
     */
    class ThreeHolder {
        RelativeLayout itemLayout;

        HJCircleImageView avatar;

        TextView titleView;

        TextView phone1View;

        TextView phone2View;

        TextView messageView;
    }

    /**
     * Views of the case-3 row, bound with the common fields plus the admin entry.
     */
    class SubShopHolder {
        RelativeLayout itemLayout;
        HJCircleImageView avatar;
        TextView titleView;
        TextView phone1View;
        TextView phone2View;
        RelativeLayout extraLayout;
        RelativeLayout adminLayout;
    }
}
