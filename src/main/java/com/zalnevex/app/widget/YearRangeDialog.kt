/*
 * Lets the user pick a start year and an end year from two wheels covering startYear to endYear,
 * and reports the pair to a YearRangeListener. show wires cancel and confirm and attaches the view
 * to a new bottom-aligned, full-width dialog. onShow fills the wheels. onClick converts the wheel
 * positions back to years and rejects a start year later than the end year.
 */
package com.zalnevex.app.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvafen.pickerview.adapter.ArrayWheelAdapter
import com.renvafen.pickerview.lib.WheelView
import com.renvafen.utils.CommonUtils
import com.renvafen.widget.BaseDialog
import com.zalnevex.app.R

/**
 * 选择年份段弹窗
 */
class YearRangeDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var listener: YearRangeListener? = null
    /**
     * The wheel-to-year arithmetic in onClick depends on these bounds matching the lists built in
     * setupWheels.
     */
    private val startYear = 2010
    private val endYear = 2020

    override fun getLayoutId(): Int {
        return R.layout.dialog_select_year
    }

    fun setListener(listener: YearRangeListener?): YearRangeDialog {
        this.listener = listener
        return this
    }

    fun setTitle(title: String?): YearRangeDialog {
        view.findViewById<TextView>(R.id.tv_dialog_title).text = title
        return this
    }

    fun show(): YearRangeDialog {
        view.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(this)
        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(view)
        val window = dialog.window
        if (window != null) {
            // The window is anchored to the bottom-left with zero offsets and parent width, so the
            // sheet spans the window along its lower edge.
            window.setGravity(Gravity.BOTTOM or Gravity.START)
            val lp = window.attributes
            lp.x = 0
            lp.y = 0
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = lp
        }
        return this
    }

    override fun onShow() {
        super.onShow()
        // This runs on every onShow, so each showing rebuilds both lists and resets both wheels to
        // their first item.
        setupWheels()
    }

    private fun setupWheels() {
        val minYears = ArrayList<Int>()
        // min year list
        for (year in startYear..endYear) {
            minYears.add(year)
        }
        view.findViewById<WheelView>(R.id.wv_min).setCyclic(false)
        view.findViewById<WheelView>(R.id.wv_min).adapter = ArrayWheelAdapter(minYears)
        view.findViewById<WheelView>(R.id.wv_min).currentItem = 0

        // max year list
        val maxYears = ArrayList<Int>()
        // The end-year wheel is descending, so its first item is endYear and index i maps to
        // endYear minus i.
        for (year in endYear downTo startYear) {
            maxYears.add(year)
        }
        view.findViewById<WheelView>(R.id.wv_max).setCyclic(false)
        view.findViewById<WheelView>(R.id.wv_max).adapter = ArrayWheelAdapter(maxYears)
        view.findViewById<WheelView>(R.id.wv_max).currentItem = 0
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_dialog_cancel -> {
                dismiss()
            }
            R.id.tv_dialog_confirm -> {
                // For example, the start wheel at index 3 gives 2013 and the end wheel at index 5
                // gives 2015, which passes; start index 8 (2018) against the same end fails the
                // check below.
                val minYear = startYear + view.findViewById<WheelView>(R.id.wv_min).currentItem
                val maxYear = endYear - view.findViewById<WheelView>(R.id.wv_max).currentItem
                if (minYear > maxYear) {
                    CommonUtils.showToast(context, "开始年份不能大于结束年份")
                    return
                }

                dismiss()
                listener?.onYearRange(minYear, maxYear)
            }
        }
    }

    interface YearRangeListener {
        fun onYearRange(startYear: Int, endYear: Int)
    }
}
