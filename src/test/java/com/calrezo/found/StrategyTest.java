/*
 * Robolectric tests of the strategy part of the Found tab and of two strategy activities, each run
 * against its own CityServer. The tab test clicks tx_found_plant in MainActivity and waits until
 * strategy_list has four rows. It then checks the carousel caption and indicator, and checks that
 * a tap on the banner or on a card's image starts HJStarategyDetailActivity with a detailId extra.
 * The other two tests build their activity straight from an intent: one checks an article's text
 * and its SMS share, the other checks that a category list holds only that category. titles reads
 * item_title from every data row of a list.
 */
package com.calrezo.found;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrezo.AppTestSupport;
import com.calrezo.main.R;
import com.calrezo.main.activity.MainActivity;
import com.calrezo.module.strategy.activity.HJStarategyDetailActivity;
import com.calrezo.module.strategy.activity.HJStrategyEatOrPlayActivity;
import com.calrezo.server.CityServer;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calrezo.found.FoundTabTest.openFound;
import static com.calrezo.found.FoundTabTest.rows;
import static com.calrezo.found.NewsDetailsTest.shareItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Found tab's strategy part: carousel and cards, an article, a category's list. */
@RunWith(RobolectricTestRunner.class)
public class StrategyTest {
    private CityServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void strategyTabShowsCarouselAndCardsThatOpenArticles() throws Exception {
        MainActivity main = openFound();
        main.findViewById(R.id.tx_found_plant).performClick();
        // strategy_list is null until the strategy part is shown, so null is checked first. The
        // wait ends at exactly four data rows, or fails after 5000 ms.
        assertTrue(AppTestSupport.waitFor(() -> main.findViewById(R.id.strategy_list) != null
                && rows((ListView) main.findViewById(R.id.strategy_list)) == 4, 5000));
        ListView list = main.findViewById(R.id.strategy_list);
        assertEquals(Arrays.asList("博物馆参观指南", "回民街隐藏美食", "城墙骑行路线", "老街小吃一日游"), titles(list));

        // the carousel holds the marked strategies; a tap opens the one shown
        TextView caption = main.findViewById(R.id.viewpage_title);
        assertTrue(AppTestSupport.waitFor(() -> caption.getText().length() > 0, 5000));
        assertEquals("老街小吃一日游", caption.getText().toString());
        // The indicator row under the carousel has two children here.
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.indictor)).getChildCount());
        View banner = main.findViewById(R.id.banner_vp);
        long t = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // A down and an up at (20, 20), 50 ms apart, count as a tap on the page shown. It opens
        // that page's strategy, 老街小吃一日游, with detailId 301.
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(HJStarategyDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("301", article.getStringExtra("detailId"));

        // a card's image opens its article
        View card = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        card.findViewById(R.id.item_image).performClick();
        assertEquals("303", shadowOf(main).getNextStartedActivity().getStringExtra("detailId"));
    }

    @Test
    public void strategyArticleShowsTheServerTextAndShares() throws Exception {
        // the carousel caption opens an article by its id alone
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HJStarategyDetailActivity.class).putExtra("detailId", "302");
        HJStarategyDetailActivity article = Robolectric.buildActivity(HJStarategyDetailActivity.class, intent).setup().get();
        TextView time = article.findViewById(R.id.time);
        // The article's fields fill in after the server replies, so the test waits for the time
        // text before reading the title and source.
        assertTrue(AppTestSupport.waitFor(() -> time.getText().length() > 0, 5000));
        assertEquals("2026-10-02", time.getText().toString());
        assertEquals("城墙骑行路线", ((TextView) article.findViewById(R.id.item_title)).getText().toString());
        assertEquals("来源：玩乐攻略", ((TextView) article.findViewById(R.id.sourse)).getText().toString());

        article.findViewById(R.id.img_photo_share).performClick();
        // The SMS entry is in the sheet's bottom row. Idling lets the share run before it is read.
        shareItem(ShadowDialog.getLatestDialog(), R.id.mRadioGroup_content_2, "消息").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShareAction share = ShareAction.getLastShare();
        assertEquals(SHARE_MEDIA.SMS, share.getPlatform());
        assertTrue(share.getText().startsWith("城墙骑行路线http://"));
        // The text is the title directly followed by a link, and the link carries the same id,
        // 302, that opened the article.
        assertTrue(share.getText().contains("getStrategyShare?id=302"));
    }

    @Test
    public void categoryListShowsOnlyItsCategory() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HJStrategyEatOrPlayActivity.class)
                .putExtra("id", "1").putExtra("title", "美食");
        HJStrategyEatOrPlayActivity category = Robolectric.buildActivity(HJStrategyEatOrPlayActivity.class, intent).setup().get();
        ListView list = category.findViewById(R.id.play);
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter() != null && rows(list) > 0, 5000));
        assertEquals("美食", ((TextView) category.findViewById(R.id.include_tx_title)).getText().toString());
        // Only two of the four strategies on the tab belong to this category.
        assertEquals(Arrays.asList("回民街隐藏美食", "老街小吃一日游"), titles(list));
    }

    private static List<String> titles(ListView list) {
        List<String> names = new ArrayList<>();
        // Runs from the first position after the headers up to the first footer. Each row is built
        // new with getView, so rows that are off screen are read too.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.item_title)).getText().toString());
        }
        return names;
    }
}
