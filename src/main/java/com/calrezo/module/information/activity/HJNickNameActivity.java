/*
 * Lets the user edit their nickname and, when it changed, stores it locally and sends it to the
 * server. loadData must run before any handler, because it fills intent, extras, intentInfo and
 * originalNickname. Item 0 of the "info" string-list extra is the current nickname; items 1 and 2
 * are passed to saveNickname as sex and head image URL. Both the save button and the back key
 * compare the edited text with the original and call saveNickname only on a change. saveNickname
 * updates the persisted and in-memory user info before the request; a server reply with code "1"
 * returns the nickname through the result intent.
 */
package com.calrezo.module.information.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.userInfo.activity.util.HJProgressDialog;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.BooleanResponse;
import com.calrezo.service.networkservice.httpmodel.EditPersonalInfoRequest;
import com.calrezo.service.networkservice.httpmodel.UserInfoVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJEditText;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

import org.codehaus.jackson.type.TypeReference;

public class HJNickNameActivity extends HJModulBaseActivity {

    /**
     * Static singletons shared by all instances: dataManager is the persisted store and
     * preferences the in-memory session cache, as saveNickname's own comments describe.
     */
    private static AppPrefs dataManager = AppPrefs.getInstance();
    private static AppSession preferences = AppSession.getInstance();
    private HJEditText nicknameEdit = null;

    private ImageView clearButton = null;
    private TextView quitButton = null;
    private TextView saveButton;
    private static String TAG = "HJNickNameActivity";
    /**
     * Set by the save click or the back key; the request callback later reads it to build the
     * result extras.
     */
    private String newNickname;
    /**
     * Taken from the launching intent in loadData and reused as the result, so the caller gets its
     * own extras back with "nickname" added.
     */
    private Bundle extras = null;
    private Intent intent = null;
    private HJProgressDialog progressDialog;

