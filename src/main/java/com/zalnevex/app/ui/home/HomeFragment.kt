/*
 * Hosts the home tab pager and starts a one-time device location lookup that stores the current
 * city on CarApplication. On the first lazy init it requests storage and fine-location permission,
 * then wires HomeTabsPagerAdapter into the ViewPager and the ScaleTabLayout. The location client
 * is created only in the permission-granted callback, and onDestroyView releases it. Tab switches
 * that reach outside this fragment go to a parent MainFragment when there is one.
 */
package com.zalnevex.app.ui.home

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.tablayout.ScaleTabLayout
import com.renvafen.utils.LogUtils
import com.renvafen.widget.MessageDialog
import com.zalnevex.app.CarApplication
import com.zalnevex.app.R
import com.zalnevex.app.adapter.HomeTabsPagerAdapter
import com.zalnevex.app.ui.main.MainFragment

class HomeFragment : BaseFragment(), AMapLocationListener {
    /**
     * Both stay null until permission is granted, so the safe calls below cover a denied or
     * not-yet-answered request.
     */
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null

    companion object {
        fun newInstance(): HomeFragment {

            // Passes an empty arguments bundle, because the fragment needs no parameters.
            val args = Bundle()
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops and destroys the client, then drops both references, so a later startLocation
        // begins with a new client.
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        locationClient = null
        locationOption = null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Called before the pager is set up. The permission result comes back asynchronously, so
        // the tabs are wired without waiting for it.
        requestPermissions()

        requireView().findViewById<ViewPager>(R.id.vp_home).adapter = HomeTabsPagerAdapter(childFragmentManager)
        // The adapter must be set before setViewPager so the tab layout can read the pages.
        requireView().findViewById<ScaleTabLayout>(R.id.tab_home).setViewPager(requireView().findViewById<ViewPager>(R.id.vp_home))
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
    }

    fun setCurrentTab(tabIndex: Int) {
        // Goes through requireView, so this throws if called when the view does not exist.
        requireView().findViewById<ScaleTabLayout>(R.id.tab_home).currentTab = tabIndex
    }
    fun openNewCarTab(subTabIndex: Int) {
        val parentFrag = parentFragment
        // Does nothing unless this fragment is nested directly in a MainFragment.
        if (parentFrag is MainFragment) {
            parentFrag.switchToNewTabDelayed(subTabIndex)
        }
    }

    /**
     * Index 1 is the MainFragment tab of used cars; does nothing under any other parent.
     */
    fun openUsedCarTab() {
        (parentFragment as? MainFragment)?.selectTab(1)
    }

    override fun onLocationChanged(location: AMapLocation?) {
        // An errorCode of 0 marks a successful fix. Anything else, or a null location, takes the
        // logging branch.
        if (location != null && location.errorCode == 0) {
            LogUtils.logDebug("AmapSuccess>>>" + location.toString())
            // The city is written only when CarApplication.instance is not null.
            CarApplication.instance?.city = location.city
        } else {
            // For a null location the safe calls turn both fields into the text "null" in the log
            // message.
            LogUtils.logError(
                "AmapError>>>location Error, ErrCode:"
                        + location?.errorCode + ", errInfo:"
                        + location?.errorInfo
            )
        }
    }

    private fun requestPermissions() {
        // Asks for the storage group and fine location together, and the callback reports the
        // outcome for all of them.
        XXPermissions.with(activity)
            .permission(Permission.Group.STORAGE)
            .permission(Permission.ACCESS_FINE_LOCATION)
            .request(object : OnPermission {
                override fun hasPermission(granted: List<String>, all: Boolean) {
                    // The all flag is not checked, so location starts even if only part of the set
                    // was granted.
                    startLocation()
                }

                override fun noPermission(denied: List<String>, never: Boolean) {
                    // Shows a dialog whose positive button opens this app's system permission
                    // settings. The cancel button just closes it.
                    MessageDialog(mContext)
                        .builder()
                        .title("温馨提示")
                        .message("为了更优质的服务，请准允我们使用此项权限。可在-设置-应用-"
                                + getString(R.string.app_name) + "-权限进行开启!"
                        )
                        .negativeButton(getString(R.string.cancel), null)
                        .positiveButton(
                            "带我去设置",
                            View.OnClickListener { XXPermissions.gotoPermissionSettings(mContext) })
                        .show()
                }
            })
    }

    private fun startLocation() {
        // A new client is built on every grant. An earlier client is not released here, only in
        // onDestroyView.
        locationClient = AMapLocationClient(mContext)
        //设置定位监听
        locationClient?.setLocationListener(this)

        // The options are filled in below and must be applied through setLocationOption before
        // startLocation is called.
        locationOption = AMapLocationClientOption()
        //设置定位模式为Battery_Saving
        locationOption?.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving)
        //设置是否需要显示地址信息
        locationOption?.isNeedAddress = true
        //设置是否单次定位
        locationOption?.isOnceLocation = true
        /**
         * 设置是否使用缓存定位
         */
        locationOption?.isLocationCacheEnable = true
        /**
         * 设置是否开启wifi扫描
         */
        locationOption?.isWifiActiveScan = true
        /**
         * 设置不允许模拟位置
         */
        locationOption?.isMockEnable = false
        /**
         * 设置定位间隔，单位是毫秒
         */
        locationOption?.setInterval(60000)
        /**
         * 给定位客户端对象设置定位参数
         */
        locationClient?.setLocationOption(locationOption)
        /**
         * 启动定位
         */
        locationClient?.startLocation()
    }
}
