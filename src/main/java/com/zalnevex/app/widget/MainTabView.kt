/*
 * A tab view that inflates a layout holding an icon, a title and an unread badge, then fills them
 * from XML attributes at construction. initViews must look up the three children before
 * applyAttributes runs, because applyAttributes writes into them. After that, setTitle and
 * setUnreadCount update the same children at run time.
 */
package com.zalnevex.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.renvafen.tablayout.widget.MsgView
import com.zalnevex.app.R
import com.zalnevex.app.ViewUtils

class MainTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private var iconView: ImageView? = null
    private var titleView: TextView? = null
    private var unreadView: MsgView? = null

    init {
        initViews(context, attrs)
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.layout_main_tab_view, this)
        iconView = findViewById(R.id.iv_tab_image)
        titleView = findViewById(R.id.tv_tab_text)
        unreadView = findViewById(R.id.tv_unread_count)
        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        // With no attributes, as when the view is built from code, the children keep whatever the
        // layout gives them.
        if (attrs != null) {
            val typed = context.obtainStyledAttributes(attrs, R.styleable.MainTabView)
            typed.getDrawable(R.styleable.MainTabView_mtTabIcon)?.let {
                iconView?.setImageDrawable(it)
            }
            val title = typed.getString(R.styleable.MainTabView_mtTabTitle)
            titleView?.text = title

            val textColor = typed.getColorStateList(R.styleable.MainTabView_mtTitleColor)
            if (textColor != null) {
                titleView?.setTextColor(textColor)
            }

            val count = typed.getString(R.styleable.MainTabView_mtUnreadCount)
            // The badge is shown only when an unread count attribute is given. Otherwise its
            // visibility stays as the layout sets it.
            if (count != null) {
                unreadView?.apply {
                    ViewUtils.setVisible(this, true)
                    text = count
                }
            }

            // The title is shown unless mtShowText is set to false.
            val showText = typed.getBoolean(R.styleable.MainTabView_mtShowText, true)
            titleView?.visibility = if (showText) View.VISIBLE else View.GONE

            // Recycles the TypedArray once every attribute has been read.
            typed.recycle()
        }
    }

    fun setTitle(title: String) {
        titleView?.text = title
    }

    fun setUnreadCount(count: Int) {
        unreadView?.apply {
            // A count of zero or less hides the badge. For example, 5 shows it with
            // setCircle(true) and 12 shows it with setCircle(false). The text is set even when the
            // badge is hidden.
            ViewUtils.setVisible(this, count > 0)
            setCircle(count < 10)
            text = count.toString()
        }
    }
}
