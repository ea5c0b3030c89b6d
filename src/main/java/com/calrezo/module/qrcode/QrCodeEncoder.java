/*
 * Turns text into a QR code bitmap. ZXing's QRCodeWriter builds a module matrix from UTF-8 text
 * with a one-module quiet zone and level H correction. Each cell of that matrix then becomes one
 * pixel, in the given colour when set and white otherwise.
 */
package com.calrezo.module.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Encodes text as a square black-on-white QR code bitmap, at the highest error-correction level so
 * that it still reads with a logo over its centre.
 */
public class QrCodeEncoder {

    /**
     * Gives a square code in black: size is used as both the width and the height asked of the
     * writer.
     */
    public static Bitmap createQrBitmap(String content, int size) throws WriterException {
        return createQrBitmap(content, size, size, Color.BLACK);
    }

    static Bitmap createQrBitmap(String content, int width, int height, int color) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        // The writer may return a matrix larger than asked when the code needs more modules than
        // fit, so the bitmap size comes from the matrix, not from the arguments.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? color : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
