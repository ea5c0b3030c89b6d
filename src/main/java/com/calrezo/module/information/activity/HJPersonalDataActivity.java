/*
 * Shows the signed-in user's profile (nickname, sex and avatar) and saves changes to it. onResume
 * fills the screen from the cached session info. Taps open the nickname or sex editor, or a bottom
 * dialog that starts the gallery or camera after a permission check. A returned sex or picture
 * calls submitData, which either uploads the picture and saves the profile from the upload
 * callback, or saves straight away. updatePersonalInfo writes the values into preferences and
 * session before sending the edit request. The progress dialog opened by submitData is dismissed
 * by whichever network callback ends the chain.
 */
package com.calrezo.module.information.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.userInfo.activity.util.HJProgressDialog;
import com.calrezo.module.information.utils.ImageUriResolver;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.BooleanResponse;
import com.calrezo.service.networkservice.httpmodel.EditPersonalInfoRequest;
import com.calrezo.service.networkservice.httpmodel.UploadFileRequest;
import com.calrezo.service.networkservice.httpmodel.UploadFileResponse;
import com.calrezo.service.networkservice.httpmodel.UserInfoVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.HJBaseDialog;
import com.calrezo.tools.HJFileUtils;
import com.calrezo.tools.Logger;
import com.calrezo.tools.PermissionHelper;
import com.calrezo.tools.model.HJUploadFileModel;
import com.calrezo.view.HJCircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.type.TypeReference;

/**
 * 我_个人资料
 */

public class HJPersonalDataActivity extends HJModulBaseActivity {

    private HJProgressDialog progressDialog;
    private static String TAG = "HJPersonalDataActivity";
    private ImageView backButton = null;
    private RelativeLayout nickEditLayout;
    private TextView nicknameText;
    private RelativeLayout sexEditLayout;
    private TextView sexText = null;
    private RelativeLayout photoEditLayout = null;
    private HJCircleImageView headImageView;
    private Dialog photoDialog = null;
    /**
     * File the camera writes into. takePhoto sets it, and onActivityResult reads it back; it is
     * rebuilt from the same folder and name there when it is null.
     */
    private File photoFile;
    /**
     * Shared singletons: AppPrefs supplies the token and stored user info, and AppSession holds
     * the cached user info and avatar bitmap read by refreshUserInfo.
     */
    private static AppPrefs userTokenManager = AppPrefs.getInstance();
    private static AppSession userInfoManager = AppSession.getInstance();
    private UserInfoVO userInfo;
    private BitmapUtils bitmapUtils;
    private String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
    private String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private PermissionHelper permissionHelper = PermissionHelper.getInstance();

    /**
     * Matched in onRequestPermissionsResult to start the camera or gallery once the user grants
     * access.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 100;
    private static final int REQUEST_STORAGE_PERMISSION = 101;

    /**
     * Null means no nickname is set, and currentNickname then sends null instead of the
     * placeholder text.
     */
    private String nickname;
    /**
     * Label text from before an edit, put back when the server answers 1028.
     */
    private String oldNickname;
    private String sex;

    // 用于在此页面记住上传文件的数据.
    private HJUploadFileModel uploadModel = new HJUploadFileModel();
    /**
     * Last known avatar URL, from the cache or an upload response; every profile save sends it.
     */
    private String headImageUrl;
    /**
     * Each picked or captured image raises pickCount, and submitData uploads only while the two
     * differ, then makes them equal. Example: after one pick the counts are 1 and 0, so it uploads
     * and sets both to 1; a later sex change sees 1 == 1 and saves without uploading.
     */
    private int uploadedCount = 0; // 已上传的个数.
    private int pickCount = 0; // 选择的个数.
    /**
     * Set when a new thumbnail is shown. refreshUserInfo, which runs on resume after the result
     * arrives, draws it over the cached avatar and clears the flag; an upload failure also clears
     * it.
     */
    private boolean avatarChanged = false;


