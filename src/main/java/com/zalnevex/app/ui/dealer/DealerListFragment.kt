/*
 * Shows the full dealer list with pull to refresh, built on BaseListFragment's shared items list
 * and listAdapter. A pull refresh calls resetLoadMore, which asks the presenter for the whole
 * list. The dealerList observer then replaces items, and onItemsChanged either creates the adapter
 * or notifies it. The refresh indicator is started when the enter animation ends. Tapping a row
 * opens DealerDetailFragment with that dealer's id.
 */
package com.zalnevex.app.ui.dealer

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.CommonUtils
import com.renvafen.widget.AppTitleBar
import com.zalnevex.app.R
import com.zalnevex.app.adapter.DealerListAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.DealerListEntity

/**
 *  Dealer list
 */
class DealerListFragment : BaseListFragment<Any, DealerListEntity, DealerRepository>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_dealer_list
    }

    protected override fun createPresenter(): DealerRepository {
        return DealerRepository(context)
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        observeData(presenter?.dealerList, object : ValueListener<List<DealerListEntity>> {
            override fun onChanged(value: List<DealerListEntity>) {
                // Both the data observer and the error observer end the refresh, so the indicator
                // stops whatever the result.
                requireView().findViewById<PullRefreshLayout>(R.id.pr_layout).finishRefresh()
                // Each delivery replaces the whole list rather than appending to it, so an empty
                // result leaves the list empty.
                items.clear()
                items.addAll(value)
                onItemsChanged(items)
            }
        })

        observeData(presenter?.errorObservable, object : ValueListener<String> {
            override fun onChanged(value: String) {
                requireView().findViewById<PullRefreshLayout>(R.id.pr_layout).finishRefresh()
                CommonUtils.showToast(context, value)
            }
        })
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        // 导航栏返回
        requireView().findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })
        // 刷新
        requireView().findViewById<PullRefreshLayout>(R.id.pr_layout).setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // Going through resetLoadMore means the base class's resetLoadMore runs before the
                // reload in the override below.
                resetLoadMore()
            }
        })
    }

    override fun resetLoadMore() {
        super.resetLoadMore()
        // The repository call takes no arguments, so every refresh requests the same full list.
        presenter?.loadDealerList();
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Starts the refresh indicator only once the entry animation has finished.
        requireView().findViewById<PullRefreshLayout>(R.id.pr_layout).startRefresh()
    }

    override fun onItemsChanged(items: ArrayList<DealerListEntity>) {
        // listAdapter holds the adapter. It is built once over the shared items list, and later changes
        // only notify it.
        if (listAdapter == null) {
            listAdapter = DealerListAdapter(context, items, R.layout.recycler_item_dealer)
            initLayoutManager(requireView().findViewById<RecyclerView>(R.id.rv_dealer_list), RecyclerView.VERTICAL)
            requireView().findViewById<RecyclerView>(R.id.rv_dealer_list).adapter = listAdapter as DealerListAdapter?
            (listAdapter as DealerListAdapter).apply {
                setOnItemClickListener { _, position ->
                    val entity = (listAdapter as DealerListAdapter?)?.getItem(position)
                    val args = Bundle()
                    // Passes the id under dealer_id, the key DealerDetailFragment reads in
                    // initViews.
                    args.putString("dealer_id", entity?.id)
                    start(DealerDetailFragment.newInstance(args))
                }
            }
        } else {
            (listAdapter as DealerListAdapter).notifyDataSetChanged()
        }
    }
}
