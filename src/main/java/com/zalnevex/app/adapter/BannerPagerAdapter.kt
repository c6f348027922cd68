/*
 * Feeds banner images to a looping ViewPager and opens a full-screen preview when one is tapped.
 * setImageUrls stores relative paths, getRealCount reports how many there are, and instantiateItem
 * maps each looping position back onto that list before loading the image and attaching a click
 * handler. The handler reads the stored paths when tapped but keeps the index worked out when the
 * page was built.
 */
package com.zalnevex.app.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.renvafen.images.preview.ImagePreviewBuilder
import com.renvafen.images.preview.impl.DefaultViewInfo
import com.renvafen.utils.CommonUtils
import com.zalnevex.app.R
import com.zalnevex.app.network.fileBaseUrl
import com.zalnevex.app.widget.LoopPagerAdapter

class BannerPagerAdapter(private val context: Context, pager: ViewPager) : LoopPagerAdapter<ViewPager>(pager) {
    /**
     * Relative image paths; null until setImageUrls is called, and while null the real count is 0.
     */
    private var imageUrls: List<String>? = null

    override fun getRealCount(): Int {
        return if (imageUrls == null) 0 else imageUrls!!.size
    }

    override fun instantiateItem(view: View?, container: ViewGroup, position: Int): View {
        // A recycled view passed in is reused; otherwise a new ImageView is created.
        var imageView: ImageView? = view as ImageView?
        if (null == imageView) {
            imageView = ImageView(context)
        }

        imageView.scaleType = ImageView.ScaleType.FIT_XY
        val size = if (imageUrls == null) 1 else imageUrls!!.size
        // Wraps the looping position onto the real list: with 3 urls, position 7 gives pos 1. The
        // fallback size of 1 keeps the modulo from dividing by zero before a list is set.
        val pos = position % size
        val url = fileBaseUrl("http://www.server.example/") + imageUrls?.get(pos)
        CommonUtils.loadImage(context, imageView, url, R.drawable.default_image_place)

        imageView.setOnClickListener { v ->
            val infos = ArrayList<DefaultViewInfo>()
            val count = getRealCount()
            for (i in 0 until count) {
                val rect = Rect()
                // Every preview entry gets the tapped banner's on-screen bounds.
                v.getGlobalVisibleRect(rect)

                infos.add(DefaultViewInfo(fileBaseUrl("http://www.server.example/") + imageUrls?.get(i), rect))
            }
            // The context must be an Activity, or this cast throws on tap.
            ImagePreviewBuilder.from(context as Activity)
                    .setImageList(infos)
                    .setCurrentIndex(pos)
                    .setPlaceholder(R.drawable.default_image_place)
                    .start()
        }
        return imageView
    }

    fun setImageUrls(list: List<String>) {
        imageUrls = list
    }

}