    @Override
    protected void initViews() {
        setContentView(R.layout.activity_personal_data);

        backButton = (ImageView) findViewById(R.id.include_img_back);
        TextView tvTitle = (TextView) findViewById(R.id.include_tx_title);
        tvTitle.setText("个人资料");

        nickEditLayout = (RelativeLayout) findViewById(R.id.nick_edit);
        nicknameText = (TextView) findViewById(R.id.nickname);

        sexEditLayout = (RelativeLayout) findViewById(R.id.sex_edit);
        sexText = (TextView) findViewById(R.id.sex);
        // Default shown until refreshUserInfo replaces it with the cached value.
        sexText.setText("男");

        photoEditLayout = (RelativeLayout) findViewById(R.id.photo_edit);
        headImageView = (HJCircleImageView) findViewById(R.id.imageView1);

        loadData();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        nickEditLayout.setOnClickListener(this);
        sexEditLayout.setOnClickListener(this);
        photoEditLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so values saved here or on the editor screens are redrawn.
        refreshUserInfo();
    }

    @Override
    protected void loadData() {
    }

    /**
     * 读取数据,更新界面
     */
    private void refreshUserInfo() {
        // When the session holds no info, the layout defaults stay, and only the pending-thumbnail
        // step below can change the screen.
        UserInfoVO cachedInfo = AppSession.getInstance().getUserInfo();
        bitmapUtils = AppUtils.getBitmapUtils(this);
        // 先用缓存数据,取数据
        if (cachedInfo != null) {
            userInfo = cachedInfo;
            nickname = userInfo.getNickName() == null ? null : userInfo.getNickName();
            sex = userInfo.getSex() == null ? null : userInfo.getSex();

            // A missing nickname shows the placeholder in the hint color.
            if (nickname == null) {//未设置昵称
                nicknameText.setTextColor(ContextCompat.getColor(this, R.color.hint_color));
                nicknameText.setText("未设置");
            } else {//已设置昵称
                nicknameText.setTextColor(ContextCompat.getColor(this, R.color.textColor_three));
                nicknameText.setText(nickname);
            }
            // A missing or empty sex falls back to the same default as initViews.
            if (sex == null || sex.equals("")) {
                sexText.setText("男");
            } else {
                sexText.setText(sex);
            }
            if (userInfo.getHeadImageUrl() == null || userInfo.getHeadImageUrl().equals("")) {
                headImageView.setImageResource(R.mipmap.img_user_photo1);
            } else {
                Logger.debug(TAG, "mHeadImageUrl=" + headImageUrl);
                headImageUrl = userInfo.getHeadImageUrl();
                // A bitmap that a save stored in the session is shown directly. Otherwise the URL
                // is loaded, with the default picture used while loading and on failure.
                if (AppSession.getInstance().getAvatar() == null) {
                    bitmapUtils.configDefaultLoadingImage(R.mipmap.img_user_photo1);
                    bitmapUtils.configDefaultLoadFailedImage(R.mipmap.img_user_photo1);
                    bitmapUtils.display(headImageView, headImageUrl);
                } else {
                    headImageView.setImageBitmap(AppSession.getInstance().getAvatar());
                }
            }
        }

        // 更新头像
        if (avatarChanged) {
            headImageView.setImageBitmap(uploadModel.getThumbnail());
            avatarChanged = false;
        }
    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.include_img_back:
                finish();
                break;
            case R.id.photo_edit:
                // Style 1 builds an HJBaseDialog with MyDialogStyle.
                photoDialog = createBottomDialog(1,
                        R.layout.activity_mine_photo_dialog);
                // bindDialogButtons looks the buttons up through photoDialog, so the dialog must
                // be assigned first.
                bindDialogButtons();
                photoDialog.show();
                break;
            case R.id.nick_edit:
                Intent intent = new Intent(HJPersonalDataActivity.this,
                        HJNickNameActivity.class);
                // Sent in this order: shown nickname (the placeholder when unset), shown sex,
                // avatar URL. The reply comes back under request code 10.
                String name = nicknameText.getText().toString();
                ArrayList<String> list = new ArrayList<>();
                list.add(name);
                list.add(sexText.getText().toString());
                list.add(headImageUrl);
                intent.putStringArrayListExtra("info", list);
                intent.putExtras(new Bundle());
                startActivityForResult(intent, 10);
                break;
            case R.id.sex_edit:
                String sexStr = sexText.getText().toString();
                Intent intent1 = new Intent(HJPersonalDataActivity.this,
                        HJSexEditActivity.class);
                // The reply comes back under request code 11, and onActivityResult saves it at
                // once.
                intent1.putExtra("sex", sexStr);
                intent1.putExtras(new Bundle());
                startActivityForResult(intent1, 11);
                break;
        }
    }

    /**
     * 提交个人详情网络请求
     */
    private void submitData() {
        // Stays visible until a callback in uploadAvatar or updatePersonalInfo dismisses it.
        progressDialog = new HJProgressDialog(this);
        progressDialog.setMessage("正在提交数据");
        progressDialog.show();
        String token = userTokenManager.getUserToken(this).getToken() == null ? null : userTokenManager.getUserToken(this).getToken() ;
        String userId = userTokenManager.getUserToken(this).getUserId() == null ? null :userTokenManager.getUserToken(this).getUserId();
        // A pending pick is counted as handled before the upload starts, so a failed upload is not
        // retried by later submits.
        if (pickCount != uploadedCount && uploadModel != null) {
            uploadedCount = pickCount;
            // The upload callback performs the profile save with the returned URL.
            uploadAvatar(token, "15", "PNG", uploadModel.getData());
            Log.i("uploadFile", "有------------》");
        }else{
            Log.i("uploadFile", "无------------》");
            // No new picture, so the save goes ahead with the current URL.
            updatePersonalInfo(currentNickname(),sexText.getText()
                    .toString(),headImageUrl);
        }

    }

    private String currentNickname() {
        // The label text is used only when a nickname is set.
        return nickname == null ? null : nicknameText.getText().toString();
    }

    /**
     * 创建底部弹出框的Dialog
     */
    public final Dialog createBottomDialog(int style, int layout) {
        Dialog dialog = null;
        if (style == 1) {
            dialog = new HJBaseDialog(this, R.style.MyDialogStyle);
        }
        // Android requires window features to be requested before content is set, so this precedes
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Bottom gravity with full width makes the dialog sit as a sheet along the screen's lower
        // edge.
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);

        return dialog;
    }

    /**
     * Each button gets its own listener; DialogClickListener tells them apart by view id.
     */
    private void bindDialogButtons() {
        Button picture_btn = (Button)photoDialog.findViewById(R.id.btn_picture);
        picture_btn.setOnClickListener(new DialogClickListener());
        Button camera_btn = (Button)photoDialog.findViewById(R.id.btn_camera);
        camera_btn.setOnClickListener(new DialogClickListener());
        Button quit_btn = (Button)photoDialog.findViewById(R.id.quit);
        quit_btn.setOnClickListener(new DialogClickListener());
    }

    /**
     * Every button first dismisses the dialog. Gallery and camera then open only when
     * permissionHelper returns true; otherwise nothing opens here.
     */
    @TargetApi(23)
    class DialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.quit:
                    photoDialog.dismiss();
                    break;
                case R.id.btn_picture:
                    photoDialog.dismiss();
                    //6.0权限
                    if (permissionHelper.checkPermissions(HJPersonalDataActivity.this,
                            storagePermissions, "请打开相册/存储权限", true, getPackageName())) {
                        pickFromGallery();
                    }
                    break;
                case R.id.btn_camera:
                    photoDialog.dismiss();
                    //6.0权限
                    if (permissionHelper.checkPermissions(HJPersonalDataActivity.this,
                            cameraPermissions, "请打开相机权限", true, getPackageName())) {
                        takePhoto();
                    }
                    break;
            }
        }

    }

    // 从相册中选择图片..
    private void pickFromGallery() {
        // The result arrives with REQUEST_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    // 拍照
    private void takePhoto() {
        // userPhoto.jpg in the app folder is deleted and created again before the camera starts.
        // EXTRA_OUTPUT tells the camera to write there, so onActivityResult reads this path rather
        // than the returned intent. A failure to create the file is only printed.
        HJFileUtils fileUtil = new HJFileUtils(this);

        String dir = fileUtil.getAppDir();
        File file = new File(dir);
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
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
    }

    private static final int REQUEST_PICK_IMAGE = 0; // 选择一张图片

    private static final int REQUEST_CAPTURE_IMAGE = 2; // 拍照

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new nickname only changes the label; it is saved with the next submit, such as a sex
        // change or a new picture.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            nickname = extras.getString("nickname");
            oldNickname = nicknameText.getText().toString();
            nicknameText.setText(nickname);
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            sex = extras.getString("sex");
            sexText.setText(sex);
            submitData();
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            pickCount++;
            Uri originalUri = ImageUriResolver.resolveImageUri(data, this);
            Logger.debug(TAG, "回传回来图片地址为：originalUri=" + originalUri);
            // The URI is turned into a file path by reading the DATA column of its first row. When
            // the query returns no cursor, nothing further happens.
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor actualimagecursor = getContentResolver().query(originalUri,
                    proj, null, null, null);
            if (actualimagecursor != null) {
                actualimagecursor.moveToFirst();
                String bitmapurl = actualimagecursor.getString(0);
                actualimagecursor.close();
                Logger.debug(TAG, "回传回来图片地址为：bitmapurl=" + bitmapurl);
                //根据数据库中图片的真实路径获取上传文件对象.
                uploadModel = AppUtils.createUploadModel(bitmapurl, this);
                // A null model means the file was rejected, and the size toast is shown; neither
                // the thumbnail nor the upload goes ahead.
                if (uploadModel == null) {
                    ToastUtil.showErrorToast(this, "图片大小不能大于8M，请重新选择图片");
                } else {
                    headImageView.setImageBitmap(uploadModel.getThumbnail());
                    avatarChanged = true;
                    submitData();
                }
            }
        } else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
            pickCount++;
            // Rebuilt with the same folder and name as takePhoto, so the captured file is still
            // found after the activity is recreated.
            if (photoFile == null) {
                photoFile = new File(new HJFileUtils(this).getAppDir(), "userPhoto.jpg");
            }
            String bitmapurl = photoFile.getPath();
            Logger.debug(TAG, "相机回传回来图片地址为：bitmapurl=" + bitmapurl);
            // 根据路径获取上传文件对象.
            uploadModel = AppUtils.createUploadModel(bitmapurl, this);
            if (uploadModel == null) {
                ToastUtil.showErrorToast(this, "图片大小不能大于8M，请重新选择图片");
            } else {
                headImageView.setImageBitmap(uploadModel.getThumbnail());
                avatarChanged = true;
                submitData();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Only the first result is checked, even for the two storage permissions.
        boolean hasAllGranted = false;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            hasAllGranted = true;
        }

        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                if (hasAllGranted) {
                    Logger.debug(TAG, "*******6.0回调********");
                    takePhoto();
                } else {
                    Logger.debug(TAG, "*******6.0拒绝********");
                    ToastUtil.showErrorToast(this, "您拒绝全城WiFi调用摄像头");
                }
                break;
            case REQUEST_STORAGE_PERMISSION:
                if (hasAllGranted) {
                    Logger.debug(TAG, "*******6.0回调********");
                    pickFromGallery();
                } else {
                    Logger.debug(TAG, "*******6.0拒绝********");
                    ToastUtil.showErrorToast(this, "您拒绝全城WiFi访问相册");
                }
                break;
            default:
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 上传照片的网络请求.
     *
     * @param token    用户令牌.
     * @param id       文件ID/标识...
     * @param fileType 传照片类型...
     * @param data     照片数据.
     */
    private void uploadAvatar(String token, String id, String fileType, byte[] data) {
        Logger.debug(TAG, "file length = " + data.length);
        UploadFileRequest uploadFileRequest = new UploadFileRequest();
        uploadFileRequest.setId(id);
        uploadFileRequest.setToken(token);
        uploadFileRequest.setContent(data);
        uploadFileRequest.setFileType(fileType);
        // 发送请求...
        networkApi.uploadFile(uploadFileRequest, new TypeReference<UploadFileResponse>() {
        }, new NetworkApi.ResultCallback<UploadFileResponse>() {
            @Override
            public void onSuccess2(String tag, UploadFileResponse response) {
                // The response body is taken as the new avatar URL. It is then saved together with
                // the nickname (none while the placeholder shows) and sex currently on screen.
                String responseString = response.getBody();
                Log.i("HJNetworkService", "上传照片...返回的Url=" + responseString);
                headImageUrl = responseString;
                Log.i("HJNetworkService", "上传照片返回的Url=" + headImageUrl);
                updatePersonalInfo(currentNickname(), sexText.getText()
                        .toString(), headImageUrl);

            }

            @Override
            public void onFailure2(HttpException error, String msg) {
                // A "Request Entity Too Large" message gets a size toast. Every failure then ends
                // the progress dialog, drops the picked model and pending flag, and shows the
                // cached avatar or the default picture.
                if (msg.contains("Request Entity Too Large")) {
                    ToastUtil.showErrorToast(HJPersonalDataActivity.this, "图片太大请不要超过2M");
                }
                progressDialog.dismiss();
                // With the model null, the next save stores no avatar bitmap in the session.
                uploadModel = null;
                avatarChanged = false;
                if (userInfo == null || userInfo.getHeadImageUrl() == null || userInfo.getHeadImageUrl().equals("")) {
                    headImageView.setImageResource(R.mipmap.img_user_photo1);
                } else {
                    bitmapUtils.configDefaultLoadingImage(R.mipmap.img_user_photo1);
                    bitmapUtils.configDefaultLoadFailedImage(R.mipmap.img_user_photo1);
                    bitmapUtils.display(headImageView, headImageUrl);
                }

            }
        });
    }

    /**
     * 编辑用户个人资料信息.
     *
     * @param nickName    昵称.
     * @param sex         性别.
     * @param headImageur 头像地址.
     */
    private void updatePersonalInfo(final String nickName, String sex, String headImageur) {
        // User info is taken from the session, then from preferences, then a new empty object.
        if (userInfo == null) {
            userInfo = userTokenManager.getUserInfo(this);
        }
        if (userInfo == null) {
            userInfo = new UserInfoVO();
        }
        // Preferences and session are updated before the request is sent, so the new values stay
        // cached even when the server call fails.
        userInfo.setHeadImageUrl(headImageur);
        userInfo.setNickName(nickName);
        userInfo.setSex(sex);
        // refreshUserInfo prefers this bitmap over the URL; a null model clears it.
        AppSession.getInstance().setAvatar(uploadModel == null ? null : uploadModel.getThumbnail());
        userInfoManager.setSessionKey(headImageur);
        userTokenManager.saveUserInfo(userInfo, this);
        userInfoManager.setUserInfo(userInfo);

        EditPersonalInfoRequest editPersonalInfoRequest = new EditPersonalInfoRequest();
        UserTokenVO userToken = userTokenManager.getUserToken(this);
        editPersonalInfoRequest.setUserId(userToken == null ? null : userToken.getUserId());
        editPersonalInfoRequest.setToken(userToken == null ? null : userToken.getToken());
        editPersonalInfoRequest.setMacId(AppUtils.getMacId());
        editPersonalInfoRequest.setHeadImageUrl(headImageur);
        editPersonalInfoRequest.setNickName(nickName);
        editPersonalInfoRequest.setSex(sex);
        // 修改用户资料时加入uuid
        editPersonalInfoRequest.setUuid(AppUtils.getDeviceId(this));
        networkApi.editPersonalInfo(editPersonalInfoRequest,
                new TypeReference<BooleanResponse>() {
                }, new NetworkApi.ResultCallback<BooleanResponse>() {
                    @Override
                    public void onSuccess2(String tag, BooleanResponse bResponse) {

                        // "1" is success, and "1028" puts back the old nickname label; any other
                        // code just ends the dialog. The cached values written above are never
                        // rolled back.
                        if (bResponse.getErrorCode().equals("1")) {
                            Logger.debug(TAG, "个人资料信息改变网络请求成功");
                            progressDialog.dismiss();
                        } else if(bResponse.getErrorCode().equals("1028")){  //保存个人资料失败
                            nicknameText.setText(oldNickname);
                            progressDialog.dismiss();
                        }else {
                            Logger.debug(TAG, "个人资料信息改变提交服务器成功");
                            progressDialog.dismiss();
                        }

                    }

                    @Override
                    public void onFailure2(HttpException e, String msg) {
                        Logger.debug(TAG, "editPersonalInfo:error=" + e + "; msg="
                                + msg);
                        // A transport failure only logs and dismisses; the label and the cache
                        // keep the new values.
                        progressDialog.dismiss();
                    }
                });
    }

}
