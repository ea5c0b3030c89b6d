/*
 * Template for fragments. onCreateView points the shared NetworkApi at the host activity, gets the
 * view from createContentView, and then runs onViewInitialized and bindViews in that order.
 * Visibility reported through setUserVisibleHint, which ViewPager adapters call, updates
 * visibleToUser and calls onVisible or onHidden, and onVisible by default calls loadData. loadData
 * is never called from onCreateView, so a fragment that receives no visibility hints has to start
 * loading itself. Clicks on views that use this fragment as their listener reach handleClick.
 */
package com.calrezo.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrezo.service.networkservice.NetworkApi;

/**
 * <pre>
 * 封装了生命周期、点击handle等一系列的Fragment基类
 * 
 * 使用方法：
 * 1、继承HJBaseFragment
 * 2、实现抽象方法createContentView，这是实现布局的地方
 * 3、实现抽象方法loadData，这是获取View数据和网络数据的地方
 * 4、实现抽象方法handleClick，处理点击回调的方法。注意，此方法是onClick的回调。
 * 
 * 注意：
 * 1、此类没有弹出任何UI加载进度框，需求需要在子类中单独实现
 * 2、此类没有处理任何错误事件，需要在子类中处理。
 * 3、此类的点击是通过直接实现了OnClickListener。
 * </pre>
 * 
 */
public abstract class HJBaseFragment extends Fragment implements
        View.OnClickListener {
	protected NetworkApi networkTracker = NetworkApi.getInstance();
	protected boolean visibleToUser;


	@Override
	public @Nullable View onCreateView(LayoutInflater infViewlater, ViewGroup container,
	        Bundle savedInstance) {
		//在Activity切换的时候，需要将NetworkAPI的Context进行调用。
		networkTracker.setContext(this.getContext(), this.getActivity()
		        .getLocalClassName());
		// getView() stays null until this method returns, so bindViews has to reach views through
		// the view the subclass inflated, not through getView().
		View v = createContentView(infViewlater, container, savedInstance);
		onViewInitialized();
		bindViews();
		return v;
	}

	/**
	 * 继承于Fragment，当fragment在viewpager里面的时候，本方法会被调用。
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This runs independently of onCreateView, so onVisible and loadData are not guaranteed to
		// follow bindViews.
		if (getUserVisibleHint()) {
			// Mirrors the most recent hint for subclasses to check.
			this.visibleToUser = true;
			onVisible();
		} else {
			this.visibleToUser = false;
			onHidden();
		}
	}

	/**
	 * 页面进入可见(当放在Viewpager中可以调用)
	 */
	protected void onVisible() {
		loadData();
	}

	/**
	 * 页面进入不可见(当放在Viewpager中可以调用)
	 */
	protected void onHidden() {
	}

	/**
	 * 当view初始化完毕后执行的方法
	 */
	protected void onViewInitialized() {
	}

	/**
	 * 在这个方法中，需要inflate布局，设置布局ID
	 * 
	 * @param inflater
	 * @param container
	 * @param savedInstance
	 * @return 返回inflate到的View
	 */
	protected abstract View createContentView(LayoutInflater inflater,
	        ViewGroup container, Bundle savedInstance);

	/**
	 * 在这个方法中，对contentview进行findviewbyid实例化，初始化View数据
	 */
	protected abstract void bindViews();

	@Override
	public void onClick(View v) {
		handleClick(v);
	}

	/**
	 * 当view触发click事件之后调用
	 * 
	 * @param v
	 */
	protected abstract void handleClick(View v);

	/**
	 * 在这个方法中，执行数据的加载
	 */
	protected abstract void loadData();

	/**
	 * 跳转到下一个activty
	 * 
	 * @param bundle
	 *            传递的参数
	 * @param cls
	 *            启动的Activity的Class
	 */
	protected void startTargetActivity(Bundle bundle, Class<?> cls) {
		// Needs the fragment to be attached, since getActivity() supplies the context; a null
		// bundle starts the activity without extras.
		Intent intent = new Intent(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

}
