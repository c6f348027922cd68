/*
 * Entry screen with two publishing routes: a car listing opened in CarEditFragment, or a video
 * opened in VideoPubFragment. Video is refused with a toast when the app config sets isvideo to 1
 * and the current user's isvip is not "2". The tip text comes from the app config once the enter
 * animation ends.
 */
package com.zalnevex.app.ui.cars

import android.os.Bundle
import android.view.View
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.CommonUtils
import com.zalnevex.app.CarApplication
import com.zalnevex.app.R
import com.zalnevex.app.UserManager
import kotlinx.android.synthetic.main.fragment_select_pub.*

class SelectPubFragment : BaseFragment(), View.OnClickListener {

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_publish_car -> {
                val bundle = Bundle().apply {
                    // CarEditFragment reads this business_type value from the bundle.
                    putInt("business_type", 1)
                }
                start(CarEditFragment.newInstance(bundle))
            }
            R.id.tv_publish_video -> {
                val config = CarApplication.instance?.appConfig
                // With no config loaded the comparison is false and video is allowed; with isvideo
                // 1 and isvip "1" it is refused, with isvideo 0 it is allowed.
                if (config?.isvideo == 1 && UserManager.getUser().isvip != "2") {
                    CommonUtils.showToast(appContext, "暂无发布视频权限")
                    return
                }
                start(VideoPubFragment())
            }
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        val appConfig = CarApplication.instance?.appConfig
        // Left blank when the application config is not loaded.
        tv_publish_tips.text = appConfig?.iscarContent
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.apply {
            setLeftLayoutClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    pop()
                }
            })
        }

        tv_publish_video.setOnClickListener(this)
        tv_publish_car.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_pub
    }
}
