/*
 * An action-sheet dialog that shares a web page through the WeChat SDK, either to a chat or to the
 * timeline. Callers set the title, description, url and an optional thumbnail, then call show().
 * show() wires the three buttons to onClick and builds the bottom-anchored Dialog. A share button
 * first dismisses the sheet, then shareWebpage packs the stored fields into a SendMessageToWX
 * request.
 */
package com.zalnevex.app.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvafen.utils.CommonUtils
import com.renvafen.widget.BaseDialog
import com.zalnevex.app.R
import com.tencent.mm.sdk.modelmsg.SendMessageToWX
import com.tencent.mm.sdk.modelmsg.WXMediaMessage
import com.tencent.mm.sdk.modelmsg.WXWebpageObject
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.WXAPIFactory

class ShareDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var title: String? = null
    private var description: String? = null
    private var url: String? = null
    private var thumb: Bitmap? = null

    private fun shareWebpage(scene: Int) {
        // A new API object is created and registered on every share. If the client app is not
        // installed, a toast is shown and nothing is sent.
        val wxApi: IWXAPI = WXAPIFactory.createWXAPI(context.applicationContext,
                "YOUR_WX_APP_ID", true)
        wxApi.registerApp("YOUR_WX_APP_ID")
        if (!wxApi.isWXAppInstalled) {
            CommonUtils.showToast(context, "您还未安装微信客户端")
            return
        }

        // 初始化一个WXWebpageObject对象
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = description
        // With no thumbnail set, the ic_login_logo drawable is decoded and kept in the field, so
        // later shares reuse it instead of decoding it again.
        if (thumb == null) {
            thumb = BitmapFactory.decodeResource(context.resources, R.drawable.ic_login_logo)
        }
        msg.setThumbImage(thumb)

        // 构造一个Req
        val req = SendMessageToWX.Req()
        // Uses the current time in milliseconds as the transaction id. Each request gets its own
        // value unless two are sent in the same millisecond.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = scene
        wxApi.sendReq(req)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Cancel only dismisses. The share buttons dismiss first and then share, so a
            // missing-client toast appears after the sheet has closed.
            R.id.tv_dialog_cancel -> dismiss()
            R.id.tv_share_friends -> {
                dismiss()
                // WXSceneTimeline posts to the timeline, while WXSceneSession sends to a chat.
                shareWebpage(SendMessageToWX.Req.WXSceneTimeline)
            }

            R.id.tv_share_wechat -> {
                dismiss()
                shareWebpage(SendMessageToWX.Req.WXSceneSession)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_common_share

    fun setTitle(title: String?): ShareDialog {
        this.title = title
        return this
    }

    fun setDescription(description: String?): ShareDialog {
        this.description = description
        return this
    }

    fun setUrl(url: String?): ShareDialog {
        this.url = url
        return this
    }

    fun setThumb(thumb: Bitmap?): ShareDialog {
        this.thumb = thumb
        return this
    }

    fun show(): ShareDialog {
        // Listeners are attached here rather than at construction, so the buttons respond only
        // once show() has run.
        view.findViewById<TextView>(R.id.tv_share_wechat).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_share_friends).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(this)
        val shareDialog = Dialog(context, R.style.ActionSheetDialogStyle)
        shareDialog.setContentView(view)
        // Uses the same bottom-start, full-width placement as the other action sheet: the
        // attributes are edited and then written back to the window.
        shareDialog.window?.apply {
            this.setGravity(Gravity.BOTTOM or Gravity.START)
            val lp = this.attributes
            lp.apply {
                x = 0// 新位置X坐标
                y = 0// 新位置Y坐标
                width = ViewGroup.LayoutParams.MATCH_PARENT // 宽度
            }
            this.attributes = lp
        }
        dialog = shareDialog
        return this
    }
}
