/*
 * Holds the settings of one swipe-menu button: background, width in pixels, title, colour and text
 * size. HJSwipeMenuListView reads them when it builds a row's menu. The setters only store values,
 * so changes made after that build do not appear until the menu is built again.
 */
package com.calrezo.module.merchant.administrator.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu. An item whose width stays 0 takes no room and cannot be tapped.
 */
public class HJSwipeMenuItem {

    private final Context context;
    private Drawable background;
    private int width;
    private String title;
    /**
     * Applied as a colour int exactly as given; left at 0 it is fully transparent.
     */
    private int titleColor;
    /**
     * A value of 0 or less keeps the button's default text size.
     */
    private int titleSize;

    public HJSwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** Width in pixels. */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** Text size in sp. */
    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }
}
