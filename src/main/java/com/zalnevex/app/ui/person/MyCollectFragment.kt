/*
 * Shows the user's favourited cars in a paged, pull-to-refresh RecyclerView whose rows get a swipe
 * touch listener. Pulling restarts paging through resetLoadMore. Both resetLoadMore and
 * loadNextPage request a page from lastAutoId through loadCollectList. Page results come back
 * through presenter observables registered in onPresenterReady and are handed to onDataLoaded.
 * Tapping a row opens the car's detail page. Deleting a row calls cancelCollect and removes the
 * row locally at once, and the success observer then only shows a toast.
 */
package com.zalnevex.app.ui.person

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.CommonUtils
import com.zalnevex.app.R
import com.zalnevex.app.adapter.CollectListAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.CollectListEntity
import com.zalnevex.app.ui.cars.CarDetailFragment
import com.zalnevex.app.widget.SwipeItemLayout
import kotlinx.android.synthetic.main.fragment_my_collect.*

/**
 * 我的收藏
 */
class MyCollectFragment : BaseListFragment<CollectListAdapter,CollectListEntity,PersonPresenter>(){

    override fun getLayoutId() = R.layout.fragment_my_collect

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The first page is requested only once this refresh starts after the enter animation.
        pr_layout.autoRefresh()
    }

    override fun initView(savedInstanceState: Bundle?) {
        this.setStatusBarColor(R.color.title_bar_color)

        //左侧标题
        title_bar.setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })

        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetLoadMore()
            }
        })
    }

    override fun onItemsChanged(list: ArrayList<CollectListEntity>) {
        // The chain is built only on the first call; afterwards only the outer wrapper is
        // notified.
        if (listAdapter == null) {
            listAdapter = CollectListAdapter(context, list, R.layout.recycler_item_my_collect)
            initLayoutManager(rv_collect_list, RecyclerView.VERTICAL)
            val emptyWrapper = object : EmptyWrapper(context, listAdapter) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView
                            .findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无数据"
                }
            }
            emptyWrapper.setEmptyView(R.layout.view_loading_data_empty)
            loadMoreWrapper = createLoadMoreWrapper(emptyWrapper)
            rv_collect_list.adapter = loadMoreWrapper
            // Added inside the first-call branch, so the swipe listener is registered once and not
            // again on later data changes.
            rv_collect_list.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(context))
            listAdapter?.setOnCollectActionListener(object : CollectListAdapter.OnCollectActionListener{
                override fun onItemClick(item: CollectListEntity) {
                    val args = Bundle()
                    // If carInformationRecord is null, car_id is null in the bundle given to
                    // CarDetailFragment.
                    args.putString("car_id", item.carInformationRecord?.id)
                    val fragment = CarDetailFragment.newInstance(args)
                    start(fragment)
                }
                override fun onDeleteClick(item: CollectListEntity) {
                    if (presenter != null) {
                        // cancelCollect is sent only when a presenter exists, but the row below is
                        // removed either way.
                        presenter?.cancelCollect(item.carInformationRecord?.id)
                    }
                    // The row leaves items right away, without waiting for the presenter's
                    // result. The outermost wrapper is then notified so the RecyclerView redraws.
                    items.remove(item)
                    loadMoreWrapper?.notifyDataSetChanged()
                }
            })
        } else {
            loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun resetLoadMore() {
        super.resetLoadMore()
        // Uses whatever lastAutoId holds after super.resetLoadMore(); loadNextPage sends the same
        // request.
        presenter?.loadCollectList(lastAutoId)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        presenter?.loadCollectList(lastAutoId)
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        observeData(presenter?.loadedObservable, object : ValueListener<Any> {
            override fun onChanged(value: Any) {
                // Ends the pull-refresh indicator once the presenter reports that a load has
                // finished.
                pr_layout.finishRefresh()
            }
        })
        observeData(presenter?.getCollectListData(), object : ValueListener<List<CollectListEntity>> {
            override fun onChanged(value: List<CollectListEntity>) {
                onDataLoaded(value)
            }
        })
        // This only shows a toast. The list is not reloaded, since onDeleteClick already dropped the
        // row.
        observeData(presenter?.successObservable, object : ValueListener<Any> {
            override fun onChanged(value: Any?) {
                CommonUtils.showToast(context, "已取消收藏")
            }
        })

        observeData(presenter?.errorObservable, object : ValueListener<String> {
            override fun onChanged(value: String) {
                // cancelCollect failures also arrive here. The toast shows the message, but the
                // row already removed from items is not put back.
                pr_layout.finishRefresh()
                CommonUtils.showToast(context, value)
            }
        })
    }

    override fun createPresenter(): PersonPresenter? {
        return PersonPresenter(context)
    }
}
