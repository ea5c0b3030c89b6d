/*
 * Drives the app from the splash screen to the main screen inside Robolectric, against a
 * CityServer started by AppTestSupport, and prints the visible text and image sizes of each screen
 * it passes. The loop pauses on the current screen, prints it, then polls for up to 10 s for the
 * intent that screen started and builds that activity from it. On the guide screen it moves the
 * pager to item 2 and clicks the guide button there so that the flow can go on. The server is
 * stopped in the finally block even when a step throws.
 */
package com.calrezo.start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.AppTestSupport;
import com.calrezo.main.activity.HJStartPageActivity;
import com.calrezo.main.activity.MainActivity;
import com.calrezo.server.CityServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host here (Robolectric) against the server replacement, from the
 * splash to the main screen, and prints what each screen shows. Not part of the default test run:
 * mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        CityServer server = AppTestSupport.startServer();
        try {
            Activity screen = Robolectric.buildActivity(HJStartPageActivity.class).setup().get();
            // The loop ends when MainActivity is reached, or through the break when a screen
            // starts nothing within 10 s; the final print then shows whichever screen was last
            // built.
            while (screen != null && !(screen instanceof MainActivity)) {
                // The condition is never true, so waitFor only pauses for the full 1500 ms before
                // the screen is printed.
                AppTestSupport.waitFor(() -> false, 1500);
                print(screen);
                final Activity current = screen;
                // A one-element array lets the lambda store the intent it found, because a
                // captured local must be effectively final.
                final Intent[] next = new Intent[1];
                AppTestSupport.waitFor(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null, 10000);
                if (next[0] == null) {
                    break;
                }
                // Resolves the started component's class name to an Activity subclass so that
                // Robolectric can build it with the same intent and its extras.
                Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName())
                        .asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next[0]).setup().get();
                // The guide is paged: moving the pager to item 2 and pausing 300 ms lets the page
                // that holds the button be laid out before it is searched for.
                if (screen instanceof com.calrezo.main.activity.HJGuideActivity) {
                    View button = screen.findViewById(com.calrezo.main.R.id.viewpager_guider);
                    ((android.support.v4.view.ViewPager) button).setCurrentItem(2);
                    AppTestSupport.waitFor(() -> false, 300);
                    clickGuideButton(screen);
                }
            }
            AppTestSupport.waitFor(() -> false, 2000);
            print(screen);
        } finally {
            server.stop();
        }
    }

    /**
     * Clicks the first btn_guider found among the pager's children that has a click listener; if
     * no child has one, nothing happens and the loop waits for a start that may never come.
     */
    private static void clickGuideButton(Activity guide) {
        ViewGroup pager = guide.findViewById(com.calrezo.main.R.id.viewpager_guider);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(com.calrezo.main.R.id.btn_guider);
            if (button != null && button.hasOnClickListeners()) {
                button.performClick();
                return;
            }
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    /**
     * Skips an invisible view together with its whole subtree, and keeps the same indent at every
     * depth, so the output is a flat list in depth-first order.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            android.graphics.drawable.Drawable image = ((ImageView) view).getDrawable();
            System.out.println(indent + "image: " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
