package com.calrezo.module.merchant.administrator.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items behind one list row, in the order they were added.
 */
public class HJSwipeMenu {

    private final Context context;
    private final List<HJSwipeMenuItem> menuItems = new ArrayList<HJSwipeMenuItem>();

    public HJSwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(HJSwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<HJSwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
