/*
 * Collects a name, ID number, address and the logged-in phone number, and submits them to join the
 * claims plan. Login data from AppPrefs fills userId, token and phoneNumber in initViews and again
 * in onResume, so returning from the login screen refreshes them. handleClick validates the fields
 * in a fixed order and shows a toast on the first failure. Only when all checks pass does it call
 * submitJoin, which either asks for login through a reusable dialog or sends the upload. The
 * agreement checkbox and its surrounding layout both drive the confirm button's look and enabled
 * state, and a bottom city-picker dialog is built once and reused to fill the address.
 */
package com.calrezo.module.security.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.common.AppPrefs;
import com.calrezo.common.helper.userhelper.HJUserFactory;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.security.view.CityPicker;
import com.calrezo.module.userInfo.activity.activity.HJLoginActivity;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.HJBaseDialog;
import com.calrezo.tools.Logger;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

/*
* 加入理赔计划
* */
public class HJJoinActivity extends HJModulBaseActivity
{
    private static final String TAG = "HJJoinActivity";
    private ImageView   backImageView;//返回图标
    private TextView    titleView;//标题title
    private EditText    nameEdit,cardEdit,addressDetailEdit;//姓名，证件号，地址
    /**
     * numberView shows the stored login phone, and submitJoin sends its text as the phone number.
     */
    private TextView    numberView,addressView;//电话号码显示，地址显示
    private ImageView    selectAddressImage;
    private Button      confirmButton;//确定按钮
    private CheckBox    agreementCheckBox;//同意协议
    private LinearLayout agreementLayout;//同意协议整体布局
    private TextView    claimServiceView;
    /**
     * Built lazily on the first address tap and kept, so later taps reopen the same picker.
     */
    private Dialog      cityDialog;//自定义弹出框，用于选择通讯地址

    /**
     * Created once by showLoginDialog and shown again on later calls.
     */
    private AlertDialog  alertDialog;//用于显示dialog，用于登录

