/*
 * Lists a merchant's promotions for one status tab in a pull-to-refresh list whose rows can be
 * swiped to remove them. The "type" argument picks the status filter, which together with the date
 * range is fixed in a RefreshHelper when it is built; setDateRange only stores new dates, and
 * resetRefresh builds a new helper to apply them. Each result from the helper arrives in
 * onSuccess, which keeps the list in promotes for the swipe check, the remove callback and row
 * taps. Tapping a row opens either the edit screen (status 5) or the detail screen, both with
 * request code 50 through the host activity.
 */
package com.calrezo.module.merchant.promotemanage.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.helper.refreshhelper.AbstractRefreshHelper;
import com.calrezo.common.helper.refreshhelper.HJRefreshFactory;
import com.calrezo.main.R;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.merchant.administrator.view.HJSwipeMenu;
import com.calrezo.module.merchant.administrator.view.HJSwipeMenuItem;
import com.calrezo.module.merchant.administrator.view.HJSwipeMenuListView;
import com.calrezo.module.merchant.administrator.view.SwipeMenuCreator;
import com.calrezo.module.merchant.administrator.view.SwipeMenuListListeners;
import com.calrezo.module.merchant.promotemanage.adapter.PromoteAdapter;
import com.calrezo.module.merchant.promotemanage.activity.HJCardOrPromoteDetailActivity;
import com.calrezo.module.merchant.promotemanage.activity.HJReleasePromoteActivity;
import com.calrezo.module.news.fragment.HJLazyLoadFragment;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.busimanagehttpmodel.MPromotionVO;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.Logger;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.exception.HttpException;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 *
 * 删除促销列表
 */
public class HJDelPromoteListFragment extends HJLazyLoadFragment implements AbstractRefreshHelper.PageCallback<List<MPromotionVO>>{

	/**
	 * Read from the arguments and sent with the helper, the remove request and every launched
	 * screen.
	 */
	private String businessId;
    private String type;
    private String businessName;
    private String businessAddress;
    private String roleId;
    private String startDate;
	private String endDate;
	//获取促销的状态
	private int statusFilter;
	//视图
	private View rootView;
    private PullToRefreshLayout refreshLayout;
    private HJSwipeMenuListView listView;
    private HJLoadFailImageView failImage;
	private PromoteAdapter adapter;
	/**
	 * The same list object the last onSuccess received; swipe checks, removals and row taps all
	 * index into it.
	 */
	private List<MPromotionVO> promotes;
    private static final String TAG ="HJDelPromoteList";

