/*
 * Shows a pull-to-refresh list of cars that a HomePresenter loads, using the same refresh, error
 * and adapter flow as the post list. Pull-refresh and load-more both call loadCarList with 0 and
 * lastAutoId. Tapping a row posts a StartBrotherEvent that opens CarDetailFragment with the car's
 * id. A "user_login" bus event makes the existing rows rebind.
 */
package com.zalnevex.app.ui.index

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.utils.CommonUtils
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.zalnevex.app.R
import com.zalnevex.app.adapter.UsedCarListAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.cars.CarDetailFragment
import kotlinx.android.synthetic.main.fragment_recommend.*

class RecoFragment : BaseListFragment<Any, CarListEntity, BasePresenter>() {


    // The synthetic accessors pr_layout and rv_car_list come from this layout.
    override fun getLayoutId(): Int = R.layout.fragment_recommend

    // 首次初始化
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        // 开始刷新
        pr_layout.autoRefresh()
    }

    // Presenter
    override fun createPresenter(): BasePresenter = newPresenter()

    // The casts hold because newPresenter returns a HomePresenter; each listener is registered
    // once, when the presenter is ready.
    override fun onPresenterReady() {
        super.onPresenterReady()

        // 结束刷新
        observeData((presenter as HomePresenter?)?.loadedObservable, object : ValueListener<Any> {
            override fun onChanged(value: Any?) {
                pr_layout.finishRefresh()
            }
        })

        // Car lists, including null, go to the base class's onDataLoaded.
        observeData((presenter as HomePresenter?)?.carListData, object : ValueListener<List<CarListEntity>> {
            override fun onChanged(data: List<CarListEntity>?) {
                onDataLoaded(data)
            }
        })

        observeData((presenter as HomePresenter?)?.errorObservable, object : ValueListener<String> {
            override fun onChanged(value: String?) {
                // pr_layout.finishRefresh() is called here as well as in the loadedObservable listener before
                // the value goes to CommonUtils.showToast.
                pr_layout.finishRefresh()
                CommonUtils.showToast(context, value)
            }
        })
    }

    override fun bindListeners(savedInstanceState: Bundle?) {
        // 刷新组件监听
        pr_layout.setPullRefreshListener(object : com.renvafen.pullrefresh.listener.PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // Pull-refresh reloads cars through resetLoadMore.
                resetLoadMore()
            }
        })
    }

    // The login handler only notifies the wrapper and does not fetch data again.
    override fun initEvents() {
        super.initEvents()
        // After a login event the rows are bound again, without 询底价.
        onBusEvent("user_login") { loadMoreWrapper?.notifyDataSetChanged() }
    }

    // The adapter is built once, over the first list given; later calls only notify the wrapper
    // that the RecyclerView holds.
    override fun onItemsChanged(list: ArrayList<CarListEntity>) {
        if (listAdapter == null) {
            listAdapter = UsedCarListAdapter(context, list, R.layout.recycler_item_recommend)


            initLayoutManager(rv_car_list, RecyclerView.VERTICAL)
            // RecyclerView notifications go through the outer load-more wrapper, which wraps
            // EmptyWrapper around UsedCarListAdapter.
            loadMoreWrapper = createLoadMoreWrapper(object : EmptyWrapper(context, listAdapter as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).text = "暂无数据"
                }
            }.apply { setEmptyView(R.layout.view_loading_data_empty) })
            rv_car_list.adapter = loadMoreWrapper
            (listAdapter as UsedCarListAdapter?)?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, pos: Int) {
                    // If getItem returns null, car?.id puts a null "car_id" into the bundle.
                    val car = (listAdapter as UsedCarListAdapter?)?.getItem(pos)
                    var bundle = Bundle()
                    bundle.putString("car_id", car?.id)
                    // The detail screen opens through RxBus instead of a direct fragment
                    // transaction.
                    RxBus.getInstance().post(StartBrotherEvent(CarDetailFragment.newInstance(bundle)))
                }
            })
            // Returning skips the notify, because the new adapter already holds the list.
            return
        }
        loadMoreWrapper?.notifyDataSetChanged()
    }

    protected fun newPresenter(): HomePresenter = HomePresenter(context)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The arguments are an empty but non-null bundle.
         */
        fun newInstance(): RecoFragment {
            val args = Bundle()

            val fragment = RecoFragment()
            fragment.arguments = args

            return fragment
        }
    }

    // Reset and load-more make the same loadCarList(0, lastAutoId) call after their super calls.
    override fun resetLoadMore() {
        super.resetLoadMore()
        (presenter as HomePresenter?)?.loadCarList(0, lastAutoId)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        (presenter as HomePresenter?)?.loadCarList(0, lastAutoId)

    }
}
