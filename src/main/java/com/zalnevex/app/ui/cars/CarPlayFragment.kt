/*
 * Plays one video with a thumbnail inside a fragment screen. newInstance stores a Bundle whose
 * "thumb_url" and "video_url" initView copies into fields, and onEnterAnimationEnd later uses them
 * to load the thumbnail and set up the player. Back presses go to the current player first,
 * leaving the screen pauses playback, returning resumes it, and destroying the view releases all
 * players.
 */
package com.zalnevex.app.ui.cars

import android.os.Build
import android.os.Bundle
import android.widget.LinearLayout
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.CommonUtils
import com.renvafen.utils.StatusBarUtils
import com.renvafen.videoplayer.JCVideoPlayer
import com.renvafen.videoplayer.VideoPlayerManager
import com.zalnevex.app.R
import kotlinx.android.synthetic.main.fragment_car_play.*

class CarPlayFragment : BaseFragment() {
    // Null until initView reads it from the arguments.
    private var thumbUrl: String? = null
    private var videoUrl: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_car_play
    }

    override fun onBackPressedSupport(): Boolean {
        val jcVideoPlayer = VideoPlayerManager.getCurrentPlayer()
        // The press is consumed only when the current player is a JCVideoPlayer and its backPress
        // returns true; otherwise the base class handles it.
        return if (jcVideoPlayer is JCVideoPlayer && jcVideoPlayer.backPress()) {
            true
        } else super.onBackPressedSupport()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        JCVideoPlayer.releaseAll()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Relies on initView having already filled thumbUrl and videoUrl.
        val imageView = mVideoPlayer.thumbImageView
        CommonUtils.loadImage(mContext, imageView, thumbUrl, -1)
        mVideoPlayer.setUp(videoUrl, 1, "")
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        JCVideoPlayer.pausePlayback()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        JCVideoPlayer.resumePlayback()
    }

    override fun initView(savedInstanceState: Bundle?) {
        val statusHeight = StatusBarUtils.getStatusBarHeight(mContext)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The header sits under the translucent status bar, so give it the status bar's height
            val layoutParams = mVideoPlayer.statusBarSpacer.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = statusHeight
        }
        val backButton = mVideoPlayer.backButton
        backButton.setImageResource(R.drawable.ic_title_bar_close_light)
        backButton.setOnClickListener { pop() }
        // These keys must match the ones put into the Bundle given to newInstance.
        thumbUrl = arguments.getString("thumb_url")
        videoUrl = arguments.getString("video_url")
    }

    companion object {
        fun newInstance(args: Bundle): CarPlayFragment {
            val fragment = CarPlayFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
