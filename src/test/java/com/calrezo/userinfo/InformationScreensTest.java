/*
 * Tests for the message list, the about screen and the contact, feedback and page screens it
 * opens, the help page, and the QR login confirmation. Each test starts a fresh CityServer, adds
 * the shared account from AccountScreensTest and logs in through its logIn helper, so every screen
 * sees a logged-in session. Most screens are reached by clicking a row on the mine tab
 * (MainActivity at index 3) and then building the activity from the intent that click started.
 * tearDown stops the server and clears the session.
 */
package com.calrezo.userinfo;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrezo.AppTestSupport;
import com.calrezo.common.AppSession;
import com.calrezo.main.R;
import com.calrezo.main.activity.MainActivity;
import com.calrezo.module.information.activity.HJAboutUsActivity;
import com.calrezo.module.information.activity.HJContactUsActivity;
import com.calrezo.module.information.activity.HJMymessageActivity;
import com.calrezo.module.information.activity.HJQuestionActivity;
import com.calrezo.module.information.activity.HJSuggestionsActivity;
import com.calrezo.module.merchant.bussmanage.activity.HJBoxIntroduceActivity;
import com.calrezo.module.userInfo.activity.activity.HJSubmitLoginActivity;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.server.CityServer;
import com.calrezo.tools.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.calrezo.found.FoundTabTest.pullUp;
import static com.calrezo.userinfo.AccountScreensTest.PASSWORD;
import static com.calrezo.userinfo.AccountScreensTest.PHONE;
import static com.calrezo.userinfo.AccountScreensTest.click;
import static com.calrezo.userinfo.AccountScreensTest.logIn;
import static com.calrezo.userinfo.AccountScreensTest.started;
import static com.calrezo.userinfo.AccountScreensTest.toast;
import static com.calrezo.userinfo.AccountScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, about/contact/feedback/help pages and the QR login confirmation. */
@RunWith(RobolectricTestRunner.class)
public class InformationScreensTest {

