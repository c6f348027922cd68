/*
 * Shows a dealer's company profile, phone and address in the fragment_dealer_profile layout.
 * Nothing here loads data, so a caller must pass a DealerDetailEntity to bindDealer once the view
 * exists.
 */
package com.zalnevex.app.ui.dealer

import android.os.Bundle
import android.widget.TextView
import com.renvafen.fragmentation.BaseFragment
import com.zalnevex.app.R
import com.zalnevex.app.model.DealerDetailEntity

class DealerProfileFragment : BaseFragment() {

    companion object {
        fun newInstance(args: Bundle): DealerProfileFragment {
            val fragment = DealerProfileFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dealer_profile
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    fun bindDealer(data: DealerDetailEntity) {
        // requireView throws IllegalStateException before the view is created or after
        // onDestroyView, so bindDealer only works while the view is alive.
        requireView().findViewById<TextView>(R.id.tv_dealer_profile).text = data.companyProfile
        requireView().findViewById<TextView>(R.id.tv_dealer_phone).text = data.usertel
        requireView().findViewById<TextView>(R.id.tv_dealer_address).text = data.address
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
