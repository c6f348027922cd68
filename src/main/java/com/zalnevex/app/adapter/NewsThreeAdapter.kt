/*
 * Shows news items with two row layouts: a default row with a title and one image, and a row with
 * a title and a horizontal strip of several images. Each item's isThreefigures field picks its
 * layout. The strip row splits the comma-separated remarks field into image URLs and gives them to
 * a nested NewsImageAdapter. A private item decoration adds the gaps between the strip's images.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewDelegate
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.renvafen.utils.ScreenAdapter
import com.zalnevex.app.R
import com.zalnevex.app.model.NewsListEntity
import com.zalnevex.app.network.fileBaseUrl

class NewsThreeAdapter(context: Context, data: ArrayList<NewsListEntity>, layoutRes: Int) :
        CommonAdapter<NewsListEntity>(context, data, layoutRes) {

    /**
     * Puts the full scaled gap of 30 to the left of the first image and half of it, 15 before
     * scaling, to the left of each later one; nothing is added on the right.
     */
    private class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            val position = parent.getChildLayoutPosition(view)
            val space = ScreenAdapter.scaleWidth(30)

            if (position == 0)
                outRect.left = space
            else
                outRect.left = space / 2
        }
    }

    /**
     * Registered in init so the delegate exists before any row is bound; items whose flag equals
     * the string "0" are bound through bindNewsImages.
     */
    init {
        addItemType(object : ItemViewDelegate<NewsListEntity> {
            override fun getItemViewLayoutId(): Int = R.layout.recycler_item_news_three

            override fun convert(holder: ViewHolder, item: NewsListEntity, position: Int) {
                bindNewsImages(holder, item)
            }

            override fun isForViewType(item: NewsListEntity, position: Int): Boolean {
                return item.isThreefigures == "0"
            }
        })
    }

    override fun convert(viewHolder: ViewHolder, item: NewsListEntity, position: Int) {
        viewHolder.setText(R.id.tv_news_title, item.postTitle)
        viewHolder.setImageUrl(R.id.iv_news_image, "${fileBaseUrl("http://www.app-host.example/")}${item.postImg}", R.drawable.default_image_place)
    }

    private fun bindNewsImages(viewHolder: ViewHolder, item: NewsListEntity) {
        viewHolder.setText(R.id.tv_news_title, item.postTitle)

        // Split on commas with no trimming, so "a.jpg, b.jpg" gives a second URL with a leading
        // space; a null remarks field hides the strip.
        val urls = item.remarks?.split(",")?.let { ArrayList(it) }
        val rvImageList = viewHolder.getView<RecyclerView>(R.id.rv_news_image)

        if (urls == null || urls.isEmpty()) {
            rvImageList.visibility = View.GONE
            return
        }

        rvImageList.visibility = View.VISIBLE
        // Turned off so the inner horizontal list does not take part in the outer list's vertical
        // scrolling.
        rvImageList.isNestedScrollingEnabled = false

        // A new adapter and layout manager are made on every bind, replacing whatever the recycled
        // row held before.
        val adapter = NewsImageAdapter(mContext, urls, R.layout.recycler_item_news_image)
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvImageList.layoutManager = layoutManager

        // the tag marks a recycled list that already carries the spacing decoration
        if (rvImageList.tag == null) {
            val spacingDecoration = SpacingDecoration()
            rvImageList.addItemDecoration(spacingDecoration)
            rvImageList.tag = spacingDecoration
        }

        rvImageList.adapter = adapter
    }
}
