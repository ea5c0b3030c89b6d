/*
 * Binds a list of PromotionVO records into list rows. Each row shows the shop, the validity
 * period, the promotion text, a background image and one address line per business. getView builds
 * or reuses a row through ViewHolder and then wires three kinds of tap: the background opens a
 * full-screen zoom dialog, each address's call icon opens a bottom dialog of up to three numbers
 * that dials after a CALL_PHONE permission check, and the more toggle expands or collapses the
 * extra addresses. setPromotions must supply a list before the adapter is attached, because
 * getCount, getItem and getView read it directly.
 */
package com.calrezo.module.promotions.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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
import com.calrezo.service.networkservice.httpmodel.PromotionVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.HJBaseDialog;
import com.calrezo.tools.PermissionHelper;
import com.calrezo.view.HJCircleImageView;
import com.calrezo.view.HJZoomView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class PreferentialAdapter extends BaseAdapter {
    /**
     * Null until setPromotions is called. The reference is kept as given, so clear empties the
     * caller's own list in place.
     */
    private List<PromotionVO> promotions = null;
    private Context context;
    /**
     * Reassigned to a new full-screen zoom dialog on each background tap, so it holds only the
     * most recent one.
     */
    private Dialog detailDialog = null;
    /**
     * Overwritten with the current row's businesses on every getView call, so it reflects
     * whichever row was bound last. The click listeners look businesses up in promotions by
     * position instead of using this field.
     */
    private List<BaseBusinessVO> businessList;
    /**
     * Reassigned on each call-icon tap through createDialog. The cancel button's listener reads
     * this field when clicked, so it dismisses whichever dialog the field holds at that moment.
     */
    private Dialog phoneDialog;
    private BitmapUtils bitmapUtils;
    /**
     * Used together with permissions when a number is tapped. It is passed the rationale text and
     * the package name along with the permission list.
     */
    private PermissionHelper permissionManager = PermissionHelper.getInstance();
    private String[] permissions = {"android.permission.CALL_PHONE"};
    /**
     * Kept separately from context because its window manager sizes the zoom dialog and it is the
     * Activity handed to the permission check.
     */
    private Activity activity;

    public PreferentialAdapter(Context context, Activity activity) {
        super();
        this.context = context;
        this.activity = activity;
        // Created once per adapter and reused for every image load in getView.
        bitmapUtils = AppUtils.getBitmapUtils(this.context);

    }

    public void setPromotions(List<PromotionVO> promotions) {
        this.promotions = promotions;
    }

    /**
     * Keeps the promotions reference, so once a list has been set getCount returns 0 afterwards.
     */
    public void clear() {
        if (promotions != null) {
            promotions.clear();
        }
    }

    public int getCount() {
        return promotions.size();
    }

    public Object getItem(int position) {
        return promotions.get(position);
    }

    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list contents shift.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means there is no recycled row, so the layout is inflated once and
        // its child views are cached in a ViewHolder stored as the tag. Otherwise the cached
        // lookups are reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_preferential, null);
            holder.shopName = (TextView) convertView.findViewById(R.id.tv_name_shop);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time_preferential);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title_preferential);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content_preferential);
            holder.shopPhoto = (HJCircleImageView) convertView.findViewById(R.id.img_photo_shop);
            holder.background = (ImageView) convertView.findViewById(R.id.img_backround);
            holder.addressLayout = (LinearLayout) convertView.findViewById(R.id.llt_address);
            holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.llt_more);
            holder.moreIcon = (ImageView) convertView.findViewById(R.id.img_more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PromotionVO promotionVO = promotions.get(position);
        holder.shopName.setText(promotionVO.getBusinessName());
        // Shows the two formatted dates joined by " - ", followed by a fixed suffix.
        holder.time.setText(AppUtils.formatDate(promotionVO.getBeginDate()) + " - " + AppUtils.formatDate(promotionVO.getEndDate()) + "有效");
        holder.title.setText(promotionVO.getTitle());
        holder.content.setText(promotionVO.getContent());
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Caps the decoded bitmap size at the screen's pixel dimensions. This runs on every bind,
        // before the background load.
        bitmapUtils.configDefaultBitmapMaxSize(dm.widthPixels, dm.heightPixels);
        // Only null falls back to the bundled image. An empty string is still handed to the
        // loader, unlike the shop-photo check below.
        if (promotionVO.getImage() != null) {
            bitmapUtils.display(holder.background, promotionVO.getImage());
        } else {
            holder.background.setImageResource(R.mipmap.img_83);
        }

        // A fresh listener is set on every bind, replacing the one a recycled view still carries,
        // so it captures this row's position.
        holder.background.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                detailDialog = new HJBaseDialog(context, R.style.Dialog_Fullscreen);
                LayoutInflater in = LayoutInflater.from(context);
                View view = in.inflate(R.layout.dialog_zoomimageview_tools, null);
                // The dialog is shown before its content is set. findViewById on the dialog then
                // finds the zoom view inside that content.
                detailDialog.show();
                detailDialog.setContentView(view);
                HJZoomView hjZoomView = (HJZoomView) detailDialog.findViewById(R.id.hjzoom);


                hjZoomView.setListener(new HJZoomView.ZoomListener() {
                    public void onSingleTap() {
                        detailDialog.cancel();
                    }

                    @Override
                    public void onLongPress2() {

                    }
                });
                // Copies the drawable the row's background holds at tap time, so the zoom shows
                // exactly what the row shows without loading the image again.
                hjZoomView.setImageDrawable(holder.background.getDrawable());
                Log.i("mPhotoBitMap", "setOnClickListener = " + position);

                // Setting the window to the display's full width and height after show() makes the
                // zoom dialog cover the screen.
                Window window = detailDialog.getWindow();
                WindowManager windowManager = activity.getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = dm.widthPixels;
                params.height = dm.heightPixels;
                window.setAttributes(params);
            }
        });

        //设置商铺的头像，假如有头像，显示头像，假如没有，显示商铺图片，都没有显示默认的
        if (promotionVO.getHeadImage() != null && !promotionVO.getHeadImage().equals("")) {
            bitmapUtils.display(holder.shopPhoto, promotionVO.getHeadImage());
        } else if (promotionVO.getStoreImage() != null && !promotionVO.getStoreImage().equals("")) {
            bitmapUtils.display(holder.shopPhoto, promotionVO.getStoreImage());
        } else {
            holder.shopPhoto.setImageResource(R.mipmap.img_bussmanage_icon);
        }
        businessList = promotions.get(position).getBusinessList();
        // The toggle appears only when there is more than one business. For example, 3 businesses
        // show it and 1 hides it.
        if (businessList.size() > 1) {
            holder.moreLayout.setVisibility(View.VISIBLE);
        } else {
            holder.moreLayout.setVisibility(View.GONE);
        }
        // A recycled row still holds the previous row's address views, so they are removed before
        // this row's are added.
        holder.addressLayout.removeAllViews();
        for (int i = 0; i < businessList.size(); i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_mycard_detail, null);
            TextView card_address = (TextView) view.findViewById(R.id.card_address);
            ImageView image_call = (ImageView) view.findViewById(R.id.image_call);
            // The tag carries the business index so the listener can find the matching phone
            // number.
            image_call.setTag(i);
            card_address.setText(businessList.get(i).getAddress());
            image_call.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    phoneDialog = createDialog(1, R.layout.dialog_more_phone);
                    TextView tv_cancel = (TextView) phoneDialog.findViewById(R.id.tv_cancel);
                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            phoneDialog.dismiss();
                        }
                    });
                    // Reads the business from promotions using the captured position and this tag,
                    // not from the businessList field, which may by now hold another row's data.
                    int tag = (int) v.getTag();
                    String s = promotions.get(position).getBusinessList().get(tag).getPhone();
                    // Numbers are stored as one string separated by "/". For example, "A/B" yields
                    // two entries, so slots 1 and 2 become visible and slot 3 stays as the layout
                    // defines it.
                    final String[] split = s.split("/");
                    final LinearLayout llt_phone_number_1 = (LinearLayout) phoneDialog.findViewById(R.id.llt_phone_number_1);
                    final LinearLayout llt_phone_number_2 = (LinearLayout) phoneDialog.findViewById(R.id.llt_phone_number_2);
                    final LinearLayout llt_phone_number_3 = (LinearLayout) phoneDialog.findViewById(R.id.llt_phone_number_3);
                    List<LinearLayout> linearLayouts = new ArrayList<LinearLayout>();
                    linearLayouts.add(llt_phone_number_1);
                    linearLayouts.add(llt_phone_number_2);
                    linearLayouts.add(llt_phone_number_3);
                    TextView tv_phone_number_1 = (TextView) phoneDialog.findViewById(R.id.tv_phone_number_1);
                    TextView tv_phone_number_2 = (TextView) phoneDialog.findViewById(R.id.tv_phone_number_2);
                    TextView tv_phone_number_3 = (TextView) phoneDialog.findViewById(R.id.tv_phone_number_3);
                    List<TextView> textViews = new ArrayList<TextView>();
                    textViews.add(tv_phone_number_1);
                    textViews.add(tv_phone_number_2);
                    textViews.add(tv_phone_number_3);
                    // The loop stops at whichever is shorter, so any number beyond the third is
                    // never shown.
                    for (int i = 0; i < split.length && i < linearLayouts.size(); i++) {
                        linearLayouts.get(i).setVisibility(View.VISIBLE);
                        Log.i("张三", "" + i);
                        textViews.get(i).setText(split[i]);
                        final int finalI = i;
                        linearLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Trimmed at tap time so spaces around the separators are dropped.
                                // An empty result, such as the middle entry of "A//B", dials
                                // nothing.
                                String phone = split[finalI].trim();
                                if (phone != null && !phone.equals("")) {
                                    // Dials only when checkPermissions returns true.
                                    if (permissionManager.checkPermissions((Activity) activity, permissions, "请打开拨打电话或读取手机信息权限", true, context.getPackageName())) {
                                        AppUtils.callPhone(context, phone);
                                    }
                                }
                            }
                        });
                    }

                    phoneDialog.show();
                }


            });
            holder.addressLayout.addView(view);

        }
        // Each bind starts collapsed, with every address after the first hidden. For example, with
        // 3 businesses, children 1 and 2 are hidden. The indexes line up because the loop above
        // added exactly one view per business.
        for (int i = 1; i < promotions.get(position).getBusinessList().size(); i++) {
            holder.addressLayout.getChildAt(i).setVisibility(View.GONE);
        }
        holder.moreLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The row's own state decides: its second address is showing when expanded.
                if (holder.addressLayout.getChildCount() > 1 && holder.addressLayout.getChildAt(1).getVisibility() == View.VISIBLE) {
                    for (int i = 1; i < promotions.get(position).getBusinessList().size(); i++) {
                        holder.addressLayout.getChildAt(i).setVisibility(View.GONE);
                        // Rotation 0 marks the collapsed state and 180 the expanded one. It is set
                        // once per toggled address, with the same result each time.
                        holder.moreIcon.setRotation(0);
                    }
                } else {
                    for (int i = 1; i < promotions.get(position).getBusinessList().size(); i++) {
                        holder.addressLayout.getChildAt(i).setVisibility(View.VISIBLE);
                        holder.moreIcon.setRotation(180);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Builds a bottom-anchored, full-width, untitled dialog that closes on an outside touch. Only
     * dialogType 1 creates a dialog, so callers pass 1.
     */
    public final Dialog createDialog(int dialogType, int layoutId) {
        Dialog dialog = null;
        if (dialogType == 1) {
            dialog = new HJBaseDialog(context, R.style.MyDialogStyle);
        }

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);
        // requestWindowFeature must come before setContentView, because Android rejects feature
        // requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layoutId);

        return dialog;
    }


    /**
     * Caches each row's child views so getView skips repeated findViewById calls on recycled rows.
     */
    class ViewHolder {
        TextView shopName;
        TextView time;
        TextView title;
        TextView content;
        HJCircleImageView shopPhoto;
        ImageView background;
        LinearLayout addressLayout;
        LinearLayout moreLayout;
        ImageView moreIcon;
    }

}
