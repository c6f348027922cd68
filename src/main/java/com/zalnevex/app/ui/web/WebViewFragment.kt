/*
 * Loads content once the base class has configured the WebView. It uses raw HTML from the
 * load_local_html argument when that is present, and the url argument otherwise; newInstance
 * attaches that Bundle as the fragment's arguments.
 */
package com.zalnevex.app.ui.web

import android.os.Bundle

class WebViewFragment : WebFragment() {

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        val localHtml = arguments.getString("load_local_html")
        if (localHtml == null) {
            mContent?.loadUrl(url)
        } else {
            mContent?.loadDataWithBaseURL(null, localHtml, "text/html", "UTF-8", null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * @param args 页面参数，含url或html源码
         */
        fun newInstance(args: Bundle): WebViewFragment {
            val fragment = WebViewFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
