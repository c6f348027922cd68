/*
 * Shows a tab strip over a pager of new-car pages, built lazily so the pager fragments are created
 * only when needed. The build happens on first visibility or earlier, if a caller invokes
 * selectTab first. Both paths check for an existing adapter, so the pager is built once per view.
 * Pages use childFragmentManager, so they are nested under this fragment.
 */
package com.zalnevex.app.ui.home

import android.os.Bundle
import android.support.v4.view.ViewPager

import com.renvafen.fragmentation.BaseFragment
import com.renvafen.tablayout.ScaleTabLayout
import com.zalnevex.app.R
import com.zalnevex.app.adapter.NewCarPagerAdapter

/**
 * A tab strip over a ViewPager of NewCarPagerAdapter pages.
 */
class NewFragment : BaseFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The pager is built on first visibility, not in initView, unless selectTab built it already.
        if (requireView().findViewById<ViewPager>(R.id.vp_new).adapter == null) setupViewPager()
    }

    private fun setupViewPager() {
        // Setting the adapter here is what the null checks in onLazyInitView and selectTab test
        // for.
        requireView().findViewById<ViewPager>(R.id.vp_new).adapter = NewCarPagerAdapter(childFragmentManager)
        requireView().findViewById<ScaleTabLayout>(R.id.tab_new).setViewPager(requireView().findViewById<ViewPager>(R.id.vp_new))
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleBarColor(R.color.title_bar_color)
    }

    /**
     * May run before onLazyInitView, so it builds the pager itself if needed. requireView throws
     * if this fragment has no view yet.
     */
    fun selectTab(position: Int){
        if(requireView().findViewById<ViewPager>(R.id.vp_new).adapter == null)setupViewPager()
        requireView().findViewById<ScaleTabLayout>(R.id.tab_new).currentTab = position
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_new
    }

    companion object {

        fun newInstance(): NewFragment {
            val args = Bundle()
            val fragment = NewFragment()
            fragment.arguments = args
            return fragment
        }
    }


}
