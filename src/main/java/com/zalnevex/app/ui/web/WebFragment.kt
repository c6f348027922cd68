/*
 * Hosts a WebView inside a fragment and wires up a title bar, a progress bar, link routing and the
 * page's file inputs. initView reads the url and title arguments and inserts the WebView. The
 * settings and the chrome and page clients are attached only in onEnterAnimationEnd, so subclasses
 * load content after calling super there. File inputs go from ChromeClient either to a system
 * content picker or to a camera/album action sheet. The pending ValueCallback waits in
 * fileCallback or filesCallback until onActivityResult, a cancel or a permission denial answers it
 * and clears it, and back navigation walks WebView history before leaving the fragment.
 */
package com.zalnevex.app.ui.web

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.images.selector.bean.Image
import com.renvafen.utils.LogUtils
import com.renvafen.utils.ScreenAdapter
import com.renvafen.widget.ActionSheet
import com.renvafen.widget.MessageDialog
import com.zalnevex.app.R
import com.zalnevex.app.ViewUtils
import kotlinx.android.synthetic.main.fragment_base_web.*
import java.io.File

/**
 * 基础网页加载页面
 */
@SuppressLint("SetJavaScriptEnabled,JavascriptInterface,AddJavascriptInterface")
open class WebFragment : BaseFragment() {

    /**
     * Created in initWebView and destroyed in onDestroyView, and null until initView runs, so each
     * use goes through a null check or a safe call.
     */
    private var webView: WebView? = null
    /**
     * Filled from the EXTRA_URL argument in initView; WebFragment itself never loads it, and
     * WebViewFragment does.
     */
    var url: String? = null
    /**
     * When non-null, this replaces the page's own title in onReceivedTitle.
     */
    var title: String? = null
    // 是否显示标题栏
    var showTitleBar = true

    /**
     * Exposes the private webView to subclasses and the inner clients; the setter only swaps the
     * reference and does not add the view to the layout.
     */
    var mContent: WebView?
        get() = webView
        set(content) {
            this.webView = content
        }

    // 文件选择回调
    private var fileCallback: ValueCallback<Uri>? = null
    /**
     * Pending callback from onShowFileChooser, set by showChooserDialog. A cancel, a permission
     * denial, or the camera or album branch of onActivityResult answers it and then nulls it.
     */
    private var filesCallback: ValueCallback<Array<Uri>>? = null

    /**
     * 打开文件选择器选择图片
     */
    private fun startFileChooser(callback: ValueCallback<Uri>) {
        // A single-Uri callback must get exactly one onReceiveValue, or the page's file input
        // stops opening; the FILE_CHOOSER_REQUEST_CODE branch in onActivityResult delivers it.
        fileCallback = callback
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        startActivityForResult(Intent.createChooser(i, "文件选择"),
            FILE_CHOOSER_REQUEST_CODE
        )
    }

    /**
     * 显示文件选择列表
     */
    private fun showChooserDialog(callback: ValueCallback<Array<Uri>>) {
        filesCallback = callback
        // Both setCancelable(false) and setCanceledOnTouchOutside(false) keep the sheet open on
        // back presses and outside touches, so the two items and the cancel listener are what
        // settle filesCallback.
        ActionSheet(context).build()
            .addItem("拍照", "#333333", CameraClickListener(this))
            .addItem("从相册选择", "#333333", AlbumClickListener(this))
            .setOnCancelListener(object : ActionSheet.OnCancelListener {
                override // 如果选择取消，记得释放资源，否则下次将无法继续选取
                fun onCancel() {
                    if (filesCallback != null) {
                        filesCallback?.onReceiveValue(arrayOf())
                        filesCallback = null
                    }

                }
            })
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .show()
    }

