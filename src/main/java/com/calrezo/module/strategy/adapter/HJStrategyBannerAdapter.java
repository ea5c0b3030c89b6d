/*
 * A ViewPager adapter that shows one stretched image per page, taking the page count and drawable
 * resource ids from a caller-supplied ImageSource. Each page is an ImageView that is added to the
 * container and also returned as the page's key object, so isViewFromObject compares identity and
 * destroyItem removes that same view.
 */
package com.calrezo.module.strategy.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class HJStrategyBannerAdapter extends PagerAdapter {
    private Context context = null;


    private ImageSource imageSource = null;

    public HJStrategyBannerAdapter(Context context, ImageSource imageSource) {
        this.context = context;
        this.imageSource = imageSource;
    }

    /**
     * getImageResource must return a drawable resource id for every position from 0 to
     * getImageCount() minus one.
     */
    public interface ImageSource {
        int getImageCount();

        int getImageResource(int position);
    }

    @Override
    public int getCount() {
        return imageSource.getImageCount();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(imageSource.getImageResource(position));
        // FIT_XY fills the page in both directions without keeping the aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return imageView;
    }


}
