/*
 * Shows a web page without the base WebFragment's title bar. The WebView clients are set up and
 * the URL is loaded only on lazy init.
 */
package com.zalnevex.app.ui.index

import android.os.Bundle
import com.zalnevex.app.ui.web.WebFragment

class NewsFragment : WebFragment() {
    companion object {
        fun newInstance(args: Bundle): NewsFragment {
            val fragment = NewsFragment()
            fragment.arguments = args
            return fragment
        }
    }
    override fun initView(savedInstanceState: Bundle?) {
        // This is set before super.initView so that the base class sees it while it builds its
        // views.
        showTitleBar = false
        super.initView(savedInstanceState)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    /* web view logic */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Settings and the chrome client are prepared before the clients are attached and the URL
        // is loaded.
        initWebSettings()
        initChromeClient()
        mContent?.webChromeClient = chromeClient
        mContent?.webViewClient = PageClient()
        mContent?.loadUrl(url)
    }
}
