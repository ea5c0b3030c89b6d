/*
 * Robolectric tests of HJNewsDetailsActivity, each run against its own CityServer. They check the
 * article's title and source, its related-news list, the share sheet dialog together with the last
 * ShareAction, and the text-size slider. openArticle builds the activity from a newsId extra and
 * waits until the title has text. shareItem finds a sheet entry by its label and is also used by
 * ChannelPagesTest and StrategyTest. The text size set on one article is checked again on a second
 * article opened afterwards.
 */
package com.calrezo.found;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrezo.AppTestSupport;
import com.calrezo.common.AppPrefs;
import com.calrezo.main.R;
import com.calrezo.module.news.activity.HJNewsDetailsActivity;
import com.calrezo.server.CityServer;
import com.calrezo.service.networkservice.NetworkApi;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A news article as a list row opens it: text, related news, the share sheet and the text size. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailsTest {
    private CityServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopServer(server);
    }

    static HJNewsDetailsActivity openArticle(String newsId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HJNewsDetailsActivity.class).putExtra("newsId", newsId);
        HJNewsDetailsActivity details = Robolectric.buildActivity(HJNewsDetailsActivity.class, intent).setup().get();
        TextView title = details.findViewById(R.id.tv_title_newsdetails);
        // Waits up to 5000 ms for the server's title; asserting the result turns a timeout into a
        // failure.
        assertTrue(AppTestSupport.waitFor(() -> title.getText().length() > 0, 5000));
        return details;
    }

    /** The sheet's entries: the top row (platforms) then the bottom row (SMS, mail, copy, size). */
    static View shareItem(Dialog sheet, int rowId, String title) {
        ViewGroup row = sheet.findViewById(rowId);
        for (int i = 0; i < row.getChildCount(); i++) {
            // Each entry has a TextView with the id platform_textview. When its label matches
            // exactly, the whole entry is returned so the click reaches the entry's own listener.
            TextView label = row.getChildAt(i).findViewById(R.id.platform_textview);
            if (title.equals(label.getText().toString())) {
                return row.getChildAt(i);
            }
        }
        // Thrown as an assertion failure with the missing label, so a renamed entry fails with a
        // clear message.
        throw new AssertionError("no share item " + title);
    }

    @Test
    public void articleShowsItsTextAndOpensRelatedNews() throws Exception {
        HJNewsDetailsActivity details = openArticle("n1");
        assertEquals("城市免费WiFi覆盖新增三百个商户", ((TextView) details.findViewById(R.id.tv_title_newsdetails)).getText().toString());
        assertEquals("来源：城市日报", ((TextView) details.findViewById(R.id.tv_source_newsdetails)).getText().toString());

        ListView related = details.findViewById(R.id.lv_related_reading);
        assertEquals(3, related.getAdapter().getCount());
        // The third related row opens another details activity with newsId t1.
        related.performItemClick(related.getAdapter().getView(2, null, related), 2, 2);
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(HJNewsDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t1", next.getStringExtra("newsId"));
    }

    @Test
    public void shareSheetHandsTheArticleToThePlatform() throws Exception {
        HJNewsDetailsActivity details = openArticle("n1");
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The package is registered with Robolectric's package manager before the sheet opens, so
        // the app sees a package by that name as installed.
        shadowOf(details.getPackageManager()).installPackage(weChat);

        details.findViewById(R.id.img_newsDetail_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        shareItem(sheet, R.id.mRadioGroup_content, "微信朋友圈").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShareAction share = ShareAction.getLastShare();
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, share.getPlatform());
        assertEquals("城市免费WiFi覆盖新增三百个商户", share.getTitle());
        // The shared link is built on NetworkApi.h5Host, so only its scheme and host prefix are
        // checked.
        assertTrue(share.getTargetUrl().startsWith("http://" + NetworkApi.h5Host + "/"));
        // Choosing a platform closes the sheet.
        assertTrue(!sheet.isShowing());

        // the first Sina share signs in, then shares; later ones share at once
        details.findViewById(R.id.img_newsDetail_share).performClick();
        shareItem(ShadowDialog.getLatestDialog(), R.id.mRadioGroup_content, "新浪微博").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SHARE_MEDIA.SINA, ShareAction.getLastShare().getPlatform());
        // After the first Sina share, isFirstLaunch in AppPrefs returns false.
        assertTrue(!AppPrefs.getInstance().isFirstLaunch(details));
    }

    @Test
    public void textSizeSliderSnapsToFourSizes() throws Exception {
        HJNewsDetailsActivity details = openArticle("n1");
        details.findViewById(R.id.img_newsDetail_share).performClick();
        shareItem(ShadowDialog.getLatestDialog(), R.id.mRadioGroup_content_2, "字体设置").performClick();
        Dialog slider = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        View knob = slider.findViewById(R.id.image_text_style);
        TextView title = details.findViewById(R.id.tv_title_newsdetails);
        int[] mark = new int[2];

        // dropped nearest a mark, the knob snaps to it and the article takes that mark's size
        int[] lines = {R.id.line_4, R.id.line_1, R.id.line_2, R.id.line_3};
        float[] titleSizes = {22, 15, 17, 19};
        for (int i = 0; i < lines.length; i++) {
            // getLocationOnScreen writes the mark's x into mark[0]. The drag distance then puts
            // the knob's left edge 10 pixels past that x.
            slider.findViewById(lines[i]).getLocationOnScreen(mark);
            drag(knob, mark[0] + 10 - (int) knob.getX());
            // After snapping, the knob is centred on the mark. Example: a mark at x 200 and a knob
            // 40 wide give x 180.
            assertEquals(mark[0] - knob.getWidth() / 2, (int) knob.getX());
            shadowOf(Looper.getMainLooper()).idle();
            // Idling lets the size change reach the article's title before the size is read.
            assertEquals(titleSizes[i], title.getTextSize(), 0.01f);
        }
        // the chosen size is kept for the next article
        HJNewsDetailsActivity next = openArticle("n2");
        // The last mark visited was line_3, so the next article opens with a title size of 19.
        assertEquals(19, ((TextView) next.findViewById(R.id.tv_title_newsdetails)).getTextSize(), 0.01f);
    }

    private static void drag(View knob, int dx) {
        long t = SystemClock.uptimeMillis();
        // The down is at (300, 50) in the knob's coordinates; the move and the up shift only x, by
        // dx. All three events share one down time.
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300 + dx, 50, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300 + dx, 50, 0));
    }
}
