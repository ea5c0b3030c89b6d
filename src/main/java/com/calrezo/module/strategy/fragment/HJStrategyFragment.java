/*
 * Shows the strategy tab: a pull-to-refresh list of strategy cards headed by an auto-scrolling
 * banner carousel. createContentView builds the views, binds a RefreshHelper that pages the list
 * and calls back onSuccess, onReset and onError, then marks the fragment ready. Both
 * createContentView and loadData go through loadIfReady, which starts the carousel request and the
 * first list refresh when they are needed. The loading flag stops overlapping carousel requests,
 * and bannerLoaded stops repeats once a non-empty carousel is shown. A null adapter means the list
 * has not yet been filled.
 */
package com.calrezo.module.strategy.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.HJBaseFragment;
import com.calrezo.common.helper.refreshhelperid.HJRefreshByIdFactory;
import com.calrezo.common.helper.refreshhelperid.IdRefreshHelperBase;
import com.calrezo.common.helper.refreshhelperid.RefreshHelper;
import com.calrezo.main.R;
import com.calrezo.module.strategy.activity.HJStarategyDetailActivity;
import com.calrezo.module.strategy.adapter.StrategyCardAdapter;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.GetStrategyVOResponse;
import com.calrezo.service.networkservice.httpmodel.StrategyCategoryVO;
import com.calrezo.service.networkservice.httpmodel.StrategyList;
import com.calrezo.service.networkservice.httpmodel.StrategyVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.calrezo.view.HJAutoViewpager;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.codehaus.jackson.type.TypeReference;

public class HJStrategyFragment extends HJBaseFragment implements IdRefreshHelperBase.RefreshCallback<List<StrategyList>> {
	TextView titleView;
    private PullToRefreshLayout refreshLayout;
    ImageView leftView;
    private PullableListView listView = null;
	private HJLoadFailImageView failView;
	private BitmapUtils bitmapUtils;//xUtil加载器
	private AppSession dataManager = AppSession.getInstance();
	private RefreshHelper refreshHelper = null;
    private StrategyCardAdapter adapter = null;
    private HJAutoViewpager bannerPager = null;
	private String userId;
	/**
	 * This becomes true only after a non-empty carousel result. Until then, every loadIfReady call
	 * and every refresh success may request the carousel again.
	 */
	private boolean bannerLoaded = false;
	/**
	 * This is true while a carousel request is in flight, and both network callbacks reset it.
	 */
	private boolean loading = false;
	private List<StrategyVO> banners;
	private List<StrategyCategoryVO> categories = null;
    private TextView bannerTitle = null;
    /**
     * This is set only once the views exist, so a loadData call that comes before
     * createContentView does nothing.
     */
    private boolean ready = false;
    /**
     * Holds the last page index reported by onPageChanged, so that page's indicator dot can be
     * switched off on the next change.
     */
    private int currentPage = 0;
	private LinearLayout indicator;
	private String token = null;
	private ScheduledExecutorService scheduler;
	private static final String TAG = "HJStrategyFragment";
    private int pageIndex;

