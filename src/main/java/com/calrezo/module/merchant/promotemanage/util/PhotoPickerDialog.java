/*
 * Builds a bottom sheet with three buttons (gallery, camera and quit) and shows it straight from
 * the constructor. Each button first dismisses the sheet. Gallery and camera then go through
 * PermissionHelper, and only when it reports the permissions granted do they start an activity for
 * result on the given activity with REQUEST_GALLERY or REQUEST_CAMERA. The camera path first
 * prepares photoFile, which the caller reads in onActivityResult to find the taken picture.
 */
package com.calrezo.module.merchant.promotemanage.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.calrezo.main.R;
import com.calrezo.tools.HJBaseDialog;
import com.calrezo.tools.HJFileUtils;
import com.calrezo.tools.PermissionHelper;

import java.io.File;
import java.io.IOException;

/**
 * 选择促销图片的底部对话框：拍照（请求码 0，照片存到应用目录下的 userPhoto.jpg，即 photoFile）
 * 或从相册选择（请求码 2）。结果由 activity 的 onActivityResult 处理。构造时即显示。
 */
public class PhotoPickerDialog {

    /**
     * The request codes the activity must match in onActivityResult to tell a camera result from a
     * gallery result.
     */
    public static final int REQUEST_CAMERA = 0;
    public static final int REQUEST_GALLERY = 2;

    private final Context context;
    private final Activity activity;
    private Dialog dialog;
    private PermissionHelper permissionHelper = PermissionHelper.getInstance();
    private String[] cameraPermissions = {Manifest.permission.CAMERA};
    private String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 拍照时照片的保存位置
     */
    public File photoFile;

    public PhotoPickerDialog(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // The sheet appears as soon as the object is constructed, so creating one is the whole
        // call sequence.
        show();
    }

    private void show() {
        dialog = new HJBaseDialog(context, R.style.MyDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.activity_mine_photo_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Gravity BOTTOM plus MATCH_PARENT width pins the sheet to the bottom edge at full screen
        // width.
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        Button pictureButton = (Button) dialog.findViewById(R.id.btn_picture);
        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the permission check, so the sheet is gone whether or not an
                // activity is started.
                dialog.dismiss();
                // When checkPermissions returns false, no picker is started by this click.
                if (permissionHelper.checkPermissions(activity, storagePermissions, "请打开相册/存储权限", true,
                        activity.getPackageName())) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    activity.startActivityForResult(intent, REQUEST_GALLERY);
                }
            }
        });

        Button cameraButton = (Button) dialog.findViewById(R.id.btn_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (permissionHelper.checkPermissions(activity, cameraPermissions, "请打开相机权限", true,
                        activity.getPackageName())) {
                    takePhoto();
                }
            }
        });

        Button quitButton = (Button) dialog.findViewById(R.id.quit);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 启动照相，照片保存到应用目录下的 userPhoto.jpg（每次覆盖上一张）
     */
    private void takePhoto() {
        File dir = new File(new HJFileUtils(activity).getAppDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file is recreated empty before each shot, so a new photo overwrites the previous
        // one; photoFile stays null until the camera button has passed its check.
        photoFile = new File(dir, "userPhoto.jpg");
        photoFile.delete();
        try {
            photoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera app to write the full picture to photoFile, so the result
        // is read from that file rather than from the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }
}
