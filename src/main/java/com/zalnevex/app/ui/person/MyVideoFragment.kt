/*
 * Shows the user's own videos in a pull-to-refresh RecyclerView and lets each item be deleted or
 * refreshed. Pulling down calls resetLoadMore, scrolling to the end calls loadNextPage, and both
 * ask PersonPresenter.loadVideoList for data. onPresenterReady subscribes to the presenter's
 * observables: list data goes to onDataLoaded, and the other three handle the spinner, the
 * progress dialog and toasts. Delete and refresh both call updateVideoState, with type 1 or type
 * 2. A success restarts the pull-refresh, so the list is loaded again from the start.
 */
package com.zalnevex.app.ui.person

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.CommonUtils
import com.renvafen.widget.MessageDialog
import com.zalnevex.app.R
import com.zalnevex.app.adapter.VideoListAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.VideoListEntity
import kotlinx.android.synthetic.main.fragment_my_video.*

/**
 * @description：个人视频列表
 */
class MyVideoFragment : BaseListFragment<Any, VideoListEntity, PersonPresenter>() {
    // Stays null until the first onItemsChanged call, which uses that null to decide whether to
    // build the adapter chain.
    private var adapter: VideoListAdapter? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The first load waits until the enter animation has finished.
        pr_layout.autoRefresh()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // Each pull-down resets the paging state in the base class and then requests the
                // list again.
                resetLoadMore()
            }
        })
    }

    override fun onItemsChanged(list: ArrayList<VideoListEntity>) {
        // The chain is built only once: VideoListAdapter inside an EmptyWrapper inside the
        // load-more wrapper. Later calls only notify the wrapper, so the adapter keeps the list
        // object from the first call, and later items must be added to that same list to appear.
        if (adapter == null) {
            adapter = VideoListAdapter(context, list, R.layout.recycler_item_my_video)
            initLayoutManager(rv_video_list, RecyclerView.VERTICAL)
            val emptyWrapper = object : EmptyWrapper(context, adapter) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tv = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    // This empty view is what the user sees when the list has no items.
                    tv.text = "暂无数据"
                }
            }
            emptyWrapper.setEmptyView(R.layout.view_loading_data_empty)
            // loadMoreWrapper is the base-class field that the else branch below notifies.
            loadMoreWrapper = createLoadMoreWrapper(emptyWrapper)
            rv_video_list.adapter = loadMoreWrapper
            adapter?.setVideoItemListener(object : VideoListAdapter.VideoItemListener {
                override fun onDeleteClick(item: VideoListEntity) {
                    MessageDialog(context)
                            .builder().setTitle("温馨提示")
                            .setMessage("你确认要删除该视频吗?")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                // The dialog opened here is closed by the success or error
                                // observer registered in onPresenterReady.
                                mActivity.showProgressDialog()
                                // operation type 1: delete the video
                                presenter?.updateVideoState(item.id, 1)
                            }).show()
                }

                override fun onRefreshClick(item: VideoListEntity) {
                    mActivity.showProgressDialog()
                    // Uses the same call as delete with type 2; the progress dialog is dismissed
                    // by the successObservable or errorObservable observer.
                    presenter?.updateVideoState(item.id, 2)
                }

            })
        } else {
            loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_video
    }

    override fun resetLoadMore() {
        super.resetLoadMore()
        // Runs after super, so any paging state the base class resets is already in place before
        // lastAutoId is read.
        presenter?.loadVideoList(lastAutoId)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        presenter?.loadVideoList(lastAutoId)
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        observeData(presenter?.loadedObservable, object : ValueListener<Any> {
            override fun onChanged(value: Any) {
                // This observer only stops the refresh spinner, because the items arrive
                // separately through getVideoListData.
                pr_layout.finishRefresh()
            }
        })
        observeData(presenter?.getVideoListData(), object : ValueListener<List<VideoListEntity>> {
            override fun onChanged(value: List<VideoListEntity>) {
                onDataLoaded(value)
            }
        })
        observeData(presenter?.successObservable, object : ValueListener<Any> {
            override fun onChanged(value: Any?) {
                mActivity.dismissProgressDialog()
                CommonUtils.showToast(context, "操作成功")
                // After a successful delete or refresh, the pull-refresh runs again so the list
                // shows the new state.
                pr_layout.autoRefresh()
            }
        })
        observeData(presenter?.errorObservable, object : ValueListener<String> {
            override fun onChanged(value: String) {
                mActivity.dismissProgressDialog()
                // Both the dialog and the spinner are closed here, because an error can come from
                // a list load or from a state update.
                pr_layout.finishRefresh()
                CommonUtils.showToast(context, value)
            }
        })
    }

    override fun createPresenter(): PersonPresenter {
        return PersonPresenter(context)
    }
}
