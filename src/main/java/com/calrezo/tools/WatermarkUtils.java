/*
 * Copies a bitmap and stamps one or two lines of small right-aligned text near its bottom-right
 * corner, optionally rotating the result. Text size and margins are given in sp and converted by
 * spToPx.
 */
package com.calrezo.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;

import com.example.hjtoolslibrary.R;

public class WatermarkUtils {

    public static Bitmap addWatermark(Bitmap src, String watermarkText, String subWatermark, Context context, int degree, boolean matrix) {
        if (src == null) {
            return null;
        }

        int width = src.getWidth();
        int height = src.getHeight();
        // RGB_565 has no alpha channel, so any transparency in src is lost in the copy.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(src, 0, 0, null);

        // 文字
        if (watermarkText != null) {

            Paint textPaint = new Paint();
            textPaint.setColor(ContextCompat.getColor(context, R.color.hint_color));
            textPaint.setTextSize(spToPx(context, 12));
            Typeface typeface = Typeface.create("宋体", Typeface.NORMAL);
            textPaint.setTypeface(typeface);
            // With right alignment, x marks where the text ends, 16 sp from the right edge. The
            // baselines sit 32 sp and 16 sp above the bottom, so the sub line falls under the main
            // one.
            textPaint.setTextAlign(Paint.Align.RIGHT);

            // draw the two lines right-aligned near the bottom right corner
            canvas.drawText(watermarkText, width - spToPx(context, 16), height - spToPx(context, 32), textPaint);
            // The sub line is drawn only inside the main-text branch, so it needs a non-null
            // watermarkText too.
            if (subWatermark != null)
                canvas.drawText(subWatermark, width - spToPx(context, 16), height - spToPx(context, 16), textPaint);

        }


        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        // Rotates by the negated degree, so degree 90 passes -90 to AppUtils.rotateBitmap.
        if (matrix)
            return AppUtils.rotateBitmap(degree *(-1), bmp);
        return bmp;
    }

    private static int spToPx(Context context, float sp) {
        // scaledDensity includes the user's font-size setting, so 12 sp at a scale of 3.0 gives 36
        // px.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

}
