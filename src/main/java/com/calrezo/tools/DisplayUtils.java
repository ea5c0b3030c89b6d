/*
 * Holds shared static UI state: an ordered list of category tag labels, a selected index and a
 * list of selected tags. It also has helpers that read the screen width and convert between dp and
 * px using the display density factor. initCategories appends to the list rather than replacing
 * it, so each extra call adds every tag again.
 */
package com.calrezo.tools;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.ArrayList;

public class DisplayUtils {
    public static int selectedIndex = 1;
    public static final ArrayList<String> CATEGORY_TAGS = new ArrayList<>();
    public static ArrayList<String> selectedTags = new ArrayList<>();
    public static CharSequence separator = " ";

    /**
     * Appends 26 labels in a fixed order, and index-based lookups into CATEGORY_TAGS follow this
     * order.
     */
    public static void initCategories(){
        CATEGORY_TAGS.add("推荐");
        CATEGORY_TAGS.add("西安");
        CATEGORY_TAGS.add("视频");
        CATEGORY_TAGS.add("社会");
        CATEGORY_TAGS.add("体育");
        CATEGORY_TAGS.add("娱乐");
        CATEGORY_TAGS.add("美图");
        CATEGORY_TAGS.add("科技");
        CATEGORY_TAGS.add("汽车");
        CATEGORY_TAGS.add("神回复");
        CATEGORY_TAGS.add("旅游");
        CATEGORY_TAGS.add("军事");
        CATEGORY_TAGS.add("国际");
        CATEGORY_TAGS.add("段子");
        CATEGORY_TAGS.add("健康");
        CATEGORY_TAGS.add("房产");
        CATEGORY_TAGS.add("电影");
        CATEGORY_TAGS.add("时尚");
        CATEGORY_TAGS.add("美食");
        CATEGORY_TAGS.add("游戏");
        CATEGORY_TAGS.add("星座");
        CATEGORY_TAGS.add("养生");
        CATEGORY_TAGS.add("历史");
        CATEGORY_TAGS.add("美文");
        CATEGORY_TAGS.add("情感");
        CATEGORY_TAGS.add("家居");
    }

    /**
     * 获取屏幕宽度
     * @param activity
     * @return
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * dp转成px
     * @param context
     * @param dp
     * @return
     */
    public static int dpToPx(Context context,float dp) {
            float density = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 7 dp at
            // density 1.5 is 10.5, plus 0.5 gives 11.0, cast to 11; 10 dp at 1.5 is 15.0, plus 0.5
            // gives 15.5, cast to 15.
            return (int) (dp * density + 0.5f);
    }

    /**
     * px转成dp
     * @param context
     * @param px
     * @return
     */
    public static int pxToDp(Context context,float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Uses the same rounding in reverse: 45 px at density 2.0 is 22.5, plus 0.5 gives 23.0,
        // which becomes 23.
        return (int) (px / density + 0.5f);
    }
}
