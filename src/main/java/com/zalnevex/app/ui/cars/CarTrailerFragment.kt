/*
 * Shows a pull-to-refresh, paged list of trailer cars under a header where the user picks a
 * trailer type, and opens detail or publish screens by posting StartBrotherEvent on RxBus. On lazy
 * init the fragment starts a refresh and asks CarViewModel for trailer types. Refresh and
 * load-more both call fetchCarList with lastAutoId and the chosen typeValue. Results come back
 * through observers registered in onPresenterReady: types go to the header adapter, car pages go
 * to onDataLoaded, and the loaded or error signals stop the refresh indicator. The adapter chain
 * is built on the first onItemsChanged call and reused after that.
 */
package com.zalnevex.app.ui.cars

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.renvafen.adapter.recyclerview.wrapper.HeaderWrapper
import com.renvafen.pullrefresh.listener.SimplePullRefreshListener
import com.renvafen.utils.CommonUtils
import com.zalnevex.app.R
import com.zalnevex.app.UserManager
import com.zalnevex.app.adapter.CarTypeHeaderAdapter
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.TypeListEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.widget.DividerItemDecoration
import kotlinx.android.synthetic.main.fragment_car_trailer.*

class CarTrailerFragment : BaseListFragment<Any, CarListEntity, BasePresenter>() {

    companion object FACTORY {
        /**
         * The given bundle becomes the fragment's arguments, with no keys checked or added.
         */
        fun newInstance(args: Bundle): CarTrailerFragment {
            val fragment = CarTrailerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // This type filter is sent with every list request. It stays null until a type is picked in
    // the header.
    private var typeValue: String? = null

    // The getter casts listAdapter on each read, so it is null until onItemsChanged builds the
    // adapter.
    private val adapter: CarTypeHeaderAdapter?
        get() = listAdapter as CarTypeHeaderAdapter?

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        UserManager.hookClickListener(context, iv_car_publish)
        pr_layout.startRefresh()
        (presenter as CarViewModel?)?.fetchTrailerTypes()
        // Calling onItemsChanged here with the current items builds the adapter chain if it does
        // not exist yet.
        onItemsChanged(items)
    }

    override fun bindListeners(savedInstanceState: Bundle?) {
        pr_layout.setPullRefreshListener(object : SimplePullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // A pull-down reloads through resetLoadMore, so the request uses the current
                // typeValue.
                resetLoadMore()
            }
        })
        iv_car_publish.setOnClickListener(PublishClickListener)
    }

    override fun onItemsChanged(items: ArrayList<CarListEntity>) {
        // The first call builds the adapter chain and stores the type adapter in listAdapter. Later
        // calls only notify the outermost wrapper, which redraws the whole list.
        if (listAdapter == null) {
            listAdapter = CarTypeHeaderAdapter(context, items, R.layout.recycler_item_car_trailer)
            initLayoutManager(rv_car_list, RecyclerView.VERTICAL)
            val spaceDecoration = DividerItemDecoration(context, 0, 1, context.resources.getColor(R.color.line_color))
            rv_car_list.addItemDecoration(spaceDecoration)
            // The type adapter is wrapped by the header wrapper, and that is wrapped by the
            // load-more wrapper. The RecyclerView shows the outermost one, which is why later
            // updates notify loadMoreWrapper.
            val headerWrapper = HeaderWrapper(context, listAdapter as RecyclerView.Adapter<ViewHolder>)
            val headerView = CommonUtils.inflate(context, R.layout.header_car_trailer)
            // The same header view instance goes to the type adapter and to the wrapper.
            adapter?.bindHeaderView(headerView)
            headerWrapper.addHeaderView(headerView)
            loadMoreWrapper = createLoadMoreWrapper(headerWrapper)
            rv_car_list.adapter = loadMoreWrapper
            adapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // the header view takes the first position
                    val carEntity = adapter?.getItem(position - 1)
                    val args = Bundle()
                    // If no entity is found, the car_id value put in the bundle is null.
                    args.putString("car_id", carEntity?.id)
                    RxBus.getInstance().post(StartBrotherEvent(CarDetailFragment.newInstance(args)))
                }
            })
            adapter?.setOnTypeSelectListener(object : CarTypeHeaderAdapter.OnTypeSelectListener {
                override fun onTypeSelected(entity: TypeListEntity?) {
                    typeValue = entity?.typeValue
                    // Picking a type stores its value and then restarts the pull-refresh for the
                    // list.
                    pr_layout.startRefresh()
                }
            })
        } else {
            loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_car_trailer
    }

    override fun resetLoadMore() {
        super.resetLoadMore()
        (presenter as CarViewModel?)?.fetchCarList(0, lastAutoId, 6, typeValue = typeValue)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        (presenter as CarViewModel?)?.fetchCarList(0, lastAutoId, 6, typeValue = typeValue)
    }

    override fun createPresenter(): BasePresenter? {
        // The casts to CarViewModel elsewhere in this fragment depend on this returning a
        // CarViewModel.
        return createViewModel()
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        // If presenter is not a CarViewModel, these casts give null and each observer gets a null
        // source.
        observeData((presenter as CarViewModel?)?.trailerTypes, object : ValueListener<List<TypeListEntity>> {
            override fun onChanged(data: List<TypeListEntity>?) {
                adapter?.setTypes(data)
            }
        })
        observeData<Any>((presenter as CarViewModel?)?.loadedObservable, object : ValueListener<Any> {
            override fun onChanged(data: Any?) {
                // This signal only stops the indicator. The list contents arrive through carList.
                pr_layout.stopRefresh()
            }
        })
        observeData<List<CarListEntity>>((presenter as CarViewModel?)?.carList, object : ValueListener<List<CarListEntity>> {
            override fun onChanged(data: List<CarListEntity>?) {
                onDataLoaded(data)
            }
        })
        observeData<String>((presenter as CarViewModel?)?.errorObservable, object : ValueListener<String> {
            override fun onChanged(data: String?) {
                pr_layout.stopRefresh()
                // An error stops the refresh and shows the message as a toast.
                CommonUtils.showToast(context, data)
            }
        })
    }

    protected fun createViewModel(): CarViewModel? {
        return CarViewModel(context)
    }

    private object PublishClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val args = Bundle()
            args.putInt("business_type", 1)
            // Publishing uses the same RxBus navigation event as opening a car's details.
            RxBus.getInstance().post(StartBrotherEvent(TrailerEditFragment.newInstance(args)))
        }
    }
}
