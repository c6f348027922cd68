/*
 * Supplies the four pages of the new-car ViewPager and their tab titles, with the order in titles
 * matching the branches of getItem.
 */
package com.zalnevex.app.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.zalnevex.app.ui.cars.CarBargainFragment
import com.zalnevex.app.ui.cars.CarBrandFragment
import com.zalnevex.app.ui.cars.CarProductFragment
import com.zalnevex.app.ui.cars.CarTrailerFragment

/**
 * 新车页ViewPager适配器
 *
 * 职责：为新车页ViewPager提供四个Fragment页面的创建和标题绑定。
 *
 * 页面顺序（从左到右）：
 * 0. 报价大全（CarBrandFragment）
 * 1. 成品车（CarProductFragment）
 * 2. 特价车（CarBargainFragment）
 * 3. 挂车（CarTrailerFragment）
 *
 * 设计要点：
 * - getCount()返回titles数组长度，与页面标题数一致
 * - getItem()通过position区分返回对应的Fragment实例
 */
class NewCarPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    /** ViewPager各页的标题列表 */
    private val titles = arrayOf("报价大全", "成品车", "特价车", "挂车")
    override fun getCount(): Int {
        return titles.size
    }

    /**
     * FragmentStatePagerAdapter may call this again after a page's state was saved, and each call
     * builds a new fragment with its own empty Bundle.
     */
    override fun getItem(position: Int): Fragment {
        val data = Bundle()
        return when (position) {
            0 -> CarBrandFragment.newInstance(data)
            1 -> CarProductFragment.newInstance(data)
            2 -> CarBargainFragment.newInstance(data)
            else -> CarTrailerFragment.newInstance(data)
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
