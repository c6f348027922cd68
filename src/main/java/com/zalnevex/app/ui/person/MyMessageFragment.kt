/*
 * Shows the user's messages as a pull-to-refresh, paged list, and tapping a message offers to
 * phone the number it carries. Each load, whether a pull, the automatic first refresh or the next
 * page, asks PersonPresenter for the message list with lastAutoId. Results come back through three
 * observers registered in onPresenterReady and go to the base class through onDataLoaded. The base
 * class then calls onItemsChanged, which builds the adapter chain on its first call and afterwards
 * only redraws it.
 */
package com.zalnevex.app.ui.person

import android.Manifest
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.pullrefresh.listener.PullRefreshListenerAdapter
import com.renvafen.utils.CommonUtils
import com.renvafen.widget.MessageDialog
import com.zalnevex.app.R
import com.zalnevex.app.adapter.MessageListAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.MessageListEntity
import kotlinx.android.synthetic.main.fragment_my_message.*

class MyMessageFragment : BaseListFragment<Any, MessageListEntity, PersonPresenter>() {
    override fun getLayoutId() = R.layout.fragment_my_message

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The first load starts here, after the enter animation, and not in initViews.
        pr_layout.autoRefresh()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            pop()
        }

        // A pull restarts paging: resetLoadMore runs the base reset and then requests the list
        // again.
        pr_layout.setPullRefreshListener(object : PullRefreshListenerAdapter() {
            override fun onRefresh() {
                super.onRefresh()
                resetLoadMore()
            }
        })
    }

    override fun onItemsChanged(items: ArrayList<MessageListEntity>) {
        // The adapter is null only on the first call, so the adapter chain, layout manager and
        // click listener are set up exactly once.
        if (listAdapter == null) {
            listAdapter = MessageListAdapter(mContext, items, R.layout.recycler_item_my_message)
            initLayoutManager(rv_msg_list, RecyclerView.VERTICAL)
            // The empty wrapper shows its own layout with the "暂无数据" title in place of the list's
            // rows.
            val emptyWrapper = object : EmptyWrapper(mContext, listAdapter as RecyclerView.Adapter<*>) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无数据"
                }
            }
            emptyWrapper.setEmptyView(R.layout.view_loading_data_empty)
            // The load-more wrapper wraps the empty wrapper, and the RecyclerView gets the
            // outermost layer, so every redraw goes through loadMoreWrapper.
            loadMoreWrapper = createLoadMoreWrapper(emptyWrapper)
            rv_msg_list.adapter = loadMoreWrapper

            (listAdapter as MessageListAdapter?)?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // Both casts are null-safe, so a missing adapter yields a null entity, and the
                    // dialog then shows the placeholder.
                    val entity = (listAdapter as MessageListAdapter?)?.getItem(position)
                    // A null phone falls back to a placeholder label. The dialog shows this text;
                    // the call button dials only a real phone.
                    val phoneNumber = entity?.phone ?: "未知"
                    MessageDialog(mContext).builder().setMessage(phoneNumber)
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton("呼叫") {
                            // CALL_PHONE is requested only when the call button is pressed, not
                            // when the list opens.
                            XXPermissions.with(mActivity)
                                .permission(Manifest.permission.CALL_PHONE)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                        entity?.phone?.let { CommonUtils.callPhone(mContext, it) }
                                    }

                                    // On denial a second dialog explains where to turn the
                                    // permission on and can open the app's permission settings
                                    // page.
                                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                        MessageDialog(mContext).builder()
                                            .setTitle("温馨提示")
                                            .setMessage("此功能需要拨打电话权限，请准允我们使用此项权限。可在-设置-应用-${getString(R.string.app_name)}-权限进行开启!")
                                            .setNegativeButton(getString(R.string.cancel), null)
                                            .setPositiveButton("带我去设置") {
                                                XXPermissions.gotoPermissionSettings(
                                                    mContext
                                                )
                                            }
                                            .show()
                                    }
                                })
                        }
                        .show()
                }
            })
        } else {
            // Later calls pass nothing to the adapter and only notify the outer wrapper.
            loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun loadNextPage() {
        super.loadNextPage()
        // lastAutoId is held by the base class and is sent as it stands after
        // super.loadNextPage().
        presenter?.loadMessageList(lastAutoId)
    }

    override fun resetLoadMore() {
        super.resetLoadMore()
        // The request is the same as in loadNextPage. Only the base step run first differs, and
        // any reset it makes is in place before lastAutoId is read.
        presenter?.loadMessageList(lastAutoId)
    }

    override fun createPresenter(): PersonPresenter = PersonPresenter(mContext)

    override fun onPresenterReady() {
        super.onPresenterReady()
        // The loaded and the error observers both call finishRefresh, so the refresh indicator
        // stops whether the request succeeds or fails.
        observeData(presenter?.loadedObservable, object : ValueListener<Any?> {
            override fun onChanged(value: Any?) {
                pr_layout.finishRefresh()
            }
        })
        observeData(presenter?.getMessageListData(), object : ValueListener<List<MessageListEntity>> {
            override fun onChanged(value: List<MessageListEntity>?) {
                onDataLoaded(value)
            }
        })
        observeData(presenter?.errorObservable, object : ValueListener<String?> {
            override fun onChanged(value: String?) {
                // On an error the activity's loading indicator is also dismissed, and the message
                // is shown as a toast.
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
