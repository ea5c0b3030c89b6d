/*
 * A TextView that works as an SMS verification-code button. Constructing it sets up SMSSDK and
 * registers an event handler. requestCode checks the number, optionally asks the SDK for a code,
 * disables the button and runs a one-second countdown on a background thread. That thread shares
 * countdownSeconds with a Handler, which redraws the label and, at zero, re-enables the button and
 * notifies the SmsListener.
 */
package com.calrezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.example.hjtoolslibrary.R;
import com.calrezo.tools.DeviceInfo;

/**
 * 短信验证按钮
 * 
 */
public class HJGetSmsButton extends TextView {

	private static final int ERROR_CODE = -8;
	private static final int RETRY_CODE = -9;
	/**
	 * Seconds left in the countdown. The worker thread decrements it and resets it to 60 when
	 * done, while the handler reads it to draw the label.
	 */
	int countdownSeconds = 60;
	/**
	 * Optional. onTick is called from the countdown thread, while onFinish is called from the
	 * handler.
	 */
	SmsListener smsListener = null;
	private boolean resendAllowed = true;

	public void setSmsListener(SmsListener smsListener) {
		this.smsListener = smsListener;
	}

	public interface SmsListener {
		public void onTick(int seconds);

		public void onFinish();

		public void onSuccess();

		public void onError(String desc);
	}

	public HJGetSmsButton(Context context) {
		super(context);
		initSdk();
	}

	public HJGetSmsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSdk();
	}

	public HJGetSmsButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSdk();
	}

	/**
	 * 初始化短信验证SDK
	 */
	public void initSdk() {
		// The key and secret come from string resources. Every constructor calls this, so each new
		// button initializes the SDK and registers its event handler again.
		SMSSDK.initSDK(getContext(), getResources().getString(
				R.string.mob_appKey), getResources().getString(
				R.string.mob_appSecret));
		SMSSDK.registerEventHandler(eventHandler);
	}
	
	
	/**
	 * 提交短信验证码
	 * 
	 * @return 手机号无效时返回false
	 */
	public boolean submitCode(String phoneNum, String smsCode) {

		// An invalid number returns false without contacting the SDK; the toast comes from
		// isValidPhone.
		if (!isValidPhone(phoneNum)) {
			return false;
		}
		SMSSDK.submitVerificationCode("86", phoneNum, smsCode);// 触发操作
		return true;
	}

	/**
	 * 向服务器请求获取验证码，并开始倒计时
	 */
	public void requestCode(final String phoneNum, final boolean createNewCode) {
		Log.i("你好", "----------->发送");
		if (!isValidPhone(phoneNum)) {
			return;
		}
		// With createNewCode false, only the countdown restarts and no new code is requested.
		if (createNewCode) {
			System.out.println("接收验证码的手机号:" + phoneNum);
			SMSSDK.getVerificationCode("86", phoneNum); // 请求验证码
		}

		setEnabled(false);
		setText("(" + countdownSeconds + "S)");

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Trace: starting from 60, each pass sleeps one second and decrements, so after 60
				// ticks the loop ends at 0, the value returns to 60 and message 0 is sent. An
				// interrupt skips that pass's decrement and the loop tries again.
				while (countdownSeconds > 0) {
					try {
						Thread.sleep(1000);
						countdownSeconds--;
						if (smsListener != null) {
							smsListener.onTick(countdownSeconds);
						}
						handler.sendEmptyMessage(1);
					} catch (InterruptedException e) {
					}
				}
				countdownSeconds = 60;
				handler.sendEmptyMessage(0);
			}
		}).start();

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (resendAllowed) {
				HJGetSmsButton.this.setText("("
						+ countdownSeconds + "S)");
			}
			// For message 0 the label first shows the reset value "(60S)" and is then replaced by
			// the resend text.
			if (msg.what == 0) {
				setEnabled(true);
				setText("点击重发");
				if (smsListener != null) {
					smsListener.onFinish();
				}
			}
		};
	};

	EventHandler eventHandler = new SmsEventHandler(this);

	private boolean isValidPhone(String phoneNum) {

		boolean resultFlag = true;
		// Empty input, or a number rejected by DeviceInfo.isPhoneNumber, shows a short toast and
		// returns false.
		if ("".equals(phoneNum)) {
			resultFlag = false;
			Toast.makeText(getContext(), "手机号码不能为空", 0).show();
		} else if (!DeviceInfo.isPhoneNumber(phoneNum)) {
			Toast.makeText(getContext(), "手机号码有误!", 0).show();
			resultFlag = false;
		}
		return resultFlag;
	}
	
	/**注销事件处理者**/
	public void unregisterEventHandler(){
		SMSSDK.unregisterEventHandler(eventHandler);
	}
	
	/**注册事件处理者**/
	public void registerEventHandler(){
		SMSSDK.registerEventHandler(eventHandler);
	}

}
