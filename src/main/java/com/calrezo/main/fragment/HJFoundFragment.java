package com.calrezo.main.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.main.activity.MainActivity;
import com.calrezo.module.news.fragment.HJNewsFragment;
import com.calrezo.module.strategy.fragment.HJStrategyFragment;
import com.calrezo.service.HJBoxService;

/**
 * Hosts two child fragments in R.id.found_content and switches them with hide/show, so a fragment
 * keeps its state once added. TAB_NEWS and TAB_PLANT double as indexes into fragments.
 */
public class HJFoundFragment extends Fragment {
    private View rootView;

    public static final int TAB_NEWS = 0;
    public static final int TAB_PLANT = 1;

    private TextView newsTab;
    private TextView plantTab;
    private OnTabIndexChangedListener listener;
    private HJBoxService boxService;
    private Fragment[] fragments = new Fragment[2];
    private RelativeLayout titleLayout;

    /**
     * selectedIndex is the tab last clicked and currentIndex the one shown. They differ only
     * inside the click handler, until its transaction runs.
     */
    private int selectedIndex = TAB_NEWS;
    private int currentIndex = TAB_NEWS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_found, container, false);
        // Both arguments are read without a null check, so whoever creates this fragment must
        // supply them.
        boxService = getArguments().getParcelable("mBoxService");

        MainActivity mainActivity = getArguments().getParcelable("MainActivity");
        // Forwards MainActivity tab selections to listener. They are dropped until setListener
        // supplies one.
        mainActivity.setTabChangeListener(new MainActivity.TabChangeListener() {
            @Override
            public void onTabSelected(int index) {
                if(listener != null) {
                    listener.onIndexChanged(index);
                }
            }
        });

        initViews();
        bindListeners();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.i("onHiddenChanged",String.valueOf(hidden));
        super.onHiddenChanged(hidden);
    }
    /**
     * 初始化子视图
     */
    private void initViews() {
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.ly_found_title);
        newsTab = (TextView) rootView.findViewById(R.id.tx_found_news);
        plantTab = (TextView) rootView.findViewById(R.id.tx_found_plant);
        // The initial style matches currentIndex, which starts on the news tab.
        updateTabStyle(TAB_NEWS);

        // Only the news fragment is added here. The strategy fragment is created now but added on
        // first selection.
        HJNewsFragment newsFragment = new HJNewsFragment();
        newsFragment.setDependencies(boxService,this);
        fragments[TAB_NEWS] = newsFragment;
        fragments[TAB_PLANT] = new HJStrategyFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.found_content,fragments[TAB_NEWS]);
        transaction.show(fragments[TAB_NEWS]);
        // Marks the news fragment as user-visible, since it starts as the shown child.
        fragments[TAB_NEWS].setUserVisibleHint(true);
        transaction.commit();
    }


    /**
     * 为子视图绑定事件监听函数
     */
    private void bindListeners() {
        newsTab.setOnClickListener(tabClickListener);
        plantTab.setOnClickListener(tabClickListener);
    }


    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tx_found_news:
                    // Clicking the tab already shown does nothing: no restyle, broadcast or
                    // transaction.
                    if (currentIndex == TAB_NEWS) {
                        return;
                    } else {
                        selectedIndex = TAB_NEWS;
                        updateTabStyle(TAB_NEWS);

                        Intent intent =  new Intent();
                        // Other components learn of the switch through the "FoundFragment" action,
                        // whose "type" extra carries the new tab index (0 or 1).
                        intent.setAction("FoundFragment");
                        intent.putExtra("type",TAB_NEWS);
                        getContext().sendBroadcast(intent);
                    }
                    break;
                case R.id.tx_found_plant:
                    if (currentIndex == TAB_PLANT) {
                        return;
                    }
                    selectedIndex = TAB_PLANT;
                    updateTabStyle(TAB_PLANT);

                    Intent intent =  new Intent();
                    intent.setAction("FoundFragment");
                    intent.putExtra("type",TAB_PLANT);
                    getContext().sendBroadcast(intent);
                    break;
            }

            if (selectedIndex != currentIndex) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.hide(fragments[currentIndex]);
                // A fragment is added only once. Adding an already-added fragment makes
                // FragmentManager throw.
                if(!fragments[selectedIndex].isAdded()) {
                    ft.add(R.id.found_content, fragments[selectedIndex]);
                }
                ft.show(fragments[selectedIndex]);
                ft.commit();
                fragments[selectedIndex].setUserVisibleHint(true);

                // Updated after the commit so that the next switch hides the fragment now shown.
                currentIndex = selectedIndex;
            }

            Log.i("activityResult","mCurrIndex" + String.valueOf(currentIndex));
            Log.i("activityResult","mSelecteIndex" + String.valueOf(selectedIndex));
            if (selectedIndex == TAB_PLANT) {
                // The listener gets 100, not TAB_PLANT, whenever the strategy tab is selected.
                // Repeat clicks on that tab return early and never reach here.
                listener.onIndexChanged(100);
            }
        }
    };


    private void updateTabStyle(int index) {
        switch (index) {
            case TAB_NEWS:
                Log.d("点击:", "" + index);
                newsTab.setBackgroundResource(R.drawable.btn_circle_left_white);
                plantTab.setBackgroundResource(R.drawable.btn_circle_right_blue);
                newsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
                plantTab.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                break;
            case TAB_PLANT:
                Log.d("点击:", "" + index);
                newsTab.setBackgroundResource(R.drawable.btn_circle_left_blue);
                plantTab.setBackgroundResource(R.drawable.btn_circle_right_white);
                newsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                plantTab.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue));
                break;
            default:
                break;
        }
    }


    /**
     * Null is ignored, so an earlier listener stays in place.
     */
    public void setListener(OnTabIndexChangedListener pListener) {
        if(pListener != null) {
            Log.i("activityResult","listener切换了");
            listener = pListener;
        }
    }

    public interface OnTabIndexChangedListener {
        void onIndexChanged(int index);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The title bar is hidden in landscape and shown in portrait. Any other orientation leaves
        // it unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            System.out.println("横屏");
            titleLayout.setVisibility(View.GONE);
        }  else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            System.out.println("竖屏");
            titleLayout.setVisibility(View.VISIBLE);
        }
    }
}
