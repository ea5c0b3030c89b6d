/*
 * Extends the pull-to-refresh list so that each row is wrapped by SwipeRowAdapter in a SwipeRow.
 * The SwipeRow carries a strip of menu buttons laid out past its right edge, revealed by scrolling
 * the row itself. dispatchTouchEvent records the down point, picks the touched row and closes any
 * other open row. onInterceptTouchEvent and onTouchEvent turn a mostly horizontal move past the
 * touch slop into a swipe. On release the row snaps fully open if more than half the menu shows,
 * and closed otherwise. openRow tracks the open row, and recycling that row resets it.
 */
package com.calrezo.module.merchant.administrator.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.calrezo.pulltorefresh.PullableListView;

import java.util.List;

/**
 * Pull-to-refresh list whose rows can be swiped left to uncover a menu of buttons (built for each
 * row by the {@link SwipeMenuCreator}). One row is open at a time; touching another row closes it.
 * Positions given to the callbacks are list view positions, header rows included.
 */
public class HJSwipeMenuListView extends PullableListView {

    /**
     * position is the list view position of the row; index is the button's place among all the
     * menu's items, zero-width ones included.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, HJSwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private SwipeMenuListListeners.ItemSwipeEnabledCallback swipeEnabledCallback;
    /**
     * Kept so setMenuCreator knows whether there are rows to redraw.
     */
    private SwipeRowAdapter swipeAdapter;

    /**
     * Distance in pixels a finger must travel horizontally before a move counts as a swipe.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Row scroll at the down event; moves are applied relative to it, so dragging an already open
     * row continues from its open offset.
     */
    private int startScroll;
    private boolean swiping;
    private SwipeRow touchRow;
    /**
     * The row left scrolled open, or null; cleared when that row closes, is recycled, or another
     * spot is touched.
     */
    private SwipeRow openRow;

    public HJSwipeMenuListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public HJSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Shows the adapter's rows with a swipe menu behind each; the callback decides which rows
     * may be swiped open.
     */
    public void setAdapter(ListAdapter adapter, SwipeMenuListListeners.ItemSwipeEnabledCallback callback) {
        swipeEnabledCallback = callback;
        // A new adapter brings new rows, so any remembered open row is dropped.
        openRow = null;
        swipeAdapter = new SwipeRowAdapter(adapter);
        super.setAdapter(swipeAdapter);
    }