    /**
     * Login data is read in initViews and again in onResume. If no user info exists, userId, token
     * and phoneNumber stay null.
     */
    private AppPrefs userManager = AppPrefs.getInstance();
    private String userId = null;
    private String token = null;
    private String phoneNumber=null;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_joinsecurity);

        backImageView=(ImageView)findViewById(R.id.include_img_back);
        titleView=(TextView)findViewById(R.id.include_tx_title);
        nameEdit=(EditText)findViewById(R.id.name_edit);
        cardEdit=(EditText)findViewById(R.id.card_edit);
        addressDetailEdit=(EditText)findViewById(R.id.address_detail_edit);
        numberView=(TextView)findViewById(R.id.number_edit);
        addressView=(TextView)findViewById(R.id.address_edit);
        selectAddressImage=(ImageView)findViewById(R.id.btn_select);
        confirmButton=(Button)findViewById(R.id.btn_entify);
        agreementCheckBox=(CheckBox)findViewById(R.id.agreement);
        agreementLayout=(LinearLayout)findViewById(R.id.llt_agreement);
        claimServiceView=(TextView)findViewById(R.id.claimservice);

        // The button starts enabled with the blue style whatever the checkbox shows. The checkbox
        // listener only takes over once the box changes state.
        confirmButton.setEnabled(true);
        confirmButton.setBackgroundResource(R.drawable.selector_btn_blue);
        confirmButton.setTextColor(ContextCompat.getColor(this,R.color.colorWhite));

        // The login token holds the user id and token; the stored user name is the login phone.
        if(userManager.getUserToken(this)!=null) {
            userId = userManager.getUserToken(this).getUserId();
            token = userManager.getUserToken(this).getToken();
            phoneNumber = userManager.getUserName(this);
        }
    }

    @Override
    protected void initListeners() {
        backImageView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        selectAddressImage.setOnClickListener(this);
        agreementLayout.setOnClickListener(this);
        claimServiceView.setOnClickListener(this);
        addressView.setOnClickListener(this);

        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Calling setChecked with the state the box already has does not fire this
                // listener again, so these calls do not loop. Both clickable and enabled are set,
                // so an unchecked box leaves the button neither reacting nor looking active.
                if (isChecked) {
                    confirmButton.setClickable(true);
                    agreementCheckBox.setBackgroundResource(R.mipmap.check_true);
                    agreementCheckBox.setChecked(true);
                    confirmButton.setBackgroundResource(R.drawable.bt_background_login);
                    confirmButton.setTextColor(ContextCompat.getColor(HJJoinActivity.this,R.color.colorWhite));
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setClickable(false);
                    agreementCheckBox.setBackgroundResource(R.mipmap.check_false);
                    agreementCheckBox.setChecked(false);
                    confirmButton.setBackgroundResource(R.drawable.bt_no_agreement);
                    confirmButton.setTextColor(ContextCompat.getColor(HJJoinActivity.this,R.color.colorWhite));
                    confirmButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        titleView.setText("加入理赔计划");
        // A null phone number shows as empty text, so the phone check in handleClick then stops
        // submission for a logged-in user.
        numberView.setText(phoneNumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, for example after the login screen opened by
        // showLoginDialog. If the user is still logged out, the earlier values and text stay.
        if(userManager.getUserToken(this)!=null) {
            userId = userManager.getUserToken(this).getUserId();
            token = userManager.getUserToken(this).getToken();
            phoneNumber = userManager.getUserName(this);
            numberView.setText(phoneNumber);
        }
    }

    @Override
    protected void handleClick(View view) {
        switch (view.getId()){
            case R.id.include_img_back:
                finish();
                break;
            // Checks run top to bottom and stop at the first failure with a toast. The phone check
            // applies only when logged in; a logged-out user with an empty phone passes here and
            // is stopped in submitJoin by the login dialog. The agreement check is still needed
            // because the button starts enabled in initViews whatever the box shows.
            case R.id.btn_entify:
                // The ID number must match one of two patterns. The 15-digit form is a first digit
                // 1–9, seven digits, a month of 0x or 10–12, a day of 0x–2x or 30–31, and three
                // digits. The 18-digit form is six digits, a four-digit year starting 1–9, month,
                // day, three digits, and then a digit or uppercase X. A trailing lowercase x fails
                // both.
                if(nameEdit.getText()==null ||nameEdit.getText().toString().equals("") )
                    ToastUtil.showErrorToast(HJJoinActivity.this,"请输入完整信息");
                else if(cardEdit.getText()==null||cardEdit.getText().toString().equals("") )
                    ToastUtil.showErrorToast(HJJoinActivity.this,"请输入完整信息");
                else if(!cardEdit.getText().toString()
                        .matches("^[1-9]\\d{7}((0\\d)|(1[0-2]))(([012]\\d)|3[0-1])\\d{3}$")
                        && !cardEdit.getText().toString()
                        .matches("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([012]\\d)|3[0-1])\\d{3}([0-9]|X)$"))
                    ToastUtil.showErrorToast(HJJoinActivity.this,"请输入正确的身份证号");
                else if(addressView.getText().toString()==null ||addressView.getText().toString().equals("") )
                    ToastUtil.showErrorToast(HJJoinActivity.this,"请输入完整信息");
                else if(addressDetailEdit.getText()==null ||addressDetailEdit.getText().toString().equals("") )
                    ToastUtil.showErrorToast(HJJoinActivity.this,"请输入完整信息");
                else if((numberView.getText()==null ||numberView.getText().toString().equals(""))
                        && HJUserFactory.createUserHelper(this).isLoggedIn())
                    ToastUtil.showErrorToast(HJJoinActivity.this,"请输入完整信息");
                else if (!agreementCheckBox.isChecked())
                    ToastUtil.showErrorToast(HJJoinActivity.this,"请输入完整信息");
                else
                    submitJoin();
                break;
            case R.id.btn_select://选择地址
            case R.id.address_edit:
                Logger.log(TAG, "选择地址=======");
                // Style 2 selects CustomDatePickerDialog in createDialog. The picker's callback
                // writes the chosen address into addressView and closes the dialog.
                if (cityDialog == null) {
                    cityDialog = createDialog(2,R.layout.dialog_city);
                    CityPicker picker = new CityPicker(this, cityDialog);
                    picker.initialize(new CityPicker.OnCitySelectListener() {
                        @Override
                        public void onCitySelected(String address) {
                            addressView.setText(address);
                            cityDialog.dismiss();
                        }
                    });
                }
                cityDialog.show();
                break;
            case R.id.llt_agreement://同意协议
                // setChecked here also fires the listener from initListeners, which applies the
                // same styling and additionally toggles clickable.
                if(agreementCheckBox.isChecked()){
                    agreementCheckBox.setBackgroundResource(R.mipmap.check_false);
                    agreementCheckBox.setChecked(false);
                    confirmButton.setBackgroundResource(R.drawable.bt_no_agreement);
                    confirmButton.setTextColor(ContextCompat.getColor(this,R.color.colorWhite));
                    confirmButton.setEnabled(false);
                }
                else {
                    agreementCheckBox.setBackgroundResource(R.mipmap.check_true);
                    agreementCheckBox.setChecked(true);
                    confirmButton.setBackgroundResource(R.drawable.bt_background_login);
                    confirmButton.setTextColor(ContextCompat.getColor(this,R.color.colorWhite));
                    confirmButton.setEnabled(true);
                }
                break;
            case R.id.claimservice:
                // Opens the detail screen in its "service" mode, which loads the service
                // agreement.
                Intent intent=new Intent(this,HJCoverageDetailActivity.class);
                intent.putExtra("type","service");
                startActivity(intent);
                break;
        }
    }

    //提交加入
    private void submitJoin()
    {
        //校验是否登录
        if(! HJUserFactory.createUserHelper(this).isLoggedIn())
        {
            // Stops here when logged out, so nothing is sent.
            showLoginDialog("登录后才能加入理赔计划！");
            return;
        }

        // Field values become strings through concatenation with "". userId and token are the
        // values last read in initViews or onResume, so a login made through the dialog is picked
        // up once the user returns to this screen.
        networkApi.uploadInsuranceInfo(userId, token, AppUtils.getDeviceId(HJJoinActivity.this),
                ""+nameEdit.getText(),""+cardEdit.getText(),""+addressDetailEdit.getText(),""+numberView.getText(),
                new TypeReference<StringResponse>() {},
                new NetworkApi.ResultCallback<StringResponse>() {
                    @Override
                    public void onSuccess2(String msg, StringResponse response) {
                        // Only error code "1" takes the success path, which shows the server
                        // message and closes the screen. Any other code shows the message as an
                        // error and keeps the form filled.
                        if (response.getErrorCode().equals("1"))
                        {
                            ToastUtil.showToast(HJJoinActivity.this, response.getErrorMsg());
                            finish();
                        } else {
                            ToastUtil.showErrorToast(HJJoinActivity.this,  response.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure2(HttpException exception, String message) {
                        // Only connection failures produce a toast; other HTTP errors end without
                        // feedback.
                        if (NetworkApi.isConnectionFailure(exception)) {
                            ToastUtil.showErrorToast(HJJoinActivity.this, getResources().getString(R.string.network_failed));
                        }
                    }
                });
    }

    /*
* 创建dialog
* */
    public final Dialog createDialog(int style , int layoutResID) {
        // Style 1 selects MyDialogStyle and any other value selects CustomDatePickerDialog; the
        // only caller here passes 2.
        Dialog dialog;
        if (style == 1) {
            dialog = new HJBaseDialog(HJJoinActivity.this, R.style.MyDialogStyle);
        } else {
            dialog = new HJBaseDialog(HJJoinActivity.this, R.style.CustomDatePickerDialog);
        }
        //点击其他地方或者返回时是否消失
        dialog.setCanceledOnTouchOutside(true);
        // requestWindowFeature must run before setContentView, because Android rejects feature
        // requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutResID);
        final Window window = dialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();

        // Full screen width anchored to the bottom edge.
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;

        window.setAttributes(lp);
        return dialog;
    }

    private  void showLoginDialog(String msg){
        if(alertDialog==null)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the back key does not close it; only the two buttons set up below
            // do.
            builder.setCancelable(false);
            alertDialog=builder.create();
        }
        // show() runs before the window's content and size are set. Each call inflates a new
        // dialog_addbox layout into the same dialog, replacing the previous one together with its
        // listeners.
        alertDialog.show();
        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(R.drawable.dialog_bg_circle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_addbox, null);
        dialogWindow.setContentView(layout);
        dialogWindow.setGravity(Gravity.CENTER);

        final android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // For example, a 1080-pixel-wide screen gives 810 pixels; the int cast drops any fraction.
        p.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75); // 宽度设置为屏幕的0.75

        dialogWindow.setAttributes(p);

        TextView backText=(TextView) layout.findViewById(R.id.tv_dialog_content);
        TextView titleText=(TextView) layout.findViewById(R.id.tv_tv_dialog_bottom);
        final TextView cancelText=(TextView) layout.findViewById(R.id.tv_dialog_left);
        TextView loginText=(TextView) layout.findViewById(R.id.tv_dialog_right);

        titleText.setText("提示");//设置提示

        backText.setText(msg);//设置内容
        cancelText.setTextColor(ContextCompat.getColor(this,R.color.textColor_six));
        cancelText.setText("取消");
        loginText.setText("去登录");

        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses after starting login; onResume re-reads the token when the user comes
                // back.
                Intent intent = new Intent(HJJoinActivity.this, HJLoginActivity.class);
                startActivity(intent);
                alertDialog.dismiss();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
