package com.calrezo.module.merchant.administrator.view;

/**
 * Callbacks of {@link HJSwipeMenuListView}.
 */
public final class SwipeMenuListListeners {

    private SwipeMenuListListeners() {
    }

    /**
     * Asked before a row can be swiped open. The position is the list view's position, header
     * rows included.
     */
    public interface ItemSwipeEnabledCallback {
        boolean isItemSwipeEnabled(int position);
    }
}
