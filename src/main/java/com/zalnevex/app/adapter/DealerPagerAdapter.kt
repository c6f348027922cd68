/*
 * Supplies a fixed three-page set of fragments for a dealer screen, with the page count and titles
 * taken from tabTitles. Page 0 gets an empty Bundle. Pages 1 and 2 both build DealerCarsFragment
 * with the same dealer_id and differ only in car_type (0 or 1).
 */
package com.zalnevex.app.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.zalnevex.app.ui.dealer.DealerCarsFragment
import com.zalnevex.app.ui.dealer.DealerProfileFragment

class DealerPagerAdapter(fm: FragmentManager, private val dealerId: String?) :
    FragmentStatePagerAdapter(fm) {

    private val tabTitles = arrayOf("公司介绍", "在售新车", "库存新车")

    override fun getCount(): Int {
        return tabTitles.size
    }

    override fun getItem(position: Int): Fragment {
        val args = Bundle()
        return when (position) {
            0 -> {
                DealerProfileFragment.newInstance(args)
            }

            1 -> {
                // dealerId is nullable and is stored as given, so a null id reaches the fragment
                // as a null dealer_id.
                args.putString("dealer_id", dealerId)
                args.putInt("car_type", 0)
                DealerCarsFragment.newInstance(args)
            }

            else -> {
                args.putString("dealer_id", dealerId)
                args.putInt("car_type", 1)
                DealerCarsFragment.newInstance(args)
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitles[position]
    }
}
