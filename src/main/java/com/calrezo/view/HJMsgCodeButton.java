/*
 * A TextView used as a verification-code button, switching between a blue enabled look and a grey
 * disabled look for sending, resend and a 60-second countdown. startCountdown runs a background
 * thread that posts messages to a Handler bound to the thread that built the view. That Handler
 * updates the text and, at the end, re-enables the button and resets the count.
 */
package com.calrezo.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 验证码确认按钮
 */
public class HJMsgCodeButton extends TextView {

    private final static int MSG_COUNTDOWN_END = -8;

    private final static int MSG_UPDATE_COUNTDOWN = -9;

    /**
     * Shared by the countdown thread, which decrements it, and the handler, which reads it for
     * display and resets it to 60 when done.
     */
    private int countdownSeconds = 60;

    public HJMsgCodeButton(Context context) {
        super(context);
        setTextColor(Color.parseColor("#0288f5"));
    }

    public HJMsgCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.parseColor("#0288f5"));
    }

    public HJMsgCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextColor(Color.parseColor("#0288f5"));
    }

    public void showSending() {// 发送中..
        setEnabled(false);
        setTextColor(Color.parseColor("#999999"));
        setText("发送中...");

    }

    public void showResend() {// 重新发送
        setEnabled(true);
        setTextColor(Color.parseColor("#0288f5"));
        setText("重新发送");

    }

    public void startCountdown() {// 开始倒计时
        setEnabled(false);
        setText("(" + countdownSeconds + "S)");
        setTextColor(Color.parseColor("#999999"));
        // The loop sends an update, sleeps one second, then decrements. Starting from 60, it posts
        // about 60 updates and sends the end message once the count reaches 0.
        Thread ct = new Thread() {
            @Override
            public void run() {
                while (countdownSeconds > 0) {
                    handler.sendEmptyMessage(MSG_UPDATE_COUNTDOWN);
                    if (countdownSeconds < 0) {
                        return;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    countdownSeconds--;
                }
                handler.sendEmptyMessage(MSG_COUNTDOWN_END);
            }
        };
        ct.start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_COUNTDOWN:
                    // The value is read when the message is handled, not when it was sent. This
                    // format drops the brackets that startCountdown uses for the first text.
                    setText(countdownSeconds + "s");
                    break;
                case MSG_COUNTDOWN_END:
                    setTextColor(Color.parseColor("#0288f5"));
                    setText("重新发送");
                    setEnabled(true);
                    countdownSeconds = 60;
                    break;
            }
        }
    };
}
