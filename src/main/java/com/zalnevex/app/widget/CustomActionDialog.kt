/*
 * Builds a dialog with a title, a message and one text field, and hands the trimmed text to an
 * InputListener when the positive button is pressed. Callers chain setListener, setTitle and
 * setMessage, then call show, which wires both click handlers and attaches the view to a newly
 * created dialog. onClick then either dismisses the dialog or validates the input and reports it.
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

/**
 * 通用输入框 弹窗
 */
class CustomActionDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    /**
     * Optional; when it is null, a confirmed input still dismisses the dialog but is passed to no
     * one.
     */
    private var listener: InputListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_custom_action
    }

    fun setListener(listener: InputListener?): CustomActionDialog {
        this.listener = listener
        return this
    }

    fun setTitle(title: String): CustomActionDialog {
        view.findViewById<TextView>(R.id.tv_dialog_title).text = title
        return this
    }

    fun setMessage(message: String): CustomActionDialog {
        view.findViewById<TextView>(R.id.tv_dialog_message).text = message
        return this
    }

    fun show(): CustomActionDialog {
        // The width is 92% of the screen width, truncated: a 1080-pixel screen gives 993 pixels.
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
                val editText: EditText = view.findViewById(R.id.et_dialog_input)
                val input = editText.text.toString().trim()
                // Blank or whitespace-only text shows a toast and leaves the dialog open.
                if (input.isEmpty()) {
                    CommonUtils.showToast(context, "请输入联系电话")
                    return
                }
                // dismiss is called before the listener, so the callback runs after the dismissal
                // request.
                dismiss()
                listener?.onInput(input)
            }
        }
    }

    interface InputListener {
        fun onInput(input: String)
    }
}
