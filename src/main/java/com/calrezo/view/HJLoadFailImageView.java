/*
 * A RelativeLayout that shows either a network-error state or an empty-list state, each as an
 * image with a caption, and forwards taps on its refresh button to a RefreshListener. Every
 * constructor inflates the same layout into the view and caches its three children, so the show
 * methods can run any time after construction. Callers pass in loading and result views they own.
 * The show methods hide one and show the other before setting the image, bottom padding and
 * caption.
 */
package com.calrezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hjtoolslibrary.R;

/**
 *
 * 带有重新刷新功能的view
 *
 */
public class HJLoadFailImageView extends RelativeLayout {
    private ImageView imageView;

    private TextView contentText;

    private TextView refreshButton;

    /**
     * Read at click time, so it may be set or replaced after construction. While it is null, the
     * refresh button does nothing.
     */
    private RefreshListener listener;

    private Context context;

    public HJLoadFailImageView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public HJLoadFailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public HJLoadFailImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Attaching to this layout makes the inflated children its own, which is why findViewById
        // below finds them on this view.
        LayoutInflater.from(context).inflate(R.layout.layout_loadfail, this, true);
        imageView = (ImageView) findViewById(R.id.img_load);
        contentText = (TextView) findViewById(R.id.tx_load_content);
        refreshButton = (TextView) findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 刷新
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    /**
     * Unlike showEmptyState, this makes the refresh button visible; it is the only method here
     * that does so. The bottom padding is in pixels.
     */
    public void showNetworkError(View loadingView, View resultView) {
        loadingView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.img_network_fail);
        imageView.setPadding(0, 0, 0, 19);
        contentText.setText("网络出错了，请点击按钮重新加载");
        refreshButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the refresh button, then picks the image, pixel bottom padding and caption by type.
     * coverage reuses the news image and caption, and card_pro reuses the card image. A null type
     * throws NullPointerException at the switch.
     */
    public void showEmptyState(View loadingView, View resultView, EmptyType type) {
        loadingView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        switch (type) {
            case messageType:
                imageView.setImageResource(R.drawable.empty_message);
                imageView.setPadding(0, 0, 0, 20);
                contentText.setText("您暂时还没有消息通知哦～");
                break;
            case newsType:
                imageView.setImageResource(R.drawable.empty_news);
                imageView.setPadding(0, 0, 0, 20);
                contentText.setText("呜呜，远离星球什么都没有～");
                break;
            case receiveRecord:
                imageView.setImageResource(R.drawable.empty_receiverecord);
                imageView.setPadding(0, 0, 0, 22);
                contentText.setText("您还没有卡券领取记录哦～");
                break;
            case card:
                imageView.setImageResource(R.drawable.empty_card);
                imageView.setPadding(0, 0, 0, 17);
                contentText.setText("您暂无卡券促销活动");
                break;
            case card_pro:
                imageView.setImageResource(R.drawable.empty_card);
                imageView.setPadding(0, 0, 0, 20);
                contentText.setText("您暂无优惠促销活动");
                break;
            case coverage:
                imageView.setImageResource(R.drawable.empty_news);
                imageView.setPadding(0, 0, 0, 20);
                contentText.setText("呜呜，远离星球什么都没有～");
                break;
            case security:
                imageView.setImageResource(R.drawable.empty_security);
                imageView.setPadding(0, 0, 0, 20);
                contentText.setText("您当前还没有安全检测记录哦");
                break;
            case box:
                imageView.setImageResource(R.drawable.empty_box);
                imageView.setPadding(0, 0, 0, 20);
                contentText.setText("暂无盒子，请等待客服上门安装");
                break;
            case potentialUser:
                imageView.setImageResource(R.drawable.empty_user);
                imageView.setPadding(0, 0, 0, 20);
                contentText.setText("您当前暂无潜在客户记录");
                break;
            case newUser:
                imageView.setImageResource(R.drawable.empty_user);
                imageView.setPadding(0, 0, 0, 20);
                contentText.setText("您当前暂无新客户记录");
                break;
            case oldUser:
                imageView.setImageResource(R.drawable.empty_user);
                imageView.setPadding(0, 0, 0, 20);
                contentText.setText("您当前暂无老客户记录");
                break;
        }
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    public RefreshListener getListener() {
        return listener;
    }

    /**
     * Hides contentView and shows resultView. Unlike the other show methods, it leaves the image,
     * caption and refresh button as they are.
     */
    public void showContent(View resultView, View contentView) {
        contentView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
    }

    /**
     * Callback for the refresh button, invoked on the UI thread by the click listener.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Each constant selects one branch of showEmptyState. Because the switch has no default, a
     * constant without a case leaves the image and caption from the previous state.
     */
    public enum EmptyType {
        messageType,//消息空页面
        newsType,//最新资讯空页面
        receiveRecord,//卡券领取记录空
        card,//卡券促销空
        card_pro,//优惠界面空
        coverage,
        security,//安全检测空
        box,// 盒子空
        potentialUser,// 潜在用户空
        oldUser,// 老用户空
        newUser// 新用户空

    }
}