    /** Rows made from now on, and the rows on screen, get their menus from this creator. */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        if (swipeAdapter != null) {
            // invalidateViews makes the list fetch its visible rows again, and getView rebuilds a
            // row's menu whenever its creator differs from this one.
            invalidateViews();
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Done in dispatch, before the list or its children see the event, so this state is set
        // even when a child consumes the down.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            touchRow = rowAt(position);
            // A touch anywhere but the open row, including empty space where touchRow is null,
            // closes it at once.
            if (openRow != null && openRow != touchRow) {
                openRow.scrollToOffset(0);
                openRow = null;
            }
            // A row whose swipe is disabled is treated as no row, so later moves cannot start a
            // swipe on it.
            if (touchRow != null && !isSwipeEnabled(position)) {
                touchRow = null;
            }
            startScroll = touchRow == null ? 0 : touchRow.getScrollX();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the move here keeps a child in the row, such as a button, from handling a
        // horizontal drag.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchRow != null && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!swiping && touchRow != null) {
                    startSwipe(ev);
                }
                if (swiping) {
                    // A finger moving left gives a positive offset: down at x=300 and now at
                    // x=220, from closed, shows 80 px of menu, clamped by scrollToOffset to
                    // between 0 and the menu width.
                    touchRow.scrollToOffset(startScroll + (int) (downX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Half the menu is the threshold: with a 200 px menu, a release at 120 opens
                    // fully to 200, while a release at 90 closes to 0.
                    if (touchRow.getScrollX() > touchRow.getMenuWidth() / 2) {
                        touchRow.scrollToOffset(touchRow.getMenuWidth());
                        openRow = touchRow;
                    } else {
                        touchRow.scrollToOffset(0);
                        if (openRow == touchRow) {
                            openRow = null;
                        }
                    }
                    // Consumed so the list does not treat the release as a click on the row.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // The horizontal distance must exceed both the slop and the vertical distance, and the row
        // must have a menu with width; otherwise the list keeps the gesture, for example for
        // vertical scrolling.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && touchRow.getMenuWidth() > 0) {
            swiping = true;
            if (getParent() != null) {
                // Stops an enclosing scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // The list stops treating the gesture as a tap or a scroll.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return false;
    }

    private boolean isSwipeEnabled(int position) {
        // With no callback set, every row may be swiped.
        return swipeEnabledCallback == null || swipeEnabledCallback.isItemSwipeEnabled(position);
    }

    private SwipeRow rowAt(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition gives a list-wide position; subtracting the first visible position turns
        // it into a child index, and children that are not a SwipeRow, such as headers, give null.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    private void onMenuItemTapped(SwipeRow row, int index) {
        // The position is looked up from the row view itself before it closes, so it matches the
        // row's current place in the list.
        int position = getPositionForView(row);
        row.scrollToOffset(0);
        if (openRow == row) {
            openRow = null;
        }
        if (onMenuItemClickListener != null && position != INVALID_POSITION) {
            onMenuItemClickListener.onMenuItemClick(position, row.menu, index);
        }
    }

    /** One row: the adapter's view, with the menu laid out just past its right edge. */
    private class SwipeRow extends ViewGroup {

        /**
         * The wrapped adapter's view, kept so it can be handed back to that adapter as convertView
         * on reuse.
         */
        View content;
        HJSwipeMenu menu;
        /**
         * The creator this row's menu was built with; getView compares it to rebuild the menu when
         * the list's creator changes.
         */
        SwipeMenuCreator creator;
        private final LinearLayout menuView;

        SwipeRow(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            // The menu is added once here; setContent later inserts the content at index 0, ahead
            // of it.
            addView(menuView);
        }

        void setContent(View view) {
            // The adapter handed back the same view for reuse, so there is nothing to swap.
            if (content == view) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            content = view;
            addView(view, 0);
        }

        void buildMenu(SwipeMenuCreator creator) {
            this.creator = creator;
            menu = new HJSwipeMenu(getContext());
            // Without a creator the menu stays empty, so getMenuWidth is 0 and the row cannot be
            // swiped.
            if (creator != null) {
                creator.create(menu);
            }
            menuView.removeAllViews();
            List<HJSwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                HJSwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.getBackground());
                if (item.getTitle() != null) {
                    button.setText(item.getTitle());
                }
                button.setTextColor(item.getTitleColor());
                if (item.getTitleSize() > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                final int index = i;
                // Zero-width buttons get no listener, but they still take an index, so indexes
                // keep matching the menu's item list.
                if (item.getWidth() > 0) {
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onMenuItemTapped(SwipeRow.this, index);
                        }
                    });
                }
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }

        int getMenuWidth() {
            int width = 0;
            if (menu != null) {
                for (HJSwipeMenuItem item : menu.getMenuItems()) {
                    // Negative widths count as 0; items of 120, 0 and -5 px give a total of 120.
                    width += Math.max(0, item.getWidth());
                }
            }
            return width;
        }

        void scrollToOffset(int x) {
            // Clamps the scroll to between 0 and the menu width; with a 120 px menu, 150 scrolls
            // to 120 and -30 to 0.
            scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            if (content != null) {
                LayoutParams lp = content.getLayoutParams();
                // The content's own height layout param decides its height; with no params it
                // wraps its content.
                int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                        lp == null ? LayoutParams.WRAP_CONTENT : lp.height);
                // The content takes exactly the row's width, and the menu gets its total width at
                // the content's height; the row reports only the content width, so the menu lies
                // outside the row's bounds until scrolled in.
                content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
                height = content.getMeasuredHeight();
            }
            menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            if (content != null) {
                content.layout(0, 0, width, height);
            }
            // The menu starts at the row's right edge, so scrolling the row by x brings x pixels
            // of it into view.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        }
    }

    /** Hands the caller's rows to the list, each wrapped in a {@link SwipeRow}. */
    private class SwipeRowAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        SwipeRowAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a SwipeRow is reused; its old content goes back to the wrapped adapter as
            // convertView, so that adapter's own recycling keeps working.
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null) {
                row = new SwipeRow(getContext());
            }
            row.setContent(content);
            // A reused row keeps its menu unless the creator changed, so menus are built once per
            // row view rather than once per position.
            if (row.menu == null || row.creator != menuCreator) {
                row.buildMenu(menuCreator);
            }
            // A recycled row may have been open at another position, so it is shown closed here,
            // and if it was the open row that record is dropped.
            row.scrollTo(0, 0);
            if (openRow == row) {
                openRow = null;
            }
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // These calls pass straight to the wrapped adapter, so enabled states, counts, ids,
            // view types and observers are the caller's own.
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
