/*
 * Hosts the bottom tab bar and one fragment per tab. Each fragment is created on its first
 * selection and is afterwards hidden and shown rather than replaced, so a tab keeps its state
 * while the activity lives. selectTab is the single path for every switch, whether it comes from a
 * click, the starting intent or onNewIntent. It updates the fragments, the selected tab views, the
 * promotion dot and the listener, then broadcasts the change. The promotion dot is shown from
 * stored unread state and from the promotion broadcast, and it is cleared when the promotions tab
 * opens.
 */
package com.calrezo.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.HJNoPushBaseFragmentActivity;
import com.calrezo.main.R;
import com.calrezo.main.fragment.HJFoundFragment;
import com.calrezo.main.fragment.HJMineFragment;
import com.calrezo.main.fragment.HJNetWorkFragment;
import com.calrezo.main.fragment.HJShopFragment;
import com.calrezo.module.promotions.activity.HJPromotionsActivity;

/**
 * 主页面：five tabs (network, promotions, found, mine, shop). The extra "mSelecteIndex" names the
 * tab to open; every tab change is sent as the "MainActivity" broadcast with the index as "type".
 */
public class MainActivity extends HJNoPushBaseFragmentActivity implements Parcelable, View.OnClickListener {

    /**
     * Tab indexes are positions in TAB_IDS and in fragments; createTab, onClick and the dot logic
     * all rely on this order.
     */
    private static final int TAB_NETWORK = 0;
    private static final int TAB_PROMOTIONS = 1;
    private static final int TAB_FOUND = 2;
    private static final int TAB_MINE = 3;
    private static final int TAB_SHOP = 4;

    private static final int[] TAB_IDS = {R.id.main_tab_network, R.id.main_tab_promotions,
            R.id.main_tab_found, R.id.main_tab_mine, R.id.main_tab_shop};

    /**
     * 底部标签切换监听
     */
    public interface TabChangeListener {
        void onTabSelected(int index);
    }

    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    /**
     * Stays -1 until the first selectTab, meaning no fragment is shown yet and nothing needs
     * hiding.
     */
    private int currentIndex = -1;
    private TabChangeListener tabChangeListener;
    private View promotionDot;
    private final AppPrefs settings = AppPrefs.getInstance();

    /** 优惠红点 */
    private final BroadcastReceiver promotionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While the promotions tab is showing, the dot stays hidden, because opening that tab
            // is what clears it.
            if (currentIndex != TAB_PROMOTIONS) {
                promotionDot.setVisibility(View.VISIBLE);
            }
        }
    };

    public void setTabChangeListener(TabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    @Override
    protected void onServiceReady() {
        setContentView(R.layout.activity_main);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        promotionDot = findViewById(R.id.main_promotion_dot);
        promotionDot.setVisibility(settings.hasUnreadTicketMessage(this) ? View.VISIBLE : View.GONE);
        registerReceiver(promotionReceiver, new IntentFilter(HJAPP.actionPromotion));
        // The found tab takes the box service, which is bound once onCreate has returned.
        final int index = getIntent().getIntExtra("mSelecteIndex", TAB_NETWORK);
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                selectTab(index);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Without the extra, the current tab is kept, or the network tab if none was shown yet;
        // for example, currentIndex -1 gives max(-1, 0) = 0.
        selectTab(intent.getIntExtra("mSelecteIndex", Math.max(currentIndex, TAB_NETWORK)));
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding rather than removing keeps the old fragment's views alive; the visible hint tells
        // it that it is off screen.
        if (currentIndex >= 0 && currentIndex != index) {
            transaction.hide(fragments[currentIndex]);
            fragments[currentIndex].setUserVisibleHint(false);
        }
        // Each fragment is added to the container only once; later selections just show it again.
        if (fragments[index] == null) {
            fragments[index] = createTab(index);
            transaction.add(R.id.main_content, fragments[index]);
        }
        transaction.show(fragments[index]);
        // Allowing state loss lets a switch from onNewIntent or the posted runnable go through
        // after state was saved; the saved fragment state is discarded in onSaveInstanceState
        // anyway.
        transaction.commitAllowingStateLoss();
        fragments[index].setUserVisibleHint(true);
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        currentIndex = index;
        // Opening promotions marks the ticket messages read in AppPrefs, so the dot also stays
        // hidden on the next start.
        if (index == TAB_PROMOTIONS) {
            settings.clearTicketMessages(this);
            promotionDot.setVisibility(View.GONE);
        }
        if (tabChangeListener != null) {
            tabChangeListener.onTabSelected(index);
        }
        // Sent after all local updates, so receivers see the new tab already selected and the
        // listener already told.
        Intent changed = new Intent("MainActivity");
        changed.putExtra("type", index);
        sendBroadcast(changed);
    }

    private Fragment createTab(int index) {
        switch (index) {
            case TAB_PROMOTIONS:
                return new HJPromotionsActivity();
            case TAB_FOUND:
                Bundle arguments = new Bundle();
                // The found tab is the only one given arguments: the bound box service and this
                // activity, both as Parcelables.
                arguments.putParcelable("mBoxService", boxService);
                arguments.putParcelable("MainActivity", this);
                HJFoundFragment found = new HJFoundFragment();
                found.setArguments(arguments);
                return found;
            case TAB_MINE:
                return new HJMineFragment();
            case TAB_SHOP:
                return new HJShopFragment();
            default:
                return new HJNetWorkFragment();
        }
    }

    /** The tabs hold this activity and the bound service, so they are built again, not restored. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dropping the support library's fragment key means a recreated activity starts with an
        // empty fragments array and builds each tab anew through selectTab.
        outState.remove("android:support:fragments");
    }

    @Override
    protected void releaseResources() {
        // Pairs with the registerReceiver call in onServiceReady.
        unregisterReceiver(promotionReceiver);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Handed to the found tab within this process only; nothing of it is written. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
