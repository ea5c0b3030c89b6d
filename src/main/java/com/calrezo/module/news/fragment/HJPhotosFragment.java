/*
 * A photo channel page that shows a pull-to-refresh list of image news. Paging and requests are
 * handled by a refresh helper from the factory, with this fragment as its callback. `onSuccess`
 * creates the adapter on the first page and then swaps its data. `onReset` and `onError` show the
 * empty or network-error view and set `needsLoad`, so the next `loadIfNeeded` tries again. Refresh
 * times are stored in preferences under this channel's name.
 */
package com.calrezo.module.news.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.helper.refreshhelperid.HJRefreshByIdFactory;
import com.calrezo.common.helper.refreshhelperid.IdRefreshHelperBase;
import com.calrezo.main.R;
import com.calrezo.module.news.adapter.PhotosAdapter;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.service.networkservice.httpmodel.ImageNews;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

import java.util.Date;
import java.util.List;

/**
 * 美图分区
 */
public class HJPhotosFragment extends HJLazyLoadFragment implements IdRefreshHelperBase.RefreshCallback<List<ImageNews>> {
    private PullableListView photoList;
    private BitmapUtils bitmapUtils;
    private PhotosAdapter photoAdapter;
    private HJLoadFailImageView loadFailView;
    private View rootView;
    private PullToRefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // `initViews` must run after inflation because it looks up every view in `rootView`.
        rootView = inflater.inflate(R.layout.fragment_photos, container, false);
        initViews();

        return rootView;
    }


    /**
     * The refresh helper is dropped with the view, so a recreated view gets a new one.
     * The load starts at once only when the parent marked this the current channel.
     */
    private void initViews() {
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_photo_view);
        // A pull-down records the current time as this channel's refresh time. A load-more shows
        // the time elapsed since it.
        refreshLayout.setListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                AppPrefs.getInstance().setRefreshTime(new Date(), getContext(), "美图");
            }

            @Override
            public void onLoadMore() {
                updateRefreshTime();
            }
        });
        photoList = (PullableListView) rootView.findViewById(R.id.list_photos);
        loadFailView = (HJLoadFailImageView) rootView.findViewById(R.id.photo_fail);
        bitmapUtils = AppUtils.getBitmapUtils(getContext());
        // Bitmap loading is paused while the list scrolls or flings.
        photoList.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
        // Cleared so that the first `onSuccess` after the view is recreated attaches a new adapter
        // to the new list.
        photoAdapter = null;
        // A helper already held is kept and only rebound to the new views.
        if (refreshIdHelper == null) {
            refreshIdHelper = HJRefreshByIdFactory.create(HJRefreshByIdFactory.RefreshByIdEnum.re_photo, getActivity(), null, boxService);
        }
        refreshIdHelper.bindView(refreshLayout, photoList, this);
        // `loadOnCreate` is set by the parent, which sets it only for the selected channel.
        if (loadOnCreate) {
            loadIfNeeded();
        }
    }

    @Override
    protected void loadData() {
        // Deferred loading path for pages that were not flagged to load on create.
        loadIfNeeded();
    }

    private void updateRefreshTime() {
        String time = AppUtils.formatRefreshTime(new Date(), AppPrefs.getInstance().getRefreshTime(getContext(), "美图"));
        // A formatted time of "1分钟内" is shown as "刚刚刷新". Any other text gets "更新" appended.
        if (time.equals("1分钟内")) {
            refreshLayout.setRefreshTime("刚刚刷新");
        } else {
            refreshLayout.setRefreshTime(time + "更新");
        }
    }


    @Override
    public void onSuccess(List<ImageNews> data, boolean firstPage) {
        //展示
        if (null == photoAdapter) {
            // Each call passes the full list to show, which replaces the adapter's content rather
            // than appending to it.
            photoAdapter = new PhotosAdapter(getContext(), data, bitmapUtils);
            photoList.setAdapter(photoAdapter);
        } else {
            photoAdapter.setPhotos(data);
            photoAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onReset(int type) {
        Log.i("RefreshsucessEmpty", "sucessEmpty(int type) listener.sucessEmpty(REFRESH);");
        // Only reset type 1 clears the list and shows the empty view. It also sets `needsLoad` so
        // that a later load runs again.
        if (type == 1) {
            if (null != photoAdapter) {
                photoAdapter.clearPhotos();
                photoAdapter.notifyDataSetChanged();
            }

            needsLoad = true;
            Log.i("RefreshsucessEmpty", "sucessEmpty(int type) HJARefreshHelper.REFRESH listener.sucessEmpty(REFRESH);");
            loadFailView.showEmptyState(refreshLayout, loadFailView, HJLoadFailImageView.EmptyType.newsType);
        }
    }

    @Override
    public void onError() {

        // The error view appears only if nothing has ever been shown. Otherwise the existing list
        // stays. The retry listener is attached once and reloads through `loadIfNeeded`.
        if (photoAdapter == null) {
            needsLoad = true;
            loadFailView.showNetworkError(refreshLayout, loadFailView);
            if (loadFailView.getListener() == null) {
                loadFailView.setListener(new HJLoadFailImageView.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadFailView.showContent(refreshLayout, loadFailView);
                        loadIfNeeded();
                    }
                });
            }
        }


    }
}
