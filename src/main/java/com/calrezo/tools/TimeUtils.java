/*
 * Static helpers that format a millisecond duration as a clock string and convert dp to pixels.
 */
package com.calrezo.tools;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Desc: 时间工具类
 */
public class TimeUtils {

    /**
     * 格式化时长时间
     *
     * @return HH:MM:SS
     */
    public static String formatDuration(long duration) {
        // For example, 3,725,000 ms gives 1 h, 2 min, 5 s, printed as 01:02:05; 65,000 ms prints
        // 01:05 because a zero hour is left out. Leftover milliseconds are dropped.
        int hour = (int) (duration / DateUtils.HOUR_IN_MILLIS);
        duration = duration % DateUtils.HOUR_IN_MILLIS;
        int minute = (int) (duration / DateUtils.MINUTE_IN_MILLIS);
        duration = duration % DateUtils.MINUTE_IN_MILLIS;
        int second = (int) (duration / DateUtils.SECOND_IN_MILLIS);

        if (hour == 0) {
            return String.format("%02d:%02d", minute, second);
        } else {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
    }

    /**
     * dp 转 px
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel, so 10 dp at density 2.75 gives 28 px.
        return (int) (dp * scale + 0.5f);
    }

}
