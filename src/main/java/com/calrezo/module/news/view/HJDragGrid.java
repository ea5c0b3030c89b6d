/*
 * Drag order lives in two fields. The long-press listener sets dragPosition and marks the cell in
 * the ChannelAdapter. onTouchEvent then takes over every later event of that gesture, and moveItem
 * reorders the adapter's items list in place and sets change. Outside a drag, every event goes to
 * GridView as usual.
 */
package com.calrezo.module.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calrezo.module.news.adapter.ChannelAdapter;

import java.util.List;

/**
 * 我的频道：可拖动排序的网格。A long press on any channel but the first picks it up; while the
 * finger moves, the channel takes the place of the cell under it (the first cell stays fixed) and
 * its cell is drawn blank; lifting the finger drops it there. getChange tells whether any drag
 * changed the order.
 */
public class HJDragGrid extends GridView {

    /** 正在拖动的位置，-1表示没有拖动 */
    private int dragPosition = AdapterView.INVALID_POSITION;
    /** 是否拖动改变了顺序 */
    private boolean change = false;

    public HJDragGrid(Context context) {
        super(context);
        init();
    }

    public HJDragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HJDragGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 第一个频道不可移动
                if (position == 0 || !(getAdapter() instanceof ChannelAdapter)) {
                    return false;
                }
                dragPosition = position;
                // Stops a scrolling parent from taking over the gesture, so the following move
                // events reach this grid's onTouchEvent.
                getParent().requestDisallowInterceptTouchEvent(true);
                ((ChannelAdapter) getAdapter()).setSelectedPosition(position);
                return true;
            }
        });
    }

    /** 用户是否拖动改变了频道顺序 */
    public boolean getChange() {
        return change;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec can hold (its top two bits keep the mode)
        // makes the grid measure every row, so it can sit inside a scrolling parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == AdapterView.INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        ChannelAdapter adapter = (ChannelAdapter) getAdapter();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Example: with items [A, B, C, D] and C (position 2) dragged over cell 1,
                // moveItem gives [A, C, B, D] and the drag continues from 1; cell 0 and gaps
                // between cells are skipped.
                if (target != AdapterView.INVALID_POSITION && target != 0 && target != dragPosition) {
                    moveItem(adapter, dragPosition, target);
                    dragPosition = target;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = AdapterView.INVALID_POSITION;
                // -1 clears the marked cell when the finger lifts or the gesture is cancelled.
                adapter.setSelectedPosition(-1);
                break;
            default:
                break;
        }
        // Every event of an active drag is consumed, so GridView's own scrolling and item clicks
        // don't run during it.
        return true;
    }

    /** 把from位置的频道移到to位置 */
    void moveItem(ChannelAdapter adapter, int from, int to) {
        List<String> items = adapter.items;
        String channel = items.remove(from);
        items.add(to, channel);
        change = true;
        adapter.setSelectedPosition(to);
    }
}
