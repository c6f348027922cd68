/*
 * Hosts four tab pages (HomeFragment, UsedFragment, NewFragment, MineFragment) in one container
 * and switches between them from a bottom tab bar, keeping the selected index across state
 * restoration. On creation it builds or recovers the four children, marks the current tab and asks
 * MainPresenter to load the app config. It also listens on RxBus for StartBrotherEvent, which it
 * turns into start calls, and for a logout string, which clears the session and reopens login.
 * Both subscriptions are bound to this fragment and disposed when its view is destroyed. Leaving
 * needs two back presses within two seconds.
 */
package com.zalnevex.app.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.litedao.LiteDao
import com.renvafen.utils.CommonUtils
import com.renvafen.utils.LogUtils
import com.zalnevex.app.R
import com.zalnevex.app.UserManager
import com.zalnevex.app.UserSession
import com.zalnevex.app.base.AbstractValueObserver
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.SchedulerTransformers
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.LoginActivity
import com.zalnevex.app.ui.home.HomeFragment
import com.zalnevex.app.ui.home.MineFragment
import com.zalnevex.app.ui.home.NewFragment
import com.zalnevex.app.ui.home.UsedFragment
import com.zalnevex.app.widget.MainTabView

class MainFragment : MVVMFragment<MainPresenter>(), View.OnClickListener {

    /**
     * Index into fragments and into the bottom tab bar's children; it starts at 0 and is saved
     * under "currentTabIndex".
     */
    private var currentTabIndex = 0
    /**
     * Slots 0 to 3 hold HomeFragment, UsedFragment, NewFragment and MineFragment; this order must
     * match the tab bar's children and the indices used in onClick.
     */
    private val fragments = arrayOfNulls<BaseFragment>(4)
    /**
     * Time in ms of the last back press that only showed the exit toast; 0 means there has been
     * none yet.
     */
    private var lastBackPressTime = 0L

    protected override fun getLayoutId() = R.layout.fragment_main

