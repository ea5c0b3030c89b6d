/*
 * Base fragment that loads data only once it becomes visible. setUserVisibleHint records the
 * visibility and calls onUserVisible, which runs the subclass's loadData. Subclasses route loading
 * through loadIfNeeded, which asks whichever helpers exist to start a refresh and clears needsLoad
 * once one of them accepts. onDestroyView clears and drops both helpers and sets needsLoad, so a
 * recreated view loads again.
 */
package com.calrezo.module.news.fragment;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.calrezo.common.helper.refreshhelper.RefreshHelper;
import com.calrezo.service.HJBoxService;

/**
    懒加载：用户可见时加载数据
 */

public abstract class  HJLazyLoadFragment extends Fragment{

    protected boolean userVisible ;         // 是否可见

    protected RefreshHelper refreshHelper = null;
    protected com.calrezo.common.helper.refreshhelperid.RefreshHelper refreshIdHelper = null;

    /**
     * Starts true and is cleared only when a helper's triggerRefresh returns true.
     */
    protected boolean needsLoad = true;         // 判断是否需要加载，用于可见时判断
    /**
     * Set through setLoadOnCreate before the view is created, so that a subclass can preload
     * without waiting for visibility.
     */
    protected boolean loadOnCreate = false;     //控制onCreate是否加载数据

    protected HJBoxService boxService = null;

    public void setBoxService(HJBoxService service){
        boxService = service;
    }

    public void setLoadOnCreate(boolean autoLoad){
        loadOnCreate = autoLoad;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        Log.i("setUserVisibleHint",isVisibleToUser+"");

        super.setUserVisibleHint(isVisibleToUser);

        Log.i("setUserVisibleHint",getUserVisibleHint()+"");

        // Uses the hint read back from the superclass, not the raw argument, to choose the branch.
        if (getUserVisibleHint()) {
            userVisible = true;
            onUserVisible();
        } else {
            userVisible = false;
            onUserInvisible();
        }
    }

    /*
        用户可见时加载数据
     */
    protected void onUserVisible() {
        // If this runs before onCreateView has created a helper, loadIfNeeded does nothing and
        // needsLoad stays true, so a later call can still load.
        loadData();
    }

    protected void onUserInvisible() {
    }

    protected abstract void loadData();





    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //清空helper数据
        if (refreshHelper != null){
            // Both helpers are cleared and dropped, so a subclass's null check creates a new one
            // for the next view.
            refreshHelper.clearData();
            refreshHelper = null;
        }
        if (refreshIdHelper != null){
            refreshIdHelper.clearData();
            refreshIdHelper = null;
        }
        //下次可见时重新加载数据
        needsLoad = true;

    }

    /**
     如果需要加载，则加载数据
     */
    protected void loadIfNeeded(){
        // Both helpers are tried independently. needsLoad becomes false if either accepts the
        // refresh, and stays true if neither exists or neither accepts.
        if (needsLoad){
            if (refreshHelper != null){
                if (refreshHelper.triggerRefresh()){
                    needsLoad = false;
                }
            }
            if (refreshIdHelper != null){
                if (refreshIdHelper.triggerRefresh()){
                    needsLoad = false;
                }
            }
        }
    }



}
