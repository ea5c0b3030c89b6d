/*
 * Lays out children left to right in rows, wrapping to a new row when the next child plus its
 * margins would pass the width inside the padding. onMeasure walks the children to sum the row
 * heights and find the widest row, and uses these only when a dimension's spec is not EXACTLY.
 * onLayout repeats the same row split on measured sizes, stores each row's views and height in
 * lineViews and lineHeights, then places the rows top to bottom. Children must carry
 * MarginLayoutParams because both passes cast to that type; generateLayoutParams supplies them for
 * children from XML, and children added from code need them passed in.
 */
package com.calrezo.module.newuser.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HJXCFlowLayout extends ViewGroup {

    //保存每一行View的列表，是为了测量和layout阶段使用到
    private List<List<View>> lineViews = new ArrayList<>();
    //保存每一行高度的列表，是为了在layout时使用
    private List<Integer> lineHeights = new ArrayList<>();

    public HJXCFlowLayout(Context context) {
        this(context, null);
    }

    public HJXCFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HJXCFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measure runs first, so the size set at the end is the one that stays.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取测量模式和测量大小
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0, height = 0;

        // 保存当前行的宽度和高度，以便于和整个容器（FlowLayout）的宽度和高度比较
        int lineWidth = 0, lineHeight = 0;

        //获取子控件的个数
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            //遍历挨个测量每个子View的宽度和高度
            View childView = getChildAt(i);
            // A GONE child takes no space, but when it is the last child the open row is still
            // closed here so its width and height are counted.
            if (childView.getVisibility() == GONE) {
                if (i == (childCount - 1)) {
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                }
                continue;
            }
            // The parent's specs are passed as given, so a child is measured without its own
            // margins being subtracted.
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            //拿到子View的LayoutParams, 以及获取子View的高度和宽度以及margin值，之后放进去处理。
            MarginLayoutParams mLayoutParams = (MarginLayoutParams) childView.getLayoutParams();
            int childWidth = childView.getMeasuredWidth() + mLayoutParams.leftMargin + mLayoutParams.rightMargin;
            int childHeight = childView.getMeasuredHeight() + mLayoutParams.topMargin + mLayoutParams.bottomMargin;

            //如果当前的子View在加上当前行的宽度已经大于整个容器的宽度
            if (lineWidth + childWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {
                //比较当前行和整个容器宽度，取较大值
                width = Math.max(width, lineWidth);
                //改变当前行宽度的值
                lineWidth = childWidth;
                //将当前的高度加上之前所统计的行所有的高度之和
                height += lineHeight;
                //将当前的高度指向行的高度，方便进行下一次的比较
                lineHeight = childHeight;
            } else {
                //如果当前行的宽度没有大于整个容器的宽度，叠加当前行宽度值
                lineWidth += childWidth;
                //获取最大行的高度
                lineHeight = Math.max(lineHeight, childHeight);
            }
            //如果当前是最后一个控件，就需要取得当前行所占的宽度和整个容器宽度值的较大值
            //同时将高度累积
            if (i == (childCount - 1)) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }
        //根据测量的模式判断是取得测量的大小还是子控件宽度累积的大小
        setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY) ?
                        sizeWidth : width + getPaddingLeft() + getPaddingRight(),
                (modeHeight == MeasureSpec.EXACTLY) ?
                        sizeHeight : height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //清除所保存的行View集合
        lineViews.clear();
        //清除所保存的行高集合
        lineHeights.clear();
        //拿到当前容器除去内边距后的宽度值
        int width = getWidth() - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;

        //临时记录当前行的view
        List<View> lineViewActivity = new ArrayList<>();

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams mMarginLayoutParams = (MarginLayoutParams) childView.getLayoutParams();
            //拿到子view的测量宽度和高度
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            //如果当前的宽度值加上margin和子view的宽度值，如果超出了整个容器的宽度
            if (childWidth + lineWidth + mMarginLayoutParams.leftMargin + mMarginLayoutParams.rightMargin > width) {
                //将当前行的高度放进集合里边
                lineHeights.add(lineHeight);
                //将当前行的view集合放进集合里边
                lineViews.add(lineViewActivity);

                //同时将当前行的宽度清空作为进行下一行宽度的初始值。
                lineWidth = 0;
                //同时将当前行的高度设置为子View自带的高度，然后进行比较得到下一行子View中最高的View的高度值。
                lineHeight = childHeight + mMarginLayoutParams.topMargin + mMarginLayoutParams.bottomMargin;
                //同时将当前记录View的集合清空，以方便记录下一行的View集合
                lineViewActivity = new ArrayList<>();
            }

            //当前行的宽度叠加得到新的宽度
            lineWidth += childWidth + mMarginLayoutParams.leftMargin + mMarginLayoutParams.rightMargin;
            //拿到最大高度之后进行比较，出最大的高度值
            lineHeight = Math.max(lineHeight, childHeight + mMarginLayoutParams.topMargin + mMarginLayoutParams.bottomMargin);
            //同时将属于该行的View放进该行的集合里边
            lineViewActivity.add(childView);
        }
        // 记得把最后一组View保存好
        lineHeights.add(lineHeight);
        lineViews.add(lineViewActivity);

        //得到总行数
        int lineNum = lineViews.size();

        int top = getPaddingTop();

        //累计所有行的高度得到布局时的Top参数
        for (int i = 0; i < lineNum; i++) {
            //获得第i行的所有的view
            lineViewActivity = lineViews.get(i);
            //获得第i行的高度
            lineHeight = lineHeights.get(i);

            //当前行的横向起始位置
            int cl = getPaddingLeft();

            //遍历该行的所有元素
            for (int j = 0; j < lineViewActivity.size(); j++) {
                //拿到当前行的View的实例
                View childView = lineViewActivity.get(j);
                //判断子布局是否可见， 否 略过
                if (childView.getVisibility() == GONE) {
                    continue;
                }
                //拿到LayoutParams
                MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
                //为左边加上Margin值
                int cc = cl + lp.leftMargin, ct = top + lp.topMargin;
                int cr = cc + childView.getMeasuredWidth();
                int cb = ct + childView.getMeasuredHeight();

                childView.layout(cc, ct, cr, cb);
                cl += childView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // Rows stack by their stored heights, starting below the top padding.
            top += lineHeight;
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reading MarginLayoutParams from XML attributes lets layout_margin on child views take
        // effect.
        return new MarginLayoutParams(getContext(), attrs);
    }
}
