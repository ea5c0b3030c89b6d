/*
 * Shows a swipeable gallery of images for one photo item, whose id arrives as the long intent
 * extra "id". onCreate finds the views, binds the listeners, then asks NetworkApi for the image
 * details. On success, each detail becomes an inflated page with a numbered caption and an image
 * that loads asynchronously. On failure, an error view offers a retry that repeats the same
 * request. onPageSelected keeps currentPosition up to date, and the share button uses it to pick
 * the detail to share, while zoom state reported by each image view decides whether the pager may
 * swipe.
 */
package com.calrezo.module.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.AppSession;
import com.calrezo.common.view.ActivityStackManager;
import com.calrezo.main.R;
import com.calrezo.module.news.view.HJNoScrollViewPager;
import com.calrezo.module.news.view.HJTouchImageView;
import com.calrezo.module.news.view.ShareDialog;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.FindImageDetailResponse;
import com.calrezo.service.networkservice.httpmodel.ImageDetail;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.HJViewPagerAdapter;
import com.calrezo.tools.Logger;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 轮播美图详情页
 *
 */
public class HJPhotoActivity extends Activity  implements ViewPager.OnPageChangeListener{
    private final static String TAG="HJPhotoActivity";
    private NetworkApi imageService = NetworkApi.getInstance();
    private AppSession userManager=AppSession.getInstance();
    protected ActivityStackManager activityHelper = ActivityStackManager.getInstance();
	private HJLoadFailImageView failView; // 当出现加载错误时的baoc页面
	private LayoutInflater inflater=null;  //R.layout.layout_viewpager_photo
	private HJNoScrollViewPager viewPager; 
	private List<ImageDetail> imageDetails;
	private BitmapUtils bitmapUtils;
	/**
	 * Gets one inflated page per detail, in list order, and the pager adapter is built over this
	 * same list.
	 */
	private ArrayList<View> pageViews=new ArrayList<View>();
	private ImageView backView;
	private ImageView shareView;
	/**
	 * Holds -1 when the launching intent carried no "id" extra, and is sent to the server
	 * unchanged.
	 */
	private long photoId;
	private RelativeLayout unusedLayout;// 没使用的布局
	/**
	 * Indexes imageDetails and stays 0 until the user swipes, so sharing before any swipe picks
	 * the first image.
	 */
	private int currentPosition=0;
	/**
	 * Mirrors the last value reported by any page's image view and is compared before each update,
	 * so the pager is only touched when the state really changes.
	 */
	private boolean isNoScroll = false; // 当前是否是不能滚动的状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Window features must be requested before setContentView adds content, so this call has
		 // to stay ahead of the next line.
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hjphoto);
		 // 将创建的activtiy压入到堆栈里面
        activityHelper.pushActivity(this);
		photoId = getIntent().getLongExtra("id", -1);
		
		// Order matters: bindListeners uses the views found by initViews, and loadData relies on
		// the inflater and bitmapUtils it creates.
		initViews();
		bindListeners();
		loadData();
	}
	private void initViews() {
		failView = (HJLoadFailImageView) findViewById(R.id.photodetail_fail);
		backView=(ImageView)findViewById(R.id.img_photo_back);
		viewPager=(HJNoScrollViewPager)findViewById(R.id.viewPager_photo);
		shareView=(ImageView) findViewById(R.id.img_photo_share);
		inflater=LayoutInflater.from(this);
		bitmapUtils=AppUtils.getBitmapUtils(this);
	}
	private void bindListeners() {
		backView.setOnClickListener(clickListener);
		shareView.setOnClickListener(clickListener);
		viewPager.addOnPageChangeListener(this);
	}
	 /**
     * 从网络获取数据
     */
    private void loadData() {
    	// 获取用户的token
    	UserTokenVO userToken = this.userManager.getUserToken();
		// Both stay null when no user token is stored, and are then passed to the request as null.
		String userId = null, token = null;
		if (userToken != null) {
			userId = userToken.getUserId();
			token = userToken.getToken();
		}
    	// 获取设备标识
		String telDeviceIMEI = AppUtils.getDeviceId(HJPhotoActivity.this);
		// 获取版本号
		String versionName = AppUtils.getVersionName(HJPhotoActivity.this);
		
    	// The service gets this activity and its local class name before each request, including
    	// retries from the error view.
    	imageService.setContext(this, getLocalClassName());
    	imageService.findImageDetail(token, userId, telDeviceIMEI, versionName,photoId, new TypeReference<FindImageDetailResponse>() {},
				new NetworkApi.ResultCallback<FindImageDetailResponse>(){

					@Override
					public void onSuccess2(String responseInfo, FindImageDetailResponse t) {
						Logger.log(TAG, "\u7f8e\u56fe\u8be6\u60c5\u6210\u529f="+responseInfo);
						// 显示消息体部件为内容区域
						failView.showContent(viewPager, failView);
						imageDetails = t.getBody();
						// A null body leaves the pager without an adapter, so nothing is shown.
						if(imageDetails!=null){
							int count=imageDetails.size();
							for (int i = 0; i < count; i++) {
								View view=inflater.inflate(R.layout.layout_viewpager_photo, null);
								final HJTouchImageView imageView=(HJTouchImageView)view.findViewById(R.id.img_viewPager_photo);
								TextView textView=(TextView)view.findViewById(R.id.tx_viewPager_photo_content);
								// Lets a caption longer than its TextView scroll inside it.
								textView.setMovementMethod(ScrollingMovementMethod.getInstance());
								StringBuffer descrip=new StringBuffer();
								// Builds "index/count content", for example the third of twelve
								// images gives "3/12 " followed by that image's text.
								descrip.append(i+1).append("/").append(count)
								.append(" ").append(imageDetails.get(i).getContent());
								textView.setText(buildCaption(descrip.toString()));
								//发布异步请求收拾图片下载显示
								bitmapUtils.display(imageView,imageDetails.get(i).getImageUrl(), 
										new BitmapLoadCallBack<HJTouchImageView>() {

								    @Override
								    public void onLoadCompleted(HJTouchImageView container, String uri, Bitmap bitmap,
								                               BitmapDisplayConfig config, BitmapLoadFrom from) {
								    	// The zoom listener is attached only after the bitmap
								    	// arrives, so an image that never loads never changes the
								    	// pager's scroll state.
								    	imageView.setImageBitmap(bitmap);
								    	imageView.setListener(new HJTouchImageView.TouchImageListener() {
											@Override
											public void onNoScrollChanged(boolean scroll) {
												// Ignores repeated reports of the same state, so
												// setNoScroll runs only on a real change.
												if(isNoScroll != scroll){
													isNoScroll = scroll;
													updateScrollState();
												}
											}
										});
								    }

									@Override
								    public void onLoadFailed(HJTouchImageView container, String uri, Drawable drawable) {
								    }
								});
								pageViews.add(view);
							}
							// 设置适配器
							HJViewPagerAdapter viewpageradapter=new HJViewPagerAdapter(pageViews);
							viewPager.setAdapter(viewpageradapter);
						}
					}
			@Override
			public void onFailure2(HttpException error, String info) {
				// 显示网络连接有问题的页面
				failView.showNetworkError(viewPager, failView);
				// The refresh listener is attached only on the first failure; later failures reuse
				// it, and each tap runs loadData again.
				if(failView.getListener()==null){
					// 给错误页面添加监听器
					failView.setListener(new HJLoadFailImageView.RefreshListener(){
						@Override
						public void onRefresh() {
							// 从网络获取数据
							loadData();
						}
					});
				}
			}
				});
	}
    /**
	 * 更新当前的滑动状态
	 */
	private void updateScrollState() {
		if(isNoScroll){
			viewPager.setNoScroll(true);
		}else{
			viewPager.setNoScroll(false);
		}
	}

    /**
     * 构建标题信息
     */
    private SpannableStringBuilder buildCaption(String caption){
        // Shrinks the total count to 0.87 size: for "3/12 Sunset", indexOf("/")+1 is 2 and the
        // first space is at 4, so only "12" is scaled. The first space always comes after the
        // count, because the prefix holds only digits and a slash.
        SpannableStringBuilder caption_ = new SpannableStringBuilder(caption);
        caption_.setSpan(new RelativeSizeSpan(0.87f), caption.indexOf("/") + 1, caption.indexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return caption_;
    }
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int position) {
		// Stores the page index so the share handler can look up the matching ImageDetail.
		currentPosition=position;
		
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	  /** 给按钮添加监听器*/
	private View.OnClickListener clickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			 switch (v.getId()) {
			case R.id.img_photo_back:
				finish();
				break;
			case R.id.img_photo_share:
				Logger.log(TAG, "\u7f8e\u56fe\u8be6\u60c5\u5206\u4eab:");
				// Sharing does nothing until details have loaded and the list is non-empty.
				if(imageDetails!=null && !imageDetails.isEmpty()){
					ImageDetail detail=imageDetails.get(currentPosition);
					HashMap<String,String> map=new HashMap<String,String>();
					map.put("title", detail.getContent());
					map.put("imageUrl", detail.getImageUrl());
					map.put("theme", "\u7f8e\u56fe");
					// Uri.encode escapes the original link and the text, so they survive as query
					// parameter values on the share page address.
					map.put("url", "http://"+NetworkApi.h5Host+"/hj.server/services/news/getNewsShareContent?contentUrl="+Uri.encode(detail.getOriginal())+"&title="+Uri.encode(detail.getContent()));
					new ShareDialog(HJPhotoActivity.this, HJPhotoActivity.this, 0, 0, false, "\u7f8e\u56fe").share(map);
				}
				break;
			default:
				break;
			}
		 
		}
	};
    /**
     * activity被弹出堆栈则结束生命周期
     */
    @Override
    public void finish() {
    	//将activity移除堆栈
        this.activityHelper.popActivity(this);
        super.finish();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands every activity result to UMShareAPI after the default handling.
		UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
	}
}
