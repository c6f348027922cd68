/*
 * Lists the user's cars of one category in a paged, pull-to-refresh RecyclerView, where each row
 * can open a detail page or be edited, deleted or refreshed. initView reads the category from the
 * fragment arguments, and resetLoadMore and loadNextPage send the same carType and isBatch pair
 * with every list request. Results come back through presenter observables registered in
 * onPresenterReady, and page data is handed to onDataLoaded. onItemsChanged builds the adapter
 * chain on its first call. A successful delete or refresh action starts a new pull refresh, so the
 * list reloads.
 */
package com.zalnevex.app.ui.person

import android.os.Bundle
import android.support.v7.widget.OrientationHelper
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.CommonUtils
import com.renvafen.widget.MessageDialog
import com.zalnevex.app.R
import com.zalnevex.app.adapter.CarManageAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.ui.cars.CarDetailFragment
import com.zalnevex.app.ui.cars.CarEditFragment
import com.zalnevex.app.ui.cars.TrailerEditFragment
import kotlinx.android.synthetic.main.fragment_my_cars.*

/**
 * 我的车辆
 */
class MyCarsFragment : BaseListFragment<CarManageAdapter, CarListEntity, PersonPresenter>() {
    // Read once from the arguments in initView; it picks the title and is passed unchanged to
    // every loadCarList call.
    private var carType: Int = 0
    // Null when the arguments carry no "is_batch" string; for carType 0 that gives the same title
    // as any value other than "3".
    private var isBatch: String? = null

    override fun getLayoutId() = R.layout.fragment_my_cars

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // initView requests nothing, so the list stays empty until this refresh starts after the
        // enter animation.
        pr_layout.autoRefresh()
    }

    override fun initView(savedInstanceState: Bundle?) {
        this.setStatusBarColor(R.color.title_bar_color)

        //左侧标题
        title_bar.setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })

        // The !! throws if the fragment was created without arguments; a Bundle without "car_type"
        // yields 0.
        carType = arguments!!.getInt("car_type")
        isBatch = arguments?.getString("is_batch")

        //顶部区域
        title_bar.setTitle(when (carType) {
            9 -> "成品车管理"
            0 -> {
                if (isBatch == "3") "特价车管理" else "挂车管理"
            }
            else -> "二手车管理"
        })

        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // A pull always restarts paging through resetLoadMore rather than reloading the
                // pages already shown.
                resetLoadMore()
            }
        })
    }

    override fun onItemsChanged(list: ArrayList<CarListEntity>) {
        // The adapter chain is built only on the first call; later calls only notify the outer
        // wrapper.
        if (listAdapter == null) {
            listAdapter = CarManageAdapter(context, list, R.layout.recycler_item_my_cars)
            initLayoutManager(rv_car_list, OrientationHelper.VERTICAL)
            val emptyWrapper = object : EmptyWrapper(context, listAdapter) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView
                            .findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无数据"
                }
            }
            emptyWrapper.setEmptyView(R.layout.view_loading_data_empty)
            // The wrapping order is adapter, then empty-view wrapper, then load-more wrapper. The
            // RecyclerView holds the outermost one, so change notifications go through
            // loadMoreWrapper rather than listAdapter.
            loadMoreWrapper = createLoadMoreWrapper(emptyWrapper)
            rv_car_list.adapter = loadMoreWrapper
            listAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // item?.id can put a null car_id into the bundle given to CarDetailFragment.
                    val item = listAdapter?.getItem(position)

                    val args = Bundle()
                    args.putString("car_id", item?.id)
                    val fragment = CarDetailFragment.newInstance(args)
                    start(fragment)
                }
            })
            listAdapter?.setListener(object : CarManageAdapter.CarActionListener {
                override fun onDelete(item: CarListEntity) {
                    // 删除前先确认
                    MessageDialog(context).builder().setTitle("温馨提示")
                            .setMsg("你确认要删除该车辆吗?")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                mActivity.showLoading()
                                // The loading dialog shown here is dismissed by the
                                // successObservable or errorObservable observer.
                                presenter?.updateCarState(item.id, 1)
                            }).show()
                }

                override fun onRefresh(item: CarListEntity) {
                    // The loading dialog opened here is dismissed by the successObservable or
                    // errorObservable observer.
                    mActivity.showLoading()
                    presenter?.updateCarState(item.id, 2)
                }

                override fun onEdit(item: CarListEntity) {
                    // Items whose isBatchCar is "6" open the trailer editor; every other item
                    // opens CarEditFragment. Both editors get business_type 2.
                    if (item.isBatchCar == "6") {//挂车

                        val args = Bundle()
                        args.putInt("business_type", 2)
                        args.putString("car_id", item.id)
                        val fragment = TrailerEditFragment.newInstance(args)
                        start(fragment)
                    } else {
                        val args = Bundle()
                        args.putInt("business_type", 2)
                        // carIsNew is mapped to the editor's car_type: 9 becomes 1, 0 becomes 2,
                        // and any other value becomes 0.
                        args.putInt("car_type", when (item.carIsNew) {
                            9 -> 1
                            0 -> 2
                            else -> 0
                        })
                        args.putString("car_id", item.id)
                        val fragment = CarEditFragment.newInstance(args)
                        start(fragment)
                    }
                }
            })
        } else {
            loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun resetLoadMore() {
        super.resetLoadMore()
        // This is the same request as loadNextPage. Both page from lastAutoId.
        presenter?.loadCarList(carType, isBatch, lastAutoId)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        presenter?.loadCarList(carType, isBatch, lastAutoId)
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
        observeData(presenter?.getCarListData(), object : ValueListener<List<CarListEntity>> {
            override fun onChanged(value: List<CarListEntity>) {
                onDataLoaded(value)
            }
        })
        observeData(presenter?.successObservable, object : ValueListener<Any> {
            override fun onChanged(value: Any?) {
                mActivity.dismissLoading()
                CommonUtils.showToast(context, "操作成功")
                // A successful state change reloads the list by starting a fresh pull refresh, so
                // the changed row is redrawn from newly loaded data.
                pr_layout.autoRefresh()
            }
        })

        observeData(presenter?.errorObservable, object : ValueListener<String> {
            override fun onChanged(value: String) {
                mActivity.dismissLoading()
                // Failures from list loads and from updateCarState share this observer, so it
                // closes both the loading dialog and the refresh indicator.
                pr_layout.finishRefresh()
                CommonUtils.showToast(context, value)
            }
        })
    }

    override fun createPresenter(): PersonPresenter {
        return PersonPresenter(context)
    }

    companion object {
        /**
         * The args should hold "car_type"; "is_batch" is optional.
         */
        fun newInstance(args: Bundle): MyCarsFragment {
            val fragment = MyCarsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
