/*
 * Claim form: the user enters an amount and a receiving account, checks one or more fixed reasons
 * and picks up to five photos. On submit, handleClick checks the fields in order and posts
 * everything through networkApi.submitClaim. initViews, initListeners and loadData are hooks of
 * the base activity, and handleClick receives the clicks registered in initListeners. The photos
 * list is shared with the grid adapter and read by position: the first two are sent as the ID
 * card's sides and the rest are joined as attachments.
 */
package com.calrezo.module.security.activity;

import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.security.adapter.ClaimCheckAdapter;
import com.calrezo.module.security.adapter.UploadGridAdapter;
import com.calrezo.module.security.view.HJScrollviewListview;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.model.HJUploadFileModel;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

/*
* 我要理赔：金额、收款账号、理赔原因（可多选）、身份证正反面及凭证照片
* */
public class HJClaimActivity extends HJModulBaseActivity
{
    private static final int REQUEST_PHOTO = 1;
    /**
     * Cap on all photos together. pickPhotos asks the gallery only for the free slots, so after
     * two picks it allows 5 - 2 = 3 more.
     */
    private static final int MAX_PHOTOS = 5;

    private ImageView   backImageView;//返回图标
    private TextView    titleView;//标题title
    private EditText    amountEdit,accountEdit;//金额，收款账号
    private HJScrollviewListview reasonList;//理赔原因
    private GridView    photoGrid;//照片
    private Button      submitButton;

    private ClaimCheckAdapter reasonAdapter;
    private UploadGridAdapter photoAdapter;
    /**
     * The positions of these texts match the adapter's checked-state array, which checkedReasons
     * indexes with the same i.
     */
    private List<String> reasons = Arrays.asList("连接钓鱼热点导致账号被盗", "连接钓鱼热点导致资金损失", "个人信息泄露造成损失");
    /** In order: the ID card's front, its back, then the vouchers. */
    private List<HJUploadFileModel> photos = new ArrayList<>();