    /**
     * 创建WebView并添加到布局
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun initWebView() {
        // An anonymous subclass, so ScreenAdapter.setCustomDensity runs again each time
        // setOverScrollMode is called on this view.
        webView = object : WebView(context) {
            override fun setOverScrollMode(mode: Int) {
                super.setOverScrollMode(mode)
                ScreenAdapter.setCustomDensity(mActivity, 750, 1334)
            }
        }
        webView?.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // Index 0 makes the WebView the first child of rl_web_view, so views declared in the
        // layout draw on top of it.
        rl_web_view.addView(webView, 0)
    }

    private fun initTitleBar() {
        // The left button steps back through page history first. With no history, it finishes the
        // whole activity when the activity was started with forward_page set to true, and
        // otherwise pops this fragment.
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mContent != null && mContent!!.canGoBack()) {
                    mContent?.goBack()
                } else {
                    if (mActivity.intent.getBooleanExtra("forward_page", false)) {
                        mActivity.finish()
                    } else {
                        pop()
                    }
                }
            }
        })
        // The left title, which PageClient labels only when history exists, closes the page in one
        // step without walking back through history.
        title_bar.setLeftTitleClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // REQUEST_CAMERA is handled as the camera result; a missing or absent file still
            // answers the callback with an empty array.
            REQUEST_CAMERA -> // 拍照
                if (filesCallback != null) {
                    val file = cameraFile
                    if (file != null && file.exists()) {
                        LogUtils.logInfo("相机拍摄图片路径>>>" + file.absolutePath)
                        filesCallback?.onReceiveValue(
                            arrayOf(
                                Uri.fromFile(
                                    file
                                )
                            )
                        )
                    } else {
                        filesCallback?.onReceiveValue(arrayOf())
                    }
                    filesCallback = null
                }
            REQUEST_IMAGES -> // 相册
                if (filesCallback != null) {
                    if (data != null) {
                        var imagePath: String? = null
                        // Each selected Image overwrites imagePath, so only the last path is
                        // passed on; with three images selected, the page receives one Uri, for
                        // the third.
                        for (i in data.getParcelableArrayListExtra<Image>("select_result")) {
                            LogUtils.logInfo("选择的图片路径>>>" + i.path)
                            imagePath = i.path
                        }
                        if (imagePath != null) {
                            val file = File(imagePath)
                            filesCallback?.onReceiveValue(
                                arrayOf(
                                    Uri.fromFile(
                                        file
                                    )
                                )
                            )
                        } else {
                            filesCallback?.onReceiveValue(arrayOf())
                        }
                    } else {
                        filesCallback?.onReceiveValue(arrayOf())
                    }
                    filesCallback = null
                }
            // 0x05 is 5, distinct from REQUEST_CAMERA (2) and REQUEST_IMAGES (3). A cancelled or
            // failed pick passes null to the callback.
            FILE_CHOOSER_REQUEST_CODE -> if (fileCallback != null) {
                var result: Uri? = null
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.data
                }
                fileCallback?.onReceiveValue(result)
                fileCallback = null
            }
            else -> {}
        }
    }

    /**
     * Returning true consumes the back press after stepping back in history; false lets the
     * fragment framework handle it as usual.
     */
    override fun onBackPressedSupport(): Boolean {
        return if (webView != null && webView!!.canGoBack()) {
            webView?.goBack()
            true
        } else {
            false
        }
    }

    /**
     * destroy() runs before the view is detached, and removeAllViews also drops any other children
     * of rl_web_view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (webView != null) {
            webView?.destroy()
        }
        rl_web_view.removeAllViews()
    }

    /**
     * WebView setup waits for the enter animation to end, so settings and both clients are in
     * place before a subclass loads content after calling super.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        initWebSettings()
        initChromeClient()
        webView?.webChromeClient = chromeClient
        webView?.webViewClient = PageClient()
    }

    /**
     * pauseTimers and resumeTimers act on every WebView in the process, so hiding this fragment
     * also stalls JavaScript timers in other WebViews.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        if (webView != null) {
            webView?.onPause()
            webView?.pauseTimers()
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        if (webView != null) {
            webView?.onResume()
            webView?.resumeTimers()
        }
    }

    /**
     * showTitleBar is read here, so setting it has an effect only before initView runs.
     */
    override fun initView(savedInstanceState: Bundle?) {
        if (showTitleBar) setTitleBarColor(R.color.title_bar_color) else {
            ViewUtils.setVisible(title_bar,false)
        }

        //获取传递的数据
        url = arguments.getString(EXTRA_URL)
        title = arguments.getString(EXTRA_TITLE)
        //配置WebView
        initWebView()

        //配置TitleBAr
        initTitleBar()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_base_web
    }

    /**
     * Subclasses can read the client but cannot assign it; only initChromeClient assigns it, and
     * it stays null until onEnterAnimationEnd.
     */
    protected var chromeClient: ChromeClient? = null
        private set

    /**
     * 初始化WebChromeClient
     */
    protected fun initChromeClient() {
        chromeClient = ChromeClient()
    }

