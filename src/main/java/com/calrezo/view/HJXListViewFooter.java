/*
 * Footer row for the pull-to-load list. It shows a hint or progress depending on state. Its
 * content view's bottom margin doubles as the pull-up distance that HJXListView grows during a
 * pull and scrolls back on release. Hiding and showing the content change only the content view's
 * height.
 */
package com.calrezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.hjtoolslibrary.R;

public class HJXListViewFooter extends LinearLayout {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;

    private Context context;

    /**
     * Inflated from listview_footer and holds the content, progress bar and hint views.
     */
    LinearLayout footerRoot;
    private View contentView;
    private View progressBar;
    private TextView hintView;

    public HJXListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HJXListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Both views are hidden first, then only what the state needs is shown. Any unknown value
     * falls through to the normal hint.
     */
    public void setState(int state) {
        progressBar.setVisibility(View.INVISIBLE);
        hintView.setVisibility(View.INVISIBLE);
        if (state == STATE_READY) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == STATE_LOADING) {
            progressBar.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_loading);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    /**
     * Negative values are ignored, so an overshooting scroll-back leaves the last non-negative
     * margin in place.
     */
    public void setBottomMargin(int bottomMargin) {
        if (bottomMargin < 0)
            return;
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        lp.bottomMargin = bottomMargin;
        contentView.setLayoutParams(lp);
    }

    /**
     * The list view compares this value with its threshold to decide ready versus normal and
     * whether release starts a load.
     */
    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * show hint text
     */
    public void showHint() {
        hintView.setVisibility(VISIBLE);
        // Uses GONE, unlike setState's INVISIBLE, so the hidden view frees its space.
        progressBar.setVisibility(GONE);
    }

    /**
     * show progressbar
     */
    public void showProgress() {
        hintView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * hide footer when disable pull load more
     */
    public void hideContent() {
        // A zero height collapses the content while the footer view stays attached to the list.
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        lp.height = 0;
        contentView.setLayoutParams(lp);
    }

    /**
     * show footer when enable pull load more
     */
    public void showContent() {
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with a null parent drops the layout's root parameters, so they are set
        // explicitly after addView.
        footerRoot = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.listview_footer, null);
        addView(footerRoot);
        footerRoot.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentView = footerRoot.findViewById(R.id.xlistview_footer_content);
        progressBar = footerRoot.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) footerRoot.findViewById(R.id.xlistview_footer_hint_textview);
    }
}
