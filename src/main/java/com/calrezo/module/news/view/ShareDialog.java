/*
 * Builds and shows a bottom-anchored share sheet whose platform buttons depend on shareType, plus
 * a second sheet with a draggable text-size selector. share() stores the caller's string map.
 * initShareItems fills the two item lists, and addPlatformItems inflates one button per item, tied
 * to its list index. The click listeners turn that index into a SHARE_MEDIA target and a content
 * type for buildShareAction, so list order in initShareItems and the switch cases must change
 * together. The text-size sheet snaps the dragged view to one of four marker lines and exposes the
 * result through savedX, savedOffset, targetX and getResultArray.
 */
package com.calrezo.module.news.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.common.AppPrefs;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.news.data.ChannelItem;
import com.calrezo.tools.HJBaseDialog;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDialog
{
	private Context context;
	private Activity activity;
	private LayoutInflater inflater;
	private Dialog shareDialog;// 分享弹框
	private Button closeButton;

	private LinearLayout topLayout;
	private LinearLayout bottomLayout;

	private RelativeLayout textStyleLayout;
	private View line1, line2, line3, line4;

	/**
	 * Screen coordinates {x, y} of the four marker lines, refreshed on every ACTION_DOWN; only
	 * index 0 (x) is used for snapping.
	 */
	private int[] slotPos1, slotPos2, slotPos3, slotPos4;
	private int[] resultArray;// 返回 的数组
	
	private ImageView moveImage;
	/**
	 * Restores the selector position when the text-size sheet is first built, but only if both
	 * this and savedOffset are nonzero; both are overwritten after each snap.
	 */
	private int savedX;// 传进来的值
	private int savedOffset;

	private Dialog currentDialog;
	private Dialog textStyleDialog;

	private int slotIndex;// 对应的格子
	private int touchDownRawX;
	private int pendingX;
	private int targetX;
	private int layoutWidth, imageWidth;

	/**
	 * The index of an item in these lists is the position a click listener receives, so reordering
	 * items changes which platform each button shares to.
	 */
	List<ChannelItem> topItems;
	List<ChannelItem> bottomItems;
	
	/**
	 * Half the distance between neighbouring marker lines, recomputed on every ACTION_MOVE and
	 * used as snap thresholds on ACTION_UP.
	 */
	private int halfGapLeft;//格子半宽左
	private int halfGapRight;
	private int halfGapOuter;
	private boolean showTextStyle = true;
	private boolean showResultToast = true;
	private boolean isTextShare = false;
	/**
	 * Once cleared by a Sina tap, every later link share from this instance sends the title as
	 * text and drops the separate title.
	 */
	private boolean sinaInstalled = true;
	
	private UMShareAPI shareAPI;
	private AppPrefs prefs = AppPrefs.getInstance();

	/**
	 * Keys read from the map: title, theme, url, content, video, videoImage and imageUrl.
	 */
	HashMap<String, String> shareData;
	
	private String shareType;


	public ShareDialog(Activity activity, Context context, int savedX, int savedOffset, boolean showTextStyle, String shareType)
	{
		this.context = context;
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);

		topItems = new ArrayList<ChannelItem>();
		bottomItems = new ArrayList<ChannelItem>();

		this.savedX = savedX;
		this.savedOffset = savedOffset;
		this.showTextStyle = showTextStyle;
		this.shareType = shareType;

		shareAPI = UMShareAPI.get(context);
		Config.IsToastTip = false;
		Log.i("HJShareDialog", "二次进来"+savedX+"-----"+savedOffset);
	}


	/**
	 * The widths feed the position-restore formula in showTextStyleDialog, so call this before
	 * that sheet is first shown; ACTION_DOWN later replaces them with measured widths.
	 */
	public void setSize(int i, int j) {
		layoutWidth = i;
		imageWidth = j;
		Log.i("宽度", "---构造----》"+layoutWidth+"----求------"+imageWidth);
	}


	/**
	 * Builds a new dialog on every call and rebuilds both item lists; the returned dialog is also
	 * kept in shareDialog.
	 */
	private Dialog createDialog(HashMap<String, String> map) {
		this.shareData = map;

		shareDialog = new HJBaseDialog(activity, R.style.ShareDialog);
		shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.setContentView(R.layout.share_dialog);

		closeButton = (Button) shareDialog.findViewById(R.id.button1);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareDialog.isShowing())
				{
					shareDialog.dismiss();
				}
			}
		});

		// The lists must be filled before addPlatformItems, which creates one view per entry.
		initShareItems();

		addPlatformItems(shareDialog);

		Window window = shareDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.BOTTOM;
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wl);

		return shareDialog;
	}


	private void addPlatformItems(Dialog dialog) {
		topLayout = (LinearLayout) dialog.findViewById(R.id.mRadioGroup_content);
		bottomLayout = (LinearLayout) dialog.findViewById(R.id.mRadioGroup_content_2);
		for (int i = 0; i < topItems.size(); i++)
		{
			View view = inflater.inflate(R.layout.share, topLayout, false);

			ImageView imageView = (ImageView) view.findViewById(R.id.platform_picture);
			TextView textView = (TextView) view.findViewById(R.id.platform_textview);
			// The drawable id passed as the second ChannelItem argument is read back through
			// getSortOrder and used as the icon.
			imageView.setImageResource(topItems.get(i).getSortOrder());
			textView.setText(topItems.get(i).getTitle());

			// The listener captures i, the item's list index, which the switch in
			// PlatformClickListener maps to a platform.
			view.setOnClickListener(new PlatformClickListener(i));
			topLayout.addView(view);
		}

		for (int i = 0; i < bottomItems.size(); i++)
		{
			View view = inflater.inflate(R.layout.share, bottomLayout, false);

			ImageView imageView = (ImageView) view.findViewById(R.id.platform_picture);
			TextView textView = (TextView) view.findViewById(R.id.platform_textview);
			imageView.setImageResource(bottomItems.get(i).getSortOrder());
			textView.setText(bottomItems.get(i).getTitle());

			view.setOnClickListener(new ExtraClickListener(i));
			bottomLayout.addView(view);
		}

	}

	class PlatformClickListener implements View.OnClickListener
	{
		private int position;

		public PlatformClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			Log.i("plat", "=====社交========" + showResultToast);
			currentDialog.dismiss();
			
			// In text mode the top list is only WeChat moments, WeChat friend and Sina, so indices
			// 0 to 2 map to those and shares use content type 3.
			if (!isTextShare)
			{
				switch (position)
				{
				case 0:// 朋友圈
					if (shareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN_CIRCLE))
					{
						buildShareAction(1).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
					}
					else
					{
						ToastUtil.showErrorToast(context, "没安装微信");
					}
					break;
				case 1:// 微信好友
					if (shareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN))
					{
						buildShareAction(1).setPlatform(SHARE_MEDIA.WEIXIN).share();
					}
					else
					{
						ToastUtil.showErrorToast(context, "没安装微信");
					}
					break;
				case 2:// 手机QQ
					if (shareAPI.isInstall(activity, SHARE_MEDIA.QQ))
					{
						buildShareAction(1).setPlatform(SHARE_MEDIA.QQ).share();
					}
					else
					{
						ToastUtil.showErrorToast(context, "没安装QQ");
					}
					break;
				case 3:// QQ空间
					if (shareAPI.isInstall(activity, SHARE_MEDIA.QQ))
					{
						buildShareAction(1).setPlatform(SHARE_MEDIA.QZONE).share();
					}
					else
					{
						ToastUtil.showErrorToast(context, "没安装QQ");
					}
					break;
				case 4:// 新浪微博
					// Checked before the first-use branch, so the cleared flag also changes how
					// buildShareAction fills the Sina share.
					if (!shareAPI.isInstall(activity, SHARE_MEDIA.SINA))
					{
						Log.i("xinlang", "isInstall 没装");
						sinaInstalled = false;
					}
					
					// The first share goes through authorisation. On success authSina records that
					// the first use is done ("IsFirst"), so later taps share directly.
					if (prefs.isFirstLaunch(context))// 用户首次使用
					{
						Log.i("xinlang", "第1次");
						authSina();
					}
					else
					{
						Log.i("xinlang", "第n次");
						buildShareAction(1).setPlatform(SHARE_MEDIA.SINA).share();
					}
					break;
				case 5:// 腾讯微博
					buildShareAction(1).setPlatform(SHARE_MEDIA.TENCENT).share();
					break;
				default:
					break;
				}
			}
			else
			{
				Log.i("文本", "------分享的是文本------>"+isTextShare );
				switch (position)
				{
				case 0://微信朋友圈
					if (shareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN))
					{
						buildShareAction(3).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
					}
					else
					{
						ToastUtil.showErrorToast(context, "没安装微信");
					}
					break;
				case 1:
					if (shareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN))
					{
						buildShareAction(3).setPlatform(SHARE_MEDIA.WEIXIN).share();
					}
					else
					{
						ToastUtil.showErrorToast(context, "没安装微信");
					}

					break;
				case 2:
					buildShareAction(3).setPlatform(SHARE_MEDIA.SINA).share();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Handles the bottom row, whose indices are 0 = SMS, 1 = email, then an optional copy item and
	 * an optional text-size item.
	 */
	class ExtraClickListener implements View.OnClickListener
	{
		private int position;

		public ExtraClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Log.i("plat", "===自带========" + showResultToast);
			currentDialog.dismiss();
			switch (position) {
			case 0:// 短信
				buildShareAction(2).setPlatform(SHARE_MEDIA.SMS).share();
				// Turns off result toasts in shareListener for this instance; nothing shown sets
				// it back to true.
				showResultToast = false;
				break;
			case 1:// 邮件
				showResultToast = false;
				buildShareAction(2).setPlatform(SHARE_MEDIA.EMAIL).share();
				break;
			case 2:// 复制链接
				// Index 2 is not always the copy item. For shareType "美图" with showTextStyle the
				// bottom list is SMS, email, text size, so the title check sends index 2 to the
				// text-size sheet.
				if ("字体设置".equals(bottomItems.get(position).getTitle()))
				{
					shareDialog.dismiss();
					showTextStyleDialog();
					break;
				}
				copyToClipboard();
				break;
			case 3:// 字体设置
				shareDialog.dismiss();
				showTextStyleDialog();
				break;
			default:
				break;
			}

		}

	}

	/**
	 * 初始化，分别列出要显示的平台
	 */
	private void initShareItems() {
		topItems.clear();
		bottomItems.clear();
		topItems.add(new ChannelItem("微信朋友圈", R.drawable.selector_wechant_share));
		topItems.add(new ChannelItem("微信好友", R.drawable.selector_weixin_share));
		bottomItems.add(new ChannelItem("消息", R.drawable.selector_sms_share));
		bottomItems.add(new ChannelItem("邮件", R.drawable.selector_email_share));

		// Text types gain "复制正文" and set isTextShare, which switches the listeners and
		// copyToClipboard to text handling. "美图" gets the QQ items but no copy item.
		if ("段子".equals(shareType) || "神回复".equals(shareType))
		{
			isTextShare = true;
			bottomItems.add(new ChannelItem("复制正文", R.drawable.selector_copy_text_share));
		}
		else if ("美图".equals(shareType))
		{
			topItems.add(new ChannelItem("手机QQ", R.drawable.selector_qq_share));
			topItems.add(new ChannelItem("QQ空间", R.drawable.selector_qqzone_share));
		}
		else
		{
			topItems.add(new ChannelItem("手机QQ", R.drawable.selector_qq_share));
			topItems.add(new ChannelItem("QQ空间", R.drawable.selector_qqzone_share));
			bottomItems.add(new ChannelItem("复制链接", R.drawable.selector_copy_share));
		}

		if (showTextStyle)// 是否显示设置字体
		{
			bottomItems.add(new ChannelItem("字体设置", R.drawable.selector_text_mode_share));
		}
		
		// Sina is added last, so its index is 4 for link shares and 2 for text shares, matching
		// the listener switches.
		topItems.add(new ChannelItem("新浪微博", R.drawable.selector_sina_share));
	}

	/**
	 * 显示分享dialog
	 */
	public void share(HashMap<String, String> map)
	{
		// The listeners dismiss currentDialog, so share() must run before any button can be
		// clicked.
		currentDialog = createDialog(map);
		currentDialog.show();

	}

	/**
	 * 复制链接或正文到黏贴板中
	 */
	private void copyToClipboard() {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = null;

		// Text shares copy the "content" value as plain text. Otherwise the "url" value is parsed
		// and copied as a URI clip.
		String title = shareData.get("url");
		if (isTextShare)
		{
			title = shareData.get("content");
			clip = ClipData.newPlainText("copyText", title);
		}
		else
		{
			Uri copyUri = Uri.parse(title);
			clip = ClipData.newUri(activity.getContentResolver(), "URI", copyUri);
		}

		clipboard.setPrimaryClip(clip);
		ToastUtil.showToast(context, "复制成功");
	}

	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.i("plat", "platform*********" + showResultToast);
			// The favourites target gets an extra toast that appears even when showResultToast is
			// false.
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				Toast.makeText(activity, platform + "收藏成功", Toast.LENGTH_SHORT).show();
			}

			if (showResultToast) {
				Log.i("plat", "*******你在哪*****");
				ToastUtil.showToast(context, "分享成功");
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			if (showResultToast) {
				Log.i("plat", "platform**********" + platform + "=====error========" + showResultToast);
				ToastUtil.showErrorToast(context, "分享失败");
				Log.i("plat", "t.getMessage() = " + t.getLocalizedMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			if (showResultToast) {
				Log.i("plat", "platform**********" + platform + "======cancle=======" + showResultToast);
				ToastUtil.showErrorToast(context, "分享取消");
			}

		}
	};

	/**
	 * type: 1 链接分享，2 短信/邮件，3 纯文本
	 */
	private ShareAction buildShareAction(int type)
	{
		// Each call returns a new action wired to shareListener; callers set the platform and call
		// share().
		ShareAction action = new ShareAction(activity);
		action.setCallback(shareListener);

		Config.IsToastTip = false;

		switch (type)
		{
		case 1:
			// When sinaInstalled is false, the title becomes the body text and no separate title
			// is set.
			if (sinaInstalled)
			{
				Log.i("xinlang", "mInstalledSina 装sina");
				action.withTitle(shareData.get("title"));
				action.withText(shareData.get("theme"));
			}
			else
			{
				Log.i("xinlang", "mInstalledSina 没装sina");
				action.withText(shareData.get("title"));
			}

			action.withTargetUrl(shareData.get("url"));

			// Expects a "theme" entry; without it equals would throw a NullPointerException. A
			// "视频" theme sends a video with its thumbnail, and anything else sends an image.
			if (shareData.get("theme").equals("视频"))
			{
				UMVideo video = new UMVideo(shareData.get("video"));
				video.setThumb(shareData.get("videoImage"));
				action.withMedia(video);
			}
			else
			{
				// Without an imageUrl, the bundled icon_26_n bitmap is used as the share image.
				UMImage image = shareData.get("imageUrl") != null ? new UMImage(activity, shareData.get("imageUrl")) : new UMImage(activity,
						BitmapFactory.decodeResource(activity.getResources(), R.mipmap.icon_26_n));
				action.withMedia(image);
			}
			break;
		case 2:
			if (isTextShare)
			{
				action.withText(shareData.get("content"));
				action.withTitle(shareData.get("theme"));
			}
			else
			{
				// SMS and email carry title and url joined with no separator, so that both reach
				// apps that only use the body.
				action.withText(shareData.get("title") + shareData.get("url"));
				action.withTitle(shareData.get("title"));
			}
			break;
		case 3:
			action.withText(shareData.get("content"));
			action.withTitle("");

			break;
		default:
			break;
		}
		return action;
	}

	/**
	 * 设置字体
	 */
	private void showTextStyleDialog()
	{
		// Built once and reused, so the restore offset and views are set only on the first show.
		if (textStyleDialog == null)
		{
			textStyleDialog = new HJBaseDialog(activity, R.style.ShareDialog);
			textStyleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			textStyleDialog.setCanceledOnTouchOutside(true);
			textStyleDialog.setContentView(R.layout.text_style_dialog);

			Button button = (Button) textStyleDialog.findViewById(R.id.button1);
			textStyleLayout = (RelativeLayout) textStyleDialog.findViewById(R.id.image_text_style);
			moveImage = (ImageView) textStyleDialog.findViewById(R.id.move_img);
			bindTextStyleViews(textStyleDialog);//绑定拖动事件

			if (savedX != 0 && savedOffset != 0)// 重新进来
			{
				// Example: savedX 300, savedOffset 200, layoutWidth 80, imageWidth 20 gives 300 -
				// 200 + 40 + 20 = 160.
				textStyleLayout.setX(savedX - savedOffset + layoutWidth / 2 + imageWidth);
				Log.i("HJShareDialog", "重新进界面"+savedX);

			}

			// 设置关闭按钮监听
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (textStyleDialog.isShowing())
					{
						textStyleDialog.dismiss();
					}
				}
			});

			Window window = textStyleDialog.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.gravity = Gravity.BOTTOM;
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(wl);
		}

		textStyleDialog.show();

	}

	/**
	 * Must run before any touch reaches the selector, because the listener reads the line views
	 * and writes the slot arrays.
	 */
	private void bindTextStyleViews(Dialog dialog)
	{
		textStyleLayout.setOnTouchListener(touchListener);
		line1 = dialog.findViewById(R.id.line_1);// 想取x,y
		line2 = dialog.findViewById(R.id.line_2);
		line3 = dialog.findViewById(R.id.line_3);
		line4 = dialog.findViewById(R.id.line_4);
		slotPos1 = new int[2];
		slotPos2 = new int[2];
		slotPos3 = new int[2];
		slotPos4 = new int[2];
		// Filled only by getResultArray, so that method cannot be used before the text-size sheet
		// has been built.
		resultArray = new int[5];// 返回 的数组

	}
	
	/**
	 * Drags the selector horizontally and, on release, snaps it to the nearest marker line.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		private int newLeft;
		private int newRight;
		private int top, bottom;
		private int currentRawX;

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{

			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				line1.getLocationOnScreen(slotPos1);
				line2.getLocationOnScreen(slotPos2);
				line3.getLocationOnScreen(slotPos3);
				line4.getLocationOnScreen(slotPos4);
				// Measured widths replace those given to setSize, so later restores and
				// getResultArray use real sizes.
				layoutWidth = textStyleLayout.getWidth();
				imageWidth = moveImage.getWidth();
				Log.i("HJShareDialog", slotPos1[0]+"-------"+slotPos2[0]
						+"-------"+slotPos3[0]+"----------"+slotPos4[0]);

				touchDownRawX = (int) event.getRawX();
				// Top and bottom are kept fixed so moves only shift the view sideways.
				top = v.getTop();
				bottom = v.getBottom();

				break;
			case MotionEvent.ACTION_UP:
				Log.i("HJShareDialog", "手放开"+event.getX()+"*******"+v.getX());
				int x = (int) v.getX();
				// Snapping runs only after a move set pendingX, so a tap with no drag leaves the
				// position unchanged.
				if (pendingX != 0){
				if (x<=slotPos1[0]+halfGapOuter)//小于第一个到第二个半宽
				{
					Log.i("HJShareDialog", "11111----->"+x);
					x = slotPos1[0];
					slotIndex = 11;
					
				}
				else if (x>=slotPos4[0])//大于第四个
				{
					Log.i("HJShareDialog", "2222----->"+x);
					x = slotPos4[0];
					slotIndex = 14;
					
				}
				
				else if (x<halfGapLeft+slotPos2[0])//第一个到第二个半宽
				{
				
					x = slotPos2[0];
					slotIndex = 12;
				
					Log.i("HJShareDialog", "3333----->"+x);
				}
				
				else if (x>halfGapLeft+slotPos2[0]&&x<slotPos3[0])//第二个到第三个半宽
				{
					Log.i("HJShareDialog", "44444----->"+x);
					x = slotPos3[0];
					slotIndex = 13;
				}
				
				else if (x<halfGapRight+slotPos3[0])//第三个到第四个半宽内
				{
					Log.i("HJShareDialog", "5555----->"+x);
					x = slotPos3[0];
					slotIndex = 13;
				}
				
				else if (x>=halfGapRight+slotPos3[0])//第三到第四个半宽
				{
					Log.i("HJShareDialog", "33322342433----->"+x);
					x = slotPos4[0];
					slotIndex = 14;
				}
				
				else if (x>slotPos1[0]+halfGapOuter)
				{
					Log.i("HJShareDialog", "3333----->"+x);
					x = slotPos2[0];
					slotIndex = 12;
					
				}else if (x>slotPos1[0]+halfGapOuter)
				{
					Log.i("HJShareDialog", "3333----->"+x);
					
					x = slotPos1[0];
					slotIndex = 11;
				}
				
				targetX = x - v.getWidth() / 2;

				v.setX(targetX);
				savedX = targetX;
				savedOffset = slotPos2[0];
				
				// Sends a broadcast with action "textStyle" after each snap; the new values are
				// available from getResultArray.
				activity.sendBroadcast(new Intent("textStyle"));
				pendingX = 0;
				Log.i("HJShareDialog", "发广播"+targetX);
				
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				currentRawX = (int) event.getRawX();
				Log.i("HJShareDialog", "父2222------》"+event.getRawX());
				// The offset is measured from the previous event, not from the first touch,
				// because touchDownRawX is updated below. Example: raw 100 then 130 moves left
				// edge 50 to 80.
				int offsetXL = currentRawX - touchDownRawX;

				newLeft = v.getLeft() + offsetXL;
				pendingX = newLeft;
				newRight = offsetXL + v.getRight();
				
				halfGapLeft = (slotPos3[0] - slotPos2[0])/2;
				halfGapRight = (slotPos4[0] - slotPos3[0])/2;
				halfGapOuter = (slotPos2[0] - slotPos1[0])/2;
				
				v.layout(newLeft, top, newRight, bottom);
				touchDownRawX = (int) event.getRawX();
				v.postInvalidate();

				break;
			
			default:
				break;
			}
			// Consuming every event keeps the move and up events coming to this listener.
			return true;
		}
	};
	
	/**
	 * Returns the shared array, refilled on each call as: slot index, snapped x, line-2 x, half
	 * layout width, half image width.
	 */
	public int[] getResultArray()
	{
		resultArray[0] = slotIndex;
		resultArray[1] = targetX;
		resultArray[2] = savedOffset;
		resultArray[3] = layoutWidth/2;
		resultArray[4] = imageWidth/2;
		Log.i("宽度", "---传----》"+layoutWidth+"mm"+imageWidth);
		
		return resultArray;
	}

	boolean sinaAuthorized = false;
	/**
	 * Returns sinaAuthorized as it stands when doOauthVerify returns; the share itself is started
	 * from onComplete.
	 */
	private boolean authSina()
	{

		Config.REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
		shareAPI.doOauthVerify(activity, SHARE_MEDIA.SINA, new UMAuthListener() {

			@Override
			public void onComplete(SHARE_MEDIA arg0, int arg1,
					Map<String, String> arg2) {
				Log.i("xinlang", "onComplete");
				// Error and cancel only log, so the first-use flag stays set and the next Sina tap
				// authorises again.
				prefs.setFirstLaunch("false", context);
				sinaAuthorized = true;// 授权成功分享
				buildShareAction(1).setPlatform(SHARE_MEDIA.SINA).share();

			}

			@Override
			public void onError(SHARE_MEDIA arg0, int arg1, Throwable arg2) {
				Log.i("xinlang", "onError"+arg2.getMessage());
				Log.i("xinlang", "onError"+arg2.getLocalizedMessage());

			}

			@Override
			public void onCancel(SHARE_MEDIA arg0, int arg1) {
				Log.i("xinlang", "onCancel");

			}
		});
		return sinaAuthorized;

	}

}