    @Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.fragment_strategy, null);
		titleView = (TextView) parent.findViewById(R.id.include_title_head);
		leftView = (ImageView)parent.findViewById(R.id.include_left_head);
        titleView.setText("攻略");
        leftView.setVisibility(View.GONE);

        refreshLayout = (PullToRefreshLayout) parent.findViewById(R.id.refresh_strategy_view);
		// Pull-down stores the current time as the last refresh time for the tab's key. Pull-up
		// shows how long ago that stored time was.
		refreshLayout.setListener(new PullToRefreshLayout.RefreshListener() {
			@Override
			public void onRefresh() {
				AppPrefs.getInstance().setRefreshTime(new Date(), getContext(), "攻略");
			}

			@Override
			public void onLoadMore() {
				updateRefreshTime();
			}
		});

		listView = (PullableListView) parent.findViewById(R.id.strategy_list);
		failView = (HJLoadFailImageView) parent.findViewById(R.id.strategy_fail);
        // The helper is created once per fragment instance and bound again to each newly created
        // view.
        if (refreshHelper == null) {
            refreshHelper = HJRefreshByIdFactory.create(HJRefreshByIdFactory.RefreshByIdEnum.re_strategy, getActivity(), null, null);
        }
        refreshHelper.bindView(refreshLayout, listView, this);
		bitmapUtils = AppUtils.getBitmapUtils(getActivity());
        // The header is added here, before onSuccess attaches any adapter, which older ListView
        // versions require.
        initBannerHeader();
        // A new view starts with an empty list and carousel, so both load again into it.
        adapter = null;
        bannerLoaded = false;
        ready = true;
        loadIfReady();
		return parent;
	}

	private void updateRefreshTime() {
		String refreshTime = AppUtils.formatRefreshTime(new Date(), AppPrefs.getInstance().getRefreshTime(getContext(), "攻略"));
		// A result of under a minute is swapped for a fixed label. Any other result gets a suffix
		// appended.
		if (refreshTime.equals("1分钟内")) {
			refreshLayout.setRefreshTime("刚刚刷新");
		} else {
			refreshLayout.setRefreshTime(refreshTime +"更新");
		}
	}

	@Override
    protected void loadData() {
		loadIfReady();
	}

	@Override
	protected void onViewInitialized() {

	}

	/**
	 * The two steps are independent. The carousel is requested if it is neither shown nor pending.
	 * The list is refreshed only while no adapter exists, which means on the first fill or on a
	 * retry after an error. showContent clears any failure screen first.
	 */
	private void loadIfReady(){
	    if(ready){
            if(!bannerLoaded && !loading) {
                loadStrategies();
            }
            if(refreshHelper != null && adapter == null){
                failView.showContent(refreshLayout, failView);
                refreshHelper.triggerRefresh();
            }
        }
    }

	private void loadStrategies(){
		// The flag is set before the request so that a concurrent loadIfReady or onSuccess cannot
		// start a second one.
		loading = true;

		final UserTokenVO userTokenVO = dataManager.getUserToken();
		// Without a token, userId and token keep whatever values they already held.
		if (userTokenVO != null) {
			userId = userTokenVO.getUserId();
			token = userTokenVO.getToken();
		}
		networkTracker.getCarousel( userId,token,AppUtils.getVersionName(getActivity()), new TypeReference<GetStrategyVOResponse>() {},
				new NetworkApi.ResultCallback<GetStrategyVOResponse>() {

					@Override
					public void onSuccess2(String method, GetStrategyVOResponse body) {
						loading = false;
						Log.i("攻略", "__initAd"+method);
						List<StrategyVO> resultList = body.getBody();
						banners = new ArrayList<>();
//						剪切掉数组的前6张图
						if(resultList != null){
							// At most the first six results are kept. For example, 9 results give
							// entries 0 to 5, while 4 results are used as they are.
							if(resultList.size()>6 || resultList.size()==6){
								for(int i = 0;i< 6;i++){
									banners.add(resultList.get(i));
								}
							}else{
								banners = resultList;
							}
//							滚动圆点
							if(banners.size()!=0){
								// One indicator dot is added per banner.
								addIndicators(indicator);
							}
						}
						// An empty result leaves bannerLoaded false, so a later refresh or
						// loadIfReady call asks for the carousel again.
						if(banners == null || banners.isEmpty()) {
							return;
						}
						bannerLoaded = true;
						//设置轮播图标题
						if(banners.size() !=0){
							bannerTitle.setText(banners.get(0).getName());
						}

						// The pager reads the count and URLs from banners and reports clicks,
						// loaded bitmaps and page changes back here.
						bannerPager.setImageProvider(true, new HJAutoViewpager.ImageProvider() {
                            @Override
                            public int getCount() {
                                return banners.size();
                            }

							@Override
							public String getImageUrl(int position) {
								return  banners.get(position).getImgUrl();
							}

							@Override
                            public void onItemClick(int position) {
								Logger.debug(TAG, "onClick == " +  position);
								//轮播图跳转
                                Intent intent = new Intent(
                                        getContext(),
                                        HJStarategyDetailActivity.class);
                                intent.putExtra("position", position);
                                intent.putExtra("url", banners.get(position).getImgUrl());
                                intent.putExtra("detailId", String.valueOf(banners.get(position).getId()));
								intent.putExtra("title", banners.get(position).getName());
								intent.putExtra("source", banners.get(position).getSource());
                                intent.putExtra("type", "viewPager");
                                startActivity(intent);
                            }

                            @Override
                            public void onImageLoaded(int position, Bitmap bitmap) {
                                // Loaded bitmaps go into the session image cache, keyed by banner
                                // position.
                                dataManager.getImageCache().put(position, bitmap);
                            }

                            @Override
                            public void onPageChanged(final int position) {
                                bannerTitle.setText(banners.get(position).getName());
                                // For example, with 6 banners, moving from page 2 to page 3
                                // switches dot 2 off and dot 3 on. The modulo keeps the index
                                // inside the dot range.
                                indicator.getChildAt(currentPage % banners.size()).setEnabled(false);
                                indicator.getChildAt(position % banners.size()).setEnabled(true);
                                currentPage = position;
                                // The title listener is replaced on each page change so that a tap
                                // opens the banner now shown. This path passes only detailId in a
                                // bundle.
                                bannerTitle.setOnClickListener(new View.OnClickListener() {
                                    @Override
									public void onClick(View v) {
										Logger.debug(TAG, "curPage == " +  position);
										String detailId = String.valueOf(banners.get(position).getId());
										Bundle bundle = new Bundle();
										bundle.putString("detailId",detailId);
										startTargetActivity(bundle, HJStarategyDetailActivity.class);
                                    }
								});
                            }
						} );

						bannerPager.setHorizontalListener(new HJAutoViewpager.HorizontalScrollListener() {
							@Override
							public void onScrollDirection(boolean isHorizontal) {
								// During a horizontal carousel drag, pull-to-refresh is switched
								// off so the swipe is not taken as a pull.
								refreshLayout.setScrollAble(!isHorizontal);
							}
						});

					}

					@Override
					public void onFailure2(HttpException error, String errMsg) {
						Log.i("攻略", errMsg);
						loading = false;
					}
				}
		);
	}

	private void initBannerHeader() {
		View headerView = LayoutInflater.from(getContext()).inflate(R.layout.strategy_header, null);
		bannerPager = (HJAutoViewpager) headerView.findViewById(R.id.banner_vp);
		bannerTitle = (TextView) headerView.findViewById(R.id.viewpage_title);
		indicator= (LinearLayout) headerView.findViewById(R.id.indictor);
		listView.addHeaderView(headerView);
	}

	@Override
	protected void bindViews() {

	}

	@Override
	protected void handleClick(View v) {
		if(categories != null && categories.isEmpty()){
		}
	}

	@Override
	public void onSuccess(List<StrategyList> items, boolean isRefresh) {
		Log.i("攻略","sucess"+items);
        // A successful refresh also retries the carousel if it is not yet shown and no request is
        // pending.
        if(isRefresh && !bannerLoaded && !loading) {
        	Log.i("攻略","isRefresh"+items);
            loadStrategies();
        }
		// The first result creates the adapter around the list. Later results swap in the new list
		// and redraw.
		if(adapter == null) {
			adapter = new StrategyCardAdapter(getActivity(), items);
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
	}

	private void addIndicators(LinearLayout indicator) {
		for(int i = 0;i<banners.size();i++){
			View view = new View(getActivity());
			view.setEnabled(false);
			view.setBackgroundResource(R.drawable.banner_selector);
			// The sizes are in pixels: 10 by 10 dots with a 16 pixel gap on the right.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
			params.rightMargin = 16;
			view.setLayoutParams(params);
			indicator.addView(view);
		}
//		默认加载第一个点
		indicator.getChildAt(0).setEnabled(true);
	}

	@Override
	public void onReset(int forPage) {
		// Only a reset of page 1 empties the list and shows the empty-state view.
		if(forPage == 1) {
			if(adapter != null){
                adapter.clear();
				adapter.notifyDataSetChanged();
			}
			failView.showEmptyState(refreshLayout, failView, HJLoadFailImageView.EmptyType.newsType);
		}
	}

	@Override
	public void onError() {
		Log.i("攻略", "failed");
		// The network error view is shown only while no list has been displayed, so content
		// already on screen stays. The retry listener is attached once. A retry calls loadIfReady,
		// which refreshes again because the adapter is still null.
		if(adapter == null) {
			failView.showNetworkError(refreshLayout, failView);
			if(failView.getListener() == null){
				failView.setListener(new HJLoadFailImageView.RefreshListener() {
					@Override
					public void onRefresh() {
						failView.showContent(refreshLayout, failView);
						loadIfReady();
					}
				});
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(bannerPager!=null){
			// Auto-play stops when the fragment is destroyed.
			bannerPager.stopAutoPlay();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(bannerPager!=null){
			// The carousel pauses while the fragment is hidden and resumes when it is shown.
			bannerPager.setPauseState(hidden);
		}
	}

}
