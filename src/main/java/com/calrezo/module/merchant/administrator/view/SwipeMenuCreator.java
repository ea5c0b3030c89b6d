package com.calrezo.module.merchant.administrator.view;

/**
 * Builds the swipe menu of one list row: the list view calls {@link #create(HJSwipeMenu)} once for
 * every row view it makes, and the items added there appear, left to right, behind the row.
 */
public interface SwipeMenuCreator {

    void create(HJSwipeMenu menu);
}