    private AppPrefs userManager = AppPrefs.getInstance();

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_claim);

        backImageView=(ImageView)findViewById(R.id.include_img_back);
        titleView=(TextView)findViewById(R.id.include_tx_title);
        amountEdit=(EditText)findViewById(R.id.claim_amount_edit);
        accountEdit=(EditText)findViewById(R.id.claim_account_edit);
        reasonList=(HJScrollviewListview)findViewById(R.id.claim_reason_list);
        photoGrid=(GridView)findViewById(R.id.claim_photo_grid);
        submitButton=(Button)findViewById(R.id.claim_submit);

        reasonAdapter = new ClaimCheckAdapter(this, reasons);
        reasonList.setAdapter(reasonAdapter);
        // Any index at or past photos.size() is treated as the add cell; lower indexes are
        // previews of picked photos.
        photoAdapter = new UploadGridAdapter(this, photos, new UploadGridAdapter.OnGridItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Only the add cell picks photos; a preview does nothing.
                if (index >= photos.size()) {
                    pickPhotos();
                }
            }
        });
        photoGrid.setAdapter(photoAdapter);
    }

    @Override
    protected void initListeners() {
        // Only back and submit go through handleClick; reason checks and photo cells are handled
        // by their adapters.
        backImageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        titleView.setText("我要理赔");
    }

    @Override
    protected void handleClick(View view) {
        switch (view.getId()){
            case R.id.include_img_back:
                finish();
                break;
            case R.id.claim_submit:
                String reason = checkedReasons();
                // The checks run in this order and stop at the first failure, so only one toast
                // shows. An empty amount fails before Long.valueOf is reached, and a value such as
                // 0 fails the > 0 test. Fewer than two photos means the ID card sides are missing,
                // while vouchers are optional.
                if(amountEdit.getText().toString().equals("") || Long.valueOf(amountEdit.getText().toString()) <= 0)
                    ToastUtil.showErrorToast(HJClaimActivity.this,"请输入损失金额");
                else if(accountEdit.getText().toString().equals(""))
                    ToastUtil.showErrorToast(HJClaimActivity.this,"请输入收款账号");
                else if(reason.equals(""))
                    ToastUtil.showErrorToast(HJClaimActivity.this,"请至少选择一项理赔原因");
                else if(photos.size() < 2)
                    ToastUtil.showErrorToast(HJClaimActivity.this,"请上传身份证正反面照片");
                else
                    submitClaim(reason);
                break;
        }
    }

    /** The checked reasons joined with "；", "" when none is checked. */
    private String checkedReasons() {
        // Joins the texts in list order and puts "；" only before the second and later ones, so
        // checking reasons 0 and 2 gives the first and third texts with one separator between
        // them.
        StringBuilder sb = new StringBuilder();
        boolean[] checked = reasonAdapter.getCheckedStates();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                sb.append(sb.length() == 0 ? "" : "；").append(reasons.get(i));
            }
        }
        return sb.toString();
    }

    private void pickPhotos() {
        // With 4 photos already picked, the gallery allows only 1 more.
        GalleryFinal.openGalleryMuti(REQUEST_PHOTO, MAX_PHOTOS - photos.size(), new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                for (PhotoInfo info : resultList) {
                    // createUploadModel gives null for a file it refuses, which the toast reports
                    // as over 8M. That file is skipped and the remaining ones are still added.
                    HJUploadFileModel model = AppUtils.createUploadModel(info.getPhotoPath(), HJClaimActivity.this);
                    if (model == null) {
                        ToastUtil.showErrorToast(HJClaimActivity.this, "图片不能超过8M");
                    } else if (photos.size() < MAX_PHOTOS) {
                        // The cap is checked again for each item, so a long result list cannot
                        // push the total past five.
                        photos.add(model);
                    }
                }
                // One refresh after the loop covers all the added photos.
                photoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                ToastUtil.showErrorToast(HJClaimActivity.this, errorMsg);
            }
        });
    }

    private static String encode(HJUploadFileModel model) {
        // NO_WRAP keeps each image on one Base64 line with no breaks, so the attachments can be
        // joined with commas.
        return Base64.encodeToString(model.getData(), Base64.NO_WRAP);
    }

    //提交理赔
    private void submitClaim(String reason)
    {
        // A missing token stops the claim before any encoding or request is done; the token is
        // read again below for the id and the token value.
        if (userManager.getUserToken(this) == null) {
            ToastUtil.showErrorToast(HJClaimActivity.this, "请登录");
            return;
        }
        StringBuilder attachement = new StringBuilder();
        // Photos from index 2 on are vouchers, joined as Base64 strings with commas and no
        // separator before the first. Three vouchers give "a,b,c"; none gives an empty string.
        for (int i = 2; i < photos.size(); i++) {
            attachement.append(i == 2 ? "" : ",").append(encode(photos.get(i)));
        }
        // The amount is parsed again from the field, which handleClick has already checked to be
        // above zero.
        networkApi.submitClaim(userManager.getUserToken(this).getUserId(), userManager.getUserToken(this).getToken(),
                Long.valueOf(amountEdit.getText().toString()), accountEdit.getText().toString(), reason,
                encode(photos.get(0)), encode(photos.get(1)), attachement.toString(),
                new TypeReference<StringResponse>() {},
                new NetworkApi.ResultCallback<StringResponse>() {
                    @Override
                    public void onSuccess2(String msg, StringResponse response) {
                        ToastUtil.showToast(HJClaimActivity.this, "理赔申请已提交");
                        // Closes the form once the server accepts the claim.
                        finish();
                    }

                    @Override
                    public void onFailure2(HttpException exception, String message) {
                        // Only connection failures get a toast here, because the message of a
                        // refused claim has already been shown by ServerErrorHandler inside
                        // NetworkApi.
                        if (NetworkApi.isConnectionFailure(exception)) {
                            ToastUtil.showErrorToast(HJClaimActivity.this, getResources().getString(R.string.network_failed));
                        }
                    }
                });
    }
}
