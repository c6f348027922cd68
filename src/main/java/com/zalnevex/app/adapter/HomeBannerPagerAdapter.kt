/*
 * Supplies the image pages of a looping banner pager. setEntities stores the banner list,
 * getRealCount reports its size to the LoopPagerAdapter base, and instantiateItem fills a reused
 * or new ImageView for a page. Tapping a page posts a StartBrotherEvent carrying a WebViewFragment
 * for the banner's url on RxBus, so showing it is left to whoever handles that event.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.renvafen.utils.CommonUtils
import com.zalnevex.app.R
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.HomeBannerEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.network.fileBaseUrl
import com.zalnevex.app.ui.web.WebViewFragment
import com.zalnevex.app.widget.LoopPagerAdapter

class HomeBannerPagerAdapter(private val context: Context, viewPager: ViewPager) : LoopPagerAdapter<ViewPager>(viewPager) {


    /**
     * Null until setEntities is called; while null the real count is zero.
     */
    private var entities: List<HomeBannerEntity>? = null

    override fun getRealCount(): Int {
        return if (entities == null) 0 else entities!!.size
    }

    override fun instantiateItem(view: View?, group: ViewGroup, position: Int): View {
        // Reuses the view handed back by the base adapter when there is one; it must be an
        // ImageView or the cast throws.
        val iv = (view ?: ImageView(context)) as ImageView
        iv.scaleType = ImageView.ScaleType.FIT_XY
        // the pager loops, so the position is wrapped onto the banner list
        val entity = entities?.get(position % (if (entities == null) 1 else entities!!.size))
        CommonUtils.loadImage(
                context, iv, fileBaseUrl("http://www.image-host.example/") + entity?.carImage,
                R.drawable.default_image_place
        )
        // A new listener is attached each time, so a reused view never keeps the previous banner's
        // target.
        iv.setOnClickListener(BannerClickListener(entity))
        return iv
    }

    fun setEntities(entities: List<HomeBannerEntity>) {
        this.entities = entities

    }


    class BannerClickListener constructor(private val entity: HomeBannerEntity?) : View.OnClickListener {

        override fun onClick(v: View) {
            val url = entity?.url
            // A null or empty url means the tap is ignored, so banners without a link act as plain
            // images.
            if (url == null || url.isEmpty())
                return

            val args = Bundle()
            args.putString("url", url)
            // The fragment is created here and handed off over the bus; this class never shows it.
            RxBus.getInstance().post(
                    StartBrotherEvent(WebViewFragment.newInstance(args)))
        }
    }
}
