/*
 * Chooses the main screen's root fragment on a fresh start. A non-empty "link" extra becomes the
 * "url" argument of a WebViewFragment root. Without it, MainFragment is the root. Only on that
 * MainFragment path, and only while the session reports a first run, an uncancelable agreement
 * dialog appears. Accepting clears the first-run flag and refusing finishes the activity, so the
 * app is unusable until the user agrees. Fragment animations are horizontal.
 */
package com.zalnevex.app.ui

import android.content.Intent
import android.os.Bundle
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.fragmentation.anim.DefaultHorizontalAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.utils.StatusBarUtil
import com.zalnevex.app.R
import com.zalnevex.app.UserSession
import com.zalnevex.app.widget.AgreementDialog
import android.view.View
import com.zalnevex.app.ui.main.MainFragment
import com.zalnevex.app.ui.web.WebViewFragment

class MainActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTranslucentStatus(this)
        mStatusBarLightMode = StatusBarUtil.setStatusBarLightMode(this, true)
        if (savedInstanceState == null) {
            // A non-null result means the intent carried a link. A null result falls through to
            // the normal main screen.
            val supportFragment = createFragmentFromIntent(intent)
            if (supportFragment == null) {
                loadRootFragment(R.id.fl_content, MainFragment.newInstance())
                // 首次运行时先同意用户协议和隐私政策
                if (UserSession.getInstance()?.isFirstRun() != false) {
                    // isFirstRun() != false is true both for true and for a missing session, so a
                    // null UserSession still shows the dialog. In that case the safe call in the
                    // positive button stores nothing.
                    AgreementDialog(this).show().setAgreementText()
                        .setPositiveButton(View.OnClickListener { UserSession.getInstance()?.setFirstRun(false) })
                        .setNegativeButton(View.OnClickListener { finish() }).setCancelable(false).display()
                }
            } else {
                loadRootFragment(R.id.fl_content, supportFragment)
            }
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * 返回Fragment
     */
    private fun createFragmentFromIntent(intent: Intent): BaseFragment? {
        // Only the "link" extra is inspected. A null result tells initView to load MainFragment
        // and possibly show the agreement dialog.
        var fragment: BaseFragment?
        val link = intent.getStringExtra("link")

        // Both a missing extra and "" end up as null here, so a blank link never opens an empty
        // web page.
        if (link != null && link.isNotEmpty()) {
            // 访问web
            var args = Bundle()
            args.putString("url", link)
            fragment = WebViewFragment.newInstance(args)
        } else {
            fragment = null
        }
        return fragment
    }

    companion object
}