    override fun createPresenter(): MainPresenter {
        return MainPresenter(hostContext)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Forwards each result to all four tabs, skipping empty slots, so whichever child made the
        // request can handle it.
        for (fragment in fragments) {
            fragment?.onFragmentResult(requestCode, resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Read back in initFragments so that a recreated fragment reopens the same tab.
        outState?.putInt("currentTabIndex", currentTabIndex)
    }

    override fun initFragments(savedInstanceState: Bundle?) {
        // A fresh start creates and loads all four. After recreation the children already exist,
        // so they are looked up by class instead of being created again.
        if (savedInstanceState == null) {
            fragments[0] = HomeFragment.newInstance()
            fragments[1] = UsedFragment.newInstance()
            fragments[2] = NewFragment.newInstance()
            fragments[3] = MineFragment.newInstance()
            // 0 is passed along with the four fragments, the same value that currentTabIndex
            // starts at.
            loadMultipleRootFragment(
                R.id.fragment_container, 0,
                fragments[0],
                fragments[1],
                fragments[2],
                fragments[3]
            )
        } else {
            LogUtils.logInfo("从系统恢复..................")
            // getInt returns 0 when the key is absent, which falls back to the first tab.
            currentTabIndex = savedInstanceState.getInt("currentTabIndex")
            fragments[0] = findChildFragment(HomeFragment::class.java)
            fragments[1] = findChildFragment(UsedFragment::class.java)
            fragments[2] = findChildFragment(NewFragment::class.java)
            fragments[3] = findChildFragment(MineFragment::class.java)
        }
        // initView reads currentTabIndex and the restored slots, so it must run after both are
        // set.
        initView()
    }

    private fun switchTab(index: Int) {
        // Selecting the current tab does nothing; otherwise index must be 0 to 3. It shows the new
        // fragment and hides the old one, then moves the selected state from the old tab child to
        // the new one. currentTabIndex is updated last because both earlier steps need the old
        // value.
        if (currentTabIndex != index) {
            showHideFragment(fragments[index], fragments[currentTabIndex])
            var childAt: View = requireView().findViewById<LinearLayout>(R.id.ll_main_bottom_tab)
                .getChildAt(currentTabIndex)
            childAt.isSelected = false
            childAt = requireView().findViewById<LinearLayout>(R.id.ll_main_bottom_tab).getChildAt(index)
            childAt.isSelected = true
            currentTabIndex = index
        }
    }

    /**
     * 切换到指定 Tab
     */
    fun selectTab(index: Int) {
        switchTab(index)
    }

    /**
     * 切换到新车 Tab，并延迟选中新车页内的子 Tab
     * @param subTabIndex 新车页的子 Tab 索引
     */
    fun switchToNewTabDelayed(subTabIndex: Int) {
        selectTab(2)
        // After a restore this slot may be null, and the type check then skips the post. The
        // sub-tab is selected 200 ms later through handler, after the tab switch above.
        val newFragment = fragments[2]
        if (newFragment is NewFragment) {
            handler.postDelayed({
                newFragment.selectTab(subTabIndex)
            }, 200)
        }
    }

    private fun initView() {
        val childAt: View =
            requireView().findViewById<LinearLayout>(R.id.ll_main_bottom_tab).getChildAt(currentTabIndex)
        childAt.isSelected = true
        requireView().findViewById<MainTabView>(R.id.btn_container_index).setOnClickListener(this)
        requireView().findViewById<MainTabView>(R.id.btn_container_new).setOnClickListener(this)
        requireView().findViewById<MainTabView>(R.id.btn_container_used).setOnClickListener(this)
        requireView().findViewById<MainTabView>(R.id.btn_container_mine).setOnClickListener(this)

        // If presenter is null, the config is not loaded.
        presenter?.loadAppConfig()
    }

    override fun onClick(v: View) {
        // Button ids map to slots as index to 0, used to 1, new to 2 and mine to 3; clicks on any
        // other view are ignored.
        when (v.id) {
            R.id.btn_container_index -> switchTab(0)
            R.id.btn_container_used -> switchTab(1)
            R.id.btn_container_new -> switchTab(2)
            R.id.btn_container_mine -> switchTab(3)
            else -> {}
        }
    }

    /**
     * 事件订阅
     */
    override fun subscribeEvents() {
        super.subscribeEvents()

        RxBus.getInstance().bindDisposable(
            this,
            RxBus.getInstance().observeEvents(StartBrotherEvent::class.java)
                .subscribeWith(object : AbstractValueObserver<StartBrotherEvent>() {
                    override fun onValue(event: StartBrotherEvent) {
                        // Example: launchMode 5 with requestCode -1 starts with mode 0. Any
                        // requestCode other than -1 goes to startForResult and ignores launchMode.
                        // When both are -1, the plain start is used.
                        if (event.launchMode == -1 && event.requestCode == -1) {
                            start(event.targetFragment)
                        } else if (event.requestCode == -1) {
                            when (event.launchMode) {
                                1    -> start(event.targetFragment, 1)
                                2    -> start(event.targetFragment, 2)
                                else -> start(event.targetFragment, 0)
                            }
                        } else {
                            startForResult(event.targetFragment, event.requestCode)
                        }
                    }
                })
        )

        // 登出事件处理：清理数据并跳转登录页
        RxBus.getInstance().bindDisposable(
            this,
            RxBus.getInstance().observeEvents(String::class.java)
                .compose(SchedulerTransformers.ioToMain())
                .subscribeWith(object : AbstractValueObserver<String>() {
                    override fun onValue(type: String) {
                        when (type) {
                            "user_logout" -> {
                                // This logs out a logged-in user. Other strings on the bus are
                                // ignored.
                                if (UserSession.getInstance()?.isLogin() == true) {
                                    // Order: pop to root, clear the session, the user and cookies,
                                    // and refresh LiteDao. Then start a fresh MainFragment with
                                    // mode 2 and open LoginActivity.
                                    hostActivity.popToRoot()
                                    UserSession.getInstance()?.setLogin(false)
                                    UserSession.getInstance()?.clearUserId()
                                    UserManager.clearUser()
                                    LiteDao.refreshLiteDao()
                                    UserManager.clearCookies(hostContext)
                                    // 重新启动自身
                                    start(MainFragment(), 2)
                                    // 跳转登录页
                                    startActivity(Intent(hostContext, LoginActivity::class.java))
                                }
                            }
                        }
                    }
                })
        )
    }

    /**
     * 处理 Fragment 双击返回键退出应用
     */
    override fun onBackPressedSupport(): Boolean {
        // Example: a first press at 5000 ms with a last time of 0 gives 5000, which is at least
        // 2000, so it shows the toast and stores 5000. A press at 6500 gives 1500, below 2000, so
        // RxBus is reset and the activity finishes.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            // 退出应用
            RxBus.getInstance().reset()
            hostActivity.finish()
        } else {
            lastBackPressTime = System.currentTimeMillis()
            CommonUtils.showToast(hostContext, "再按一次退出程序")
        }
        // Returns true on both branches, so the back press is never passed on.
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases both subscriptions that subscribeEvents bound to this fragment.
        RxBus.getInstance().disposeFor(this)
    }

    companion object {
        fun newInstance(): MainFragment {
            val bundle = Bundle()
            val fragment = MainFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
