/*
 * Drives an inline video list: the row whose id equals playingId is drawn with a player, and the
 * other rows with a thumbnail and play icon. Tapping a play icon sets playingId and refreshes the
 * list, so getView rebuilds that row as a player. The player starts from the playback time saved
 * in positions. Playback is torn down when the row scrolls out of view, on completion, on error,
 * or when the fragment calls pause, and each of these clears playingId and refreshes. The fragment
 * callback, the scroll listener and the player listener all change the same fields: playingId,
 * playingPosition, player and positions.
 */
package com.calrezo.module.news.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calrezo.main.R;
import com.calrezo.module.news.fragment.HJVideoFragment;
import com.calrezo.module.news.view.HJVideoPlayView;
import com.calrezo.service.networkservice.httpmodel.VideoDetail;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频的适配器
 */
public class VideoAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private HJVideoFragment fragment;
    private Context context;
    private List<VideoDetail> videos;
    private ListView listView;
    private BitmapUtils bitmapUtils;
    private HJVideoFragment.FullScreenListener callback;

    private static final int TYPE_THUMB = 0;
    private static final int TYPE_PLAYER = 1;
    /**
     * Index of the playing video in videos, or -1 if there is none. Only onScroll reads it, and
     * updatePlayingPosition recomputes it.
     */
    private int playingPosition = -1;
    private String playingId = null;
    /**
     * These holders are shared across calls; getView overwrites them with the holder of the row
     * being bound.
     */
    private ThumbHolder thumbHolder = null;
    private PlayerHolder playerHolder = null;
    /**
     * The player bound to the playing row. It is null once released, and callers check it before
     * reading its time.
     */
    private HJVideoPlayView player = null;
    private Map<String, Integer> positions = new HashMap<>();//视频在播放的过程中去看别的界面,记录视频返回时的播放时间
    /**
     * Set through the fragment callback; while it is true, all scroll handling is skipped.
     */
    private boolean fullScreen = false;
    /**
     * Written as a side effect of getScrollTop.
     */
    private int firstVisible = 0;
    private String errorId = null;//如果视频播放出错的id，为了重新加载它的时候显示一张图片

    public VideoAdapter(HJVideoFragment fragment, List<VideoDetail> videos, ListView listView, BitmapUtils bitmapUtils,
                        HJVideoFragment.FullScreenListener callback) {
        this.fragment = fragment;
        this.context = this.fragment.getContext();

        this.videos = videos;
        this.listView = listView;
        this.bitmapUtils = bitmapUtils;
        this.callback = callback;

        // pause saves the playback time and tears the player down, so its row reverts to a
        // thumbnail. release only saves the time and pauses, keeping the player row in place.
        this.fragment.setCallback(new HJVideoFragment.FragmentCallback() {

            @Override
            public void pause() {
                if (player != null) {
                    stopAndRefresh(playingId, player.getCuttentPosition());
                }
            }

            @Override
            public void release() {
                if (player != null) {
                    positions.put(playingId, player.getCuttentPosition());
                    player.pausePlay();
                }
            }

            @Override
            public void setFullScreen(boolean isFullScreen) {
                fullScreen = isFullScreen;
            }

            @Override
            public void onEvent(int position, String id) {

                // The int received is stored as the saved playback time for this id, so the next
                // bind of that row starts from there.
                playingId = id;
                updatePlayingPosition();
                positions.put(playingId, position);
            }
        });

        // PauseOnScrollListener suspends BitmapUtils loading while scrolling and flinging, and
        // forwards scroll events to this adapter.
        this.listView.setOnScrollListener(new PauseOnScrollListener(this.bitmapUtils, true, true, this));
    }

    public void clearVideos() {
        if (this.videos != null)
            this.videos.clear();
    }

    /**
     * Returns 0, the start of the video, for a null id or an id that was never saved.
     */
    private int getSavedPosition(String id) {
        if (id != null) {
            Integer ret = positions.get(id);
            if (ret != null)
                return ret;
        }
        return 0;
    }

    public void setVideos(List<VideoDetail> videos) {
        this.videos = videos;
        // playingPosition is recomputed against the new list, because the same id can sit at a
        // different index.
        updatePlayingPosition();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type follows the id rather than the index, so the player row moves with its
        // video when the list changes.
        if (playingId != null && videos.get(position).getId().equals(playingId))
            return TYPE_PLAYER;
        else
            return TYPE_THUMB;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        bitmapUtils.configDefaultLoadingImage(R.mipmap.img_83);

        int viewTypeCount = getItemViewType(position);
        switch (viewTypeCount) {
            case TYPE_THUMB:
                // Tag keys are per layout; a recycled view without the matching key is not reused,
                // and a new row is inflated.
                if (convertView == null || convertView.getTag(R.id.id5) == null) {
                    thumbHolder = new ThumbHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_video_one, null);

                    thumbHolder.thumbImage = (ImageView) convertView.findViewById(R.id.img_photo_video_one);
                    thumbHolder.playIcon = (ImageView) convertView.findViewById(R.id.img_play_video_one);
                    thumbHolder.titleButton = (Button) convertView.findViewById(R.id.btn_title_video_one);
                    thumbHolder.fromButton = (Button) convertView.findViewById(R.id.btn_from_video_one);

                    convertView.setTag(R.id.id5, thumbHolder);
                } else
                    thumbHolder = (ThumbHolder) convertView.getTag(R.id.id5);
                break;

            case TYPE_PLAYER:
                if (convertView == null || convertView.getTag(R.id.id6) == null) {
                    playerHolder = new PlayerHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_video_two, null);

                    playerHolder.itemRoot = (RelativeLayout) convertView;
                    playerHolder.videoPlayer = (HJVideoPlayView) convertView.findViewById(R.id.videoplay_video_two);
                    playerHolder.sourceButton = (Button) convertView.findViewById(R.id.btn_from_video_two);
                    playerHolder.layoutContainer = (RelativeLayout) convertView.findViewById(R.id.ly_videoadapter);

                    convertView.setTag(R.id.id6, playerHolder);
                } else
                    playerHolder = (PlayerHolder) convertView.getTag(R.id.id6);
                break;
        }


        switch (viewTypeCount) {
            case TYPE_THUMB:
                // The video that last failed shows the failure image instead of its thumbnail
                // until its play icon is tapped again.
                if (errorId != null && errorId.equals(videos.get(position).getId())) {
                    thumbHolder.thumbImage.setImageResource(R.mipmap.videofail);
                } else {
                    bitmapUtils.display(thumbHolder.thumbImage, videos.get(position).getThumbImg());
                }
                thumbHolder.titleButton.setText(videos.get(position).getTitle());
                thumbHolder.fromButton.setText(videos.get(position).getSource());

                thumbHolder.playIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //还是先判断下网络
                        if (AppUtils.getActiveNetwork(context) != null) {
                            // The old player's time is stored before it is stopped, so returning
                            // to that video later resumes from there.
                            if (player != null) {
                                positions.put(playingId, player.getCuttentPosition());
                                releasePlayer();
                            }
                            playingId = videos.get(position).getId();
                            updatePlayingPosition();

                            errorId = null;//这里我要加个防护，因为视频播放失败的时候我会拿id去比较，显示播放失败图片
                            // The refresh makes getView rebuild the tapped row as TYPE_PLAYER and
                            // turn the previous player row back into a thumbnail.
                            notifyDataSetChanged();
                        }
                    }
                });
                break;

            case TYPE_PLAYER:
                playerHolder.sourceButton.setText(videos.get(position).getSource());
                // Every bind of the player row sets the video again and then calls startFrom with
                // the saved time.
                playerHolder.videoPlayer.setVideo(videos.get(position).getUrl(), videos.get(position).getTitle());
                playerHolder.videoPlayer.setMediaPlayerListenr(new HJVideoPlayView.PlayerListener() {
                    @Override
                    public void onError(int status) {
                        Log.i("-calrezo-", "错误:");
                        // Moving the id to errorId and clearing playingId turns the row back into
                        // a thumbnail that shows the failure image.
                        errorId = playingId;//id设置为播放失败的id
                        playingId = null;
                        notifyDataSetChanged();
                    }

                    /**
                     * 进入全屏
                     */
                    @Override
                    public void onFullScreen() {
                        playerHolder.videoPlayer.setBack(true);
                        playerHolder.videoPlayer.setScreen(true);
                        // The index passed to the full-screen callback is position + 1.
                        callback.onFullScreenEnter(playerHolder.videoPlayer, position + 1);
                    }

                    /**
                     * 退出全屏
                     */
                    @Override
                    public void onExitFullScreen() {
                        playerHolder.videoPlayer.setBack(false);
                        playerHolder.videoPlayer.setScreen(false);
                        callback.onFullScreenExit(playerHolder.videoPlayer);
                    }

                    @Override
                    public void onComplete() {
                        Log.i("-calrezo-", "播放完成:");
                        // If the player is full screen, it leaves full screen before playingId is
                        // cleared and the row reverts to a thumbnail.
                        if (fullScreen) {
                            playerHolder.videoPlayer.setBack(false);
                            playerHolder.videoPlayer.setScreen(false);
                            callback.onFullScreenExit(playerHolder.videoPlayer);
                        }
                        playingId = null;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onScreenReset() {
                        playerHolder.videoPlayer.setBack(false);
                        playerHolder.videoPlayer.setScreen(false);
                        callback.onFullScreenExit(playerHolder.videoPlayer);
                    }
                });
                playerHolder.videoPlayer.startFrom(getSavedPosition(playingId));
                player = playerHolder.videoPlayer;
                callback.onPlayStateChanged(true, player);
                break;
        }

        return convertView;
    }

    class ThumbHolder {
        private ImageView thumbImage;
        private ImageView playIcon;
        private Button titleButton;
        private Button fromButton;
    }

    class PlayerHolder {
        private HJVideoPlayView videoPlayer;
        private Button sourceButton;
        private RelativeLayout itemRoot;
        private RelativeLayout layoutContainer;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (fullScreen)
            return;

        // Reports only once scrolling settles. getScrollTop must run first because it updates
        // firstVisible, which the next line passes on.
        if (scrollState == SCROLL_STATE_IDLE) {
            int mScrollTop = getScrollTop();
            callback.onScrollChanged(firstVisible, mScrollTop);
            System.out.println("mScrollTop:" + mScrollTop);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (fullScreen)
            return;

        if (playingPosition == -1)
            return;

        // The player is kept while its index lies between firstVisibleItem - 1 and
        // firstVisibleItem + visibleItemCount - 2. For example, with firstVisibleItem 5 and 4
        // visible rows the range is 4 to 7, so a player at index 3 or 8 is stopped and its time
        // saved.
        if (playingPosition < firstVisibleItem - 1 || playingPosition > firstVisibleItem + visibleItemCount - 2) {

            if (player != null && playingId != null) {
                stopAndRefresh(playingId, player.getCuttentPosition());
            }
        }
    }

    /**
     * Linear search for playingId; playingPosition stays -1 when the id is null or no longer in
     * the list.
     */
    private void updatePlayingPosition() {
        if (playingId != null) {

            for (int i = 0; i < videos.size(); i++) {
                if ((playingId != null) && videos.get(i).getId().equals(playingId)) {
                    playingPosition = i;
                    return;
                }
            }
        }
        playingPosition = -1;
    }

    /**
     * Order matters: the time is saved before the player is released, and playingId is cleared
     * before the refresh so the row is rebuilt as a thumbnail.
     */
    private void stopAndRefresh(String id, int curret) {
        Log.i("-calrezo-", "刷新");
        positions.put(id, curret);
        releasePlayer();
        playingId = null;
        updatePlayingPosition();
        notifyDataSetChanged();
    }

    private void releasePlayer() {
        // Callers must check player for null before calling this.
        player.stopPlay();
        player = null;
    }

    /**
     * Returns how far the first visible child is scrolled above the list's top edge, e.g. a child
     * top of -120 gives 120. Returns 0 when no child is attached.
     */
    public int getScrollTop() {
        firstVisible = listView.getFirstVisiblePosition();
        System.out.println("mFirstVisiblePosition=" + firstVisible);

        View c = listView.getChildAt(0);
        System.out.println(c);

        int itemHeight = 0;
        if (c != null) {
            int top = c.getTop();
            System.out.println("top=" + top);
            itemHeight = -top;
        }

        return itemHeight;
    }

}
