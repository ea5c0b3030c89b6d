/*
 * Has no layout of its own. onCreate launches the camera app, and onActivityResult decodes the
 * returned picture with ZXing and finishes, so the activity lasts for a single capture. Without a
 * camera app it finishes at once with no result.
 */
package com.calrezo.module.zbar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫描二维码：takes a still through the camera app, decodes the QR code in it and hands the text
 * back as extra "result" with result code 222.
 */
public class HJAppCaptureActivity extends Activity {

    public static final int RESULT_SCANNED = 222;
    private static final int REQUEST_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (capture.resolveActivity(getPackageManager()) == null) {
            finish();
            return;
        }
        // After the activity is re-created the camera request is already pending, so it is not
        // started a second time.
        if (savedInstanceState == null) {
            startActivityForResult(capture, REQUEST_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null
                && data.getExtras() != null) {
            // Without an output file, ACTION_IMAGE_CAPTURE returns a small thumbnail bitmap in the
            // "data" extra.
            String text = decode((Bitmap) data.getExtras().get("data"));
            if (text != null) {
                // Only a decoded text sets RESULT_SCANNED; a cancel, or a picture without a code,
                // finishes with the default result.
                setResult(RESULT_SCANNED, new Intent().putExtra("result", text));
            }
        }
        finish();
    }

    static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // ZXing reads the ARGB pixels as luminance, HybridBinarizer turns them into black and
        // white, and MultiFormatReader then tries its default formats.
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            // When no code is found the method gives null, which the caller treats as no result.
            return null;
        }
    }
}
