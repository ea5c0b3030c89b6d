package com.calrezo.module.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.WriterException;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * QR codes with a logo in the centre, saved to a file.
 */
public class QrCodeUtils {

    /**
     * Draws the code of content in the given colour, puts the logo (a fifth of the width) in the
     * centre and saves it as JPEG at path.
     *
     * @return true when the file was written
     */
    public static boolean saveQrCodeWithLogo(String content, int width, int height, Bitmap logo, String path,
                                             Context context, int color) {
        if (content == null || content.length() == 0) {
            return false;
        }
        Bitmap bitmap;
        try {
            bitmap = QrCodeEncoder.createQrBitmap(content, width, height, color);
        } catch (WriterException e) {
            e.printStackTrace();
            return false;
        }
        if (logo != null) {
            Canvas canvas = new Canvas(bitmap);
            int logoSize = bitmap.getWidth() / 5;
            int left = (bitmap.getWidth() - logoSize) / 2;
            int top = (bitmap.getHeight() - logoSize) / 2;
            canvas.drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
