/*
 * Lets the user pick a time range of a local video, previews it, and re-encodes that range with
 * ffmpeg. onCreate reads the path and duration from the intent, sizes the timeline, adds a range
 * view and starts a background thread that extracts thumbnails; each thumbnail comes back through
 * the main-thread handler into the shared thumbs list shown in a horizontal RecyclerView. A
 * MediaPlayer draws into the TextureView once its surface exists, and a one-second ticker plus an
 * indicator animator keep playback looping inside the selected range. The selected range is the
 * range view's values plus scrollOffsetMs, which comes from how far the thumbnail strip is
 * scrolled. Pressing done runs ffmpeg on a worker thread, and the handler either shows an error
 * toast or returns the output path as the activity result "video_out_path".
 */
package com.zalnevex.app.ui;

import lombok.SneakyThrows;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.adapter.recyclerview.CommonAdapter;
import com.renvafen.adapter.recyclerview.base.ViewHolder;
import com.renvafen.common.FileNameUtils;
import com.renvafen.utils.ImageUtils;
import com.renvafen.utils.ScreenAdapter;
import com.renvafen.utils.ScreenUtils;
import com.renvafen.utils.CommonUtils;
import com.renvafen.widget.LoadingDialog;
import com.zalnevex.app.R;
import com.zalnevex.app.widget.VideoCutTimeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.voiddog.ffmpeg.FFmpegNativeBridge;

/**
 * 视频裁剪
 */
public class VideoCutActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, TextureView.SurfaceTextureListener {
    protected FrameLayout cutContainer;
    protected TextureView textureView;
    /**
     * Milliseconds, taken from the "video_duration" extra; 0 if the extra is absent.
     */
    protected int videoDuration;///视频真实时长
    protected int timelineWidth;///视频缩略图控件宽
    private RecyclerView thumbRecycler;///缩略图控件
    private MediaPlayer mediaPlayer;///播放器
    private String videoPath;///视频地址
    /**
     * Absolute position in the video in ms, i.e. the range view's minimum plus scrollOffsetMs;
     * this is the value passed to seekTo and to ffmpeg.
     */
    private long startTime;///拖动范围-开始
    private long endTime;///拖动范围-结束
    private TextView durationText;///裁剪时间
    private ImageView positionIndicator;///裁剪时间位置
    private VideoCutTimeView rangeView;///拖动范围
    private ThumbnailThread thumbThread;///缩略图线程
    private List<ThumbInfo> thumbs = new ArrayList<>();///缩略图集合
    /**
     * Converts scroll pixels of the whole thumbnail strip into ms, used to turn a strip scroll
     * into scrollOffsetMs.
     */
    private float msPerPx;///1像素对应多少毫秒
    /**
     * Converts ms inside the visible selection window into pixels, used to place the playback
     * indicator.
     */
    private float pxPerMs;///1毫秒对应多少像素
    private int touchSlop;///最小滑动距离
    private ThumbAdapter thumbAdapter;///缩略图适配器
    private LoadingDialog loadingDialog;
    /**
     * Video time at the left edge of the visible strip; 0 while the strip sits at its unscrolled
     * position.
     */
    private long scrollOffsetMs;///滚动偏移量
    /**
     * While true, onSeekComplete does not restart playback, so seeks made during drags or scrolls
     * leave the video paused.
     */
    private boolean scrolling;///是否正在滚动
    /**
     * Set by onScrolled when the last move exceeded touchSlop; onScrollStateChanged only pauses
     * playback when it is set.
     */
    private boolean seekingByScroll;///由滚动触发seek
    /**
     * Strip scroll position recorded at the last move larger than touchSlop, so small moves add up
     * until they pass the slop.
     */
    private int lastScrollPx;///上次滚动距离