    private CityServer server;
    /**
     * The id returned by addUser, used to address messages to this account.
     */
    private String userId;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        userId = server.addUser(PHONE, AppUtils.encodePassword(PASSWORD), "小城");
        logIn(PHONE, PASSWORD);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopServer(server);
        AccountScreensTest.clearSession();
    }

    /**
     * Opens MainActivity on tab 3 and idles the main looper so that work posted during setup has
     * run before any row is clicked.
     */
    private MainActivity mineTab() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("mSelecteIndex", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Returns the HTML last passed to loadDataWithBaseURL on the view, or null while nothing has
     * been loaded that way.
     */
    private static String page(WebView view) {
        return shadowOf(view).getLastLoadDataWithBaseURL() == null ? null : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void myMessagesListsTheUsersAndEveryonesMessages() throws Exception {
        // A message with a null user is meant for everyone; the one addressed to 99999 belongs to
        // another account and must never show up in the count.
        server.addMessage(null, "系统通知", "欢迎使用");
        for (int i = 0; i < 11; i++) {
            server.addMessage(userId, "个人消息", "资料已更新");
        }
        server.addMessage("99999", "别人的", "看不到");
        MainActivity main = mineTab();
        main.findViewById(R.id.mine_message).performClick();
        HJMymessageActivity messages = Robolectric.buildActivity(HJMymessageActivity.class,
                started(main, HJMymessageActivity.class)).setup().get();

        final ListView list = messages.findViewById(R.id.listview_mymessage);
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11, 5000));
        // a page of ten own messages and the one for everyone, then the last own one, then nothing more
        PullToRefreshLayout refresh = messages.findViewById(R.id.refresh_message_view);
        pullUp(refresh);
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 12, 5000));
        pullUp(refresh);
        // The second pull has nothing left to load, so after a 500 ms pause the count has to stay
        // at 12.
        AppTestSupport.waitFor(() -> false, 500);
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void aboutRowsOpenContactFeedbackAndThePages() throws Exception {
        MainActivity main = mineTab();
        main.findViewById(R.id.mine_about).performClick();
        HJAboutUsActivity about = Robolectric.buildActivity(HJAboutUsActivity.class,
                started(main, HJAboutUsActivity.class)).setup().get();
        ListView rows = about.findViewById(R.id.list_about);

        // performItemClick with a null view is enough to run the list's item listener for the
        // given position; position 1 opens the contact screen.
        rows.performItemClick(null, 1, 1);
        final HJContactUsActivity contact = Robolectric.buildActivity(HJContactUsActivity.class,
                started(about, HJContactUsActivity.class)).setup().get();
        final ListView lines = contact.findViewById(R.id.list_contact);
        assertTrue(AppTestSupport.waitFor(() -> lines.getAdapter() != null, 5000));
        assertEquals(3, lines.getAdapter().getCount());
        ((android.view.ViewGroup) lines.getAdapter().getView(0, null, lines)).getChildAt(1).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("city-wifi-help", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Position 2 opens feedback; include_right_head submits it, and the screen finishes with
        // RESULT_OK once the server accepts it.
        rows.performItemClick(null, 2, 2);
        Intent feedbackIntent = started(about, HJSuggestionsActivity.class);
        final HJSuggestionsActivity feedback = Robolectric.buildActivity(HJSuggestionsActivity.class, feedbackIntent).setup().get();
        type(feedback, R.id.edit_suggestion, "希望多些商家");
        click(feedback, R.id.include_right_head);
        assertTrue(AppTestSupport.waitFor(feedback::isFinishing, 5000));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(feedback).getResultCode());

        // Rows 3 and 4 both open HJBoxIntroduceActivity; row 3 must load a page containing 关于我们
        // and row 4 one containing 隐私协议.
        for (int row = 3; row <= 4; row++) {
            rows.performItemClick(null, row, row);
            HJBoxIntroduceActivity pageScreen = Robolectric.buildActivity(HJBoxIntroduceActivity.class,
                    started(about, HJBoxIntroduceActivity.class)).setup().get();
            // The WebView is found by searching the view tree rather than by an id.
            final WebView web = findWebView(pageScreen);
            final String expected = row == 3 ? "关于我们" : "隐私协议";
            assertTrue(AppTestSupport.waitFor(() -> page(web) != null && page(web).contains(expected), 5000));
        }

        main.findViewById(R.id.mine_question).performClick();
        HJQuestionActivity question = Robolectric.buildActivity(HJQuestionActivity.class,
                started(main, HJQuestionActivity.class)).setup().get();
        final WebView faq = question.findViewById(R.id.webView);
        assertTrue(AppTestSupport.waitFor(() -> page(faq) != null && page(faq).contains("常见问题"), 5000));
    }

    private static WebView findWebView(android.app.Activity activity) {
        return findWebView(activity.getWindow().getDecorView());
    }

    /**
     * A depth-first search that returns the first WebView in child order, or null when the tree
     * holds none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void qrLoginSendsTheStoredAccountForTheScannedRouter() throws Exception {
        // mRouterId carries the router taken from the scanned code; the screen's title is 登录确认.
        Intent intent = new Intent(app, HJSubmitLoginActivity.class).putExtra("mRouterId", "router-0001");
        HJSubmitLoginActivity confirm = Robolectric.buildActivity(HJSubmitLoginActivity.class, intent).setup().get();
        assertEquals("登录确认", ((TextView) confirm.findViewById(R.id.include_tx_title)).getText().toString());
        click(confirm, R.id.submit_submitlogin);
        // This account is not a merchant, so the server answers 不是商家, and the session token stays
        // in place.
        assertTrue(AppTestSupport.waitFor(() -> "不是商家".equals(toast()), 5000));
        assertTrue(AppSession.getInstance().getUserToken() != null);
    }
}
