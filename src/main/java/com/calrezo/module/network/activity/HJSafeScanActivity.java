/*
 * Runs a five-step check of the current Wi-Fi connection, showing each step as a row that slides
 * in with a spinner and is then replaced by a safe or warning icon. Each step writes 1 (safe) or 2
 * (warning) into mStepResults and posts a delayed message to mHandler, whose handler shows that
 * result, opens the next row, grows the progress ceiling and starts the next step, so the steps
 * run strictly in order. A background thread climbs the percentage toward that ceiling. After step
 * five a clip-reveal image shows the overall verdict. The fake-Wi-Fi step also starts a location
 * lookup that stores a security-check record and uploads every stored record.
 */
package com.calrezo.module.network.activity;

import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrezo.common.AppInitializer;
import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.maplib.HJMapLocationInfo;
import com.calrezo.maplib.LocationHelper;
import com.calrezo.module.information.adapter.SafeListAdapter;
import com.calrezo.service.networkservice.NetworkApi.ResultCallback;
import com.calrezo.service.networkservice.httpmodel.BooleanResponse;
import com.calrezo.service.networkservice.httpmodel.HJVerifyResponse;
import com.calrezo.service.networkservice.httpmodel.SecurityCheckRequest;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.calrezo.tools.PermissionHelper;
import com.calrezo.tools.model.DeviceInfo;
import com.calrezo.tools.model.DeviceInfo2;
import com.calrezo.view.HJListView;
import com.calrezo.view.HJSubmitDialog;
import com.lidroid.xutils.exception.HttpException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.type.TypeReference;

/**
 * 一键安检流程类
 * 
 */
public class HJSafeScanActivity extends HJBaseActivity {

	private static final String TAG = "HJSafeScanActivity";

	/** Host the first step pings to test the outside connection (a setting: runs and tests point it at 127.0.0.1). */
	public static String pingHost = "61.135.169.125";

	// 1.ping检测
	private static final int MSG_PING_DONE = 200;

	// 2.伪装路由器
	private static final int MSG_FAKE_WIFI_DONE = 201;

	// 3.第三项检测
	private static final int MSG_STEP_TWO_DONE = 202;

	// 4.网关ARP检测
	private static final int MSG_ARP_DONE = 203;

	// 5.第五项检测
	private static final int MSG_STEP_FOUR_DONE = 204;

	// 等待框旋转动画
	private RotateAnimation mRotateCounterClockwise;
	private RotateAnimation mRotateClockwise;
	private ClipDrawable mClipDrawable;
	// 中间图片
	private ImageView mCenterImage;
	private ImageView mBottomImage;
	// 下方扫描等待框内百分比进度条
	private TextView mProgressText;
	// 最顶部图片
	private ImageView mSuccImage;
	private TextView mTitleText;
	private TextView mNumberText;
	private TextView mStateText;
	private ImageView mBackButton;

	// 整体滚动条View
	private ScrollView mScrollView;
	private SafeListAdapter mInformationManager;

	// 默认进度条值
	private int mProgress = 0;

	// 进度条最大值
	private int mProgressMax = 4;
	/**
	 * True while a progress thread is looping; addProgress reads it so only one such thread is
	 * started at a time.
	 */
	private boolean mProgressRunning = false;

	// 是否启动扫描
	private boolean mScanEnabled;
	// 是否有不安全的检测结果
	private boolean mHasUnsafeResult;
	private HJListView mListView;

	// 各步骤布局控件
	private RelativeLayout[] mStepLayouts = new RelativeLayout[5];

	private ImageView[] mStepIcons = new ImageView[5];
	private TextView[] mStepTexts = new TextView[5];
	private ProgressBar[] mStepProgress = new ProgressBar[5];
	// 用于清掉重复消息的计数
	private int mCheckCount = 0;
	private String mText = "";
	private int[] mSpareArray = null;

	/**
	 * Set by the last step's message; the progress thread stops once this and mScanEnabled are
	 * both true.
	 */
	private boolean mScanFinished;

	private boolean mWifiConnected = false;
	/**
	 * Sent as both the status and the fake flag of the uploaded record: 1 when the verify reply
	 * fails the signature check, 0 when it passes or the request fails.
	 */
	private int mFakeWifiStatus;
	private SecurityCheckRequest mSecurityRequest;
	private String mMacAddress;
	private String mGatewayIp;
	private AlertDialog mAlertDialog;
	private DeviceInfo mWifiInfo;
	private DeviceInfo2 mRouterInfo;
	private HJSubmitDialog mSubmitDialog;
	/**
	 * Seconds since the epoch; kept in a field because the verify callback must sign the same
	 * value that was sent.
	 */
	private String mTimestamp;