    private NetworkApi networkService = NetworkApi.getInstance();
    private AppSession userManager = AppSession.getInstance();
    /**
     * A new dialog is created for each remove request.
     */
    private HJLoadingDialog loadingDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_delpromote_list, container, false);
        // These argument keys must be present; type also serves as this tab's refresh-time key.
        businessId = getArguments().getString("businessId");
        type=getArguments().getString("type");
        businessName = getArguments().getString("businessName");
        businessAddress = getArguments().getString("businessAddress");
        roleId = getArguments().getString("roleId");
        // A type outside the three cases leaves statusFilter at its default 0, the same as all.
        switch (type) {
            case "全部":
                statusFilter = 0;
                Logger.info(TAG, "type=全部");
                break;
            case "未提交":
                statusFilter = 5;
                Logger.info(TAG, "type=未提交");
                break;
            case "已提交":
                statusFilter = 3;
                Logger.info(TAG, "type=已提交");
                break;
        }
        initViews();
        return rootView;
    }

    private void initViews() {
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_delpromote_view);
        listView = (HJSwipeMenuListView) rootView.findViewById(R.id.list_delpromote);
        failImage = (HJLoadFailImageView) rootView.findViewById(R.id.delpromote_fail);

        refreshLayout.setListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh times are saved per tab under the type text, so each tab labels its own
                // last pull-down.
                AppPrefs.getInstance().setRefreshTime(new Date(), getContext(), type);
            }

            @Override
            public void onLoadMore() {
                updateRefreshTime();
            }
        });
        // Built here only when none exists; resetRefresh replaces it later.
        if (refreshHelper == null){
            HJRefreshFactory.RefreshEnum refreshEnum = HJRefreshFactory.RefreshEnum.re_promoteList;
			refreshHelper = HJRefreshFactory.createHelper(refreshEnum,getActivity(),businessId,startDate , endDate,statusFilter);
        }
        refreshHelper.bindView(refreshLayout, listView, this);
        // A new view starts with no adapter, so the first result attaches one to this list.
        adapter = null;
        loadIfNeeded();
    }

    private void updateRefreshTime(){
        String str = AppUtils.formatRefreshTime(new Date(), AppPrefs.getInstance().getRefreshTime(getContext(), type));
        if (str.equals("1分钟内")){
            refreshLayout.setRefreshTime("刚刚刷新");
        } else {
            refreshLayout.setRefreshTime(str + "更新");
        }
    }

	@Override
	public void onSuccess(List<MPromotionVO> promoteList, boolean isDownPullRefresh, boolean hasMore, Date lastRefreshTime) {
		// Kept for the swipe check, the remove handler and item taps, which all read positions
		// from it.
		promotes =  promoteList;
		 if (adapter == null) {
	            adapter = new PromoteAdapter(getContext() ,promoteList);
	            adapter.setData(promoteList);
                adapter.setFilter(businessName, businessAddress, roleId, businessId);
	            // Swiping is allowed only for status 3 or 5: a row with status 5 gives true, a row
	            // with status 1 gives false.
	            listView.setAdapter(adapter, new SwipeMenuListListeners.ItemSwipeEnabledCallback() {
                    @Override
                    public boolean isItemSwipeEnabled(int position) {
                        // disable swipe menu for some item row
                        return promotes.get(position).getStatus() != 3
                                && promotes.get(position).getStatus() != 5 ? false : true;
                    }
                });
	        } else {
	            adapter.setData(promoteList);
                adapter.setFilter(businessName, businessAddress, roleId, businessId);
	            adapter.notifyDataSetChanged();
	        }
		// The swipe menu and its listeners are set again on every result, so the remove handler
		// holds the newest list.
		setupSwipeMenu(promoteList);
	}

    @Override
    public void showPage(int pageNumber) {
        if (pageNumber == 1) {
            // needsLoad is raised here and in onError, the two cases where no rows are left on
            // screen.
            needsLoad = true;
            // we need clear the saved data only when it is the first page
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            failImage.showEmptyState(refreshLayout, failImage, HJLoadFailImageView.EmptyType.newsType);
        }
    }

    @Override
    public void onError() {
        // The error view and retry show only if no result was ever shown; otherwise the current
        // rows stay.
        if (adapter == null) {
            needsLoad = true;
            failImage.showNetworkError(refreshLayout, failImage);
            if (failImage.getListener() == null) {
                failImage.setListener(new HJLoadFailImageView.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        failImage.showContent(refreshLayout, failImage);
                        loadIfNeeded();
                    }
                });
            }
        }
    }

	@Override
	protected void loadData() {
		// Does nothing until initViews has built the helper.
		if (refreshHelper != null) {
            loadIfNeeded();
        }
	}

    @Override
    protected void loadIfNeeded() {
        if (refreshHelper != null) {
            // The content view is restored before the refresh so an earlier error or empty view
            // does not cover the list.
            failImage.showContent(refreshLayout, failImage);
            refreshHelper.triggerRefresh();
        }
    }

    public void setDateRange(String start, String end) {
        Log.i("时间","--3--->"+start+"--->"+end);
        // Only stores the range: in every branch the fields end up equal to the arguments. Nothing
        // reloads here; resetRefresh applies the stored range.
        if(this.startDate==null||this.endDate==null){
            this.startDate = start;
            this.endDate = end;
        }else{
            if(start!=null&&start.equals(this.startDate)&&end!=null&&end.equals(this.endDate)){

            }else{
                this.startDate = start;
                this.endDate = end;
            }
        }
    }

	 public void resetRefresh() {
        if (refreshHelper != null) {
        	 HJRefreshFactory.RefreshEnum refreshEnum = HJRefreshFactory.RefreshEnum.re_promoteList;
			 // Builds a helper with the stored dates and statusFilter, rebinds it and reloads;
			 // before initViews has run, this does nothing.
			 refreshHelper = HJRefreshFactory.createHelper(refreshEnum,getActivity(),businessId,startDate , endDate,statusFilter);
	      	 refreshHelper.bindView(refreshLayout, listView, this);
             loadIfNeeded();
        }
    }

    /**
     * 左滑删除列表项
     * @param promoteList 当前列表数据
     */
    private void setupSwipeMenu(final List<MPromotionVO> promoteList) {

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(HJSwipeMenu menu) {
                // create "open" item
                HJSwipeMenuItem openItem = new HJSwipeMenuItem(
                        getContext());
                // The first item is left plain and takes index 0, which makes the remove item
                // index 1 in the click handler.
                menu.addMenuItem(openItem);

                // create "delete" item
                HJSwipeMenuItem deleteItem = new HJSwipeMenuItem(
                        getContext());
                deleteItem.setBackground(new ColorDrawable(ContextCompat.getColor(getContext(),
                        R.color.text_red)));
                // The remove button is 70dp wide, converted to pixels for this screen.
                deleteItem.setWidth(AppUtils.dpToPx(70, getContext()));
                deleteItem.setTitle("移除");
                deleteItem.setTitleColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                deleteItem.setTitleSize(18);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        Logger.info(TAG, "setMenuCreator=");
        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new HJSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, HJSwipeMenu menu, int index) {
                // index 1 为“移除”项
                if (index == 1) {
                    // 联网删除促销
                    if(promoteList.get(position).getStatus()==3||promoteList.get(position).getStatus()==5) {
						// Without user info, nothing is sent and no message is shown.
						if (userManager.getUserInfo() != null) {
			        		 final String userId = userManager.getUserInfo().getUserId();
			        		 // The row object is captured now, so the success callback removes
			        		 // this object even if positions shift before the reply.
			        		 final MPromotionVO tapped = promoteList.get(position);
			        		 loadingDialog =  new HJLoadingDialog(getContext());
					         // The id is sent as a Long and the category minus one: category 2
					         // goes as 1, category 1 as 0.
					         networkService.deletePromotion(Long.valueOf(promoteList.get(position).getId()),((promoteList.get(position).getCategory())-1),businessId,userId,new TypeReference<StringResponse>() {}, new NetworkApi.ResultCallback<StringResponse>(){
								@Override
								public void onSuccess2(String tag, StringResponse response) {
								    AppUtils.dismissLoadingDialog(getActivity(), loadingDialog);
                                    ToastUtil.showToast(getContext(), "删除成功");
									// Removes the item captured at tap time, then pushes
									// the shortened list back to the adapter.
									promotes.remove(tapped);	
									// promotes is the same list the adapter was filled from, so
									// the row vanishes after notifyDataSetChanged.
									adapter.setData(promotes);
						            adapter.notifyDataSetChanged();
								}

								@Override
								public void onFailure2(HttpException exception, String msg) {
                                    // A failure closes the dialog, and a failed connection is told (ServerErrorHandler
                                    // shows a refusal). The row stays.
                                    AppUtils.dismissLoadingDialog(getActivity(), loadingDialog);
                                    // The network-failed toast shows only while the fragment is
                                    // attached and the exception is a connection failure.
                                    if (getActivity() != null && NetworkApi.isConnectionFailure(exception)) {
                                        ToastUtil.showErrorToast(getActivity(), getString(R.string.network_failed));
                                    }
								}
						    });
	                    }
					}else{
                        ToastUtil.showToast(getContext(), "只有未提交和审核驳回状态可以删除");
					}
                }
            }
        });
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes promotes, the list from the last result.
            MPromotionVO promote = promotes.get(position);
            int promoteId = promote.getId();
            int promoteType = promote.getCategory();
            int status = promote.getStatus();
			// Status 5 opens the edit screen; any other status opens the detail screen, passing
			// the status as an int under the "ststus" key.
			if(status!=5) {
				Intent intent = new Intent(getContext(), HJCardOrPromoteDetailActivity.class);
				intent.putExtra("promoteId", promoteId);
				intent.putExtra("promoteType", promoteType);
				intent.putExtra("ststus", status);
				intent.putExtra("businessId",businessId);
                intent.putExtra("businessName", businessName);
                intent.putExtra("businessAddress", businessAddress);
                intent.putExtra("roleId", roleId);
				getActivity().startActivityForResult(intent, 50);
			}else{
                Intent intent = new Intent(getContext(), HJReleasePromoteActivity.class);
                // Category 1 maps to "pro" and category 2 to "card"; any other category adds no
                // type extra.
                if (promoteType == 1) {
                    intent.putExtra("type", "pro");
                } else if (promoteType == 2) {
                    intent.putExtra("type", "card");
                }
                intent.putExtra("promoteId", promoteId);
                intent.putExtra("businessId", businessId);
                intent.putExtra("businessName", businessName);
                intent.putExtra("businessAddress", businessAddress);
                intent.putExtra("roleId", roleId);
                // The edit screen gets the status as a string, unlike the int given to the detail
                // screen.
                intent.putExtra("status", Integer.toString(status));
        		// Because it is started through the host activity, the result with code 50 reaches
        		// the activity's onActivityResult rather than this fragment's.
        		getActivity().startActivityForResult(intent, 50);
            }
        }
    };
}
