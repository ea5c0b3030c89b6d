/*
 * Image carousel built on ViewPager, with a separate non-looping mode for caller-supplied views.
 * In looping mode setImageProvider pads the real pages with a copy of the last page in front and a
 * copy of the first at the end, so adapter index p shows provider index p - 1. A page-transform
 * callback notices when a copy has settled and jumps without animation to the matching real page.
 * A background thread posts a scroll message to AutoPlayHandler every 3 seconds unless a touch has
 * paused it, and the touch listener turns taps into item clicks and reports the drag direction.
 */
package com.calrezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrezo.tools.AppUtils;
import com.calrezo.tools.HJViewPagerAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;

public class HJAutoViewpager extends ViewPager {
    private static final String TAG = "HJAutoViewpager";
    private static final int MSG_SCROLL = 100;
    private ArrayList<View> views;
    private BitmapUtils bitmapUtils;
    private Context context;
    /**
     * Adapter index of the page in view, kept in step by onPageSelected; 1 is the first real page
     * because index 0 holds the copy of the last page.
     */
    private int currentPosition = 1;
    private int pageCount = 0;
    private int touchDownX = 0, touchX = 0; // X 坐标的起始点和结束点
    private int touchDownY = 0, touchY = 0; // Y 坐标的起始点和结束点
    /**
     * paused and stopped are volatile so the autoplay thread sees changes made on the UI thread.
     */
    private volatile boolean paused = false; // 自动播放时，先暂停
    private boolean moved = false; // 如果移动，则不进入页面
    private volatile boolean stopped = false;
    private AutoPlayHandler handler;
    private boolean directionDecided = false; // 是否已知横向还是纵向拖动
    private HorizontalScrollListener horizontalListener;

    public  HJAutoViewpager(Context context) {
        super(context);

        this.context = context;
    }

    public HJAutoViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    /**
     * 外部手动拖动时，设置暂停自动播放图片
     */
    public void setPauseState(boolean bool) {
        paused = bool;
    }

    /**
     * With count n this builds n + 2 views, for n = 3 in the order [copy of 2, 0, 1, 2, copy of
     * 0], and starts on index 1. With a count of 0 the list stays empty, because the copies are
     * added only when the last real page is made.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setImageProvider(boolean autoPlay, final ImageProvider provider) {
        pageCount = provider.getCount();
        views = new ArrayList<>();
        bitmapUtils = AppUtils.getBitmapUtils(context);

        // 初始化最多可能需要的图片视图, 因需要循环切换, 比实际 pageCount 要多2
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = createImageView(i, provider);
            views.add(imageView);

            if (i == pageCount - 1) {
                View lastView = createImageView(pageCount - 1, provider);
                views.add(0, lastView);

                View firstView = createImageView(0, provider);
                views.add(firstView); // pageCount + 1
            }
        }

        // 设置Adapter
        HJViewPagerAdapter pagerAdapter = new HJViewPagerAdapter(views);
        setAdapter(pagerAdapter);
        setCurrentItem(1);

        // 滑动屏幕时捕获事件
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Touching pauses autoplay until the finger lifts, so the timer cannot
                        // scroll the page away during a drag.
                        paused = true;
                        touchDownX = (int) event.getX();
                        touchDownY = (int) event.getY();
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        paused = false;
                        directionDecided = false;
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();

                        // A tap counts as a click only if the finger stayed within 10 pixels and a
                        // real page, index 1 to pageCount, is showing; the provider gets the real
                        // index, so adapter index 2 reports 1.
                        if (!moved && currentPosition > 0 && currentPosition <= pageCount) {
                            provider.onItemClick(currentPosition - 1);
                        }

                        moved = false;
                        break;
                    }

                    // 滑动时，禁止跳转到大图
                    case MotionEvent.ACTION_MOVE: {
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();

                        // 容许 10像素之内的误差
                        if (Math.abs(touchX - touchDownX) > 10 || Math.abs(touchY - touchDownY) > 10) {
                            moved = true;

                            if (!directionDecided) {
                                // The direction is reported once per gesture, judged by whichever
                                // axis had moved further when the 10-pixel slop was first
                                // exceeded; ACTION_UP clears the flag for the next touch.
                                directionDecided = true;

                                // 横向拖动，返回 true 纵向，返回 false
                                if (Math.abs(touchX - touchDownX) > Math.abs(touchY - touchDownY)) {
                                    if (horizontalListener != null) {
                                        horizontalListener.onScrollDirection(true);
                                    }
                                } else {
                                    if (horizontalListener != null) {
                                        horizontalListener.onScrollDirection(false);
                                    }
                                }
                            }
                        }

                        break;
                    }

                    default:
                        break;
                }
                // Returning false lets the ViewPager's own touch handling run, so swiping still
                // works while this listener only watches.
                return false;
            }
        });

        setPageTransformer(true, new ScalePageTransformer(new PageTransformListener() {
            @Override
            public void onTransform(float position) {
                if (position == 0) // 完成新的页面的加载
                {
                    // Runs only when a page sits exactly centred, after a scroll settles. For n =
                    // 3, settling on index 0 jumps to 3 and reports 2, settling on index 4 jumps
                    // to 1 and reports 0, and any other index is reported as index - 1.
                    int finalPosition = currentPosition;

                    if (finalPosition == 0) // 滑动到了第一个页面，加载最后一个页面
                    {
                        finalPosition = views.size() - 2; // 最后一个页面
                        // The jump is unanimated so the swap from copy to real page cannot be
                        // seen; it fires onPageSelected, which updates currentPosition.
                        setCurrentItem(finalPosition, false);
                    } else if (finalPosition == views.size() - 1) // 滑动到了最后一个页面，加载第一个页面
                    {
                        finalPosition = 1;
                        setCurrentItem(finalPosition, false);
                    }

                    provider.onPageChanged(finalPosition - 1);
                }
            }
        }));

        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes and jumps reach currentPosition only here; the transform callback and
                // autoplay both read it.
                currentPosition = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // 创建Handler, 每3s自动播放
        if (autoPlay) {
            // The handler is created on the calling thread, so its scroll messages are handled
            // there; the new thread only sleeps and posts.
            handler = new AutoPlayHandler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!stopped) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            // This runs in finally, so an interrupted sleep still posts a scroll,
                            // and after stopAutoPlay the thread can post one last message before
                            // the loop check ends it.
                            if (!paused) {
                                handler.sendEmptyMessage(MSG_SCROLL);
                            }
                        }
                    }
                }
            }).start();
        }
    }

    private ImageView createImageView(final int position, final ImageProvider provider) {
        // Real pages are created in order before the two copies, so only a real page finds
        // exactly position views already in the list.
        final boolean realPage = views.size() == position;
        ImageView imageView = new ImageView(context);
        // The tag stores the provider index, which handleLoaded reads back when reporting the
        // bitmap.
        imageView.setTag(position);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        bitmapUtils.display(imageView, provider.getImageUrl(position),
                new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                                BitmapDisplayConfig config, BitmapLoadFrom from) {
                        handleLoaded(container, uri, bitmap, config, from);
                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                        handleFailed(container, uri, drawable);
                    }

                    public void handleLoaded(ImageView image, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                             BitmapLoadFrom from) {
                        image.setImageBitmap(bitmap);

                        // Copies display the same bitmap but do not report it, so onImageLoaded
                        // fires once per real index per load.
                        if (realPage && provider != null) {
                            provider.onImageLoaded((int) image.getTag(), bitmap);
                        }
                    }

                    // A failed load leaves the view without an image and tells the provider
                    // nothing.
                    public void handleFailed(ImageView image, String uri, Drawable drawable) {

                    }
                });

        return imageView;
    }

    private void scrollToPage(int position) {
        // Ignores targets outside 0 to pageCount + 1, the adapter range including both copies.
        if (position >= 0 && position <= pageCount + 1) {
            setCurrentItem(position);
        }
    }

    public void stopAutoPlay() {
        // The autoplay thread notices this only after its current 3-second sleep.
        stopped = true;
    }

    public void setHorizontalListener(HorizontalScrollListener horizontalListener) {
        this.horizontalListener = horizontalListener;
    }

    /**
     * Non-looping mode: one view per provider index, each tagged with its index and stretched to
     * fill the pager, with page changes reported as the adapter index unchanged. No touch
     * listener, transformer or autoplay is set up here, and this method calls neither loadImage
     * nor onItemClick on the provider.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setViewPager(final ViewProvider provider) {
        pageCount = provider.getCount();
        views = new ArrayList<>();

        // 初始化所有需要的图片视图
        for (int i = 0; i < pageCount; i++) {
            View view = provider.getView(i);
            view.setTag(i);
            view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            views.add(view);
        }

        HJViewPagerAdapter pagerAdapter = new HJViewPagerAdapter(views);
        setAdapter(pagerAdapter);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                provider.onPageChanged(position);
            }
        });
    }

    /**
     * Positions passed to and from the provider are real page indices from 0 to getCount() - 1,
     * not adapter indices.
     */
    public interface ImageProvider {
        String getImageUrl(int position);

