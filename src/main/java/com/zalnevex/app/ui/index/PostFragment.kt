/*
 * Shows a pull-to-refresh list of posts that a HomePresenter loads. The list refreshes
 * automatically on first display. The presenter's observables end the refresh, show errors as
 * toasts and hand each loaded batch to the base list logic. Both pull-refresh and load-more ask
 * the presenter for posts from lastAutoId. The adapter chain is built once, on the first item
 * change; after that the wrapper is only notified. Tapping a phone number asks for confirmation,
 * then requests CALL_PHONE and either dials or offers to open the permission settings.
 */
package com.zalnevex.app.ui.index

import android.Manifest
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.renvafen.utils.CommonUtils
import com.renvafen.widget.MessageDialog
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.zalnevex.app.R
import com.zalnevex.app.adapter.PostAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.PostListEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.cars.PostPubFragment
import kotlinx.android.synthetic.main.fragment_post.*

class PostFragment : BaseListFragment<Any, PostListEntity, BasePresenter>() {

    // The synthetic accessors pr_layout, rv_post_list and btn_post_publish come from this layout,
    // so it must contain those ids.
    override fun getLayoutId(): Int = R.layout.fragment_post

    // 首次初始化
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        // 开始刷新
        pr_layout.autoRefresh()
    }

    // Presenter
    override fun createPresenter(): BasePresenter = newPresenter()

    // Each `as HomePresenter?` cast holds because newPresenter builds a HomePresenter; a null
    // presenter makes observeData receive null instead of throwing.
    override fun onPresenterReady() {
        super.onPresenterReady()

        // 结束刷新
        observeData((presenter as HomePresenter?)?.loadedObservable, object : ValueListener<Any> {
            override fun onChanged(value: Any?) {
                pr_layout.finishRefresh()
            }
        })

        // Each non-null or null post list goes to the base class's onDataLoaded, not straight to
        // the adapter.
        observeData((presenter as HomePresenter?)?.postData, object : ValueListener<List<PostListEntity>> {
            override fun onChanged(data: List<PostListEntity>?) {
                onDataLoaded(data)
            }
        })

        observeData((presenter as HomePresenter?)?.errorObservable, object : ValueListener<String> {
            override fun onChanged(value: String?) {
                // pr_layout.finishRefresh() runs here as well as in the loadedObservable listener, so a string
                // result takes the same path before the value goes to CommonUtils.showToast.
                pr_layout.finishRefresh()
                CommonUtils.showToast(context, value)
            }
        })
    }

    // A manual pull runs resetLoadMore, which reloads posts through the presenter.
    override fun bindListeners(savedInstanceState: Bundle?) {
        // 刷新组件监听
        pr_layout.setPullRefreshListener(object : com.renvafen.pullrefresh.listener.PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetLoadMore()
            }
        })

        // The publish screen is opened by posting a StartBrotherEvent on RxBus rather than by a
        // fragment transaction here.
        btn_post_publish.setOnClickListener {
            RxBus.getInstance().post(StartBrotherEvent(PostPubFragment()))
        }
    }

    // Only the first call builds the adapter over the given list. Later calls just notify, so the
    // adapter keeps showing the list object it was first given.
    override fun onItemsChanged(list: ArrayList<PostListEntity>) {
        if (listAdapter == null) {
            listAdapter = PostAdapter(context, list, R.layout.recycler_item_post_buy)

            initLayoutManager(rv_post_list, RecyclerView.VERTICAL)
            // The RecyclerView gets the outermost wrapper (load-more around EmptyWrapper around
            // PostAdapter), so change notifications must go to loadMoreWrapper.
            loadMoreWrapper = createLoadMoreWrapper(object : EmptyWrapper(context, listAdapter as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    // The empty-view title is set each time the empty view is bound.
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).text = "暂无数据"
                }
            }.apply { setEmptyView(R.layout.view_loading_data_empty) })
            rv_post_list.adapter = loadMoreWrapper
            (listAdapter as PostAdapter?)?.setListener(object : PostAdapter.OnPhoneClickListener {
                override fun onPhoneClick(phone: String?) {
                    //拨打打电话弹出框
                    MessageDialog(context).builder()
                            .setMessage(phone)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton("呼叫", View.OnClickListener {
                                // 申请拨打电话权限
                                XXPermissions.with(mActivity)
                                        .permission(Manifest.permission.CALL_PHONE)
                                        .request(object : OnPermission {
                                            // 已获得权限
                                            override fun hasPermission(granted: List<String>, isAll: Boolean) {
                                                // The number handed to the dialog is the same one
                                                // dialed, once the permission callback reports
                                                // granted.
                                                CommonUtils.callPhone(context, phone)
                                            }

                                            // 权限被拒绝
                                            override fun noPermission(denied: List<String>, quick: Boolean) {
                                                // On denial, an explanation dialog names this app
                                                // and offers a button that opens its permission
                                                // settings.
                                                MessageDialog(context).builder()
                                                        .setTitle("温馨提示")
                                                        .setMessage("此功能需要拨打电话权限，请准允我们使用此项权限。可在-设置-应用-${getString(R.string.app_name)}-权限进行开启!")
                                                        .setNegativeButton(getString(R.string.cancel), null)
                                                        .setPositiveButton("带我去设置", object : View.OnClickListener {
                                                            override fun onClick(v: View?) {
                                                                XXPermissions.gotoPermissionSettings(context)
                                                            }
                                                        }).show()
                                            }
                                        })

                            }).show()
                }
            })
            // Returning here skips the notify below, since the adapter was just attached with the
            // current data.
            return
        }
        loadMoreWrapper?.notifyDataSetChanged()
    }

    // The return type is HomePresenter rather than BasePresenter, which lets callers use it
    // without a cast.
    protected fun newPresenter(): HomePresenter = HomePresenter(context)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The arguments bundle is empty but set, so `arguments` is non-null on the new fragment.
         */
        fun newInstance(): PostFragment {
            val args = Bundle()

            val fragment = PostFragment()
            fragment.arguments = args

            return fragment
        }
    }

    // Resetting and loading more both request posts from the current lastAutoId after the base
    // class runs; only the super call differs.
    override fun resetLoadMore() {
        super.resetLoadMore()
        (presenter as HomePresenter?)?.loadPostList(lastAutoId)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        (presenter as HomePresenter?)?.loadPostList(lastAutoId)

    }

}
