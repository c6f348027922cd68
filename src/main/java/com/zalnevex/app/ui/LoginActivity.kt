/*
 * Hosts the login flow. On a fresh start it loads LoginFragment into fl_content, with a
 * translucent light status bar and horizontal fragment animations. Back presses pop the fragment
 * stack while it holds more than one entry; otherwise the activity finishes with a close
 * animation.
 */
package com.zalnevex.app.ui

import android.os.Bundle
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.fragmentation.anim.DefaultHorizontalAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.utils.StatusBarUtil
import com.zalnevex.app.R
import com.zalnevex.app.ui.person.LoginFragment

class LoginActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTranslucentStatus(this)
        mStatusBarLightMode = StatusBarUtil.setStatusBarLightMode(this, true)
        // Skipped when restoring, because the fragment manager brings back the existing fragments
        // and loading again would add a second root.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_content, LoginFragment.newInstance())
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onBackPressedSupport() {
        // One entry means only the root login fragment is left, so the activity finishes instead
        // of popping it.
        if (supportFragmentManager.backStackEntryCount > 1) {
            pop()
        } else {
            finishWithAnimation()
        }
    }

    private fun finishWithAnimation() {
        finish()
        // overridePendingTransition has to come right after finish() to replace the default exit
        // animation for this close.
        overridePendingTransition(R.anim.activity_close_pop_enter, R.anim.activity_close_pop_exit)
    }
}