    /**
     * "未设置" in this slot is treated as a placeholder: the field then starts empty and the clear
     * button keeps its layout visibility.
     */
    private String originalNickname = null;
    private ArrayList<String> intentInfo;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_nickname_edit);
        nicknameEdit = (HJEditText) findViewById(R.id.nickname_edit);
        clearButton = (ImageView) findViewById(R.id.next);
        saveButton = (TextView) findViewById(R.id.btn_save);
        quitButton = (TextView) findViewById(R.id.btn_quit);
    }

    @Override
    protected void initListeners() {
        nicknameEdit.addTextChangedListener(new NickNameWatcher());
        clearButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // 获取传递数据
        intent = getIntent();
        extras = intent.getExtras();
        intentInfo = intent.getStringArrayListExtra("info");
        // A missing "info" extra makes this line throw a NullPointerException, so the launcher
        // must always pass that list.
        Log.i("你", intentInfo.toString());
        originalNickname = intentInfo.get(0);
        // 设置初始值
        if (!originalNickname.equals("未设置")) {
            nicknameEdit.setText(originalNickname);
            clearButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
        case R.id.next:
            // Emptying the field fires NickNameWatcher, which hides the clear button.
            nicknameEdit.setText("");
            break;
        case R.id.btn_quit:
            // setResult is not called on this path, so nothing is returned to the caller.
            nicknameEdit.setText(originalNickname);
            finish();
            break;
        case R.id.btn_save:
            String nickname = nicknameEdit.getText().toString();
            newNickname = nickname;
            if (nickname.equals("")) {
                newNickname = "";
            }
            // Empty input is only rejected with a toast. For example, with original "Tom": typing
            // "Tom" just finishes, while typing "Ann" shows the dialog and saves with info items 1
            // and 2.
            if (nicknameEdit.getText().toString().equals("")) {
                ToastUtil.showErrorToast(this, "请输入昵称");

            } else if (!originalNickname.equals(newNickname)) {
                progressDialog = new HJProgressDialog(this);
                progressDialog.setMessage("正在保存");
                progressDialog.show();
                saveNickname(newNickname, intentInfo.get(1),
                        intentInfo.get(2));
            } else {
                finish();
            }

            break;
        default:
            break;
        }
    }

    private void saveNickname(String nickname, String sex, String url) {
        // 更新本地持久化数据 (the stored info is updated in place, so its other fields are kept)
        UserInfoVO userInfo = preferences.getUserInfo() != null ? preferences.getUserInfo() : new UserInfoVO();
        userInfo.setHeadImageUrl(url);
        userInfo.setNickName(nickname);
        userInfo.setSex(sex);
        // Local data is written before the server answers and is not reverted if the request
        // fails.
        dataManager.saveUserInfo(userInfo, HJNickNameActivity.this);

        // 更新内存缓存数据
        preferences.setUserInfo(userInfo);

        // 请求服务器
        EditPersonalInfoRequest editPersonalInfoRequest = new EditPersonalInfoRequest();
        UserTokenVO userTokenVO = dataManager
                .getUserToken(HJNickNameActivity.this);
        // Without a stored token, the request goes out with a null user id and a null token.
        String userId = userTokenVO == null ? null : userTokenVO.getUserId();
        String token = userTokenVO == null ? null : userTokenVO.getToken();
        editPersonalInfoRequest.setUserId(userId);
        editPersonalInfoRequest.setToken(token);
        editPersonalInfoRequest.setMacId(AppUtils.getMacId());
        editPersonalInfoRequest.setHeadImageUrl(url);
        editPersonalInfoRequest.setNickName(nickname);
        editPersonalInfoRequest.setSex(sex);
        editPersonalInfoRequest.setUuid(AppUtils.getDeviceId(HJNickNameActivity.this));

        networkApi.editPersonalInfo(editPersonalInfoRequest,
                new TypeReference<BooleanResponse>() {
                },
                new NetworkApi.ResultCallback<BooleanResponse>() {

                    @Override
                    public void onSuccess2(String operator,
                            BooleanResponse result) {
                        // Only code "1" closes the dialog and the screen; any other code leaves
                        // both as they are.
                        if (result.getErrorCode().equals("1")) {
                            dismissProgress();
                            ToastUtil.showToast(HJNickNameActivity.this,
                                    "昵称设置成功");
                            // The extras object is changed and then put back onto the same intent,
                            // so the result also carries the original "info" list.
                            extras.putString("nickname", newNickname);
                            intent.putExtras(extras);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure2(HttpException exception,
                            String errorMessage) {
                        dismissProgress();
                    }
                });
    }

    /**
     * Dismissal is skipped if the activity is finishing or the dialog isn't showing; the callback
     * can run after a back-key save has already closed the screen.
     */
    private void dismissProgress() {
        if (!isFinishing() && progressDialog != null
                && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    class NickNameWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // The clear button is visible exactly when the field has text.
            if (!TextUtils.isEmpty(s)) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, an empty field falls back to the original nickname. For example, with original
        // "Tom": an empty field returns "Tom" and skips saving, while "Ann" returns "Ann" and
        // saves without a progress dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回到上一个页面
            String nickname = nicknameEdit.getText().toString();
            if (originalNickname != null) {
                // 有原昵称
                if (nickname.equals("")) {
                    nickname = originalNickname;
                } else if (nickname.equals(originalNickname)) {
                    nickname = originalNickname;
                }
                newNickname = nickname;
            } else {
                // 没有原昵称
                if (nickname.equals("")) {
                    newNickname = "";
                } else {
                    newNickname = nickname;
                }
            }
            extras.putString("nickname", newNickname);
            intent.putExtras(extras);
            setResult(RESULT_OK, intent);

            // 保存结果
            if (!originalNickname.equals(newNickname)) {
                saveNickname(newNickname, intentInfo.get(1),
                        intentInfo.get(2));
            }

        }

        // The result is set first, so it is already in place when the default back handling closes
        // the activity.
        return super.onKeyDown(keyCode, event);
    }

}
