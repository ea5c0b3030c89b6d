/*
 * Shows the details of one promotion, either a discount promotion or a card promotion, and lets
 * the merchant reopen it in the editor. loadData reads the promotion id, status and business
 * details from the launching intent, then registers three request ids with a TaskTracker before
 * firing three independent requests: promotion info, tags and sub-businesses. Each callback marks
 * its own id complete and fills its own part of the screen, so the responses may arrive in any
 * order. The promotion-info callback also stores the promotion type, which handleClick later reads
 * to tell the editor what kind of promotion it is editing. A successful edit result is passed
 * straight back to this screen's caller, and this screen then closes.
 */
package com.calrezo.module.merchant.promotemanage.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.module.merchant.promotemanage.util.ZoomImageDialog;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.busimanagehttpmodel.MFindPromotionInfoResponse;
import com.calrezo.service.networkservice.busimanagehttpmodel.MFindPromotionSubBusinessResponse;
import com.calrezo.service.networkservice.busimanagehttpmodel.MFindTagsByPromotionIdResponse;
import com.calrezo.service.networkservice.busimanagehttpmodel.MPromotionVO;
import com.calrezo.service.networkservice.busimanagehttpmodel.MSubBusinessVO;
import com.calrezo.service.networkservice.busimanagehttpmodel.MTagVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tracker.TaskTracker;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class HJCardOrPromoteDetailActivity extends HJModulBaseActivity {

    /**
     * Request ids handed to taskTracker, one for each request sent from loadData. Each callback
     * completes its own id on both success and failure.
     */
    private static final int REQUEST_PROMOTE_INFO = 100;
    private static final int REQUEST_TAGS = 101;
    private static final int REQUEST_SUB_BUSINESS = 102;

    /**
     * Copied from the promotion response in fillPromotionInfo: 0 selects the discount-promotion
     * layout and any other value selects the card layout. Until the info request succeeds it keeps
     * its default of 0, so handleClick would then open the editor with "pro".
     */
    private int type;

    private int promoteId;
    private int promoteType;
    /**
     * Read from the intent and sent on to the editor as a string. Values 1 and 3 relabel the right
     * header button as the re-edit action.
     */
    private int status;

    private String businessId, businessName, businessAddress, roleId;
    private NetworkApi networkService = NetworkApi.getInstance();
    private TaskTracker taskTracker = null;

    private HJLoadingDialog loadingDialog = null;

    private RelativeLayout imageLayout;

    private BitmapUtils bitmapUtils;

    private MPromotionVO promotion;
    /**
     * Store ids covered by the promotion. They are rebuilt on each sub-business success, with the
     * parent business first when the response flags one.
     */
    private List<String> subBusinessIds;


    // 潜在顾客、用户特征
    private String potentialCustomers, userTags, emptyText = "";
    /**
     * Trade-area tag names, each followed by "、", collected by loadTags. The trailing separator is
     * trimmed off when the summary is built.
     */
    private StringBuffer potentialTagsBuffer = new StringBuffer();
    private StringBuffer userTagsBuffer = new StringBuffer();
    /**
     * Final tag summary that loadTags shows in releaseProjectText; it is only filled once the last
     * tag has been processed.
     */
    private StringBuffer summaryBuffer = new StringBuffer();

    private LinearLayout reviewLayout, cardTypeLayout, countLayout,
            part4Layout, publishDateLayout;

    private View publishDivider, reviewDivider, resultLine, countDivider, part4Divider;

    private TextView titleText, nameText, cardTypeText, countText,
            publishDateText, promoteRuleText, createDateText, validityDateText,
            storeText, releaseProjectText, pushTypeText, percentExchangeText,
            countGetText, countExchangeText, percentGetText;

    private TextView unusedText, rightHeadText, opinionText;

    private ImageView leftHeadImage, showImage;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_pronote_detail);

        titleText = (TextView) findViewById(R.id.include_title_head);

        leftHeadImage = (ImageView) findViewById(R.id.include_left_head);

        nameText = (TextView) findViewById(R.id.name);

        cardTypeText = (TextView) findViewById(R.id.card_type);

        countText = (TextView) findViewById(R.id.count);

        promoteRuleText = (TextView) findViewById(R.id.promote_rule);

        createDateText = (TextView) findViewById(R.id.create_date);

        publishDateText = (TextView) findViewById(R.id.publish_date);

        validityDateText = (TextView) findViewById(R.id.validity_date);

        storeText = (TextView) findViewById(R.id.store);

        releaseProjectText = (TextView) findViewById(R.id.release_project);

        pushTypeText = (TextView) findViewById(R.id.push_type);

        countGetText = (TextView) findViewById(R.id.count_get);

        countExchangeText = (TextView) findViewById(R.id.count_exchange);

        percentGetText = (TextView) findViewById(R.id.percent_get);

        percentExchangeText = (TextView) findViewById(R.id.percent_exchange);

        reviewLayout = (LinearLayout) findViewById(R.id.part_0);

        cardTypeLayout = (LinearLayout) findViewById(R.id.ll_card_type);

        countLayout = (LinearLayout) findViewById(R.id.ll_count);

        countDivider = findViewById(R.id.view2);

        part4Layout = (LinearLayout) findViewById(R.id.part_4);

        imageLayout = (RelativeLayout) findViewById(R.id.part_4_image);

        rightHeadText = (TextView) findViewById(R.id.include_right_head);

        showImage = (ImageView) findViewById(R.id.show_image);

        // Kept for fillPromotionInfo, which loads the promotion image from its URL into showImage.
        bitmapUtils = AppUtils.getBitmapUtils(this);

        publishDateLayout = (LinearLayout) findViewById(R.id.ll_pub_date);

        opinionText = (TextView) findViewById(R.id.opinion);

        publishDivider = findViewById(R.id.publish_view);

        reviewDivider = findViewById(R.id.view);

        resultLine = findViewById(R.id.result_line);

        part4Divider = findViewById(R.id.view1);

    }

    @Override
    protected void initListeners() {
        leftHeadImage.setOnClickListener(this);
        rightHeadText.setOnClickListener(this);
        showImage.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Missing int extras fall back to -1. Status is read under the key "ststus", while
        // handleClick sends it to the editor under "status".
        promoteId = getIntent().getIntExtra("promoteId", -1);
        promoteType = getIntent().getIntExtra("promoteType", -1);
        status = getIntent().getIntExtra("ststus", -1);
        businessId = getIntent().getStringExtra("businessId");
        businessName = getIntent().getStringExtra("businessName");
        businessAddress = getIntent().getStringExtra("businessAddress");
        roleId = getIntent().getStringExtra("roleId");

        // Any other status keeps whatever header text the layout provides.
        if (status == 3 || status == 1) {
            rightHeadText.setText("重新编辑");
        }

        // The callback dismisses the loading dialog through the loadingDialog field, so the field
        // must hold the dialog by the time the tracker reports completion.
        this.taskTracker = new TaskTracker(new TaskTracker.Callback() {
            @Override
            public void onAllDone() {
                AppUtils.dismissLoadingDialog(HJCardOrPromoteDetailActivity.this, loadingDialog);
            }
        });

        // All three ids are registered before any request is sent. Every success and failure
        // callback calls complete with its own id, so onAllDone dismisses the dialog
        // whatever the outcome of each request.
        this.taskTracker.register(new int[]{REQUEST_PROMOTE_INFO, REQUEST_TAGS, REQUEST_SUB_BUSINESS});
        loadingDialog = new HJLoadingDialog(this);

        // The three requests go out back to back without waiting for each other. Their callbacks
        // write to separate views, so arrival order does not change what is shown.
        loadPromotionInfo();
        loadTags();
        loadSubBusiness();
    }

    private void loadPromotionInfo() {
        networkService.findPromotionInfo(Integer.toString(promoteId),
                promoteType, new TypeReference<MFindPromotionInfoResponse>() {
                },
                new NetworkApi.ResultCallback<MFindPromotionInfoResponse>() {
                    @Override
                    public void onSuccess2(String responseDescription,
                                  MFindPromotionInfoResponse response) {
                        // Completion is reported before the body is used, so the tracker counts
                        // this request even if filling the views throws.
                        taskTracker.complete(REQUEST_PROMOTE_INFO);
                        promotion = response.getBody();
                        fillPromotionInfo();
                    }

                    @Override
                    public void onFailure2(HttpException error,
                                  String errorDescription) {
                        taskTracker.complete(REQUEST_PROMOTE_INFO);
                    }
                });
    }

    private void loadTags() {
        networkService.findTagsByPromotionId(String.valueOf(promoteId),
                String.valueOf(promoteType), new TypeReference<MFindTagsByPromotionIdResponse>() {

                },
                new NetworkApi.ResultCallback<MFindTagsByPromotionIdResponse>() {
                    @Override
                    public void onSuccess2(String responseDescription, MFindTagsByPromotionIdResponse response) {
                        Log.i("HJNetworkService", "特征" + responseDescription);
                        taskTracker.complete(REQUEST_TAGS);
                        // With no tags, the release-project text stays as the layout defines it.
                        List<MTagVO> tagVOList = response.getBody();
                        if (tagVOList == null || tagVOList.isEmpty()) {
                            return;
                        }
                        // A type-3 tag wins outright: its name becomes the whole text and the
                        // method returns. Any tags gathered before it are discarded and no summary
                        // is built.
                        for (int i = 0; i < tagVOList.size(); i++) {
                            // 类型为3的标签直接作为发布项目显示
                            if (tagVOList.get(i).getType() == 3) {
                                releaseProjectText.setText(tagVOList.get(i).getTagName());
                                return;
                            }

                            // 当获取到的特征标签为商圈时
                            if (tagVOList.get(i).getType() == 2) {
                                potentialTagsBuffer.append(tagVOList.get(i).getTagName() + "、");
                            }
                            // 当获取到的特征标签为用户特征时
                            else if (tagVOList.get(i).getType() == 1) {
                                userTagsBuffer.append(tagVOList.get(i).getTagName() + "、");
                            }

                            // The summary is built only on the last index. For example, type-2
                            // tags X and Y with type-1 tag Z give "潜在顾客（商圈：X、Y；用户特征：Z）". Tags of
                            // any other type are skipped but still let the loop reach this step.
                            if (i == tagVOList.size() - 1) {
                                if (potentialTagsBuffer.length() != 0) {
                                    // Dropping the last character removes the trailing "、", so
                                    // "X、Y、" becomes "X、Y".
                                    potentialCustomers = potentialTagsBuffer.substring(0, potentialTagsBuffer.length() - 1);
                                    summaryBuffer.append("潜在顾客（商圈：" + potentialCustomers);
                                }
                                if (userTagsBuffer.length() != 0) {
                                    userTags = userTagsBuffer.substring(0, userTagsBuffer.length() - 1);
                                    if (potentialTagsBuffer.length() != 0) {
                                        summaryBuffer.append("；用户特征：" + userTags + "）");
                                    } else {
                                        // Only user-feature tags: the bracket is opened and closed
                                        // in one append.
                                        summaryBuffer.append("潜在顾客（用户特征：" + userTags + "）");
                                    }
                                } else if (potentialTagsBuffer.length() != 0) {
                                    // No user-feature tags: closes the bracket that was opened
                                    // after the trade-area names.
                                    summaryBuffer.append("）");
                                }
                                releaseProjectText.setText(summaryBuffer);
                            }

                        }

                    }

                    @Override
                    public void onFailure2(HttpException error, String errorDescription) {
                        taskTracker.complete(REQUEST_TAGS);
                    }
                });
    }

    private void loadSubBusiness() {
        networkService.findPromotionSubBusiness(String.valueOf(promoteId),
                promoteType, new TypeReference<MFindPromotionSubBusinessResponse>() {

                },
                new NetworkApi.ResultCallback<MFindPromotionSubBusinessResponse>() {
                    @Override
                    public void onSuccess2(String responseDescription,
                                  MFindPromotionSubBusinessResponse response) {
                        taskTracker.complete(REQUEST_SUB_BUSINESS);
                        // A parent business is listed before the sub-businesses in both the id
                        // list and the display text.
                        boolean isFatherBusiness = response
                                .isFatherBusiness();
                        String subBusinessNames = emptyText;
                        if (subBusinessIds == null) {
                            subBusinessIds = new ArrayList<String>();
                        }
                        // Clearing a list created once means a repeated response replaces the ids
                        // rather than appending to them.
                        subBusinessIds.clear();
                        if (isFatherBusiness) {
                            subBusinessIds.add(response.getFatherBusinessId());
                            subBusinessNames = response.getFatherBusinessName();
                        }
                        List<MSubBusinessVO> responseList = response
                                .getBody();
                        if (responseList != null && !responseList.isEmpty()) {
                            MSubBusinessVO vo;
                            String name;
                            // Names are joined with "，" once the text is non-empty. With parent A
                            // and sub-businesses B and C the result is "A，B，C"; without a parent
                            // it is "B，C".
                            for (int i = 0; i < responseList.size(); i++) {
                                vo = responseList.get(i);
                                subBusinessIds.add(vo.getId());
                                name = vo.getBusinessName();
                                if (subBusinessNames == null
                                        || subBusinessNames.isEmpty()) {
                                    subBusinessNames = subBusinessNames
                                            + name;
                                }
                                // 已有名称时在字符串拼接时加入“，”以作区分
                                else {
                                    subBusinessNames = subBusinessNames + "，"
                                            + name;
                                }
                            }
                        }

                        // An empty body and no parent leave an empty store line.
                        storeText.setText(subBusinessNames);
                    }

                    @Override
                    public void onFailure2(HttpException error,
                                  String errorDescription) {
                        taskTracker.complete(REQUEST_SUB_BUSINESS);
                    }
                });
    }

    private void fillPromotionInfo() {

        type = promotion.getType();

        // 发布日期
        Date publicDate = promotion.getPublishTime();
        // 当发布日期存在时进行显示设置
        Log.i("发布日期", "发布日期" + publicDate);
        Log.i("发布日期", "发布日期转化" + AppUtils.formatDate(publicDate));
        // With no publish time, the publish-date row and its divider are hidden instead of showing
        // an empty date.
        if (publicDate == null || publicDate.equals("")) {
            publishDateLayout.setVisibility(View.GONE);
            publishDivider.setVisibility(View.GONE);
        } else {
            publishDateText.setText(AppUtils.formatDate(publicDate));
        }

        // Both branches show the review row with the reviewer's suggestion only for status 3; for
        // other statuses they hide the result line instead.
        if (type == 0) {

            // 当状态为审核未通过时进行显示设置
            if (promotion.getStatus() == 3) {
                reviewLayout.setVisibility(View.VISIBLE);
                opinionText.setText(promotion.getSuggestion());
            } else {
                resultLine.setVisibility(View.GONE);
            }

            titleText.setText("优惠促销详情");

            // 当该促销信息为优惠促销时，进行以下显示设置
            cardTypeLayout.setVisibility(View.GONE);
            countLayout.setVisibility(View.GONE);
            reviewDivider.setVisibility(View.GONE);
            countDivider.setVisibility(View.GONE);

            // Discount promotions hide the counts section and show the image area instead.
            part4Layout.setVisibility(View.GONE);
            part4Divider.setVisibility(View.GONE);

            // 当优惠促销有图片时，进行显示设置
            imageLayout.setVisibility(View.VISIBLE);
            // A null or empty image URL shows the bundled icon. Otherwise the same icon is set as
            // the fallback before the remote image is loaded.
            if (promotion.getImage() == null || promotion.getImage().equals("")) {
                showImage.setImageResource(R.mipmap.img_bussmanage_icon);
            } else {
                bitmapUtils.configDefaultLoadFailedImage(R.mipmap.img_bussmanage_icon);
                bitmapUtils.display(showImage, promotion.getImage());
            }

            nameText.setText(AppUtils.toDisplayText(promotion.getTitle()));

            fillCommonFields();

        } else {

            // 当状态为审核未通过时进行显示设置
            if (promotion.getStatus() == 3) {
                reviewLayout.setVisibility(View.VISIBLE);
                opinionText.setText(promotion.getSuggestion());
            } else {
                resultLine.setVisibility(View.GONE);
            }

            // 当该促销信息为卡券促销时，进行以下显示设置
            titleText.setText("卡券促销详情");

            // This is the same value as type, so it is nonzero here. 1 maps to the
            // reduction-coupon label, 2 to the discount-coupon label, and any other value,
            // negatives included, to the free-coupon label.
            int cardType = promotion.getType();
            String cardTypeStr = "";
            if (cardType == 1) {
                cardTypeStr = "减免券";
            } else if (cardType == 2) {
                cardTypeStr = "折扣券";
            } else {
                cardTypeStr = "免费券";
            }

            cardTypeText.setText(cardTypeStr);

            nameText.setText(AppUtils.toDisplayText(promotion.getTitle()));

            // 获取卡券总数
            int totalCount = promotion.getTotalCount();

            // 总数-已发布数
            int unIssuedCount = totalCount - promotion.getIssueCount();

            // 已兑数
            int countExchange = promotion.getUsedCount();

            countGetText.setText(Integer.toString(unIssuedCount));
            countText.setText(Integer.toString(totalCount));
            countExchangeText.setText(Integer.toString(countExchange));

            percentGetText.setText(formatPercent(totalCount,
                    unIssuedCount));
            percentExchangeText
                    .setText(formatPercent(totalCount, countExchange));

            fillCommonFields();
        }

    }

    private String formatPercentDecimal(int total, int param) {
        double number1 = 1;
        number1 = number1 * param;
        if (number1 == 0) {
            return "0.00%";
        }
        DecimalFormat decimalFormat = new DecimalFormat("##.00%");
        return decimalFormat.format(number1 / (total * 1.0));
    }

    private String formatPercent(int total, int param) {
        // A zero total returns early, so the division below never produces NaN or infinity.
        if (total == 0) {
            return "0.00%";
        }
        // 取得百分比格式类
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        // 取得两位小数的百分比
        numberFormat.setMinimumFractionDigits(2);
        // The number is formatted as a percent using the device locale with at least two decimals.
        // For example, 50 of 200 gives 0.25, shown as "25.00%" in an English locale.
        return numberFormat.format(param * 1.0 / (total * 1.0));
    }

    private void fillCommonFields() {
        int channel = promotion.getChannel();
        String channelStr = "";
        // Channel 0 means no push, 1 means SMS, and 3 means SMS plus WiFi push. Any other value,
        // including 2, is shown as WiFi push only.
        if (channel == 0) {
            channelStr = "无";
        } else if (channel == 1) {
            channelStr = "短信推送";
        } else if (channel == 3) {
            channelStr = "短信推送、全城WiFi推送";
        } else {
            channelStr = "全城WiFi推送";
        }

        pushTypeText.setText(channelStr);

        // 促销规则
        promoteRuleText.setText(AppUtils.toDisplayText(promotion.getContent()));

        // 创建日期
        createDateText.setText(AppUtils.formatDate(promotion
                .getCreationDate()));
        // 有效日期
        validityDateText.setText(AppUtils
                .formatDate(promotion.getBeginDate())
                + "-"
                + AppUtils.formatDate(promotion
                .getEndDate()));

    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.show_image:
                // Opens the zoom dialog on the ImageView that was clicked, so it shows whichever
                // image is currently displayed, the placeholder included.
                new ZoomImageDialog(HJCardOrPromoteDetailActivity.this,
                        HJCardOrPromoteDetailActivity.this).show((ImageView) v);
                break;

            case R.id.include_left_head:
                finish();
                break;

            case R.id.include_right_head:
                // Opens the editor for this promotion, passing along the ids and business details
                // this screen received.
                Intent intent = new Intent(HJCardOrPromoteDetailActivity.this,
                        HJReleasePromoteActivity.class);
                // type is 0 for a discount promotion, so the editor gets "pro"; it gets "card" for
                // any other type.
                if (type == 0) {
                    intent.putExtra("type", "pro");
                } else {
                    intent.putExtra("type", "card");
                }
                intent.putExtra("promoteId", promoteId);
                intent.putExtra("promoteType", promoteType);
                intent.putExtra("businessId", businessId);
                intent.putExtra("businessName", businessName);
                intent.putExtra("businessAddress", businessAddress);
                intent.putExtra("roleId", roleId);
                intent.putExtra("status", Integer.toString(status));

                // Request code 50 is the one onActivityResult checks for.
                startActivityForResult(intent, 50);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("onActivityResult", "HJCardOrPromoteDetailActivity : requestCode ="
                + requestCode + "    resultCode =" + resultCode);

        // 从优惠促销编辑页面或卡券促销编辑页面回的数据的
        if (requestCode == 50 && resultCode == RESULT_OK) {
            // After a successful edit, this screen's own launching intent is returned as the
            // result and the screen closes instead of reloading. Results with other request codes
            // or a non-OK result are ignored.
            this.setResult(RESULT_OK, this.getIntent());
            finish();
        }
    }

}
