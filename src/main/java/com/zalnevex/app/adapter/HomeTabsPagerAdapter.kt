/*
 * Supplies five home tab pages, mapping each position to a fragment factory and to a title in the
 * titles array. The count comes from that array, so adding a tab means adding both a title and a
 * branch in getItem. As a FragmentStatePagerAdapter it can destroy and recreate pages, so getItem
 * builds a fresh fragment on each call.
 */
package com.zalnevex.app.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.zalnevex.app.CarApplication
import com.zalnevex.app.ui.index.IndexFragment
import com.zalnevex.app.ui.index.NewsFragment
import com.zalnevex.app.ui.index.PostFragment
import com.zalnevex.app.ui.index.RecoFragment
import com.zalnevex.app.ui.index.VideoFragment

class HomeTabsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val titles = arrayOf("首页", "视频", "新闻", "推荐", "求购")


    override fun getCount(): Int {
        return titles.size
    }

    override fun getItem(position: Int): Fragment {
        // Position 4, and any value above 3, falls to the else branch and gets a PostFragment.
        when (position) {
            0 -> return IndexFragment.newInstance()
            1 -> return VideoFragment.newInstance()
            2 -> {
                val args = Bundle()
                // The news url is read from the application config when the page is created; if
                // the instance or config is null, the bundle holds null under "url".
                args.putString("url", CarApplication.instance?.appConfig?.newurl)
                return NewsFragment.newInstance(args)
            }
            3 -> return RecoFragment.newInstance()
            else -> return PostFragment.newInstance()
        }
    }


    /**
     * Indexes titles directly, so a position outside 0..4 throws.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }


}