        void onImageLoaded(int position, Bitmap bitmap);

        void onPageChanged(int position);

        void onItemClick(int position);

        int getCount();
    }

    public interface ViewProvider {
        View getView(int position);

        int getCount();

        void loadImage(ImageView imageView, int position);

        void onPageChanged(int position);

        void onItemClick(int position);
    }

    interface PageTransformListener {
        void onTransform(float position);
    }

    /**
     * Forwards each transform call to the listener before styling the page.
     */
    class ScalePageTransformer implements PageTransformer {
        private float minScale = 1.0f;
        private float minAlpha = 1.0f;
        private PageTransformListener listener;

        public ScalePageTransformer(PageTransformListener listener) {
            this.listener = listener;
        }

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeigh = view.getHeight();

            if (listener != null) {
                listener.onTransform(position);
            }

            //设置小于-1的是position，即左边的View的position
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) { //a页滑动至b页，a页position从0～1，b页从-1～0
                // With minScale and minAlpha both 1, scaleFactor stays 1, so margins and
                // translation are 0 and alpha is 1; at position 0.5, max(1, 0.5) gives 1. Only
                // pages more than one page width away are hidden with alpha 0.
                float scaleFactor = Math.max(minScale, 1 - Math.abs(position));
                float vertMargin = pageHeigh * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) //第一页的时候-1～0
                {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {//第二页 ，0～1
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                //设置比例和透明度
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setAlpha(minScale >= 1 ? 1 : minAlpha + (scaleFactor - minScale) /
                        (1 - minScale) * (1 - minAlpha));
            } else {
                view.setAlpha(0);
            }
        }
    }

    class AutoPlayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_SCROLL) {
                // Advances one adapter index per tick, capped at pageCount + 1; for n = 3, index 3
                // scrolls to 4, the copy of page 0, and the transform callback then jumps to 1.
                currentPosition = currentPosition + 1;

                // 不超过末尾的辅助页面
                if (currentPosition > pageCount + 1) {
                    currentPosition = pageCount + 1;
                }

                scrollToPage(currentPosition);
            }
        }
    }

    /**
     * Receives true when a drag first moves further horizontally than vertically, false otherwise.
     */
    public interface HorizontalScrollListener {
        void onScrollDirection(boolean horizontal);
    }
}
