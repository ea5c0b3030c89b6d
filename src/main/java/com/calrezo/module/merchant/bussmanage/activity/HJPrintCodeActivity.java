/*
 * Shows a screen that turns fixed text into a QR bitmap, displays it, and lets the user save it to
 * the system gallery. initContent sets the layout, binds the views, builds the code and then
 * attaches one shared click listener. This order is required because generateCode writes into
 * titleText and codeImage, which bindViews looks up. Saving inserts the bitmap into MediaStore,
 * looks up the file path of the new row, and broadcasts a media scan for that file.
 */
package com.calrezo.module.merchant.bussmanage.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;
import com.calrezo.module.qrcode.QrCodeEncoder;

import java.io.File;

/**
 * 打印或分享二维码界面
 */
public class HJPrintCodeActivity extends HJBaseActivity {
    //控件
    private ImageView backButton;//返回按钮
    private TextView titleText;//标题
    private Button savePhotoButton;
    private Button shareQQButton;
    private Button shareWeixinButton;
    private ImageView codeImage;//二维码

    /**
     * Set before the insert so that repeated taps only show "已保存". It is cleared again only when
     * insertImage returns null.
     */
    private boolean saved = false;
    /**
     * Stays null if encoding throws, in which case the save button does nothing.
     */
    private Bitmap qrBitmap;//二维码图片

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_hjprint_code);
        bindViews();
        generateCode();
        setListeners();
    }

    //绑定控件
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.include_img_back);
        titleText = (TextView) findViewById(R.id.include_tx_title);
        savePhotoButton = (Button) findViewById(R.id.sendToPhoto);
        shareQQButton = (Button) findViewById(R.id.sendToQQ);
        shareWeixinButton = (Button) findViewById(R.id.sendToWeixin);
        codeImage = (ImageView) findViewById(R.id.img_code);
    }

    //生成二维码图表并显示
    private void generateCode() {
        titleText.setText("我的外挂");
        try {
            //生成二维码
            qrBitmap = QrCodeEncoder.createQrBitmap("示例工作室", 400);
            // The image view is left empty when the encoder returns null.
            if (qrBitmap != null) {
                codeImage.setImageBitmap(qrBitmap);
            }
        } catch (com.google.zxing.WriterException e) {
            e.printStackTrace();
        }
    }

    //设置监听
    private void setListeners() {
        backButton.setOnClickListener(clickListener);
        savePhotoButton.setOnClickListener(clickListener);
        shareQQButton.setOnClickListener(clickListener);
        shareWeixinButton.setOnClickListener(clickListener);
    }

    //点击事件
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.include_img_back:
                    //返回
                    HJPrintCodeActivity.this.finish();
                    break;

                case R.id.sendToPhoto:
                    if (qrBitmap != null) {
                        if(saved){
                            Toast.makeText(HJPrintCodeActivity.this, "已保存", Toast.LENGTH_LONG).show();
                        }else {
                            saved = true;

                            // Returns the content URI of the new image as a string, or null if the
                            // insert fails.
                            String imgPathInMediaStore = MediaStore.Images.Media.insertImage(getContentResolver(), qrBitmap, "", "");
                            if (imgPathInMediaStore == null) {
                                saved = false;
                                break;
                            }
                            Uri imgPathUri = Uri.parse(imgPathInMediaStore);

                            // look up the path in android database
                            String filePathUri = getImagePath(imgPathUri);
                            // If no file path is found, the image stays inserted and saved stays
                            // true, but no scan broadcast is sent.
                            if (filePathUri == null) {
                                break;
                            }

                            // 通知系统扫描该文件以更新图库
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(new File(filePathUri));
                            intent.setData(uri);
                            sendBroadcast(intent);
                        }
                    }
                    break;

                case R.id.sendToQQ:
                    break;

                case R.id.sendToWeixin:

                    break;
            }
        }
    };

    //获取图片保存到系统相册后的路径
    private String getImagePath(Uri uri) {
        String path = null;
        if (uri != null) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                // A null cursor throws out of the click handler instead of returning null.
                throw new IllegalArgumentException("Query on " + uri + " returns null result.");
            }
            try {
                // The lookup needs exactly one matching row; zero rows or several rows give a null
                // path.
                if ((cursor.getCount() != 1) || !cursor.moveToFirst()) {
                    path = null;
                } else {
                    // The DATA column holds the file system path of the inserted image, which the
                    // scan broadcast turns into a file URI.
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } finally {
                // The cursor is closed in finally even if getColumnIndexOrThrow throws.
                cursor.close();
            }
        }
        return path;
    }
}
