/*
 * Shows a menu of car publishing and listing entries, and each tapped entry pushes a new screen
 * that carries a Bundle of fixed integer and string arguments. Listeners are attached in initView.
 * Whether the new-car block is shown is decided later, after the enter animation has ended, from
 * the current user's VIP flag. Publish entries open CarEditFragment or TrailerEditFragment, and
 * list entries open MyCarsFragment. The two new-car entries open WebViewFragment on a page address
 * that ends with the user token.
 */
package com.zalnevex.app.ui.cars

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.widget.AppTitleBar
import com.zalnevex.app.R
import com.zalnevex.app.UserManager
import com.zalnevex.app.ViewUtils
import com.zalnevex.app.ui.person.MyCarsFragment
import com.zalnevex.app.ui.web.WebViewFragment

/**
 * Acts as its own click listener, so onClick routes all eight entries by view id.
 */
class NewCarsFragment : BaseFragment(), View.OnClickListener {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs once the enter animation has finished, so requireView() has a view. Only the string "0"
     * hides the block and any other value shows it, and the flag is read again each time this
     * callback runs.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // 非VIP用户隐藏新车区块
        val isVip = UserManager.getUser().isvip != "0"
        ViewUtils.setVisible(
            requireView().findViewById<FrameLayout>(R.id.fl_new_car),
            isVip
        )
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleBarColor(R.color.title_bar_color)
        // The title bar's left area pops this fragment off the stack, going back to the previous
        // screen.
        requireView().findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener {
            this@NewCarsFragment.pop()
        }
        requireView().findViewById<TextView>(R.id.tv_product_pub).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_product_list).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_bargain_pub).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_bargain_list).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_trailer_pub).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_trailer_list).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_new_pub).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_new_list).setOnClickListener(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_new_cars

    override fun onClick(view: View) {
        // A fresh Bundle is made for each click, so keys from an earlier tap never reach the next
        // screen. An id that matches no branch below creates the Bundle and starts nothing.
        val arguments = Bundle()
        when (view.id) {
            R.id.tv_product_pub -> {
                // The product and bargain publish entries share CarEditFragment and business_type
                // 1 and differ only in car_type, 1 versus 2.
                arguments.putInt("business_type", 1)
                arguments.putInt("car_type", 1)
                start(CarEditFragment.newInstance(arguments))
            }

            R.id.tv_product_list -> {
                arguments.putInt("car_type", 9)
                start(MyCarsFragment.newInstance(arguments))
            }

            R.id.tv_bargain_pub -> {
                arguments.putInt("business_type", 1)
                arguments.putInt("car_type", 2)
                start(CarEditFragment.newInstance(arguments))
            }

            R.id.tv_bargain_list -> {
                // The bargain and trailer lists both pass car_type 0 and differ only in the
                // is_batch string, "3" here and "6" for trailers.
                arguments.putInt("car_type", 0)
                arguments.putString("is_batch", "3")
                start(MyCarsFragment.newInstance(arguments))
            }

            R.id.tv_trailer_pub -> {
                // 发布挂车
                arguments.putInt("business_type", 1)
                // The trailer publish screen gets business_type alone, with no car_type key.
                start(TrailerEditFragment.newInstance(arguments))
            }

            R.id.tv_trailer_list -> {
                // 挂车列表
                arguments.putInt("car_type", 0)
                arguments.putString("is_batch", "6")
                start(MyCarsFragment.newInstance(arguments))
            }

            R.id.tv_new_pub -> {
                // 发布新车
                arguments.putString("url", "https://www.app.example/disCar?toek=" + UserManager.getUserToken())
                start(WebViewFragment.newInstance(arguments))
            }

            R.id.tv_new_list -> {
                // 新车列表
                arguments.putString("url", "https://www.app.example/disCarList?toek=" + UserManager.getUserToken())
                start(WebViewFragment.newInstance(arguments))
            }
        }
    }
}
