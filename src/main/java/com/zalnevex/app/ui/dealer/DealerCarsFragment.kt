/*
 * Shows a dealer's cars in a vertical list. initViews reads the dealer id and car type from the
 * arguments, onLazyInitView asks the DealerRepository presenter to load them, and the dealerCars
 * observer redraws the list on each change. The adapter is built over this fragment's own
 * ArrayList, so each update empties and refills that list and then only notifies the adapter.
 * Tapping a row starts a WebViewFragment on the parent fragment, with that car's webDealerulr as
 * the url.
 */
package com.zalnevex.app.ui.dealer

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.CommonUtils
import com.zalnevex.app.R
import com.zalnevex.app.ViewUtils
import com.zalnevex.app.adapter.DealerCarsAdapter
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.DealerCarsEntity
import com.zalnevex.app.ui.web.WebViewFragment

/**
 * 4S店车辆列表
 */
class DealerCarsFragment : MVVMFragment<DealerRepository>() {
    /**
     * Backing list for the adapter; it is cleared and refilled rather than replaced, since the
     * adapter is built over this instance.
     */
    private val cars: ArrayList<DealerCarsEntity> = arrayListOf()
    private var adapter: DealerCarsAdapter? = null
    private var dealerId: String? = null
    private var carType: Int = 0

    companion object {
        fun newInstance(args: Bundle): DealerCarsFragment {
            val fragment = DealerCarsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dealer_cars
    }

    override fun initViews(savedInstanceState: Bundle?) {
        dealerId = getArguments().getString("dealer_id")
        // Bundle.getInt returns 0 when car_type is absent, so carType then stays 0.
        carType = getArguments().getInt("car_type")
    }

    protected override fun createPresenter(): DealerRepository {
        return DealerRepository(context)
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        observeData(presenter?.dealerCars, object : ValueListener<List<DealerCarsEntity>> {
            override fun onChanged(value: List<DealerCarsEntity>) {
                cars.clear()
                ViewUtils.addAll(cars, value)
                showCars(cars)
            }
        })

        observeData(presenter?.errorObservable, object : ValueListener<String> {
            override fun onChanged(value: String) {
                // Errors arrive as a message string and are only shown as a toast, so the list
                // keeps its last content.
                CommonUtils.showToast(context, value)
            }
        })
    }

    private fun showCars(cars: ArrayList<DealerCarsEntity>) {
        if (adapter == null) {
            // Built only on the first delivery; later deliveries take the notify branch below.
            adapter = DealerCarsAdapter(context, cars, R.layout.recycler_item_dealer_cars)
            requireView().findViewById<RecyclerView>(R.id.rv_car_list).apply {
                layoutManager = LinearLayoutManager(this@DealerCarsFragment.context)
                adapter = this@DealerCarsFragment.adapter
            }
            adapter?.setOnItemClickListener { _, position ->
                // Dealer car detail
                val entity = adapter?.getItem(position)
                val args = Bundle()
                args.putString("url", entity?.webDealerulr)
                (parentFragment as BaseFragment).start(WebViewFragment.newInstance(args))
            }
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Uses dealerId and carType set in initViews, so this must run after it.
        presenter?.loadDealerCars(dealerId, carType)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
