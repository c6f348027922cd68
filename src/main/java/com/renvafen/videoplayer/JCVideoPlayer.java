package com.renvafen.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 视频播放器: a cover image and a play button over a {@link JCTextureView} fed by a MediaPlayer.
 */
public class JCVideoPlayer extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener {
    /**
     * 1 keeps the video's own size, 2 fits the height to the parent's ratio, other values fit the aspect.
     */
    public static int screenType = 0;

    public final ImageView thumbImageView;
    public final View statusBarSpacer;
    public final ImageView backButton;
    private final ImageView startButton;
    private final JCTextureView textureView;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String url;
    private boolean prepared;
    private boolean paused;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        textureView = new JCTextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(this);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.VERTICAL);
        statusBarSpacer = new View(context);
        top.addView(statusBarSpacer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        backButton = new ImageView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        backButton.setPadding(pad, pad, pad, pad);
        top.addView(backButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setOnClickListener(this);
    }

    public void setUp(String url, int screen, String title) {
        release();
        this.url = url;
        screenType = screen;
        thumbImageView.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
    }

    /**
     * Play, or pause and resume once playing.
     */
    @Override
    public void onClick(View v) {
        if (url == null) return;
        if (mediaPlayer == null) {
            start();
        } else if (prepared && mediaPlayer.isPlaying()) {
            pause();
        } else if (prepared) {
            resume();
        }
    }

    private void start() {
        VideoPlayerManager.setCurrentPlayer(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                thumbImageView.setVisibility(GONE);
                if (!paused) mp.start();
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                textureView.videoWidth = width;
                textureView.videoHeight = height;
                textureView.requestLayout();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                startButton.setVisibility(VISIBLE);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            if (surface != null) mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
            startButton.setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    private void pause() {
        paused = true;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) mediaPlayer.pause();
        startButton.setVisibility(VISIBLE);
    }

    private void resume() {
        paused = false;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            startButton.setVisibility(GONE);
        }
    }

    void release() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
        paused = false;
        startButton.setVisibility(VISIBLE);
    }

    /**
     * No full screen to leave, so back is never consumed here.
     */
    public boolean backPress() {
        return false;
    }

    public static void releaseAll() {
        JCVideoPlayer player = VideoPlayerManager.getCurrentPlayer();
        if (player != null) player.release();
    }

    public static void pausePlayback() {
        JCVideoPlayer player = VideoPlayerManager.getCurrentPlayer();
        if (player != null) player.pause();
    }

    public static void resumePlayback() {
        JCVideoPlayer player = VideoPlayerManager.getCurrentPlayer();
        if (player != null && player.paused) player.resume();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) mediaPlayer.setSurface(null);
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
