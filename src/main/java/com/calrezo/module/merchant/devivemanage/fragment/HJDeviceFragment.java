/*
 * Builds a device-management page and routes its taps. Which of two link panels is visible depends
 * on the shared static DisplayUtils.selectedIndex. The two speed tabs act as a toggle. The left
 * tab shows a fixed "80Mbps". The right tab opens a bottom dialog from createDialog, and the
 * PercentDialog2 choice made there is written into tvPercent. The restart, factory-reset and
 * upgrade buttons each open a centred confirmation dialog through showConfirmDialog, passing an
 * action keyword. submitMode sends a speed-limit mode and value through the NetworkApi singleton,
 * using the logged-in token from AppPrefs.
 */
package com.calrezo.module.merchant.devivemanage.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.common.AppPrefs;
import com.calrezo.main.R;
import com.calrezo.module.merchant.bussmanage.view.PercentDialog2;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.IPSetResponse;
import com.calrezo.tools.DisplayUtils;
import com.calrezo.tools.HJBaseDialog;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

public class HJDeviceFragment extends Fragment implements View.OnClickListener {

    private TextView tvSpeedLeft, tvSpeedRight,tvPercent;
    private LinearLayout linkOneLayout,routerRestartLayout,phoneResetLayout,setupLayout;
    private Dialog dialog;
    private AlertDialog alertDialog;
    private NetworkApi networkService = NetworkApi.getInstance();
    private LinearLayout linkTwoLayout = null;
    private AppPrefs userManager = AppPrefs.getInstance();
    /**
     * Holds the token read by submitMode. It stays null until a stored user token has been found.
     */
    private String token = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        // initViews must run first, because setListeners and updateLinkVisibility both dereference
        // the fields it assigns.
        initViews(view);
        setListeners();
        updateLinkVisibility();
        return view;
    }
    private void initViews(View view){
        tvSpeedLeft = (TextView)view.findViewById(R.id.tv_speed_left);
        tvSpeedRight = (TextView)view.findViewById(R.id.tv_speed_right);
        tvPercent = (TextView) view.findViewById(R.id.tx_percent);
        routerRestartLayout = (LinearLayout) view.findViewById(R.id.img_Restart_router);
        phoneResetLayout = (LinearLayout) view.findViewById(R.id.img_Restart_phone);
        setupLayout = (LinearLayout) view.findViewById(R.id.img_set_up);
        linkOneLayout = (LinearLayout) view.findViewById(R.id.llt_link_one);
        linkTwoLayout = (LinearLayout) view.findViewById(R.id.llt_link_two);
    }

    protected void setListeners(){
        tvSpeedLeft.setOnClickListener(this);
        tvSpeedRight.setOnClickListener(this);
        phoneResetLayout.setOnClickListener(this);
        routerRestartLayout.setOnClickListener(this);
        setupLayout.setOnClickListener(this);
    }

    protected void updateLinkVisibility(){
        // Only values 1 and 2 change anything. For any other selectedIndex, both link panels keep
        // the visibility given in the layout.
        if (DisplayUtils.selectedIndex == 1){
            linkOneLayout.setVisibility(View.VISIBLE);
            linkTwoLayout.setVisibility(View.GONE);
        }else if (DisplayUtils.selectedIndex == 2){
            linkTwoLayout.setVisibility(View.VISIBLE);
            linkOneLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_speed_left:
                // The two tabs swap styles, blue background with white text against white
                // background with blue-ish text, so exactly one looks selected.
                tvSpeedLeft.setBackgroundResource(R.drawable.btn_setup_left_blue);
                tvSpeedLeft.setTextColor(getResources().getColor(R.color.colorWhite));
                tvSpeedRight.setBackgroundResource(R.drawable.btn_setup_right_white);
                tvSpeedRight.setTextColor(getResources().getColor(R.color.color_wifi_bg));
                tvPercent.setText("80Mbps");
                break;
            case R.id.tv_speed_right:
                tvSpeedLeft.setBackgroundResource(R.drawable.btn_setup_left_white);
                tvSpeedLeft.setTextColor(getResources().getColor(R.color.color_wifi_bg));
                tvSpeedRight.setBackgroundResource(R.drawable.btn_setup_right_blue);
                tvSpeedRight.setTextColor(getResources().getColor(R.color.colorWhite));
                // A new dialog is built on every tap. createDialog also stores it in the dialog
                // field, which the listener below dismisses. Passing style 2 selects
                // CustomDatePickerDialog.
                dialog = createDialog(2, R.layout.dialog_percent);
                new PercentDialog2(getContext(), dialog).show(new PercentDialog2.OnPercentSelectListener() {
                    @Override
                    public void onSelected(String per) {
                        // For a selection "50", the toast shows "50" and tvPercent becomes "50%".
                        Toast.makeText(getContext(),per, Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                        tvPercent.setText(per +"%");
                    }
                });
                dialog.show();
                break;
            case R.id.img_Restart_router:
                showConfirmDialog("您确定要重启路由器吗？","restart");
                break;
            case R.id.img_Restart_phone:
                showConfirmDialog("您确定要恢复出厂设置吗？","reset");
                break;
            case R.id.img_set_up:
                showConfirmDialog("您确定要系统升级吗？","update");
                break;
        }

    }

    /**
     * Style 1 uses MyDialogStyle, and any other value uses CustomDatePickerDialog. The result
     * replaces this.dialog and is anchored to the bottom at full screen width.
     */
    public final Dialog createDialog(int style, int layoutId) {
        if (1 == style) {
            this.dialog = new HJBaseDialog(getContext(), R.style.MyDialogStyle);
        } else {
            this.dialog = new HJBaseDialog(getContext(), R.style.CustomDatePickerDialog);
        }
        // 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView, which the
        // next lines call.
        this.dialog.requestWindowFeature(1);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setContentView(layoutId);
        Window window = this.dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        return this.dialog;
    }

    private void showConfirmDialog(String showText, final String action){
        // show() runs before the window is customised, because AlertDialog installs its own layout
        // when first shown. Setting the window content afterwards replaces that layout.
        alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_addbox, null);
        window.setContentView(dialogView);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p=window.getAttributes();
        // For a 1080-pixel-wide display this gives 810 pixels.
        p.width=(int)(display.getWidth()*0.75); // 宽度为屏幕的75%
        window.setAttributes(p);

        TextView tv_dialog_content =(TextView) dialogView.findViewById(R.id.tv_dialog_content);
        TextView tv_tv_dialog_bottom =(TextView) dialogView.findViewById(R.id.tv_tv_dialog_bottom);
        TextView tv_dialog_left =(TextView) dialogView.findViewById(R.id.tv_dialog_left);
        TextView tv_dialog_right =(TextView) dialogView.findViewById(R.id.tv_dialog_right);
        tv_tv_dialog_bottom.setText("提示");
        tv_dialog_content.setText(showText);
        tv_dialog_left.setText("取消");
        tv_dialog_right.setText("确定");
        // The action keyword passed in picks a branch. Whatever it is, the dialog is dismissed
        // after the switch.
        tv_dialog_right.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (action){
                    case "restart":
                        break;
                    case "reset":
                        break;
                    case "update":
                        break;
                }
                alertDialog.dismiss();
            }
        });
        tv_dialog_left.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    private void submitMode(String mode,String modeValue){
        // With no stored user token, a login toast is shown but the request below still goes out,
        // carrying whatever token already holds (null unless an earlier call set it).
        if (userManager.getUserToken(getContext()) != null){
            token = userManager.getUserToken(getContext()).getToken();
        }else {
            Toast.makeText(getContext(),"请登录",Toast.LENGTH_LONG).show();
        }
        networkService.setSpeedLimit( token, mode, modeValue, new TypeReference<IPSetResponse>() {}
                , new NetworkApi.ResultCallback<IPSetResponse>() {
                    @Override
                    public void onSuccess2(String tag, IPSetResponse body) {

                    }

                    @Override
                    public void onFailure2(HttpException ex, String errorMsg) {

                    }

                });
    }
}
