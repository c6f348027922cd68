/*
 * Collects feedback as a phone number plus either a tapped reason or free text, and passes them to
 * a FeedbackListener. setReasons fills a flow layout with tappable reasons, and its click handler
 * toggles the shared reason field. show wires the cancel and positive buttons and attaches the
 * view to a new dialog at 92% of the screen width. onClick reads the reason and both text fields,
 * validates them, dismisses the dialog and reports the result.
 */
package com.zalnevex.app.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.renvafen.utils.CommonUtils
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.BaseDialog
import com.zalnevex.app.R
import com.zalnevex.app.adapter.SelectReasonAdapter

/**
 * 反馈弹窗
 */
class FeedbackDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var listener: FeedbackListener?=null
    /**
     * Holds the tapped reason text. It is null until the first tap and becomes the empty string
     * after a second tap on the same item; onClick treats both as no reason.
     */
    private var reason:String?=null

    override fun getLayoutId(): Int {
        return R.layout.dialog_feedback
    }

    fun setListener(listener: FeedbackListener?): FeedbackDialog {
        this.listener = listener
        return this
    }

    fun setTitle(title: String?): FeedbackDialog {
        view.findViewById<TextView>(R.id.tv_dialog_title).text = title
        return this
    }

    fun setReasons(titles: List<String>?): FeedbackDialog {
        // A null list is ignored and the reason list stays unset.
        if (titles == null)
            return this

        initReasonList(ArrayList(titles))
        return this
    }

    /**
     * Each call builds a fresh adapter, and the click handler looks items up in that adapter, so
     * calling setReasons again replaces both the shown list and the lookup.
     */
    private fun initReasonList(reasons: ArrayList<String>) {
        val adapter = SelectReasonAdapter(context, reasons, R.layout.list_item_select_reason)
        view.findViewById<AutoFlowLayout<String>>(R.id.fl_select_reason).setAdapter(adapter)
        view.findViewById<AutoFlowLayout<String>>(R.id.fl_select_reason)
                .setOnItemClickListener(object : AutoFlowLayout.OnItemClickListener {
                    override fun onItemClick(position: Int, view: View?) {
                        val item = adapter.getItem(position)
                        // Tapping the selected reason again clears the selection
                        reason = if (reason == item) "" else item
                    }
                })
    }

    fun show(): FeedbackDialog {
        val width = (ScreenUtils.getScreenWidth(context) * 0.92f).toInt()
        view.findViewById<ImageView>(R.id.iv_dialog_cancel).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_dialog_positive).setOnClickListener(this)
        dialog = BaseDialog.CustomDialog(context, R.style.AlertDialogStyle)
        dialog.setContentView(view, ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
        return this
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_dialog_cancel -> {
                dismiss()
            }
            R.id.btn_dialog_positive -> {
                // Null and empty both collapse to an empty string, so the later emptiness check
                // covers both cases.
                val selectedReason = reason ?: ""
                val phone =
                        view.findViewById<EditText>(R.id.et_user_phone).text.toString().trim()
                val input =
                        view.findViewById<EditText>(R.id.et_dialog_input).text.toString().trim()

                // The phone check runs first, so when the phone is missing the reason-or-input
                // toast is never shown.
                if (phone.isEmpty()) {
                    CommonUtils.showToast(context, "请输入联系电话")
                    return
                }

                if (selectedReason.isEmpty() && input.isEmpty()) {
                    CommonUtils.showToast(context, "请选择理由或输入")
                    return
                }

                dismiss()
                // Typed text takes precedence over the selected reason: with reason "A" tapped and
                // "late delivery" typed, the listener gets "late delivery"; with nothing typed, it
                // gets "A".
                listener?.onFeedback(if (input.isEmpty()) selectedReason else input, phone)
            }
            else -> {
            }
        }
    }

    interface FeedbackListener {
        fun onFeedback(reason: String, phone: String)
    }
}