	/**
	 * One slot per step, sized in initViews: 0 means not finished, 1 safe, 2 warning; showResult
	 * treats any 2 as unsafe.
	 */
	private int[] mStepResults = null;

	private AppSession mUserSession = AppSession.getInstance();
	private AppPrefs mSecurityCheckStore = AppPrefs.getInstance();
	private PermissionHelper mPermissionHelper = PermissionHelper.getInstance();
	private String[] mLocationPermissions = new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };

	@Override
	protected void initContent() {
		setContentView(R.layout.activity_hjsafe_scan);

		// A null type or "mobile" counts as not on Wi-Fi; any other type lets the scan run and
		// loads the router and Wi-Fi info that later steps read.
		String type = AppUtils.getNetworkType(this);
		if (type != null && !type.equals("mobile")) {
			mWifiConnected = true;
		}

		if (mWifiConnected) {
			mRouterInfo = AppUtils.getDeviceInfo(this);
			mWifiInfo = AppUtils.getWifiInfo(this);
		}

		initViews();
		bindListeners();

		// Without Wi-Fi no step starts and the page only shows the status text.
		if (!mWifiConnected) {
			mStateText.setText("未连接WiFi");
		} else {
			startProgressThread();
			showStep(0);

			mStateText.setText("正在检测网络环境安全...");

			// 第一步：ping检测
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the main thread because the ping blocks in waitFor; its result
					// comes back to the UI through MSG_PING_DONE.
					runPingCheck();
				}
			}).start();
		}
	}

	private void showStep(int index) {
		mStepLayouts[index].setVisibility(View.VISIBLE);
		animateStepLayout(index);
	}

	/**
	 * Swaps a row's spinner for its icon and text; a slot still at 0 shows the icon view without
	 * setting its image or text.
	 */
	private void showStepResult(int index) {
		// 等待队列
		mStepProgress[index].setVisibility(View.GONE);
		mStepIcons[index].setVisibility(View.VISIBLE);
		mStepTexts[index].setVisibility(View.VISIBLE);

		if (mStepResults[index] == 1) {
			mStepIcons[index].setImageResource(R.mipmap.img_succ);
			mStepTexts[index].setText("安全");
		} else if (mStepResults[index] == 2) {
			mStepIcons[index].setImageResource(R.mipmap.img_fail);
			mStepTexts[index].setText("警告");
		}

		animateStepIcon(index);
	}

	/**
	 * Step two: sends the timestamp and the Wi-Fi device name for verification, and in every
	 * callback branch marks slot 1, posts MSG_FAKE_WIFI_DONE and starts the location upload, so
	 * the upload runs alongside the later steps.
	 */
	private void checkFakeWifi() {
		mTimestamp = String.valueOf(System.currentTimeMillis() / 1000);
		AppInitializer.verifySecurity(this, mTimestamp, AppUtils.getWifiInfo(this).getDeviceName(), new ResultCallback<HJVerifyResponse>() {
			@Override
			public void onSuccess2(String token, HJVerifyResponse result) {
				// Safe only if the error code is "1" and the signature computed locally from our
				// timestamp and the returned random string equals the returned signature; any
				// other reply is a warning.
				if (result.getErrorCode().equals("1") && AppUtils.computeSignature(mTimestamp, result.getRandomString()).equals(result.getSignature())) {
					Logger.debug(TAG, "检测伪装wifi安全");
					mStepResults[1] = 1;
					mHandler.sendEmptyMessageDelayed(MSG_FAKE_WIFI_DONE, 1500);
					mFakeWifiStatus = 0;

					checkLocationAndScan();
				} else {
					Logger.debug(TAG, "检测伪装wifi不安全");
					mStepResults[1] = 2;
					mHandler.sendEmptyMessageDelayed(MSG_FAKE_WIFI_DONE, 1500);
					mFakeWifiStatus = 1;

					checkLocationAndScan();
				}
			}

			@Override
			public void onFailure2(HttpException e, String s) {
				Logger.debug(TAG, "检测伪装wifi失败");
				// A failed request marks the step as a warning and waits 2000 ms in both branches,
				// but leaves the fake status at 0.
				if (e.getExceptionCode() == 0) {
					mStepResults[1] = 2;
					mHandler.sendEmptyMessageDelayed(MSG_FAKE_WIFI_DONE, 2000);
				} else {
					mStepResults[1] = 2;
					mHandler.sendEmptyMessageDelayed(MSG_FAKE_WIFI_DONE, 2000);
				}
				mFakeWifiStatus = 0;

				checkLocationAndScan();
			}
		});
	}

	/**
	 * Step three performs no test: it is always marked safe and reports after 2 seconds.
	 */
	private void markStepTwoSafe() {
		mStepResults[2] = 1;
		mHandler.sendEmptyMessageDelayed(MSG_STEP_TWO_DONE, 2000);
	}

	/**
	 * Step five likewise performs no test: it is always marked safe and reports after 2 seconds.
	 */
	private void markStepFourSafe() {
		mStepResults[4] = 1;
		mHandler.sendEmptyMessageDelayed(MSG_STEP_FOUR_DONE, 2000);
	}

	/**
	 * Adds 2 to mProgress every 100 ms and posts message 1002 to display it, until the value
	 * passes mProgressMax. With the starting ceiling of 4 the values run 2, 4, 6, then the loop
	 * ends at 6.
	 */
	private void startProgressThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				Logger.debug(TAG, "mCurrProcess=" + mProgress);
				Logger.debug(TAG, "mSumProcess=" + mProgressMax);
				while (mProgress <= mProgressMax) {

					Logger.debug(TAG, "进度=" + mProgress);

					// 扫描完成后停止推进进度
					if (mScanEnabled && mScanFinished) {
						break;
					}

					mProgressRunning = true;
					mProgress = mProgress + 2;

					Logger.debug(TAG, "发送" + "=" + mProgress);
					try {
						Thread.sleep(100);
						mHandler.sendEmptyMessage(1002);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				mProgressRunning = false;

			}
		}).start();
	}

	/**
	 * Raises the ceiling by 20 per finished step: 4, 24, 44, 64, 84, 104. If the last thread has
	 * already passed the old ceiling and exited, a new one is started; each 20 takes about ten 100
	 * ms ticks.
	 */
	private void addProgress() {
		mProgressMax += 20;

		if (!mProgressRunning) {
			startProgressThread();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {

		// Resets the scan flags and allocates the result array; the handlers and steps read these,
		// so this must run before the first step starts.
		mScanEnabled = true;
		mHasUnsafeResult = false;
		mScanFinished = false;
		mStepResults = new int[5];

		mBottomImage = (ImageView) findViewById(R.id.img_safescan_state_bottom);
		initBottomAnimation();

		mCenterImage = (ImageView) findViewById(R.id.img_safescan_state_center);
		initCenterAnimation();

		mProgressText = (TextView) findViewById(R.id.tx_safescan_state_process);
		mProgressText.setText(mProgress + "%");

		mSuccImage = (ImageView) findViewById(R.id.img_safescan_state_succ);
		mBackButton = (ImageView) findViewById(R.id.include_img_back);

		mTitleText = (TextView) findViewById(R.id.include_tx_title);
		mTitleText.setText("深度安检");

		mScrollView = (ScrollView) findViewById(R.id.scroll_safescan);
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(0, 0);
			}
		});
		mNumberText = (TextView) findViewById(R.id.tx_safe_number);
		mNumberText.setText("仅在全城WiFi网络下运行深度安检");
		mStateText = (TextView) findViewById(R.id.tx_safescan_state);

		mStepLayouts[0] = (RelativeLayout) findViewById(R.id.rela_layout_1);
		mStepLayouts[1] = (RelativeLayout) findViewById(R.id.rela_layout_2);
		mStepLayouts[2] = (RelativeLayout) findViewById(R.id.rela_layout_3);
		mStepLayouts[3] = (RelativeLayout) findViewById(R.id.rela_layout_4);
		mStepLayouts[4] = (RelativeLayout) findViewById(R.id.rela_layout_5);

		mStepTexts[0] = (TextView) findViewById(R.id.state_safe_1);
		mStepTexts[1] = (TextView) findViewById(R.id.state_safe_2);
		mStepTexts[2] = (TextView) findViewById(R.id.state_safe_3);
		mStepTexts[3] = (TextView) findViewById(R.id.state_safe_4);
		mStepTexts[4] = (TextView) findViewById(R.id.state_safe_5);

		mStepIcons[0] = (ImageView) findViewById(R.id.img_safe_1);
		mStepIcons[1] = (ImageView) findViewById(R.id.img_safe_2);
		mStepIcons[2] = (ImageView) findViewById(R.id.img_safe_3);
		mStepIcons[3] = (ImageView) findViewById(R.id.img_safe_4);
		mStepIcons[4] = (ImageView) findViewById(R.id.img_safe_5);

		mStepProgress[0] = (ProgressBar) findViewById(R.id.progressbar_safe_1);
		mStepProgress[1] = (ProgressBar) findViewById(R.id.progressbar_safe_2);
		mStepProgress[2] = (ProgressBar) findViewById(R.id.progressbar_safe_3);
		mStepProgress[3] = (ProgressBar) findViewById(R.id.progressbar_safe_4);
		mStepProgress[4] = (ProgressBar) findViewById(R.id.progressbar_safe_5);
	}

	/**
	 * 底部默认等待队列动画
	 */
	private void initBottomAnimation() {
		mRotateCounterClockwise = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateCounterClockwise.setInterpolator(new LinearInterpolator());
		// A repeat count of -1 makes the 2-second rotation loop until showResult clears it.
		mRotateCounterClockwise.setRepeatCount(-1);
		mRotateCounterClockwise.setFillAfter(true);
		mRotateCounterClockwise.setDuration(2000);
		mBottomImage.setAnimation(mRotateCounterClockwise);
	}

	/**
	 * 中间默认等待队列动画
	 */
	private void initCenterAnimation() {
		mRotateClockwise = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateClockwise.setInterpolator(new LinearInterpolator());
		mRotateClockwise.setRepeatCount(-1);
		mRotateClockwise.setFillAfter(true);
		mRotateClockwise.setDuration(2000);
		mCenterImage.setAnimation(mRotateClockwise);
	}

	private void bindListeners() {
		mBackButton.setOnClickListener(mBackClickListener);
	}

	private View.OnClickListener mBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.include_img_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Keeps a MAC address up to and including its last colon, so "aa:bb:cc:dd:ee:ff" gives
	 * "aa:bb:cc:dd:ee:". A null input returns null.
	 */
	private String getMacPrefix(String mac) {
		return (mac != null) ? mac.substring(0, mac.lastIndexOf(":") + 1) : null;
	}

	private void showResult() {

		// Any single warning makes the whole scan unsafe; all five slots must be 1 for the safe
		// verdict.
		for (int result : mStepResults) {
			if (result == 2) {
				mHasUnsafeResult = true;
			}
		}

		// 扫描过后显示结果
		if (mHasUnsafeResult) {
			mStateText.setText("当前网络状态不安全");
			mSuccImage.setImageResource(R.drawable.safescan_fail);
		} else {
			mStateText.setText("当前网络状态安全");
			mSuccImage.setImageResource(R.drawable.safescan_succ);
		}

		// 清除等待状态动画停止动画
		mBottomImage.clearAnimation();
		mCenterImage.clearAnimation();
		// 启动结果显示动画
		mProgressText.setVisibility(View.GONE);
		showSuccessAnimation();
	}

	/**
	 * 结果图片逐步显示
	 */
	private void showSuccessAnimation() {

		mSuccImage.setVisibility(View.VISIBLE);
		// The result image is expected to be a ClipDrawable, whose level runs from 0 (hidden) to
		// 10000 (fully shown).
		mClipDrawable = (ClipDrawable) mSuccImage.getDrawable();
		final Timer timer = new Timer();
		// Every 10 ms posts message 4659, which adds 100 to the level, so the image is fully
		// revealed after about 100 ticks, roughly one second.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(4659);
				// Stops the timer once the image is fully revealed or the screen is closing.
				if (mClipDrawable.getLevel() >= 10000 || isFinishing()) {
					this.cancel();
					timer.cancel();
				}
			}
		}, 0, 10);

	}

	/**
	 * 检测网关
	 */
	private void checkGateway() {

		// The Wi-Fi info's device name is used as the gateway address and matched against the IP
		// column of the ARP table.
		mGatewayIp = mWifiInfo.getDeviceName();
		String macPrefix = getArpMac();
		// 路由macid
		String macAddressPrefix = mRouterInfo.getMac();
		// Compares everything up to the last colon of the ARP MAC and the router MAC, e.g.
		// "aa:bb:cc:dd:ee:01" and "aa:bb:cc:dd:ee:ff" match. No ARP entry, or a router MAC with no
		// prefix, gives a warning.
		if (macPrefix != null && getMacPrefix(macPrefix).equals(getMacPrefix(macAddressPrefix))) {
			// 网关
			mStepResults[3] = 1;
		} else {
			mStepResults[3] = 2;
		}

		mHandler.sendEmptyMessageDelayed(MSG_ARP_DONE, 1500);

	}

	private String getArpMac() {
		Process process = null;
		InputStream stdin = null;
		BufferedReader bufferedReader = null;
		try {
			// Reads the kernel ARP table through a shell command and scans its text output line by
			// line.
			process = Runtime.getRuntime().exec("cat proc/net/arp");

			stdin = process.getInputStream();
			InputStreamReader isReader = new InputStreamReader(stdin, "GBK");
			bufferedReader = new BufferedReader(isReader);

			String line;
			while ((line = bufferedReader.readLine()) != null) {
				String arr[] = line.split("\\s+");
				// Only lines that split into exactly six whitespace-separated fields qualify, so
				// the multi-word header line is skipped; the fourth field is the hardware address.
				if (null != arr && 6 == arr.length && arr[0].equals(mGatewayIp)) {
					return arr[3];
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
				if (stdin != null) {
					stdin.close();
				}
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			if (process != null) {
				process.destroy();
			}
		}

		// Reached when no line matches the gateway IP or reading fails; the caller treats null as
		// a warning.
		return null;
	}

	private void runPingCheck() {
		try {
			// Sends three pings with a 5-second deadline; exit status 0 means replies came back.
			// On an exception no message is posted, so the later steps do not start.
			Process process = Runtime.getRuntime().exec("ping -c 3 -w 5  " + pingHost);
			int status = process.waitFor();

			process.destroy();
			if (status == 0) {
				mStepResults[0] = 1;
			} else {
				mStepResults[0] = 2;
			}

			// 发送消息更改状态
			mHandler.sendEmptyMessageDelayed(MSG_PING_DONE, 1000);
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending step messages so no delayed step runs after the screen is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	ScanHandler mHandler = new ScanHandler(this);

	/**
	 * Runs every UI update and step transition on the main thread; messages 1002 and 4659 come
	 * from the progress thread and the reveal timer, the step messages from the steps themselves.
	 */
	class ScanHandler extends Handler {

		WeakReference<HJSafeScanActivity> activityRef;

		ScanHandler(HJSafeScanActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// 延时和防止切换handle使用弱引用
			HJSafeScanActivity activity = activityRef.get();
			// Ignores messages once the activity is collected or finishing, so late delayed
			// messages do not touch views.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			switch (msg.what) {

			case 1002:
				// Caps the displayed percentage at 100, since the final ceiling of 104 lets the
				// counter go past it.
				if (mProgress <= 100) {
					activity.mProgressText.setText(activity.mProgress + "%");
				}
				break;
			case 1003:
				if (activity.mCheckCount == 0) {
					activity.mCheckCount = 0;
					Logger.debug(TAG, "msg.what=" + msg.what);
				}
				break;
			case 4659:
				mClipDrawable.setLevel(mClipDrawable.getLevel() + 100);
				break;
			case MSG_PING_DONE:

				showStepResult(0);
				if (mStepResults[0] == 1) {
					showStep(1);
					activity.addProgress();

					// 检测伪装wifi
					checkFakeWifi();
				} else if (mStepResults[0] == 2) {
					// A failed ping stops the scan: the spinners stop and the dialog's button
					// closes the screen, so no later step runs.
					mProgressText.setText("17%");
					// 清除等待状态动画停止动画
					mBottomImage.clearAnimation();
					mCenterImage.clearAnimation();

					mSubmitDialog = new HJSubmitDialog(HJSafeScanActivity.this);
					mSubmitDialog.showDialog("当前所连WiFi暂无外网连接，不能进行检测。", "我知道了", new HJSubmitDialog.SubmitCallback() {
						@Override
						public void onSubmit() {
							mSubmitDialog.dismiss();
							finish();
						}
					});
				}
				break;
			// Each step message shows its result, opens the next row, grows the progress ceiling
			// and starts the next step; only the ping step can stop the chain.
			case MSG_FAKE_WIFI_DONE:
				showStepResult(1);
				showStep(2);
				activity.addProgress();
				// 第三步开始
				markStepTwoSafe();
				break;
			case MSG_STEP_TWO_DONE:
				showStepResult(2);
				showStep(3);
				activity.addProgress();
				// 第四步开始
				checkGateway();

				break;
			case MSG_ARP_DONE:
				showStepResult(3);
				showStep(4);
				activity.addProgress();
				// 第五步开始
				markStepFourSafe();

				break;
			case MSG_STEP_FOUR_DONE:
				showStepResult(4);
				activity.addProgress();

				// 第五步完成
				mScanFinished = true;

				if (mScanEnabled) {
					activity.showResult();
				}
				break;
			default:
				break;
			}
		}
	}

	private void animateStepIcon(int index) {
		// Grows the icon from nothing to full size around its centre over one second.
		ScaleAnimation mScaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,

		Animation.RELATIVE_TO_SELF, 0.5f,

		Animation.RELATIVE_TO_SELF, 0.5f

		);
		mScaleAnimation.setDuration(1000);
		mScaleAnimation.setRepeatCount(0);
		mStepIcons[index].setAnimation(mScaleAnimation);
	}

	private void animateStepLayout(int index) {
		// Slides the row in from one row-width to the left to its place over one second, with no
		// vertical movement.
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(

		Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,

		Animation.RELATIVE_TO_SELF, 0,

		Animation.RELATIVE_TO_PARENT, 0

		);
		mTranslateAnimation.setDuration(1000);
		mTranslateAnimation.setRepeatCount(0);
		mStepLayouts[index].setAnimation(mTranslateAnimation);
	}

	/**
	 * 检查定位权限，获取地址后上传安检数据
	 */
	private void checkLocationAndScan() {
		// Does nothing unless the location permissions pass the helper's check; otherwise no
		// record is stored or uploaded for this scan.
		if (mPermissionHelper.checkPermissions(this, mLocationPermissions, "请打开定位权限", true, getPackageName())) {
			LocationHelper.requestLocation(this, new LocationHelper.SingleLocationCallback() {
				@Override
				public void onLocation(HJMapLocationInfo locationInfo) {
					String address = locationInfo.getAddress();
					String userId = "";
					// With no logged-in user the record carries an empty user id.
					if (mUserSession.getUserInfo() != null) {
						userId = mUserSession.getUserToken().getUserId();
					}

					// A record is stored only when the device info has a MAC, which fills both MAC
					// fields; the fake status fills both the status and the fake flag.
					if (AppUtils.getDeviceInfo(HJSafeScanActivity.this) != null && AppUtils.getDeviceInfo(HJSafeScanActivity.this).getMac() != null) {
						mMacAddress = AppUtils.getDeviceInfo(HJSafeScanActivity.this).getMac();

						mSecurityRequest = new SecurityCheckRequest();
						mSecurityRequest.setUserId(userId);
						mSecurityRequest.setAddress(address);
						mSecurityRequest.setMacId(mMacAddress);
						mSecurityRequest.sethMacId(mMacAddress);
						mSecurityRequest.setStatus(mFakeWifiStatus);
						mSecurityRequest.setIsFake(mFakeWifiStatus);
						mSecurityCheckStore.addSecurityCheck(mSecurityRequest, HJSafeScanActivity.this);
					}

					// Uploads every stored record, including ones kept from earlier scans whose
					// upload did not succeed.
					List<SecurityCheckRequest> reqs = mSecurityCheckStore.getSecurityChecks(HJSafeScanActivity.this);
					if (reqs != null) {
						for (int i = 0; i < reqs.size(); ++i) {
							uploadSecurityCheck(reqs.get(i));
						}
					}
				}

				@Override
				public void onError() {
					ToastUtil.showErrorToast(HJSafeScanActivity.this, "未获取到位置信息，请检查定位权限");
				}
			});
		}
	}

	private void uploadSecurityCheck(final SecurityCheckRequest request) {
		// Each successful upload removes its record from local storage; a failed one leaves it
		// stored for the next scan to retry.
		networkApi.securityCheck(request.getUserId(), request.getAddress(), request.getMacId(), request.gethMacId(), request.getStatus(), null, request.getIsFake(),
				new TypeReference<BooleanResponse>() {
				}, new ResultCallback<BooleanResponse>() {
					@Override
					public void onSuccess2(String s, BooleanResponse booleanResponse) {
						// 上传成功后移除本地缓存的记录
						mSecurityCheckStore.removeSecurityCheck(request, HJSafeScanActivity.this);
					}

					@Override
					public void onFailure2(HttpException e, String s) {
					}
				});
	}
}
