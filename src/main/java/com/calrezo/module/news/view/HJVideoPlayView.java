/*
 * Builds its own child views in code: a full-size VideoView with a top bar (back button and title)
 * and a bottom bar (play/pause and full-screen) laid over it. The caller calls setVideo, then
 * startFrom; a start position that arrives before the player is prepared is kept in
 * pendingPosition and sought to in onPrepared. mediaPlayer is held only from a prepare until the
 * next setVideo with a new url or stopPlay, and mute goes through it. The full-screen and back
 * buttons only call the listener, and the caller reports the state back through setScreen.
 */
package com.calrezo.module.news.view;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * 视频播放器。A platform VideoView with a small control bar: a back button (shown in full
 * screen, resets the screen), the title, a play/pause button and the full-screen ("expend")
 * button. setVideo sets what to play, startFrom starts playing at a position in ms. The listener
 * hears errors, completion and the full-screen buttons.
 */
public class HJVideoPlayView extends RelativeLayout {

    private VideoView videoView;
    private TextView backButton;
    private TextView titleView;
    private TextView playButton;
    private TextView expendButton;
    private AudioManager audioManager;
    /**
     * Set in onPrepared; null means the current video is not prepared yet, so seeks are deferred
     * and mute is only remembered.
     */
    private MediaPlayer mediaPlayer;
    private PlayerListener listener;
    /**
     * The last url loaded, so setVideo with the same url keeps the current playback instead of
     * reloading.
     */
    private String url;
    /** 是否全屏 */
    private boolean screen = false;
    private boolean muted = false;
    /** 准备好之前收到的起播位置 */
    private int pendingPosition = -1;

    public HJVideoPlayView(Context context) {
        super(context);
        init(context);
    }

    public HJVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HJVideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        videoView = new VideoView(context);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(CENTER_IN_PARENT);
        // Added first, so the two bars added later are drawn over the video.
        addView(videoView, videoParams);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = createButton(context, "返回");
        backButton.setVisibility(GONE);
        // Built with createButton only for its white, padded text; it has no click handler.
        titleView = createButton(context, "");
        topBar.addView(backButton);
        topBar.addView(titleView);
        LayoutParams topParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topParams.addRule(ALIGN_PARENT_TOP);
        addView(topBar, topParams);

        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        playButton = createButton(context, "暂停");
        expendButton = createButton(context, "全屏");
        bottomBar.addView(playButton);
        bottomBar.addView(expendButton);
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomBar, bottomParams);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                // Applies a mute set before the video was prepared.
                applyVolume();
                // Example: startFrom(5000) before preparing leaves 5000 here and the seek happens
                // now; 0 or -1 needs no seek. It is reset so a later prepare doesn't seek again.
                if (pendingPosition > 0) {
                    videoView.seekTo(pendingPosition);
                }
                pendingPosition = -1;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setText("播放");
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    listener.onError(what);
                }
                // Returning true tells VideoView the error is handled, so it shows no error dialog
                // of its own.
                return true;
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    pausePlay();
                } else {
                    videoView.start();
                    playButton.setText("暂停");
                }
            }
        });
        expendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // The click itself never changes screen; only setScreen does, so the caller must
                // call it after handling the callback for the label and the next branch to follow.
                if (screen) {
                    listener.onExitFullScreen();
                } else {
                    listener.onFullScreen();
                }
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScreenReset();
                }
            }
        });
    }

    private TextView createButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        // 8 dp turned into pixels, e.g. 16 px on a screen with density 2.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    /** 设置视频地址和标题 */
    public void setVideo(String url, String title) {
        titleView.setText(title);
        // A null url leaves the current video in place; only the title is updated.
        if (url != null && !url.equals(this.url)) {
            this.url = url;
            // Cleared so startFrom keeps its position pending until the new video is prepared.
            mediaPlayer = null;
            videoView.setVideoURI(Uri.parse(url));
        }
    }

    /** 从position(毫秒)开始播放 */
    public void startFrom(int position) {
        if (mediaPlayer != null) {
            videoView.seekTo(position);
        } else {
            pendingPosition = position;
        }
        // VideoView remembers a start request made before preparing and plays once the video is
        // ready.
        videoView.start();
        playButton.setText("暂停");
    }

    /** 当前播放位置(毫秒) */
    public int getCuttentPosition() {
        return videoView.getCurrentPosition();
    }

    /** 暂停播放 */
    public void pausePlay() {
        videoView.pause();
        playButton.setText("播放");
    }

    /** 停止播放并释放播放器 */
    public void stopPlay() {
        videoView.stopPlayback();
        mediaPlayer = null;
        // Forgetting the url makes the next setVideo load the video again even if it is the same
        // one.
        url = null;
        playButton.setText("播放");
    }

    /** 是否显示返回按钮 */
    public void setBack(boolean show) {
        backButton.setVisibility(show ? VISIBLE : GONE);
    }

    /** 设置全屏状态 */
    public void setScreen(boolean fullScreen) {
        this.screen = fullScreen;
        expendButton.setText(fullScreen ? "退出全屏" : "全屏");
    }

    /** 是否显示全屏按钮 */
    public void setExpendBtn(boolean show) {
        expendButton.setVisibility(show ? VISIBLE : GONE);
    }

    /** 音量+ */
    public void volumeUp() {
        // Changes the device's music stream volume, not just this player's, and FLAG_SHOW_UI shows
        // the system volume panel.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    /** 音量- */
    public void volumeDown() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    /** 静音切换 */
    public void toggleMute() {
        muted = !muted;
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            // Mute only sets this player's own volume to 0 or 1 and leaves the device volume
            // alone.
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setMediaPlayerListenr(PlayerListener listener) {
        this.listener = listener;
    }

    /** 播放器回调 */
    public interface PlayerListener {
        void onError(int status);

        /** 进入全屏 */
        void onFullScreen();

        /** 退出全屏 */
        void onExitFullScreen();

        void onComplete();

        /** 全屏时点返回 */
        void onScreenReset();
    }
}
