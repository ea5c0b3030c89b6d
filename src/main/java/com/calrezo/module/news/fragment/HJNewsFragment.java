/*
 * Shows a row of channel tabs above a pager that holds one child fragment per channel. When the
 * view is created, the category list is fetched from the network, or reused if already held. It is
 * merged with the stored channel preferences into `channelNames`, and then the tabs, the page
 * fragments and the pager adapter are built, in that order. Tab clicks and pager selection keep
 * `currentIndex`, `lastIndex`, `currentChannel` and the static `DisplayUtils.separator` in step,
 * and `updateTabStyles` recolours the tabs and scrolls the strip. Results from the channel editor
 * rebuild the tabs and pages from the stored checked types, reusing child fragments cached by
 * channel name.
 */
package com.calrezo.module.news.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.HJBaseFragment;
import com.calrezo.main.R;
import com.calrezo.main.fragment.HJFoundFragment;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.module.news.activity.HJChannelActivity;
import com.calrezo.module.news.adapter.HJNewsFragmentPagerAdapter;
import com.calrezo.module.news.view.HJNoScrollViewPager;
import com.calrezo.service.HJBoxService;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.busimanagehttpmodel.FindNewsCategoriesResponse;
import com.calrezo.service.networkservice.busimanagehttpmodel.NewsCategoryVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.DisplayUtils;
import com.calrezo.tools.Logger;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class HJNewsFragment extends HJBaseFragment {

    LinearLayout tabContainer;
    TextView tabTextView;
    TextView titleView;
    ImageView leftHeadImage;
    private HorizontalScrollView columnScrollView;
    private HJNoScrollViewPager contentPager;
    /**
     * Ordered channel names. Entry i is the text of tab i and the channel of page i, so tabs,
     * `fragments` and this list must be rebuilt together.
     */
    private List<String> channelNames;
    private List<NewsCategoryVO> categories;
    private ImageView shadeRight;
    private RelativeLayout includeLayout;
    private HJBoxService boxService;
    private ChannelSwitchListener channelListener;
    private HJNewsFragmentPagerAdapter pagerAdapter;
    private HJFoundFragment foundFragment;
    private RelativeLayout newsLayout;
    private HJLoadFailImageView loadFailView;
    private RelativeLayout foundLayout;

    private int currentIndex = 0;
    /**
     * Name of the selected channel. `buildTabs` uses it to find the same channel again after the
     * list is rebuilt.
     */
    private String currentChannel = null;
    /**
     * Tab that currently carries the highlight. `updateTabStyles` turns it back to normal before
     * highlighting `currentIndex`.
     */
    private int lastIndex = 0;
    private static final String TAG = "HJNewsFragment";
    /**
     * Static, so every instance of this fragment reads and writes the same preferences object.
     */
    private static AppPrefs appPrefs = AppPrefs.getInstance();
    /**
     * One sixth of the screen width, so about six tabs fit on screen. It is also the step used
     * when scrolling the tab strip.
     */
    private int tabWidth = 0;
    /**
     * Page list given to the pager adapter. `refreshFragments` clears and refills this same list
     * instead of replacing it, and callers then call `notifyDataSetChanged`.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Child fragments keyed by channel name. Nothing is removed from it, so a channel that is
     * dropped and later re-added gets its earlier fragment back.
     */
    private Map<String, Fragment> fragmentMap = new HashMap<>();
    private HJLoadingDialog loadingDialog = null;
    public static final int CHANNEL_REQUEST = 1;

    @Override
    protected void loadData() {
        // Runs only once channels exist. It republishes the selected channel name and marks that
        // channel's cached fragment as visible.
        if(channelNames != null){
            DisplayUtils.separator = channelNames.get(currentIndex);
            if (DisplayUtils.separator != null && DisplayUtils.separator.length() > 0) {
                Fragment firstFragment = fragmentMap.get(DisplayUtils.separator);
                if (firstFragment != null) {
                    firstFragment.setUserVisibleHint(true);
                }

            }
        }
    }

    /**
     * Child fragments created before this call receive a null service, because `refreshFragments`
     * passes `boxService` as it stands at that time.
     */
    public void setDependencies(HJBoxService boxService, HJFoundFragment foundFragment) {
        this.boxService = boxService;
        this.foundFragment = foundFragment;

        if (this.foundFragment != null) {
            // Forwards index changes from the found fragment to `channelListener`. The listener is
            // read at call time, so it may be set after this call.
            this.foundFragment.setListener(new HJFoundFragment.OnTabIndexChangedListener() {
                @Override
                public void onIndexChanged(int index) {
                    Log.i("activityResult", "游戏《---------》新闻；切换" + index);
                    if (channelListener != null) {
                        channelListener.onChannelChanged(index);
                    }
                }
            });
        }
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_news, null);
        newsLayout = (RelativeLayout) view.findViewById(R.id.news_fragment_layout);
        loadFailView = (HJLoadFailImageView) view.findViewById(R.id.news_fragment_fail);

        includeLayout = (RelativeLayout) view.findViewById(R.id.include);
        titleView = (TextView) view.findViewById(R.id.include_title_head);
        leftHeadImage = (ImageView) view.findViewById(R.id.include_left_head);
        titleView.setText("新闻");
        leftHeadImage.setVisibility(View.GONE);
        // Computed before `loadCategories` because `buildTabs` sizes every tab with it.
        tabWidth = DisplayUtils.getScreenWidth(getActivity()) / 6;
        foundLayout = (RelativeLayout) view.findViewById(R.id.foundLayout);
        shadeRight = (ImageView) view.findViewById(R.id.shade_right);
        columnScrollView = (HorizontalScrollView) view.findViewById(R.id.mColumnHorizontalScrollView);
        tabContainer = (LinearLayout) view.findViewById(R.id.mRadioGroup_content);
        contentPager = (HJNoScrollViewPager) view.findViewById(R.id.vp_pager);
        // With a cached category list the callback runs at once. `buildTabs` first resolves
        // `currentIndex`, `refreshFragments` uses that index to choose the page that loads on
        // create, and `setupPager` then attaches the pages. The empty and failed cases do nothing
        // here; the failure view is shown by `fetchCategories`.
        loadCategories(new LoadCallback() {
            @Override
            public void onLoadSuccess() {
                buildTabs();
                refreshFragments(currentIndex);
                setupPager();
            }

            @Override
            public void onLoadEmpty() {

            }

            @Override
            public void onLoadFailed() {

            }
        });

        return view;
    }

    @Override
    protected void bindViews() {
        // Clicks on the right-hand shade reach `handleClick`, which opens the channel editor.
        shadeRight.setOnClickListener(this);
        contentPager.addOnPageChangeListener(pageChangeListener);
    }


    private void loadCategories(final LoadCallback callback) {
        // Always asks for the default (checked) channel list.
        fetchCategories(callback, true);
    }

    @SuppressLint("ResourceAsColor")
    private void buildTabs() {
        // Old tabs are removed first, so calling this again after the list changes leaves no stale
        // tabs.
        tabContainer.removeAllViews();
        int count = channelNames.size();
        currentIndex = 0;
        // Restores the previous selection by name. For example, with channels [A, B, C] and
        // `currentChannel` "C", `currentIndex` becomes 2. If the name is absent, the index falls
        // back to 0.
        if (null != currentChannel && channelNames.contains(currentChannel)) {
            currentIndex = channelNames.indexOf(currentChannel);
            Log.i("ceshi", "当前位置:" + currentIndex);
        }

        Log.i("ceshi1", "当前位置:" + currentIndex);


        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < count; i++) {
            // The `tabTextView` field is overwritten on each pass and ends up holding only the
            // last tab.
            tabTextView = new TextView(getActivity());
            tabTextView.setGravity(Gravity.CENTER);
            // The tag holds the tab's index, which the click handler reads back as the new
            // `currentIndex`.
            tabTextView.setTag(i);
            tabTextView.setText(channelNames.get(i));
            tabTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    currentIndex = (Integer) v.getTag();
                    // A click on the tab that is already highlighted does nothing. Otherwise the
                    // pager moves, and `pageChangeListener` restyles the tabs once the pager
                    // reports the selection.
                    if (currentIndex != lastIndex) {
                        DisplayUtils.separator = channelNames.get(currentIndex);
                        contentPager.setCurrentItem(currentIndex, true);
                    }
                }
            });
            tabTextView.setTextColor(Color.parseColor("#999999"));
            tabTextView.setTextSize(16);
            tabContainer.addView(tabTextView, i, mParams);

        }
    }


    private void setupPager() {
        pagerAdapter = new HJNewsFragmentPagerAdapter(getFragmentManager(), fragments);
        contentPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the channel count, so every page is kept alive rather than
        // destroyed when scrolled away.
        contentPager.setOffscreenPageLimit(channelNames.size());

        // The pager starts at page 0. A non-zero index is reached by moving the pager, while index
        // 0 sets the selection state and styles directly through `selectFirstTab`.
        if (currentIndex != 0) {
            contentPager.setCurrentItem(currentIndex, true);
        } else {
            selectFirstTab();
        }
        ((TextView) tabContainer.getChildAt(currentIndex)).setTextColor(Color.parseColor("#0288f5"));
        ((TextView) tabContainer.getChildAt(currentIndex)).setTextSize(17);
    }

    private void selectFirstTab() {
        currentIndex = 0;
        // Requires at least one channel, since it reads entry 0.
        currentChannel = channelNames.get(0);
        DisplayUtils.separator = channelNames.get(currentIndex);
        updateTabStyles();
    }


    @SuppressLint("ResourceAsColor")
    private void updateTabStyles() {
        ((TextView) tabContainer.getChildAt(lastIndex)).setTextColor(Color.parseColor("#999999"));
        ((TextView) tabContainer.getChildAt(lastIndex)).setTextSize(16);
        ((TextView) tabContainer.getChildAt(currentIndex)).setTextColor(Color.parseColor("#0288f5"));
        ((TextView) tabContainer.getChildAt(currentIndex)).setTextSize(17);
        // Updated only after the old tab has been restored, so the next call un-highlights this
        // tab.
        lastIndex = currentIndex;

        // The first two tabs scroll the strip to its start, and the last two scroll it fully
        // right. The `fullScroll` is posted so that it runs after layout. Any other tab is placed
        // with two tabs to its left. For example, with a `tabWidth` of 180 and index 5, the scroll
        // x is 3 × 180 = 540.
        if (currentIndex < 2) {
            columnScrollView.smoothScrollTo(0, 100);
        } else if (currentIndex > channelNames.size() - 3) {

            columnScrollView.post(new Runnable() {
                @Override
                public void run() {
                    columnScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            });

        } else {
            columnScrollView.smoothScrollTo((currentIndex - 2) * tabWidth, 100);
        }
    }


    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Logger.log(TAG, "显示位置:" + position);
            // Every selection, whether from a swipe or a tab click, updates the index, the channel
            // name and the shared separator, then restyles the tabs.
            currentIndex = position;
            currentChannel = channelNames.get(position);
            DisplayUtils.separator = channelNames.get(currentIndex);
            updateTabStyles();

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only `RESULT_OK` results are handled. Inside `CHANNEL_REQUEST`, the `mChange` extra
        // selects the rebuild mode, and a missing extra (0) changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CHANNEL_REQUEST:
                    int changeScreen = data.getIntExtra("mChange", 0);
                    switch (changeScreen) {
                        case 1:
                            // Mode 1 rebuilds from the stored checked list and jumps to the
                            // channel named in `mChangeChannel`. The explicit position overrides
                            // the index that `buildTabs` restored from `currentChannel`.
                            lastIndex = 0;
                            String changeData = data.getStringExtra("mChangeChannel");
                            channelNames = appPrefs.getCheckNewsTypes(getContext());
                            Log.i("HJNewsFragment", "userChannelList == " + channelNames);
                            int position = channelNames.indexOf(changeData);
                            Logger.log(TAG, "设置位置:" + position);

                            Logger.log(TAG, "设置changeData:" + changeData);

                            buildTabs();
                            refreshFragments(position);
                            pagerAdapter.notifyDataSetChanged();
                            contentPager.setCurrentItem(position);
                            highlightTab(position);
                            lastIndex = position;
                            break;
                        case 2:
                            // Mode 2 rebuilds and returns to the first channel.
                            lastIndex = 0;
                            reloadChannels(0);
                            contentPager.setCurrentItem(0);
                            highlightTab(0);
                            break;
                        case 3:
                            // Mode 3 keeps the page that was showing. The name is read before the
                            // list is replaced. For example, if "B" was on page 1 and the new list
                            // is [A, C, B], the position becomes 2; if "B" was removed, `indexOf`
                            // gives -1 and `max` clamps it to 0.
                            String reloadPreChannel = channelNames.get(contentPager.getCurrentItem());
                            lastIndex = 0;
                            channelNames = appPrefs.getCheckNewsTypes(getContext());
                            int reloadPosition = Math.max(channelNames.indexOf(reloadPreChannel), 0);
                            reloadChannels(reloadPosition);
                            contentPager.setCurrentItem(reloadPosition);
                            highlightTab(reloadPosition);
                            lastIndex = reloadPosition;

                            break;
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only styles the given tab. It neither resets the previous tab nor touches `lastIndex`, so
     * callers set `lastIndex` themselves.
     */
    private void highlightTab(int index) {
        ((TextView) tabContainer.getChildAt(index)).setTextColor(Color.parseColor("#0288f5"));
        ((TextView) tabContainer.getChildAt(index)).setTextSize(17);
    }

    /**
     * Replaces the channels with the stored checked list and rebuilds the tabs and pages. It does
     * not move the pager; callers do that.
     */
    private void reloadChannels(int position) {
        channelNames = appPrefs.getCheckNewsTypes(getContext());
        buildTabs();
        refreshFragments(position);
        pagerAdapter.notifyDataSetChanged();
    }


    /**
     * The parameter hides the field. Only the page whose channel name equals the name at this
     * index is flagged to load on create; all other pages wait for `loadData`.
     */
    private void refreshFragments(int currentIndex) {
        if (!fragments.isEmpty()) {
            fragments.clear();
        }
        String currentChannelPosition = channelNames.get(currentIndex);
        boolean loadIfNeeded = false;
        for (int i = 0; i < channelNames.size(); i++) {
            String channelString = channelNames.get(i);
            if (channelString.equals(currentChannelPosition)) {
                loadIfNeeded = true;
            } else {
                loadIfNeeded = false;
            }

            Log.i("_refreshData", "channelString" + ((channelString == null) ? "null" : channelString));

            // A cached fragment is reused with only its load flag updated. The names checked below
            // get their own fragment types, and any other name gets a content fragment that
            // receives the channel name as an argument.
            if (fragmentMap.get(channelString) != null) {
                HJLazyLoadFragment lazyLoadFragment = (HJLazyLoadFragment) fragmentMap.get(channelString);
                lazyLoadFragment.setLoadOnCreate(loadIfNeeded);
                fragments.add(lazyLoadFragment);
            } else if (channelString.equals("视频")) {
                HJVideoFragment fragment = new HJVideoFragment();
                fragment.setBoxService(boxService);
                fragment.setLoadOnCreate(loadIfNeeded);
                fragments.add(fragment);
                fragmentMap.put("视频", fragment);

            } else if (channelString.equals("段子")) {

                HJJokeFragment fragment = new HJJokeFragment();
                fragment.setLoadOnCreate(loadIfNeeded);
                fragment.setBoxService(boxService);
                fragments.add(fragment);
                fragmentMap.put("段子", fragment);

            } else if (channelString.equals("神回复")) {

                HJReplyFragment replyFragment = new HJReplyFragment();
                replyFragment.setLoadOnCreate(loadIfNeeded);
                replyFragment.setBoxService(boxService);
                fragments.add(replyFragment);
                fragmentMap.put("神回复", replyFragment);

            } else if (channelString.equals("美图")) {
                HJPhotosFragment photosFragment = new HJPhotosFragment();
                photosFragment.setLoadOnCreate(loadIfNeeded);
                photosFragment.setBoxService(boxService);
                fragments.add(photosFragment);
                fragmentMap.put("美图", photosFragment);

            } else {
                Log.i("_refreshData", "HJNewsContentFragment" + ((channelString == null) ? "null" : channelString));

                HJNewsContentFragment contentFragment = new HJNewsContentFragment();
                contentFragment.setBoxService(boxService);
                Bundle args = new Bundle();
                args.putString("channelString", channelString);
                contentFragment.setArguments(args);
                contentFragment.setLoadOnCreate(loadIfNeeded);
                fragments.add(contentFragment);
                fragmentMap.put(channelString, contentFragment);
            }

        }
    }


    @Override
    protected void handleClick(View v) {
        // Opens the channel editor. Its result comes back through `onActivityResult` with
        // `CHANNEL_REQUEST`.
        switch (v.getId()) {
            case R.id.shade_right:
                startActivityForResult(new Intent(getContext(), HJChannelActivity.class), CHANNEL_REQUEST);
                break;
        }
    }

    public interface LoadCallback {
        void onLoadSuccess();

        void onLoadEmpty();

        void onLoadFailed();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setChannelListener(ChannelSwitchListener mlistener) {

        // A null argument is ignored, so the previous listener stays in place.
        if (mlistener != null) {
            Log.i("activityResult", "listener切换了");
            this.channelListener = mlistener;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape disables swiping between pages and hides the found layout and the header.
        // Portrait restores both.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            System.out.println("横屏");

            contentPager.setNoScroll(true);
            foundLayout.setVisibility(View.GONE);
            includeLayout.setVisibility(View.GONE);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏

            System.out.println("竖屏");

            contentPager.setNoScroll(false);
            foundLayout.setVisibility(View.VISIBLE);
            includeLayout.setVisibility(View.VISIBLE);

        }
    }

    public interface ChannelSwitchListener {
        void onChannelChanged(int index);
    }


    private void fetchCategories(final LoadCallback callback, final boolean selectFirst) {
        // The network is queried only while no categories are held. Otherwise the cached list is
        // reapplied and success is reported at once.
        if (null == categories || categories.size() == 0) {
            loadingDialog = new HJLoadingDialog(getContext());
            networkTracker.findNewsCategories(new TypeReference<FindNewsCategoriesResponse>() {
            }, new NetworkApi.ResultCallback<FindNewsCategoriesResponse>() {

                @Override
                public void onSuccess2(String requestTag, FindNewsCategoriesResponse responseEntity) {
                    AppUtils.dismissLoadingDialog(getActivity(), loadingDialog);
                    // A null or empty body reports empty and leaves `categories` unset, so the
                    // next call fetches again.
                    if (null == responseEntity || responseEntity.getBody() == null || responseEntity.getBody().size() == 0) {
                        callback.onLoadEmpty();
                        return;
                    }
                    categories = responseEntity.getBody();
                    applyCategories(categories, selectFirst);
                    callback.onLoadSuccess();
                }

                @Override
                public void onFailure2(HttpException error, String msg) {
                    AppUtils.dismissLoadingDialog(getActivity(), loadingDialog);
                    callback.onLoadFailed();
                    // Swaps the news layout for the error view. The retry listener is attached
                    // only once, and a retry sends a `replaceAction` broadcast rather than
                    // fetching here again.
                    loadFailView.showNetworkError(newsLayout, loadFailView);
                    if (loadFailView.getListener() == null) {
                        loadFailView.setListener(new HJLoadFailImageView.RefreshListener() {
                            @Override
                            public void onRefresh() {
                                loadFailView.showContent(newsLayout, loadFailView);
                                Intent intent = new Intent();
                                intent.setAction("replaceAction");
                                getContext().sendBroadcast(intent);
                            }
                        });
                    }

                }

            });
        } else {
            applyCategories(categories, selectFirst);
            callback.onLoadSuccess();
        }
    }


    private void applyCategories(List<NewsCategoryVO> categories, boolean selectFirst) {
        //channelNames 默认的新闻显示的需要显示的集合


        if (null == channelNames) {
            // An existing list is cleared in place before either branch assigns the result.
            channelNames = new ArrayList<String>();
        } else {
            channelNames.clear();
        }

        // A flag of "false" means nothing is stored yet. Categories with status 0 become the shown
        // channels and all others become addable ones, and all three lists are saved. When a flag
        // is stored, the list is rebuilt from the stored choices instead.
        if (appPrefs.getNewsTypeFlag(getContext()).equals("false")) {  //之前没有存储，将新闻类型的全部，check,uncheck全部存储起来

            List<String> allNewsTypeList = new ArrayList<>();
            List<String> checkedNewsTypes = new ArrayList<>();
            List<String> uncheckedNewsTypes = new ArrayList<>();


            for (NewsCategoryVO vo : categories) {
                allNewsTypeList.add(vo.getNameCn());
                if (vo.getStatus() == 0) {
                    checkedNewsTypes.add(vo.getNameCn());
                } else {
                    uncheckedNewsTypes.add(vo.getNameCn());
                }
            }

            //保存进全部的新闻类型数组
            appPrefs.saveAllNewsTypes(allNewsTypeList, getContext());
            //保存默认显示的新闻类型
            appPrefs.saveCheckNewsTypes(checkedNewsTypes, getContext());
            //保存可以下拉添加进来的新闻类型
            appPrefs.saveUnCheckNewsTypes(uncheckedNewsTypes, getContext());
            channelNames = checkedNewsTypes;

        } else {

            //building from local storage preference in case of 存储过
            channelNames = buildChannelList(categories, true);

        }


    }


    /**
     * The local `channelNames` hides the field; the caller assigns the result. `true` rebuilds the
     * stored checked list, and `false` rebuilds the stored unchecked list.
     */
    private List<String> buildChannelList(List<NewsCategoryVO> categories, boolean selectFirst) {
        //channelNames 默认的新闻显示的需要显示的集合

        List<String> channelNames = null;

        // Used only by the `true` branch, to tell which categories have already been seen.
        final List<String> allNewsTypes = appPrefs.getAllNewsTypes(getContext());
        if (selectFirst) {

            channelNames = appPrefs.getCheckNewsTypes(getContext());

            // 去除接口中已不存在的类型
            Iterator<String> iterator = channelNames.iterator();
            // Drops stored names that no longer appear in the categories.
            while (iterator.hasNext()) {
                String name = iterator.next();
                boolean isInDefalutNews = false;
                for (int i = 0; i < categories.size(); i++) {

                    if (name.equals(categories.get(i).getNameCn())) {
                        isInDefalutNews = true;
                        break;
                    }
                }
                if (!isInDefalutNews) {
                    iterator.remove();
                }
            }

            // 补上接口默认显示但尚未存储过的类型
            List<String> unAdd = new ArrayList<>();
            // Appends status-0 categories that are missing from the stored all-types list, meaning
            // new defaults. For example, with stored checked [A, B, X], stored all [A, B, C, X]
            // and categories A(0), B(1), C(0), D(0), the result is [A, B, D]. X is gone, and C
            // stays hidden because it was already known.
            for (int i = 0; i < categories.size(); i++) {

                if (categories.get(i).getStatus() == 0) {

                    boolean isStored = false;
                    for (int j = 0; j < allNewsTypes.size(); j++) {
                        if (categories.get(i).getNameCn().equals(allNewsTypes.get(j))) {
                            isStored = true;
                            break;
                        }
                    }
                    if (!isStored) {
                        unAdd.add(categories.get(i).getNameCn());
                    }
                }
            }
            channelNames.addAll(unAdd);
        } else {

            // Same filtering against the unchecked list, then appends status-0 categories not
            // already in that list.
            channelNames = appPrefs.getUnCheckNewsTypes(getContext());

            // 去除接口中已不存在的类型
            Iterator<String> iterator = channelNames.iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                boolean isInDefalutNews = false;
                for (int i = 0; i < categories.size(); i++) {

                    if (name.equals(categories.get(i).getNameCn())) {
                        isInDefalutNews = true;
                        break;
                    }
                }
                if (!isInDefalutNews) {
                    iterator.remove();
                }
            }


            List<String> unAdd = new ArrayList<>();
            // 补上接口默认显示但不在列表中的类型
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getStatus() == 0) {

                    boolean isStored = false;
                    for (int j = 0; j < channelNames.size(); j++) {
                        if (categories.get(i).getNameCn().equals(channelNames.get(j))) {
                            isStored = true;
                            break;
                        }
                    }
                    if (!isStored) {
                        unAdd.add(categories.get(i).getNameCn());
                    }
                }
            }
            channelNames.addAll(unAdd);

        }
        return channelNames;

    }

}
