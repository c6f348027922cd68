/*
 * Shows the user's browsing records as a pull-to-refresh, paged list, where a tap opens the car's
 * detail page and a delete action drops the row. Each load asks PersonPresenter for record type 0
 * with lastAutoId, and the three observers in onPresenterReady pass results to onDataLoaded or
 * stop the refresh. The base class calls onItemsChanged, which builds the adapter chain and the
 * record listener on the first call and only redraws afterwards. Deleting removes the entry only
 * from the local list, and no request is made in this class.
 */
package com.zalnevex.app.ui.person

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.pullrefresh.listener.PullRefreshListenerAdapter
import com.renvafen.utils.CommonUtils
import com.zalnevex.app.R
import com.zalnevex.app.adapter.RecordListAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.RecordListEntity
import com.zalnevex.app.ui.cars.CarDetailFragment
import com.zalnevex.app.widget.SwipeItemLayout
import kotlinx.android.synthetic.main.fragment_my_record.*

class MyRecordFragment : BaseListFragment<Any, RecordListEntity, PersonPresenter>() {
    override fun getLayoutId() = R.layout.fragment_my_record

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The first load starts after the enter animation, not in initViews.
        pr_layout.autoRefresh()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            pop()
        }

        // A pull runs resetLoadMore, which resets through the base class and requests type 0
        // again.
        pr_layout.setPullRefreshListener(object : PullRefreshListenerAdapter() {
            override fun onRefresh() {
                super.onRefresh()
                resetLoadMore()
            }
        })
    }

    override fun onItemsChanged(items: ArrayList<RecordListEntity>) {
        // The adapter is null only on the first call, so the wrappers, the swipe touch listener
        // and the action listener are each added exactly once.
        if (listAdapter == null) {
            listAdapter = RecordListAdapter(mContext, items, R.layout.recycler_item_my_record)
            initLayoutManager(rv_record_list, RecyclerView.VERTICAL)
            // The empty wrapper shows the "暂无记录" title when the list has no rows.
            val emptyWrapper = object : EmptyWrapper(mContext, listAdapter as RecyclerView.Adapter<*>) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无记录"
                }
            }
            emptyWrapper.setEmptyView(R.layout.view_loading_data_empty)
            loadMoreWrapper = createLoadMoreWrapper(emptyWrapper)

            rv_record_list.adapter = loadMoreWrapper
            // The swipe handling is added to the RecyclerView itself, next to the outermost
            // adapter.
            rv_record_list.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(mContext))

            (listAdapter as RecordListAdapter?)?.setOnRecordActionListener(object : RecordListAdapter.OnRecordActionListener {
                override fun onItemClick(item: RecordListEntity) {
                    val bundle = Bundle()
                    // The detail page gets the record's car id under "car_id". A record without
                    // carInformationRecord passes null.
                    bundle.putString("car_id", item.carInformationRecord?.id)
                    start(CarDetailFragment.newInstance(bundle))
                }

                override fun onDeleteClick(item: RecordListEntity) {
                    // The entry is removed from the list given to the first call, and the
                    // outermost wrapper is then redrawn.
                    items.remove(item)
                    loadMoreWrapper?.notifyDataSetChanged()
                }
            })
        } else {
            // Later calls only notify the outer wrapper, without passing the new items.
            loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    // The first argument is the record type: 0, browsing records, on every page.
    override fun loadNextPage() {
        super.loadNextPage()
        presenter?.loadRecordList(0, lastAutoId)
    }

    // The same type 0 is asked on a reload. super runs first, so any reset it makes is in
    // place before lastAutoId is read.
    override fun resetLoadMore() {
        super.resetLoadMore()
        presenter?.loadRecordList(0, lastAutoId)
    }

    override fun createPresenter(): PersonPresenter = PersonPresenter(mContext)

    override fun onPresenterReady() {
        super.onPresenterReady()
        // The loaded and the error observers both call finishRefresh, so the refresh indicator
        // stops on success and on failure.
        observeData(presenter?.loadedObservable, object : ValueListener<Any?> {
            override fun onChanged(value: Any?) {
                pr_layout.finishRefresh()
            }
        })
        observeData(presenter?.getRecordListData(), object : ValueListener<List<RecordListEntity>> {
            override fun onChanged(value: List<RecordListEntity>?) {
                onDataLoaded(value)
            }
        })
        observeData(presenter?.errorObservable, object : ValueListener<String?> {
            override fun onChanged(value: String?) {
                // An error also dismisses the activity's loading indicator and shows the message
                // as a toast.
                mActivity.dismissLoading()
                pr_layout.finishRefresh()
                CommonUtils.showToast(mContext, value)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
