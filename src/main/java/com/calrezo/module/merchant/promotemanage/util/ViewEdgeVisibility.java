/*
 * Sets the visibility of two edge views from a zero-based page index: the top view is hidden on
 * the first page, and the bottom view is shown only on the last page (size - 1).
 */
package com.calrezo.module.merchant.promotemanage.util;

import android.view.View;

/**
 * 类描述：设置View的可见性
 */
public class ViewEdgeVisibility {

    public static void setEdgeVisibility( int currpage, int size, View viewup,View viewbottom){
        if (currpage == 0) {
            viewup.setVisibility(View.GONE);
        } else {
            viewup.setVisibility(View.VISIBLE);
        }
        // With size 1, page 0 both hides the top view and shows the bottom view.
        if (currpage == size -1) {
            viewbottom.setVisibility(View.VISIBLE);
        } else {
            viewbottom.setVisibility(View.GONE);
        }

    }
}
