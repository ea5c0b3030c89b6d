/*
 * Shows one coupon ticket passed in the launching Intent under the key "ticket" and lets the user
 * claim it when it has no redemption code yet. initViews reads the ticket and sets codeMode from
 * its code and status. It then loads the store or head image, whose callback draws the blurred
 * header and the QR code via showCodeImage, and requests the ticket detail so refreshBusinessList
 * can fill the business list. handleClick finishes the screen on back, or claims the ticket and
 * opens the receive-records screen.
 */
package com.calrezo.module.promotions.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrezo.common.AppSession;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.common.helper.userhelper.HJUserFactory;
import com.calrezo.main.R;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.information.utils.ToastManager;
import com.calrezo.module.merchant.bussmanage.util.QrCodeImageLoader;
import com.calrezo.module.promotions.adapter.BusinessListAdapter;
import com.calrezo.module.promotions.view.BlurUtils;
import com.calrezo.module.userInfo.activity.util.HJProgressDialog;
import com.calrezo.service.networkservice.NetworkApi.ResultCallback;
import com.calrezo.service.networkservice.httpmodel.BaseBusinessVO;
import com.calrezo.service.networkservice.httpmodel.FindUTicketDetailResponse;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.service.networkservice.httpmodel.TicketDetailVO;
import com.calrezo.service.networkservice.httpmodel.TicketVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJCircleImageView;
import com.calrezo.view.HJListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class HJMyCardDetailActivity extends HJModulBaseActivity {
    private ScrollView scrollView;
    private ImageView backImage;
    private Button getButton;//领取按钮
    private RelativeLayout typeLayout;
    /**
     * Read once in initViews and kept for the claim request in handleClick.
     */
    private TicketVO ticket = null;
    private TextView cardNumberView;
    private TextView cardTypeView;
    private TextView termView = null;
    private ImageView titleBackground;
    private TextView titleView6 = null;
    private ImageView codePhoto;
    private HJCircleImageView iconView = null;
    private TextView termDetailView = null;
    private TextView contentView = null;
    private List<BaseBusinessVO> businessList;
    private HJListView listView;
    private BusinessListAdapter adapter;
    private HJLoadingDialog loadingDialog;
    private BitmapUtils bitmapUtils;//网络缓存
    private String codeText;
    private String cardTypeName;
    private String validateCode;
    private AppSession userHelper = AppSession.getInstance();
    private HJProgressDialog progressDialog = null;
    /**
     * -1 when the ticket has no validate code, so no QR code is drawn; 0 for status 1 or 3; 1 for
     * any other status. It also picks the QR colour in showCodeImage and is passed to the list
     * adapter as its selected index.
     */
    private int codeMode = -1;
    private ToastManager infoHelper = ToastManager.getInstance();

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_mycard_detail);
        bitmapUtils= AppUtils.getBitmapUtils(this);
        loadingDialog=new HJLoadingDialog(this);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        backImage = (ImageView) findViewById(R.id.include_img_back);
        ((TextView) findViewById(R.id.include_tx_title)).setText("卡券详情");

        getButton = (Button) findViewById(R.id.get);
        typeLayout = (RelativeLayout) findViewById(R.id.rl_type);

        // getExtras() must be non-null and hold a TicketVO under "ticket"; every later step
        // dereferences it.
        ticket = (TicketVO) this.getIntent().getExtras().getSerializable("ticket");
        cardNumberView = (TextView) findViewById(R.id.card_number);
        cardTypeView = (TextView) findViewById(R.id.card_type);
        titleView6 = (TextView) findViewById(R.id.title);

        iconView = (HJCircleImageView) findViewById(R.id.icon);
        termDetailView = (TextView) findViewById(R.id.term_detail);
        contentView = (TextView) findViewById(R.id.card_detail_content);
        termView = (TextView) findViewById(R.id.card_term);
        listView = (HJListView) findViewById(R.id.ListView_mycard);
        titleBackground = (ImageView) findViewById(R.id.img_title_background);
        codePhoto = (ImageView) findViewById(R.id.code_photo);

        // A null validate code means the ticket has not been claimed. The claim button is shown
        // either way, but it only gets this activity as click listener when issueCount is
        // non-zero, so handleClick can only see R.id.get in that case.
        if (ticket.getValidateCode() == null) {
            if (ticket.getIssueCount() == 0) {
                typeLayout.setVisibility(View.GONE);
                getButton.setVisibility(View.VISIBLE);
                getButton.setBackgroundResource(R.drawable.bt_background_login_grey);
                getButton.setOnClickListener(null);
            } else {
                typeLayout.setVisibility(View.GONE);
                getButton.setBackgroundResource(R.drawable.bt_background_login);
                getButton.setVisibility(View.VISIBLE);
                getButton.setOnClickListener(this);
            }
        } else {

            validateCode = ticket.getValidateCode();
            // For example, a code "ABCDEFGHIJ" becomes " ABCD  EFGH  IJ" through formatCode with
            // groups of 4.
            codeText = null == validateCode ? null : formatCode(ticket.getValidateCode(), 4);
            // Status 1 or 3 shows the code in the grey textColor_nine and leaves typeLayout as
            // laid out; every other status uses darker and blue colours and shows typeLayout.
            if (ticket.getStatus() == 1 || ticket.getStatus() == 3) {
                cardTypeView.setTextColor(ContextCompat.getColor(this, R.color.textColor_nine));
                cardNumberView.setText(codeText);
                cardNumberView.setTextColor(ContextCompat.getColor(this, R.color.textColor_nine));
                getButton.setVisibility(View.GONE);
                codeMode = 0;
            } else {
                cardNumberView.setText(codeText);
                cardNumberView.setTextColor(ContextCompat.getColor(this, R.color.textColor_six));
                cardTypeView.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                typeLayout.setVisibility(View.VISIBLE);
                getButton.setVisibility(View.GONE);
                codeMode = 1;
            }
        }
        if (ticket != null) {
            // Only types 1 to 4 set cardTypeName; for any other type it stays null and the label
            // below reads "null兑换码" through string concatenation.
            switch (ticket.getType()) {
                case 1:
                    cardTypeName ="减免券";
                    break;
                case 2:
                    cardTypeName ="折扣券";
                    break;
                case 3:
                    cardTypeName ="免费券";
                    break;
                case 4:
                    cardTypeName ="已领完";
                    break;
            }
        }

        cardTypeView.setText(cardTypeName+"兑换码");
        titleView6.setText(ticket.getBusinessName());

        // The same icon is used while loading and on failure, so the circle view is never empty
        // during the request.
        bitmapUtils.configDefaultLoadingImage(R.mipmap.img_bussmanage_icon);
        bitmapUtils.configDefaultLoadFailedImage(R.mipmap.img_bussmanage_icon);

        ticket.getBusinessId();
        Log.i("图片", "---Store-->" + ticket.getStoreImage() + "----->" + ticket.getHeadImage());
        // The store image is preferred, then the head image, then the bundled icon. QR drawing
        // waits for this step because showCodeImage is only called from the load callbacks or the
        // fallback branch.
        if (ticket.getStoreImage() != null)
            bitmapUtils.display(iconView, ticket.getStoreImage(), new BitmapLoadCallBack<HJCircleImageView>() {
                @Override
                public void onLoadCompleted(HJCircleImageView container, String uri, Bitmap bitmap,
                                            BitmapDisplayConfig config, BitmapLoadFrom from) {
                    setLoadedBitmap(container, uri, bitmap, config, from);
                }

                @Override
                public void onLoadFailed(HJCircleImageView container, String uri, Drawable drawable) {
                    setFailedImage(container, uri, drawable);
                }

                public void setLoadedBitmap(HJCircleImageView container, String uri, Bitmap bitmap,
                                            BitmapDisplayConfig config, BitmapLoadFrom from) {
                    // The loaded bitmap is reused three times: as the round icon, blurred with
                    // radius 30 for the header background, and as the bitmap handed to the QR
                    // loader.
                    iconView.setImageBitmap(bitmap);
                    titleBackground.setImageBitmap(BlurUtils.blur(bitmap, 30, false));
                    if (codeMode != -1)
                        showCodeImage(validateCode, true,bitmap);
                }

                public void setFailedImage(HJCircleImageView container, String uri, Drawable drawable) {
                    // On a failed load the header keeps whatever it had and the QR code is drawn
                    // with the bundled icon instead.
                    if (codeMode != -1)
                        showCodeImage(validateCode, false,null);
                }
            });
        else if (ticket.getHeadImage() != null) {
            // Same callback body as the store-image branch, used only when the store image is
            // null.
            bitmapUtils.display(iconView, ticket.getHeadImage(), new BitmapLoadCallBack<HJCircleImageView>() {
                @Override
                public void onLoadCompleted(HJCircleImageView container, String uri, Bitmap bitmap,
                                            BitmapDisplayConfig config, BitmapLoadFrom from) {
                    setLoadedBitmap(container, uri, bitmap, config, from);
                }

                @Override
                public void onLoadFailed(HJCircleImageView container, String uri, Drawable drawable) {
                    setFailedImage(container, uri, drawable);
                }

                public void setLoadedBitmap(HJCircleImageView container, String uri, Bitmap bitmap,
                                            BitmapDisplayConfig config, BitmapLoadFrom from) {
                    iconView.setImageBitmap(bitmap);
                    titleBackground.setImageBitmap(BlurUtils.blur(bitmap, 30, false));
                    if (codeMode != -1)
                        showCodeImage(validateCode, true,bitmap);
                }

                public void setFailedImage(HJCircleImageView container, String uri, Drawable drawable) {
                    if (codeMode != -1)
                        showCodeImage(validateCode, false,null);
                }
            });
        } else {
            // With no image URL a blank 400x200 ARGB_8888 bitmap is blurred so the header still
            // gets a bitmap, and the QR code uses the bundled icon.
            iconView.setImageResource(R.mipmap.img_bussmanage_icon);
            Bitmap mBitmap = Bitmap.createBitmap(400,200, Bitmap.Config.ARGB_8888);
            titleBackground.setImageBitmap(mBitmap);
            titleBackground.setImageBitmap(BlurUtils.blur(mBitmap, 30, false));
            if (codeMode != -1)
                showCodeImage(validateCode, false,null);
        }
        termDetailView.setText(AppUtils.formatDate(ticket.getBeginDate()) + "-" + AppUtils.formatDate(ticket.getEndDate()));
        contentView.setText(ticket.getContent());
        UserTokenVO tokenVO = userHelper.getUserToken();
        // When no user is logged in, userId and token are sent as null. The ticket id selects the
        // detail, whose business list is shown on success.
        this.networkApi.findUTicketDetail(tokenVO == null ? null : tokenVO.getUserId(), tokenVO == null ? null : tokenVO.getToken(), AppUtils.getDeviceId(HJMyCardDetailActivity.this), ticket.getId(), new TypeReference<FindUTicketDetailResponse>() {
        }, new ResultCallback<FindUTicketDetailResponse>() {
            @Override
            public void onSuccess2(String tag, FindUTicketDetailResponse response) {
                // Assumes a non-null body; the list is replaced wholesale and the adapter rebuilt.
                TicketDetailVO detailVO = response.getBody();
                businessList = detailVO.getBusinessList();
                refreshBusinessList();
            }

            @Override
            public void onFailure2(HttpException he, String tag) {
                // The dialog is nulled after dismissal so refreshBusinessList and later failures
                // do not dismiss it twice.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    //刷新兑换码
    private void showCodeImage(String code, boolean success, Bitmap bm) {
        Log.i("图片", "----->" + codeMode + "----->" + success);
        // Mode 0 (status 1 or 3) sets code_color on the loader; mode 1 keeps the loader's own
        // colour. In both modes a failed image load falls back to the bundled icon decoded from
        // resources.
        if (codeMode == 0) {
            if (success) {
                QrCodeImageLoader loader = new QrCodeImageLoader(this, codePhoto, code, bm, bitmapUtils);
                loader.setColor(ContextCompat.getColor(this,R.color.code_color));
                loader.showQrCode();
            } else {
                //默认图
                Bitmap mBitmap= BitmapFactory.decodeResource(getResources(),R.mipmap.img_bussmanage_icon);
                QrCodeImageLoader loader = new QrCodeImageLoader(this, codePhoto, code, mBitmap, bitmapUtils);
                loader.setColor(ContextCompat.getColor(this, R.color.code_color));
                loader.showQrCode();
            }
        } else {
            if (success) {
                new QrCodeImageLoader(this, codePhoto, code,bm, bitmapUtils)
                        .showQrCode();
            } else {
                //默认图
                Bitmap mBitmap= BitmapFactory.decodeResource(getResources(),R.mipmap.img_bussmanage_icon);
                new QrCodeImageLoader(this, codePhoto, code, mBitmap, bitmapUtils)
                        .showQrCode();
            }
        }
    }

    //刷新适配器
    private void refreshBusinessList() {
        // A new adapter is built on every refresh and receives codeMode before being attached.
        adapter = new BusinessListAdapter(this, businessList, this);
        adapter.setSelectedIndex(codeMode);
        listView.setAdapter(adapter);
        // Called after setAdapter so the height is computed from the new items.
        AppUtils.adjustListViewHeight(listView);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Scrolls back to the top after the list has changed the content height.
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    protected void initListeners() {
        // The claim button's listener is set in initViews, because it depends on the ticket's
        // state.
        backImage.setOnClickListener(this);

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void handleClick(View view) {
        switch (view.getId()) {
            case R.id.include_img_back:
                this.finish();
                break;
            case R.id.get:
                // A new progress dialog is created per claim; both callbacks dismiss it.
                progressDialog=new HJProgressDialog(this);
                progressDialog.setMessage("正在领取");
                progressDialog.show();
                HJUserFactory.createUserHelper(this).useTicket(ticket, new ResultCallback<StringResponse>() {
                    @Override
                    public void onSuccess2(String tag, StringResponse response) {
                        // On success the screen is replaced by the receive-records screen and this
                        // one finishes, so it never shows the claimed state itself.
                        ToastUtil.showToast(HJMyCardDetailActivity.this, "恭喜您，已领取成功");
                        progressDialog.dismiss();
                        //跳转领取记录
                        startActivity(new Intent(HJMyCardDetailActivity.this, HJReceiveRecordsActivity.class));
                        HJMyCardDetailActivity.this.finish();
                    }

                    @Override
                    public void onFailure2(HttpException he, String tag) {
                        progressDialog.dismiss();
                    }
                });
        }
    }

    /**
     * @param code
     * @param codeSize 每段的字符数
     * @return 返回有空格的字符串
     */
    public static String formatCode(String code, int codeSize) {
        String value = "";
        List<String> codes = new ArrayList<String>();
        // temp is the length of the trailing partial group and len the number of full groups. Both
        // divisions are integer divisions, so Math.floor does not change len. A codeSize of 0
        // throws ArithmeticException, and a null code throws NullPointerException.
        int temp = code.length() % codeSize;
        int len = (int) Math.floor(code.length() / codeSize);
        for (int i = 0; i < len; i++) {
            codes.add(code.substring(i * codeSize, (i + 1) * codeSize) + " ");
        }
        if (temp > 0) {
            // The remainder group gets no trailing space; the empty "" only forces string
            // concatenation.
            codes.add("" + code.substring(len * codeSize, code.length()));
        }
        for (int i = 0; i < codes.size(); i++) {
            value += " " + codes.get(i);
        }
        Log.i("张三", code + "分割段数" + value);
        return value;
    }
}