    protected fun initWebSettings() {
        val settings = webView?.settings

        // Images load automatically only from KitKat onward; on older releases automatic loading
        // is switched off.
        settings?.setLoadsImagesAutomatically(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        settings?.javaScriptEnabled = true
        settings?.domStorageEnabled = true
        // The cache size is 1024 * 1024 * 8 = 8,388,608 bytes, kept under the activity's cache
        // directory.
        settings?.setAppCacheMaxSize((1024 * 1024 * 8).toLong())
        val appCachePath = mActivity.cacheDir.absolutePath
        settings?.setAppCachePath(appCachePath)
        settings?.allowFileAccess = true
        settings?.setAppCacheEnabled(true)
    }

    /**
     * 加载进度、网页标题与文件选择
     */
    open inner class ChromeClient : WebChromeClient() {

        /**
         * At 100 the bar hides. Any lower value shows it again if it was hidden and sets the
         * value; for example, 35 after a finished load brings the bar back at 35.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                pb_web.visibility = View.GONE
            } else {
                if (View.GONE == pb_web.visibility) {
                    pb_web.visibility = View.VISIBLE
                }
                pb_web.progress = newProgress
            }
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView, urlTitle: String) {
            super.onReceivedTitle(view, urlTitle)
            LogUtils.logInfo("网页标题>>>" + urlTitle)
            // The title argument wins; without it, the bar shows each page title as it arrives.
            title_bar.setTitle(if (title == null) urlTitle else title)
        }

        //为 <input type="file"/> html控件显示选择列表
        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            // Returning true takes ownership of filePathCallback, so it must later receive a
            // value. fileChooserParams is ignored, and the camera/album sheet always appears.
            showChooserDialog(filePathCallback)
            return true
        }

        /**
         * Every openFileChooser overload routes the single-Uri callback to startFileChooser and
         * ignores type and capture.
         */
        fun openFileChooser(filePathCallback: ValueCallback<Uri>) {
            startFileChooser(filePathCallback)
        }

        fun openFileChooser(filePathCallback: ValueCallback<Uri>, type: String) {
            startFileChooser(filePathCallback)
        }

        override fun openFileChooser(filePathCallback: ValueCallback<Uri>, type: String, capture: String) {
            startFileChooser(filePathCallback)

        }
    }

    inner class PageClient : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            LogUtils.logInfo("网页链接>>>" + url)
            // Shows 关闭 only while there is history, which gives a way out past the back button's
            // page-by-page steps.
            if (mContent != null && mContent!!.canGoBack()) {
                title_bar.setLeftTitle("关闭")
            } else {
                title_bar.setLeftTitle("")
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            LogUtils.logInfo("url>>>>$url")
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            //网页链接在当前WebView中加载
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view?.loadUrl(url)
                return true
            }
            //处理app支付跳转
            if (url.contains("alipays://")) {
                // An exception from parsing or starting the activity, such as no installed app
                // handling the scheme, is printed, and the URL still counts as handled.
                try {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
            //处理拨打电话
            if (url.startsWith("tel:")) {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                return true
            }
            // Any other scheme gets the default WebViewClient decision.
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    /**
     * 拍照的点击事件
     */
    private class CameraClickListener(private val mFragment: WebFragment) : ActionSheet.OnItemClickListener {

        /**
         * These are nested, not inner, classes, so the fragment is reached through the mFragment
         * and mClickListener references that are passed in.
         */
        override fun onClick(position: Int) {
            XXPermissions.with(mFragment.mActivity)
                .permission(Manifest.permission.CAMERA)
                .request(CameraPermissionCallback(this))
        }

        private class CameraPermissionCallback(private val mClickListener: CameraClickListener) : OnPermission {
            /**
             * isAll is ignored, so any grant starts the camera.
             */
            override fun hasPermission(granted: List<String>, isAll: Boolean) {
                mClickListener.mFragment.startCamera()
            }

            override fun noPermission(denied: List<String>, quick: Boolean) {
                // The page is answered, so its file input opens again.
                mClickListener.mFragment.filesCallback?.onReceiveValue(arrayOf())
                mClickListener.mFragment.filesCallback = null
                // The positive button opens the app's permission settings. The file input is
                // already answered by then, so the page needs a fresh tap after returning.
                MessageDialog(mClickListener.mFragment.context)
                    .build()
                    .setTitle("温馨提示")
                    .setMessage(mClickListener.mFragment.getString(R.string.apply_permission_camera_hint))
                    .setNegativeButton(mClickListener.mFragment.getString(R.string.cancel),null)
                    .setPositiveButton(
                        "带我去设置",
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                XXPermissions.gotoPermissionSettings(
                                    mClickListener.mFragment.context
                                )
                            }
                        })
                    .show()
            }
        }
    }

    /**
     * 相册的点击事件
     */
    private class AlbumClickListener(private val mFragment: WebFragment) : ActionSheet.OnItemClickListener {

        /**
         * Asks for the storage group before opening the album picker.
         */
        override fun onClick(position: Int) {
            XXPermissions.with(mFragment.mActivity)
                .permission(Permission.Group.STORAGE)
                .request(AlbumPermissionCallback(this))
        }

        private class AlbumPermissionCallback(private val mClickListener: AlbumClickListener) : OnPermission {
            override fun hasPermission(granted: List<String>, isAll: Boolean) {
                mClickListener.mFragment.startAlbum(1, true)
            }

            override fun noPermission(denied: List<String>, quick: Boolean) {
                // The page is answered, so its file input opens again.
                mClickListener.mFragment.filesCallback?.onReceiveValue(arrayOf())
                mClickListener.mFragment.filesCallback = null
                MessageDialog(mClickListener.mFragment.context)
                    .build()
                    .setTitle("温馨提示")
                    .setMessage(mClickListener.mFragment.getString(R.string.apply_permission_storage_hint))
                    .setNegativeButton(mClickListener.mFragment.getString(R.string.cancel),null)
                    .setPositiveButton(
                        "带我去设置",
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                XXPermissions.gotoPermissionSettings(
                                    mClickListener.mFragment.context
                                )
                            }
                        })
                    .show()
            }
        }
    }

    /**
     * EXTRA_URL and EXTRA_TITLE are the argument keys that initView reads.
     */
    companion object {
        /**
         * 网页链接
         */
        const val EXTRA_URL = "url"

        /**
         * 网页标题
         */
        const val EXTRA_TITLE = "title"

        // 文件选择器请求码
        const val FILE_CHOOSER_REQUEST_CODE = 0x05
    }
}
