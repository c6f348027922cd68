/*
 * Shows a consent dialog whose message links two agreement titles to in-app pages, with buttons
 * that run a caller's listener and then dismiss. Callers chain the setters and show(). The button
 * setters and setAgreementText work on children of the view from BaseDialog. show() assigns the
 * dialog field that the button handlers later dismiss.
 */
package com.zalnevex.app.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.BaseDialog
import com.zalnevex.app.R
import com.zalnevex.app.ui.MainActivity
import com.zalnevex.app.widget.textview.ColorClickableSpan
import com.zalnevex.app.widget.textview.SpanTouchFixTextView

class AgreementDialog(context: Context) : BaseDialog(context) {

    override fun getLayoutId(): Int = R.layout.dialog_app_agreement

    fun setPositiveButton(listener: View.OnClickListener?): AgreementDialog {
        view.findViewById<Button>(R.id.btn_dialog_positive).setOnClickListener {
            listener?.onClick(it)
            dialog.dismiss()
        }
        return this
    }

    fun show(): AgreementDialog {
        dialog = Dialog(context, R.style.AlertDialogStyle).apply {
            // Sets the content width to 84% of the screen width, truncated, with the height
            // wrapping the content. On a 1080 px wide screen this gives 907 px.
            setContentView(view, ViewGroup.LayoutParams((ScreenUtils.getScreenWidth(this@AgreementDialog.context) * 0.84F).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        return this
    }

    fun setNegativeButton(listener: View.OnClickListener?): AgreementDialog {
        view.findViewById<Button>(R.id.btn_dialog_negative).setOnClickListener {
            listener?.onClick(it)
            dialog.dismiss()
        }
        return this
    }

    /**
     * 设置个性化协议提示
     */
    fun setAgreementText(): AgreementDialog {

        // The message is built from the same literal pieces that the span offsets below measure.
        // Changing any piece here means changing the matching offset literals too.
        val agreementText = ""+"欢迎来到示例平台！我们做了诸多有利于保护个人隐私的努力，在使用示例平台APP前，请认真阅读并了解"+""+
                "《用户协议》"+'和'+"《隐私政策》"+"，点击同意即表示已阅读并同意全部条款"

        val spannable = SpannableStringBuilder(agreementText)

        val color = context.resources.getColor(R.color.app_agreement_color)
        val foregroundColorSpan = ForegroundColorSpan(color)
        // Colors the first title. The prefix is 48 characters long, so this range runs from 48 to
        // 54. CharacterStyle.wrap creates a new wrapper, which lets the same ForegroundColorSpan
        // be attached again later as a separate span.
        spannable.setSpan(CharacterStyle.wrap(foregroundColorSpan), "欢迎来到示例平台！我们做了诸多有利于保护个人隐私的努力，在使用示例平台APP前，请认真阅读并了解".length, "欢迎来到示例平台！我们做了诸多有利于保护个人隐私的努力，在使用示例平台APP前，请认真阅读并了解".length + "《用户协议》".length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        val userAgreementSpan = object : ColorClickableSpan(context.resources.getColor(R.color.app_agreement_color), context.resources.getColor(R.color.view_pressed)) {
            override fun onSpanClick(v: View) {
                // Opens MainActivity with the agreement page address in the "link" extra and
                // forward_page set to true.
                context.startActivity(Intent(context, MainActivity::class.java)
                        .putExtra("link", "http://www.vendor.example/static/html/xy.html")
                        .putExtra("forward_page", true))
            }
        }
        var spanStart = "欢迎来到示例平台！我们做了诸多有利于保护个人隐私的努力，在使用示例平台APP前，请认真阅读并了解".length
        spannable.setSpan(userAgreementSpan, spanStart, spanStart + "《用户协议》".length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        val privacyPolicySpan = object : ColorClickableSpan(context.resources.getColor(R.color.app_agreement_color), context.resources.getColor(R.color.view_pressed)) {
            override fun onSpanClick(v: View) {
                context.startActivity(Intent(context, MainActivity::class.java)
                        .putExtra("link", "http://www.vendor.example/static/html/ys.html")
                        .putExtra("forward_page", true))
            }
        }
        // The +1 skips the single connecting character between the two titles, so the second title
        // spans 55 to 61.
        spanStart = "欢迎来到示例平台！我们做了诸多有利于保护个人隐私的努力，在使用示例平台APP前，请认真阅读并了解".length+"《用户协议》".length+1
        spannable.setSpan(CharacterStyle.wrap(foregroundColorSpan), spanStart, spanStart + "《隐私政策》".length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Both spans share one range, so the second title is colored and clickable like the first.
        spannable.setSpan(privacyPolicySpan, spanStart, spanStart + "《隐私政策》".length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        val tv_app_agreement = view.findViewById<SpanTouchFixTextView>(R.id.tv_app_agreement)

        tv_app_agreement.text = (spannable)
        // Called after the spanned text is set on the SpanTouchFixTextView found above.
        tv_app_agreement.fixSpanTouch()

        return this
    }
}
