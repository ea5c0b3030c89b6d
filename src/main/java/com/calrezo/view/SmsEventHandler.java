// The SMS button's listener for the SMS verification SDK (own class, used by HJGetSmsButton).
// It forwards the SDK's results to the button's SmsListener through the button's Handler, so
// they run on the UI thread: a checked code gives onSuccess(); a failed request or a wrong code
// gives onError(text).
package com.calrezo.view;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

public class SmsEventHandler extends EventHandler {

    private final HJGetSmsButton button;

    public SmsEventHandler(HJGetSmsButton button) {
        this.button = button;
    }

    @Override
    public void onEvent(final int event, final int result, final Object data) {
        button.handler.post(new Runnable() {
            @Override
            public void run() {
                HJGetSmsButton.SmsListener listener = button.smsListener;
                if (listener == null) {
                    return;
                }
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        listener.onSuccess();
                    }
                } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    listener.onError("验证码错误");
                } else {
                    listener.onError("获取验证码失败");
                }
            }
        });
    }
}
