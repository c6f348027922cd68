package com.zalnevex.app.base

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.LogUtils
import com.zalnevex.app.R
import com.zalnevex.app.model.MultiPageEntity
import com.zalnevex.app.network.JsonCallback

/**
 * Keeps the loaded rows in items and pages by the autoId of the last row received.
 */
abstract class BaseListFragment<A, E : MultiPageEntity, T : BasePresenter> : MVVMFragment<T>() {
    protected var lastAutoId: Int = 0
        private set
    // The requests not yet answered from the network, oldest first: true where one asked for a
    // further page.
    private val asked = java.util.ArrayDeque<Boolean>()
    // Further pages asked before the last reset: their answers, still to come, are dropped.
    private var staleMore = 0
    protected var loadMoreWrapper: LoadMoreWrapper? = null
    protected val items = ArrayList<E>()
    protected var listAdapter: A? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    protected fun <VH : RecyclerView.ViewHolder> createLoadMoreWrapper(adapter: RecyclerView.Adapter<VH>?): LoadMoreWrapper {
        return LoadMoreWrapper(context, adapter)
                .setLoadMoreView(R.layout.view_load_more_footer)
                .setNoMoreView(R.layout.view_empty_more_footer)
                .setLoadFailedView(R.layout.view_load_failed_footer)
                .setOnLoadMoreListener(object : LoadMoreWrapper.OnLoadMoreListener {
                    override fun onLoadMore() {
                        // The footer asks for a further page only when no request is unanswered.
                        if (asked.isEmpty()) this@BaseListFragment.loadNextPage()
                    }
                })
    }

    protected fun initLayoutManager(recyclerView: RecyclerView, orientation: Int) {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = orientation
        recyclerView.layoutManager = layoutManager
    }

    protected open fun onItemsChanged(items: ArrayList<E>) {

    }

    // Pages by the autoId of the last item: a further page is appended, a first page replaces the list.
    protected fun onDataLoaded(data: List<E>?) {
        // A cached answer is a first page's, and its network answer follows; any other answer is
        // the oldest request's.
        val fromCache = JsonCallback.deliveringCache
        if (!fromCache && staleMore > 0) {
            staleMore--
            return
        }
        val loadingMore = !fromCache && asked.pollFirst() == true
        if (data != null && !data.isEmpty()) {
            // The next page request starts after this id; it stays at the last non-empty page's
            // value when an empty page arrives.
            lastAutoId = data[data.size - 1].autoId
            if (loadingMore) {
                items.addAll(data)
            } else {
                items.clear()
                items.addAll(data)
                // A fresh first page puts the footer back in its load-more state.
                showLoadMoreFooter(loadMoreWrapper)
            }
            onItemsChanged(items)
        } else if (loadingMore) {
            showNoMoreFooter(loadMoreWrapper)
        } else {
            items.clear()
            onItemsChanged(items)
        }
    }

    protected open fun showLoadMoreFooter(wrapper: LoadMoreWrapper?) {
        if (wrapper != null) {
            wrapper.setLoadMoreState(0)
        }
    }

    protected open fun showNoMoreFooter(wrapper: LoadMoreWrapper?) {
        if (wrapper != null) {
            wrapper.setLoadMoreState(1)
        }
    }

    // A failed request is answered by its failure, which reaches the list through one of its
    // presenter's observers.
    override fun <X> observeData(observable: ObservableValue<X>?, observer: ValueListener<X>) {
        super.observeData(observable, ValueListener<X> { value ->
            if (JsonCallback.deliveringFailure) {
                if (staleMore > 0) staleMore-- else asked.pollFirst()
            }
            observer.onChanged(value)
        })
    }

    /**
     * Call before a refresh so the next result replaces the list and paging restarts from id 0.
     */
    protected open fun resetLoadMore() {
        // The queue starts again with this first page; further pages still unanswered are stale.
        staleMore = asked.count { it }
        asked.clear()
        asked.add(false)
        lastAutoId = 0
    }

    protected open fun loadNextPage() {
        onLoadMore()
    }

    protected open fun onLoadMore() {
        // Overrides must call this, or the result is treated as a first page and replaces the
        // list.
        asked.add(true)
        LogUtils.logInfo("正在加载第: $lastAutoId" + "下的数据.........")
    }

}