    /**
     * 显示加载条 不可以取消
     */
    private void showLoading() {
        // The dialog is built once and reused, and it cannot be dismissed by the user; hideLoading
        // closes it when the handler gets a result.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this).builder();
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    /**
     * 缩略图提取线程
     */
    private static class ThumbnailThread extends Thread {
        private String videoPath;///地址
        private File outputDir;///缩略图文件地址
        private long startMs;///开始时间
        private long endMs;///结束时间
        private int frameCount;///缩略图数量
        private Handler handler;///通知
        /**
         * volatile because cancel() is called from the main thread while run() reads the flag on
         * the worker thread.
         */
        private volatile boolean cancelled = false;///是否取消

        ThumbnailThread(Handler handler, String path, File dir, long start, long end, int count) {
            this.handler = handler;
            videoPath = path;
            outputDir = dir;
            startMs = start;
            endMs = end;
            frameCount = count;
        }

        /**
         * Grabs the frame nearest timeMs, scales it to the thumbnail height and writes it as a
         * JPEG; returns null when no frame could be decoded, and that null path is still sent on.
         */
        private String saveFrame(MediaMetadataRetriever retriever, String prefix, long timeMs) {
            // getFrameAtTime takes microseconds, hence the factor of 1000.
            Bitmap frame = retriever.getFrameAtTime(timeMs * 1000);
            String savePath = null;
            if (frame != null) {
                int w, h;
                w = frame.getWidth();
                h = frame.getHeight();

                // Keeps the aspect ratio at a height of scaleHeight(100): a 1920x1080 frame with a
                // target of 100 gives rate 10.8, so it becomes 177x100.
                float rate = h / (float) ScreenAdapter.scaleHeight(100);
                w /= rate;
                h /= rate;

                Bitmap bitmap = Bitmap.createScaledBitmap(frame, w, h, true);
                // Name is the prefix plus the frame time, e.g. prefix_4500.jpg, inside the app
                // cache directory.
                savePath = new File(outputDir, prefix + "_" + timeMs + ".jpg").getPath();
                ImageUtils.saveBitmap(bitmap, savePath);
                frame.recycle();
            }

            return savePath;
        }

        /**
         * 发送处理的图片
         */
        private void sendThumb(String path, long timeMs) {
            ThumbInfo info = new ThumbInfo(path, timeMs);
            // Message code 0 is the handler's "thumbnail ready" case.
            Message msg = handler.obtainMessage(0);
            msg.obj = info;
            handler.sendMessage(msg);
        }

        @Override
        @SneakyThrows
        public void run() {
            super.run();

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String saveDir = FileNameUtils.getFileName(videoPath);
            // Even spacing between frames: 45000 ms over 30 frames gives 45000 / 29 = 1551 ms with
            // integer division.
            long delta = (endMs - startMs) / (frameCount - 1);
            for (int i = 0; i < frameCount; i++) {
                // Cancellation is checked only between frames, so a frame already being decoded
                // still finishes.
                if (cancelled) {
                    retriever.release();
                    break;
                }
                long timeMs = startMs + i * delta;
                if (i == frameCount - 1) {
                    // When frames are more than a second apart the last one is taken 800 ms before
                    // the end, e.g. 44200 for a 45000 ms video; with 10 frames over 9000 ms, delta
                    // is exactly 1000 and the last frame is taken at 9000.
                    if (delta > 1000) {
                        sendThumb(saveFrame(retriever, saveDir, endMs - 800), endMs - 800);
                    } else {
                        sendThumb(saveFrame(retriever, saveDir, endMs), endMs);
                    }
                } else {
                    sendThumb(saveFrame(retriever, saveDir, timeMs), timeMs);
                }
            }

            retriever.release();
        }

        void cancel() {
            cancelled = true;
        }
    }

    /**
     * 下面是缩图适配器
     */
    private class ThumbAdapter extends CommonAdapter<ThumbInfo> {
        ThumbAdapter(Context context, List<ThumbInfo> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        protected void convert(ViewHolder holder, ThumbInfo info, int position) {
            // Every item is a tenth of the timeline width, so exactly ten thumbnails fill the
            // visible window.
            holder.itemView.getLayoutParams().width = timelineWidth / 10;///一屏显示10张缩略图
            holder.setImagePath(R.id.iv_video_thumb, info.path, -1);
        }
    }

    /**
     * 缩略图类
     */
    private static class ThumbInfo {
        public String path;
        public long timeMs;

        ThumbInfo(String path, long timeMs) {
            this.path = path;
            this.timeMs = timeMs;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so every case below runs on
     * the UI thread even when the worker threads send the messages; codes are -11 error toast, 13
     * cut finished, 0 thumbnail ready.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -11:///错误信息
                    hideLoading();
                    String errorInfo = (String) msg.obj;
                    CommonUtils.showToast(VideoCutActivity.this, errorInfo);
                    break;
                case 13:///视频裁剪成功
                    hideLoading();
                    String outPath = (String) msg.obj;
                    Intent intent = new Intent()
                            .putExtra("video_out_path", outPath);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 0://缩略图加载成功
                    ThumbInfo info = (ThumbInfo) msg.obj;
                    // thumbs is the same list the adapter was built with, so appending here and
                    // calling showThumbs updates what is shown.
                    thumbs.add(info);
                    showThumbs(thumbs);
                    break;
            }
        }
    };

    private void updateDurationText(long range) {
        // Integer division by 1000 drops the fraction, so a 9800 ms selection shows as 9 s.
        durationText.setText(String.format("已选中%ss", range / 1000));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cut);
        textureView = (TextureView) findViewById(R.id.mTextureView);
        thumbRecycler = (RecyclerView) findViewById(R.id.rv_video_edit);
        cutContainer = (FrameLayout) findViewById(R.id.fl_video_cut);
        positionIndicator = (ImageView) findViewById(R.id.iv_cut_position);
        durationText = (TextView) findViewById(R.id.tv_cut_duration);
        TextView cutCancel = (TextView) findViewById(R.id.tv_cut_cancel);
        TextView cutDone = (TextView) findViewById(R.id.tv_cut_done);
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("video_path");///视频地址
        videoDuration = intent.getIntExtra("video_duration", 0);///视频时长

        int width = ScreenUtils.getScreenWidth(this);
        // 80 units of margin on each side, matching the strip padding in the item decoration and
        // the indicator start in startIndicatorAnimation.
        timelineWidth = width - ScreenAdapter.scaleWidth(160);///左右各留白80
        ViewConfiguration vc = ViewConfiguration.get(this);
        touchSlop = vc.getScaledTouchSlop();
        long startMs = 0;
        long endMs = videoDuration;
        // The longest range that can be selected at once: 15 s.
        long maxSelectable = 15000;
        int thumbCount;
        int thumbCountLimit = 10;///一屏显示10张缩略图
        int thumbWidthLimit;
        boolean cutTime = false;///是否显示固定时间裁剪
        if (endMs > maxSelectable) {
            cutTime = true;
            // Ten thumbnails per 15 s window, e.g. a 45000 ms video gives 45000 / 15000 * 10 = 30
            // thumbnails and a strip three windows wide.
            thumbCount = (int) (endMs * 1.0f / maxSelectable * thumbCountLimit);
            thumbWidthLimit = timelineWidth / thumbCountLimit * thumbCount;
        } else {
            thumbCount = thumbCountLimit;
            thumbWidthLimit = timelineWidth;
        }

        if (cutTime) {
            // For long videos the range view only spans 0 to 15000 ms; scrolling the strip picks
            // which 15 s the range applies to.
            rangeView = new VideoCutTimeView(this, startMs, maxSelectable);
            rangeView.setSelectedMaxValue(maxSelectable);
        } else {
            rangeView = new VideoCutTimeView(this, startMs, endMs);
            rangeView.setSelectedMaxValue(endMs);
        }
        rangeView.setMinCutTime(3 * 1000);///最小裁剪时长3s
        rangeView.setNotifyWhileDragging(true);
        rangeView.setOnRangeSeekBarChangeListener((bar, minValue, maxValue, action, isMin, thumb) -> {
            ///此处应该有偏移量才是正确的 否则开始计算的时间位置是有偏差的
            startTime = scrollOffsetMs + minValue;
            endTime = scrollOffsetMs + maxValue;
            updateDurationText(endTime - startTime);
            switch (action) {
                // Action 0 pauses, 1 seeks to the range start and plays, and 2 seeks to whichever
                // handle is being moved without playing.
                case 0:
                    scrolling = false;
                    pausePlayback();
                    break;
                case 1:
                    scrolling = false;
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo((int) startTime);
                    }
                    startPlayback();
                    break;
                case 2:///滑动事件
                    scrolling = true;
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo((int) ((thumb == VideoCutTimeView.Thumb.MIN) ? startTime : endTime));
                    }
                    break;
            }
        });
        cutContainer.addView(rangeView);

        updateDurationText(cutTime ? maxSelectable : videoDuration);
        // The thread is given the whole video span, not only the first window, so the strip can be
        // scrolled to any part of it.
        thumbThread = new ThumbnailThread(handler, videoPath, getCacheDir(), startMs, endMs, thumbCount);
        thumbThread.start();

        this.startTime = 0;///默认裁剪起始位置
        this.endTime = cutTime ? maxSelectable : videoDuration;
        // For a 45000 ms video with a 900 px timeline, the strip is 2700 px wide, giving 45000 /
        // 2700 ≈ 16.7 ms per pixel.
        this.msPerPx = videoDuration * 1.0f / thumbWidthLimit * 1.0f;
        // With the same 900 px timeline and a 15000 ms window this is 0.06 px per ms; a 9000 ms
        // video gives 0.1.
        this.pxPerMs = (timelineWidth * 1.0f) / (endTime - startTime);
        textureView.setSurfaceTextureListener(this);

        cutCancel.setOnClickListener(view -> finish());
        cutDone.setOnClickListener(view -> {
            showLoading();
            // Fixed file name, so each cut overwrites the previous output in the external cache
            // directory.
            String outPath = getExternalCacheDir() + File.separator + "target.mp4";
            Log.i("VideoCutActivity", "视频路径>>>" + videoPath + ">>>开始时间>>>" + startTime + "ms>>>结束时间>>>" + endTime + "ms>>>输出路径>>>" + outPath);
            try {///处理视频
                // cutVideo only starts a thread, so this catch covers starting it; failures inside
                // the thread are reported by the thread itself through message -11.
                cutVideo(videoPath, outPath, startTime, endTime);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = handler.obtainMessage(-11);
                msg.obj = "视频处理失败，请重试";
                handler.sendMessage(msg);
            }

            pausePlayback();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player, stops the indicator, stops the thumbnail loop at its next check,
        // and drops pending handler messages so late thumbnails or results are not handled after
        // the activity is gone.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (indicatorAnimator != null) {
            indicatorAnimator.cancel();
        }
        if (thumbThread != null) {
            thumbThread.cancel();
        }
        thumbRecycler.removeOnScrollListener(scrollListener);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
            // Resumes the player directly; the indicator animation and the loop ticker are not
            // restarted here.
            mediaPlayer.start();
        }
    }

    //mediaPlayer初始化监听事件
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // First playback begins as soon as asynchronous preparation finishes.
        startPlayback();
    }

    //mediaPlayer快进或者快退监听事件
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // Restarts playback after seeks from a handle release or from loopPlayback, but not during
        // drags or strip scrolls.
        if (!scrolling) {
            startPlayback();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The player can only be built once the TextureView has a surface to draw on.
        preparePlayer(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false leaves releasing the SurfaceTexture to the app instead of the view.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * 解析视频 获取当前帧开始播放
     */
    private void preparePlayer(SurfaceTexture surfaceTexture) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(videoPath);
            Surface s = new Surface(surfaceTexture);
            mediaPlayer.setSurface(s);
            // Looping lets the player wrap at the end of the file; wrapping at the end of the
            // selected range is done by loopPlayback.
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // On any setup failure the player is released and left null, which the null checks
            // elsewhere rely on, and the user sees an error toast.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = null;
            handler.obtainMessage(-11, "视频无法播放").sendToTarget();
        }
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // Only acts when the player is paused, so repeated calls do not restart the indicator or
        // post a second ticker.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            positionIndicator.clearAnimation();
            if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
                indicatorAnimator.cancel();
            }
            startIndicatorAnimation();
            handler.removeCallbacks(progressTicker);
            // removeCallbacks before post keeps a single ticker running.
            handler.post(progressTicker);
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        // Clears the scroll flag so that the next completed seek may resume playback.
        scrolling = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTicker);
        }
        if (positionIndicator.getVisibility() == View.VISIBLE) {
            positionIndicator.setVisibility(View.GONE);
        }

        positionIndicator.clearAnimation();
        if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
            indicatorAnimator.cancel();
        }
    }

    /**
     * 循环播放 实现从头部播放到尾部
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            loopPlayback();
            // Reschedules itself every second until pausePlayback or onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    private void loopPlayback() {///循环播放
        // Checked once a second, so playback can run up to about a second past endTime before it
        // jumps back to startTime.
        if (mediaPlayer != null && mediaPlayer.getCurrentPosition() >= endTime) {
            mediaPlayer.seekTo((int) startTime);
            positionIndicator.clearAnimation();
            if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
                indicatorAnimator.cancel();
            }
            startIndicatorAnimation();
        }
    }

    private ValueAnimator indicatorAnimator;

    /**
     * 播放位置指示器动画
     */
    private void startIndicatorAnimation() {
        if (positionIndicator.getVisibility() == View.GONE) {
            positionIndicator.setVisibility(View.VISIBLE);
        }
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) positionIndicator.getLayoutParams();
        final int padding = ScreenAdapter.scaleWidth(80);///需要支持开始拖动偏移量
        final int extraDistance = ScreenAdapter.scaleWidth(4);///需要减去额外拖动的距离
        // The indicator moves from the range start to the range end relative to the visible
        // window, e.g. padding 80, startTime 2000, offset 0 and 0.06 px/ms give x = 200; an
        // endTime of 12000 gives 80 + 720 - 4 = 796.
        int fromX = (int) (padding + (startTime - scrollOffsetMs) * pxPerMs);
        int toX = (int) (padding + (endTime - scrollOffsetMs) * pxPerMs - extraDistance);
        indicatorAnimator = ValueAnimator.ofInt(fromX, toX)
                .setDuration(endTime - scrollOffsetMs - (startTime - scrollOffsetMs));
        indicatorAnimator.setInterpolator(new LinearInterpolator());
        indicatorAnimator.addUpdateListener(animation -> {
            params.leftMargin = (int) animation.getAnimatedValue();
            positionIndicator.setLayoutParams(params);
        });
        indicatorAnimator.start();
    }

    /**
     * 当Recycler滚动时 获取滚动的像素位数
     */
    private int getScrollPx() {
        LinearLayoutManager manager = (LinearLayoutManager) thumbRecycler.getLayoutManager();
        int firstPosition = manager.findFirstVisibleItemPosition();
        View first = manager.findViewByPosition(firstPosition);
        // Assumes every item has the same width; with the strip unscrolled, item 0 sits at the
        // 80-unit padding, so this returns -80.
        return first.getWidth() * firstPosition - first.getLeft();
    }

    /**
     * 监听缩略图滚动 更新裁剪起止时间
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Equals the left padding of item 0, so a scroll position of -edgeOffset means the strip
        // is not scrolled.
        private int edgeOffset =  ScreenAdapter.scaleWidth(80);///左右留白

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Playback resumes when scrolling stops.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {///滚动停止时
                scrolling = false;
                startPlayback();
            } else {
                scrolling = true;
                // Pauses only while a real scroll is in progress, not for a touch that moved less
                // than touchSlop.
                if (mediaPlayer != null && seekingByScroll && mediaPlayer.isPlaying()) {
                    pausePlayback();
                }
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrolling = false;


            int scrollPx = getScrollPx();
            int deltaX = Math.abs(lastScrollPx - scrollPx);
            // Smaller moves leave scrollOffsetMs and lastScrollPx unchanged.
            if (deltaX < touchSlop) {/// 移动距离过小，可能是点击事件
                seekingByScroll = false;
            } else {
                seekingByScroll = true;
                // At the unscrolled position the range view values already are absolute times.
                if (scrollPx == -edgeOffset) {///第一个条目没有偏移量
                    scrollOffsetMs = 0;
                    startTime = rangeView.getSelectedMinValue();
                    endTime = rangeView.getSelectedMaxValue();
                } else {///第二个条目有偏移量出来
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        pausePlayback();
                    }
                    scrolling = true;
                    // Adding edgeOffset turns the scroll position into pixels scrolled from the
                    // start, e.g. scrollPx 220 with edgeOffset 80 gives 300 px, or 5000 ms at 16.7
                    // ms/px.
                    scrollOffsetMs = (long) ((scrollPx + edgeOffset) * msPerPx);
                    startTime = rangeView.getSelectedMinValue() + scrollOffsetMs;
                    endTime = rangeView.getSelectedMaxValue() + scrollOffsetMs;
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo((int) startTime);
                    }
                }

                lastScrollPx = scrollPx;
            }
        }
    };

    /**
     * 展示缩略图信息
     *
     * @param dataList 数据源
     */
    private void showThumbs(List<ThumbInfo> dataList) {
        if (null == thumbAdapter) {
            // The adapter is built on the first thumbnail and keeps a reference to the shared
            // thumbs list; later calls only refresh it.
            thumbAdapter = new ThumbAdapter(this, dataList, R.layout.recycler_item_video_edit);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            thumbRecycler.setLayoutManager(layoutManager);
            // Pads the strip so its first item lines up with the left edge of the selection
            // window.
            thumbRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                private int padding = ScreenAdapter.scaleWidth(80);///左右空多少
                private int itemCount = thumbs.size();

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    ///设置选中框与边框之间的距离
                    int position = parent.getChildAdapterPosition(view);
                    itemCount = thumbs.size();
                    if (0 == position) {
                        outRect.set(padding, 0, 0, 0);
                    } else if (itemCount > 10 && itemCount - 1 == position) {///当数据大于10条时 最后一条设置离右边距离
                        outRect.set(0, 0, padding, 0);
                    } else {
                        outRect.set(0, 0, 0, 0);
                    }
                }
            });
            thumbRecycler.setAdapter(thumbAdapter);
            thumbRecycler.addOnScrollListener(scrollListener);
        } else {
            thumbAdapter.notifyDataSetChanged();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 裁剪视频
     *
     * @param srcPath  源视频路径
     * @param desPath  输出地址
     * @param startMs  开始时间 毫秒
     * @param endMs    结束时间 毫秒
     */
    private void cutVideo(String srcPath, String desPath, long startMs, long endMs) {
        // ffmpeg runs on a plain worker thread because runCommand blocks until encoding ends; the
        // result only reaches the UI through the handler.
        new Thread() {
            @Override
            @SneakyThrows
            public void run() {
                super.run();
                ///先获取视频的宽和高
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(srcPath);

                String swidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String sheight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // Without a size the video cannot be scaled; without a rotation it is not rotated.
                if (swidth == null || sheight == null) {
                    retriever.release();
                    handler.obtainMessage(-11, "视频裁剪失败，请重试").sendToTarget();
                    return;
                }
                int width = Integer.valueOf(swidth);
                int height = Integer.valueOf(sheight);
                int rotationDegrees = rotation == null ? 0 : Integer.valueOf(rotation);
                // For videos rotated by 90 or 270 degrees, width and height are swapped so the
                // output keeps the orientation that is displayed.
                if (rotationDegrees == 90 || rotationDegrees == 270) {
                    int temp = width;
                    width = height;
                    height = temp;
                }
                Log.d("VideoCutActivity", "视频宽>>>" + width + ">>>" + "视频高>>>" + height);
                //按比例压缩视频
                int targetWidth = 540;///目标宽
                // Scales to a width of 540 and keeps the aspect ratio: 1280x720 gives a factor of
                // 0.421875, so 540x303.
                float scaleWidth = targetWidth / (float) width;///缩放宽比例
                int newWidth = (int) (width * scaleWidth);
                float scaleHeight = newWidth / (float) width;
                width = newWidth;
                height = (int) (height * scaleHeight);
                // Raises an odd height by one, e.g. 303 becomes 304.
                height = height % 2 != 0 ? height + 1 : height;///如果高度是奇数 则增加一位

                retriever.release();
                // -ss before -i seeks the input. Times are seconds with their fraction.
                // Example: start 3500 and end 13300 give -ss 3.5 -t 9.8.
                // One argument each, so a path with spaces stays one argument.
                String[] cmd = {"ffmpeg", "-y", "-ss", String.valueOf(startMs / 1000.0), "-i", srcPath, "-t", String.valueOf((endMs - startMs) / 1000.0),
                        "-c:v", "libx264", "-c:a", "aac", "-preset", "ultrafast", "-strict", "-2", "-s", width + "x" + height, "-r", "25", desPath};
                Log.i("VideoCutActivity", "裁剪指令>>>" + Arrays.toString(cmd));
                // A return value of 0 means success and sends message 13 with the output path; any
                // other value sends -11 with an error text.
                int ret = FFmpegNativeBridge.runCommand(cmd);
                if (ret == 0) {
                    Message msg = handler.obtainMessage(13);
                    msg.obj = desPath;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(-11);
                    msg.obj = "视频裁剪失败，请重试";
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

}
