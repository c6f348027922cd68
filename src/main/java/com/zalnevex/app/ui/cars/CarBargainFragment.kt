/*
 * Shows car supply-and-demand entries in a pull-to-refresh list backed by CarViewModel. A refresh
 * calls resetLoadMore and paging calls loadNextPage, and both issue the same fetchCarList(0,
 * lastAutoId, 3) request. Observed carList values go to the base class's onDataLoaded, and
 * onItemsChanged builds the adapter chain on its first call and afterwards only notifies. The
 * loaded and error streams both stop the refresh indicator. Item taps and the publish button post
 * StartBrotherEvent through RxBus to open the detail or edit screen.
 */
package com.zalnevex.app.ui.cars

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.CommonUtils
import com.zalnevex.app.R
import com.zalnevex.app.UserManager
import com.zalnevex.app.adapter.BargainCarListAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.widget.DividerItemDecoration
import kotlinx.android.synthetic.main.fragment_car_bargain.*

/**
 * Description: 车辆供需
 *
 */
class CarBargainFragment : BaseListFragment<Any, CarListEntity, CarViewModel>() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first fetch relies on the refresh listener from setupListeners. Its onRefresh calls
        // resetLoadMore, which issues fetchCarList.
        UserManager.hookClickListener(mContext, iv_car_publish)

        // 下拉刷新
        pr_layout.autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_car_bargain
    }

    override fun setupListeners(savedInstanceState: Bundle?) {
        // 下拉刷新
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {

            // The super call runs before resetLoadMore, and resetLoadMore then restarts paging
            // from the base state.
            override fun onRefresh() {
                super.onRefresh()
                resetLoadMore()
            }
        })

        // PublishClickListener is a stateless singleton object, so it holds no reference to this
        // fragment.
        iv_car_publish.setOnClickListener(PublishClickListener)

    }

    override fun createPresenter(): CarViewModel {
        return CarViewModel(mContext)
    }

    override fun resetLoadMore() {
        super.resetLoadMore()
        // Same request as loadNextPage. The super call runs first so the fetch sees whatever state
        // it resets.
        presenter
                ?.fetchCarList(0, lastAutoId, 3)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        // Only lastAutoId varies between requests. The 0 and the 3 are passed unchanged on every
        // page.
        presenter
                ?.fetchCarList(0, lastAutoId, 3)
    }

    override fun onItemsChanged(items: ArrayList<CarListEntity>) {
        // Null listAdapter marks the first delivery. Adapter, layout manager, divider and wrappers are
        // built once, and later deliveries only notify. Without this guard every load would add
        // another divider.
        if (listAdapter == null) {
            // The adapter keeps this first items list. Later deliveries only call notify, so new
            // rows appear only if that same list instance is updated.
            listAdapter = BargainCarListAdapter(mContext, items, R.layout.recycler_item_car_bargain)

            initLayoutManager(rv_car_list, LinearLayoutManager.VERTICAL)
            rv_car_list.addItemDecoration(DividerItemDecoration(mContext, 0,
                    1, mContext.resources.getColor(R.color.line_color)))

            // The recycler gets the outermost wrapper, so changes must be notified on
            // loadMoreWrapper, not on listAdapter.
            loadMoreWrapper = createLoadMoreWrapper(object : EmptyWrapper(mContext, listAdapter as RecyclerView.Adapter<*>?) {
                // Runs whenever the empty view is bound and sets its title each time.
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无数据"
                }
            }.apply {

                // This layout must contain tv_empty_title. Otherwise findViewById returns null and
                // the text assignment in onBindEmptyView throws.
                setEmptyView(R.layout.view_loading_data_empty)
            })

            rv_car_list.setAdapter(loadMoreWrapper)


            (listAdapter as BargainCarListAdapter?)?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // If getItem yields null, the bundle gets a null car_id and the detail screen
                    // still opens.
                    val item = (listAdapter as BargainCarListAdapter?)?.getItem(position)
                    // 跳转
                    val args = Bundle()
                    args.putString("car_id", item?.id)
                    // The fragment does not navigate itself. Whichever RxBus subscriber handles
                    // StartBrotherEvent starts CarDetailFragment.
                    RxBus.getInstance().post(StartBrotherEvent(CarDetailFragment.newInstance(args)))
                }
            })
        } else {
            // Only the outermost wrapper is notified, matching the adapter set on rv_car_list.
            loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    /**
     * 发布车源 点击
     */
    private object PublishClickListener : View.OnClickListener {

        override fun onClick(view: View) {
            val args = Bundle()
            args.putInt("business_type", 1)
            args.putInt("car_type", 2)
            // business_type 1 and car_type 2 are fixed for every publish tap.
            RxBus.getInstance().post(StartBrotherEvent(CarEditFragment.newInstance(args)))
        }
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        // Both the loaded and error streams end the refresh animation, so it stops on success and
        // on failure. Only errors show a toast.
        observeData(presenter?.loadedObservable, object : ValueListener<Any?> {
            override fun onChanged(value: Any?) {
                // 下拉刷新 重置
                pr_layout.finishRefresh()
            }
        })
        observeData(presenter?.carList, object : ValueListener<List<CarListEntity>> {
            override fun onChanged(value: List<CarListEntity>?) {
                onDataLoaded(value)
            }
        })
        observeData(presenter?.errorObservable, object : ValueListener<String?> {
            override fun onChanged(value: String?) {
                // 下拉刷新 重置
                pr_layout.finishRefresh()
                CommonUtils.showToast(mContext, value)
            }
        })
    }

    companion object {

        /**
         * Stores args as the fragment's arguments. Nothing in this class reads them.
         */
        fun newInstance(args: Bundle): CarBargainFragment {
            val fragment = CarBargainFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
