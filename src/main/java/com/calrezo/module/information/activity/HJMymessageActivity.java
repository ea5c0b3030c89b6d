/*
 * Shows the user's messages in a pull-to-refresh list whose loading is driven by a refresh helper.
 * The helper is built by a factory, bound in initViews to the layout and list with this activity
 * as its callback, and triggered on every resume. Results come back through onSuccess, onReset and
 * onError. Those three share the lazily created adapter and the fail view, which switches the
 * screen between the list, an empty state and a network-error state.
 */
package com.calrezo.module.information.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.common.helper.refreshhelperid.HJRefreshByIdFactory;
import com.calrezo.common.helper.refreshhelperid.IdRefreshHelperBase;
import com.calrezo.common.helper.refreshhelperid.RefreshHelper;
import com.calrezo.main.R;
import com.calrezo.module.merchant.administrator.adapter.HJMymessageAdapter;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.service.networkservice.httpmodel.MessageVo;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

import java.util.List;

public class HJMymessageActivity extends HJModulBaseActivity implements IdRefreshHelperBase.RefreshCallback<List<MessageVo>>{

    private PullToRefreshLayout refreshLayout; // 下拉刷新ListView
    private TextView titleText;
	private ImageView backButton=null;
	private PullableListView listView;
	/**
	 * Created at most once per instance, in initViews; refreshData checks it for null before
	 * triggering a load.
	 */
	private RefreshHelper refreshHelper=null;
	/**
	 * Stays null until the first successful result, so onError can use its nullness to tell
	 * whether anything was ever shown.
	 */
	private HJMymessageAdapter adapter=null;
	private HJLoadFailImageView failView;
	private BitmapUtils bitmapUtils;
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_mymessage);
		titleText=(TextView)findViewById(R.id.include_tx_title);
		backButton=(ImageView)findViewById(R.id.include_img_back);
		refreshLayout=(PullToRefreshLayout)findViewById(R.id.refresh_message_view);
		listView =(PullableListView) findViewById(R.id.listview_mymessage);
		failView = (HJLoadFailImageView)findViewById(R.id.message_fail);
		
		bitmapUtils=AppUtils.getBitmapUtils(this);
		// The xUtils listener pauses bitmap loading while the list is scrolled or flung (both
		// flags true), then resumes it.
		listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
	    
		// Guard keeps an existing helper if initViews runs again, so the list stays bound to a
		// single helper.
		if(refreshHelper==null){
			refreshHelper= HJRefreshByIdFactory.create(HJRefreshByIdFactory.RefreshByIdEnum.re_message,this,null,boxService);
		}
		refreshHelper.bindView(refreshLayout,listView, this);
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
	} 
 
	@Override
	protected void loadData() {
	  titleText.setText("我的消息");
	}

	@Override
	protected void handleClick(View v) {
		switch (v.getId()) {
		case R.id.include_img_back:
			finish();
			break;
		default:
			break;
		}
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Puts the list back on screen before each reload, so an earlier empty or error state does
        // not stay visible over new data.
        failView.showContent(refreshLayout, failView);
        refreshData();
    }

	@Override
	public void onSuccess(List<MessageVo> result, boolean isMore) {
	    // The first result creates the adapter and attaches it to the list; later results replace
	    // its messages and notify the list instead of re-attaching.
	    if(adapter==null){
            adapter=new HJMymessageAdapter(this);
            adapter.setMessages(result);
            listView.setAdapter(adapter);
        }else{
            adapter.setMessages(result);
            adapter.notifyDataSetChanged();
        }
	}

    @Override
    public void onReset(int pageIndex) {
        // Only a reset to page 1 clears the list and shows the message empty state; any other page
        // index leaves the screen unchanged.
        if (pageIndex == 1) {
            if (adapter != null){
                adapter.clearMessages();
                adapter.notifyDataSetChanged();
            }

            failView.showEmptyState(refreshLayout, failView, HJLoadFailImageView.EmptyType.messageType);
        }
    }

    @Override
    public void onError() {
        // The error view appears only when no result has ever arrived; once an adapter exists, a
        // failed load keeps the list already shown.
        if (adapter == null) {
            // listview 为空，显示异常状态
            failView.showNetworkError(refreshLayout, failView);
            // The retry listener is installed on the first such error and reused afterwards; it
            // restores the content view and reloads, like onResume.
            if (failView.getListener() == null) {
                failView.setListener(new HJLoadFailImageView.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        failView.showContent(refreshLayout, failView);
                        refreshData();
                    }
                });
            }
        }
    }

    private void refreshData() {
        if (refreshHelper != null) {
            refreshHelper.triggerRefresh();
        }
    }

}
