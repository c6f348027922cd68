/*
 * A bottom sheet listing PubParamEntity items, where tapping one passes it to the registered
 * listener and closes the sheet. setItems builds the adapter and sets up the RecyclerView.
 * setListener stores the callback, which is read only when an item is tapped, so it may be set
 * before or after setItems. show() builds the Dialog anchored to the bottom edge at full width.
 */
package com.zalnevex.app.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.utils.ScreenAdapter
import com.renvafen.widget.BaseDialog
import com.zalnevex.app.R
import com.zalnevex.app.adapter.PubParamAdapter
import com.zalnevex.app.model.PubParamEntity

class PubParamDialog(context: Context) : BaseDialog(context) {

    interface OnParamSelectListener {
        fun onSelect(entity: PubParamEntity)
    }

    private var listener: OnParamSelectListener? = null

    private fun setupList(items: ArrayList<PubParamEntity>) {
        val adapter = PubParamAdapter(context, items, R.layout.recycler_item_car_pub_param)
        view.findViewById<RecyclerView>(R.id.rv_pub_params).apply {
            // Overrides measuring so the list height is capped, AT_MOST, at
            // ScreenAdapter.scaleHeight(760). A short list wraps its rows, while a long one stops
            // at that height and scrolls.
            val manager = object : LinearLayoutManager(this@PubParamDialog.context) {
                override fun setMeasuredDimension(rect: Rect, widthSpec: Int, heightSpec: Int) {
                    super.setMeasuredDimension(rect, widthSpec, View.MeasureSpec.makeMeasureSpec(ScreenAdapter.scaleHeight(760), View.MeasureSpec.AT_MOST))
                }
            }
            layoutManager = manager
            val color = this@PubParamDialog.context.resources.getColor(R.color.line_color)
            addItemDecoration(DividerItemDecoration(this@PubParamDialog.context, 0, 1, color))
            this.adapter = adapter
        }
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Looks up the tapped entity by adapter position, reports it, then dismisses. With
                // a null listener, the tap just closes the sheet.
                val item = adapter.getItem(position) as PubParamEntity
                listener?.onSelect(item)
                dismiss()
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.dialog_car_pub_param

    fun setListener(listener: OnParamSelectListener?): PubParamDialog {
        this.listener = listener
        return this
    }

    fun setTitle(title: String): PubParamDialog {
        view.findViewById<TextView>(R.id.tv_dialog_title).apply {
            text = title
        }
        return this
    }

    fun setItems(items: ArrayList<PubParamEntity>): PubParamDialog {
        setupList(items)
        return this
    }

    fun show(): PubParamDialog {
        // The cancel icon closes the sheet without calling the listener.
        view.findViewById<ImageView>(R.id.iv_dialog_cancel)
                .setOnClickListener { dismiss() }
        dialog = Dialog(context, R.style.ActionSheetDialogStyle).apply {
            setContentView(view)
            window?.apply {
                // Anchors the window to the bottom-start corner with zero offset and stretches it
                // to full width. The edited attributes must be written back for the window to
                // apply them.
                this.setGravity(Gravity.BOTTOM or Gravity.START)
                val lp = this.attributes
                lp.apply {
                    x = 0// 新位置X坐标
                    y = 0// 新位置Y坐标
                    width = ViewGroup.LayoutParams.MATCH_PARENT // 宽度
                }
                this.attributes = lp
            }
        }
        return this
    }
}
