/*
 * A non-cancellable dialog fragment that shows time spent dialing, updated each second with a
 * cycling three-character dot animation, and reports stop and timeout events to a
 * DialProgressListener. A Handler repeats tickTask. stopAndDismiss removes the task and nulls both
 * fields so a running tick will not repost, and onDestroyView also removes it. The timeout check
 * runs only from the tick, and only acts when a listener is set.
 */
package com.calrezo.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.hjtoolslibrary.R;

public class HJPPPoeDialogFragment extends HJADialogFragment {

    private DialProgressListener listener;

    private TextView contentText;

    private Handler handler;

    private Runnable tickTask;

    /**
     * Starts at 2 because the first tick fires one second after the initial "1s" text. It is
     * incremented after each display.
     */
    int elapsedSeconds = 2;

    /**
     * Cycles "" to ".  ", ".. ", "...", "   ", then back to ".  ", so after the first tick it is
     * always three characters long.
     */
    private String dots = "";

    public interface DialProgressListener {
        void onProgress(int allTime);
        void onStopDial();
        void onTimeout();
    }

    public void setListener(DialProgressListener listener) {
        this.listener = listener;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_dialog_promote_succ, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        contentText = (TextView) rootView.findViewById(R.id.promote_content_one);
        TextView submitText = (TextView) rootView.findViewById(R.id.promote_submit);
        submitText.setText("停止拨号");
        contentText.setText("正在拨号，已耗时1s");
        // Each tick reposts itself every 1000 ms until stopAndDismiss or onDestroyView stops it.
        handler = new Handler();
        tickTask = new Runnable() {
            @Override
            public void run() {
                if (dots.isEmpty() || dots.equals("   ")) {
                    dots = ".  ";
                } else if (dots.equals(".  ")) {
                    dots = ".. ";
                } else if (dots.equals(".. ")) {
                    dots = "...";
                } else if (dots.equals("...")) {
                    dots = "   ";
                }
                String time;
                // From one minute on, seconds are split into minutes and remainder: 125 gives
                // "2min5s" and 120 gives "2min". Only these branches check the timeout.
                if (elapsedSeconds >= 60) {
                    if (elapsedSeconds % 60 != 0) {
                        time = String.valueOf(elapsedSeconds / 60) + "min";
                        time += String.valueOf(elapsedSeconds % 60) + "s";
                        checkTimeout();
                    } else {
                        time = String.valueOf(elapsedSeconds / 60) + "min";
                        checkTimeout();
                    }
                } else {
                    time = String.valueOf(elapsedSeconds) + "s";
                }
                time += dots;
                contentText.setText("正在拨号，已耗时" + time);
                elapsedSeconds++;
                // 超时后已停止计时，不再继续
                if (handler != null) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(tickTask, 1000);
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStopDial();
                }
                // The listener is told first, then the tick is stopped and the dialog dismissed.
                // Without a listener, the dialog still closes.
                stopAndDismiss();
            }
        });
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);//可设置dialog的位置
        WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
        // The width is 80 percent of the screen width in pixels; 1080 gives 864.
        p.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8); //设置dialog的宽度为当前手机屏幕的宽度*0.8
        window.setAttributes(p);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (handler != null && tickTask != null) {
            handler.removeCallbacks(tickTask);
        }
        super.onDestroyView();
    }

    /**
     * Fires once elapsedSeconds reaches 1200 (20 by integer division) and a listener is set.
     * stopAndDismiss then nulls handler, so the tick that called this does not repost.
     */
    private void checkTimeout() {
        if (listener != null) {
            int minutes = elapsedSeconds / 60;
            if (minutes >= 20) {
                listener.onTimeout();
                stopAndDismiss();
            }
        }
    }

    public void stopAndDismiss() {
        if (handler != null && tickTask != null) {
            handler.removeCallbacks(tickTask);
            tickTask = null;
            handler = null;
        }
        dismiss();
    }
}
