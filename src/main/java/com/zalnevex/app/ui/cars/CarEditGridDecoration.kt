/*
 * Spaces a three-column grid: each item gets a left offset chosen by its column and a fixed bottom
 * gap, worked out from totalWidth and the item's own layout width. Items whose layout width is not
 * positive get no offsets.
 */
package com.zalnevex.app.ui.cars

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

import com.renvafen.utils.ScreenAdapter

class CarEditGridDecoration(private val totalWidth :Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            val itemWidth = view.layoutParams.width
            if (itemWidth > 0) {
                val position = parent.getChildLayoutPosition(view)
                val horizontalSpace = ScreenAdapter.scaleWidth(30)
                // Example: with horizontalSpace 30, itemWidth 300 and totalWidth 1080, rowWidth is
                // 960 and firstBound is 60. The middle column gets 60 − (360 − 30 − 300) = 30. The
                // third gets 60 − (60 − 30) = 30.
                val rowWidth = itemWidth * 3 + horizontalSpace * 2
                val firstBound = (totalWidth - rowWidth) / 2


                when {
                    position % 3 == 0 -> {
                        outRect.left = horizontalSpace
                    }
                    (position + 1) % 3 == 0 -> {
                        val thirdBound = totalWidth / 3 - horizontalSpace - itemWidth
                        val secondBound = firstBound - thirdBound

                        outRect.left = firstBound - secondBound
                    }
                    else -> {
                        val secondBound = totalWidth / 3 - horizontalSpace - itemWidth
                        outRect.left = firstBound - secondBound
                    }
                }
                outRect.bottom = ScreenAdapter.scaleWidth(4);
            }
        }
    }
