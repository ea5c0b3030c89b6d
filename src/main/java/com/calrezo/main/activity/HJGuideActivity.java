/*
 * Full-screen first-run guide showing three pages in an HJAutoViewpager, each with an image and a
 * caption, above a row of dot indicators. addDots builds one dot per page with the first dot
 * enlarged. setupViewPager then supplies the pages. Each page change calls selectDot, which swaps
 * the dot sizes using currentIndex. Only the last page shows a button that opens MainActivity and
 * closes the guide, and the first press of the back key is swallowed.
 */
package com.calrezo.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJAutoViewpager;

public class HJGuideActivity extends Activity {

    /**
     * Both arrays are indexed by page index and must hold at least pageCount (3) entries each.
     */
    private int[] guideImages = {R.mipmap.img_guider_one, R.mipmap.img_guider_two, R.mipmap.img_guider_three};
    private String[] guideTexts = {"一次连接 全城漫游", "一键加速 畅享极速", "一路护航 安全保障"};
    private HJAutoViewpager viewPager;
    private LayoutInflater inflater;
    private LinearLayout dotsLayout;
    private LinearLayout.LayoutParams selectedDotParams;
    private LinearLayout.LayoutParams normalDotParams;
    /**
     * Drives both the dot count and the pager count, so dot i always belongs to page i.
     */
    private int pageCount = 3;
    /**
     * Index of the currently enlarged dot; it starts at 0 to match the first dot that addDots
     * enlarges.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_hjactivity_guide);
        inflater = LayoutInflater.from(this);

        viewPager = (HJAutoViewpager) findViewById(R.id.viewpager_guider);
        dotsLayout = (LinearLayout) findViewById(R.id.layout_guider);

        // Sizes are in pixels: the current dot is 18×18 and the others are 10×10. Both use 12 px
        // side margins, so only the size changes when a page is selected.
        selectedDotParams = new LinearLayout.LayoutParams(18, 18);
        selectedDotParams.leftMargin = 12;
        selectedDotParams.rightMargin = 12;
        normalDotParams = new LinearLayout.LayoutParams(10, 10);
        normalDotParams.leftMargin = 12;
        normalDotParams.rightMargin = 12;

        // Dots must exist before the pager is set up, because onPageChanged reads dotsLayout
        // children by index.
        addDots();
        setupViewPager();
    }

    private void addDots() {
        for (int i = 0;i < pageCount;i++) {
            ImageView imageView = new ImageView(HJGuideActivity.this);
            if (i == 0) {
                imageView.setLayoutParams(selectedDotParams);
            } else {
                imageView.setLayoutParams(normalDotParams);
            }
            // Every dot uses the same image; the state is shown only through its layout size.
            imageView.setImageResource(R.mipmap.img_dot_big);
            dotsLayout.addView(imageView);
        }
    }

    private void setupViewPager() {
        viewPager.setViewPager(new HJAutoViewpager.ViewProvider() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public View getView(final int index) {
                // A fresh page view is inflated on each call; nothing is recycled.
                View view = inflater.inflate(R.layout.layout_guider_page, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.img_guider);
                imageView.setImageBitmap(AppUtils.loadBitmap(HJGuideActivity.this, guideImages[index], 2));
                TextView textView = (TextView) view.findViewById(R.id.text_guider);
                textView.setText(guideTexts[index]);
                TextView button = (TextView) view.findViewById(R.id.btn_guider);
                // With pageCount 3, only index 2 shows the enter button; pages 0 and 1 hide it.
                if (index != pageCount - 1) {
                    button.setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(HJGuideActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing the guide means the back key in MainActivity does not
                            // return here.
                            finish();
                        }
                    });
                }

                return view;
            }

            @Override
            public void loadImage(ImageView imageView, int index) {

            }

            @Override
            public void onItemClick(int index) {

            }

            @Override
            public void onPageChanged(int index) {

                selectDot(index);
            }
        });
    }

    private void selectDot(int index) {
        // Example: with currentIndex 0, moving to page 2 enlarges child 2, shrinks child 0 and
        // stores 2.
        ImageView selected = (ImageView) dotsLayout.getChildAt(index);
        selected.setLayoutParams(selectedDotParams);
        ImageView dot = (ImageView) dotsLayout.getChildAt(currentIndex);
        dot.setLayoutParams(normalDotParams);
        currentIndex = index;
    }

    // 屏蔽回退键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back-key event is consumed; repeated events from a held key go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getRepeatCount() == 0)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
