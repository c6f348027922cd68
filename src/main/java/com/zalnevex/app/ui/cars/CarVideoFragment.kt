/*
 * Shows a two-column grid of car videos under a header of car models, filtered by an optional
 * brand and model. A model picked in the header, or a brand picked in a popup added to the
 * activity's root view, replaces any earlier pick of the same type in selectedParams. The pick is
 * then shown as a deletable chip, its id is stored, and a pull refresh starts. Each refresh and
 * page load asks the CarViewModel presenter for videos using brandId, modelId and lastAutoId. The
 * presenter's observables return the results, stop the spinner, or report errors.
 */
package com.zalnevex.app.ui.cars

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.renvafen.adapter.recyclerview.wrapper.HeaderWrapper
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.SimplePullRefreshListener
import com.renvafen.utils.CommonUtils
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.AppTitleBar
import com.zalnevex.app.R
import com.zalnevex.app.ViewUtils
import com.zalnevex.app.adapter.CarBrandAdapter
import com.zalnevex.app.adapter.CarModelHeaderAdapter
import com.zalnevex.app.adapter.SelectParamAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.CarTypeEntity
import com.zalnevex.app.model.SelectParamEntity
import com.zalnevex.app.model.VideoListEntity
import com.zalnevex.app.widget.DividerItemDecoration

class CarVideoFragment : BaseListFragment<Any, VideoListEntity, BasePresenter>() , View.OnClickListener {

    /**
     * Brand filter sent with every video fetch; null means no brand filter. It is set by a popup
     * pick and cleared when the type 2 chip is deleted.
     */
    private var brandId: String? = null
    /**
     * Model filter, set by a header pick and cleared when the type 1 chip is deleted; null means
     * no model filter.
     */
    private var modelId: String? = null
    /**
     * Chip entries, where type 1 is a model and type 2 is a brand. removeParamsOfType runs before
     * each add, so each type appears at most once.
     */
    private val selectedParams = ArrayList<SelectParamEntity>()
    private var paramAdapter: SelectParamAdapter? = null

    /**
     * Brand popup, cached after it is built; it is attached to the activity root view while
     * tv_select_brand is selected.
     */
    private var brandPopupView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_car_video
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                pop()
            }
        })
        requireView().findViewById<TextView>(R.id.tv_select_brand).setOnClickListener(this)
        requireView().findViewById<PullRefreshLayout>(R.id.pr_layout).setPullRefreshListener(object : SimplePullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // A pull refresh restarts paging, and resetLoadMore then fetches the first page
                // with the current filters.
                resetLoadMore()
            }
        })
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Starts the first video load, requests car types for the header models and brand list,
        // then builds the list adapter.
        requireView().findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
        (presenter as CarViewModel?)?.fetchCarTypes()
        onItemsChanged(items)
    }

    /**
     * The first call builds the chain CarModelHeaderAdapter, then HeaderWrapper with one header,
     * then the load-more wrapper, and sets the RecyclerView on it. Later calls only notify the
     * outermost wrapper.
     */
    override fun onItemsChanged(items: ArrayList<VideoListEntity>) {
        if (listAdapter == null) {
            listAdapter = CarModelHeaderAdapter(mContext, items, R.layout.recycler_item_car_video)
            val layoutManager = GridLayoutManager(mContext, 2)
            requireView().findViewById<RecyclerView>(R.id.rv_video_list).layoutManager = layoutManager
            val screenWidth = ScreenUtils.getScreenWidth(mContext)
            requireView().findViewById<RecyclerView>(R.id.rv_video_list).addItemDecoration(GridSpacingDecoration(screenWidth))
            val wrapper = HeaderWrapper(mContext, listAdapter as RecyclerView.Adapter<ViewHolder>)
            val headerView = CommonUtils.inflate(mContext, R.layout.header_car_video)
            // 绑定headerView
            (listAdapter as CarModelHeaderAdapter?)?.bindHeaderView(headerView)
            wrapper.addHeaderView(headerView)
            loadMoreWrapper = createLoadMoreWrapper(wrapper)
            requireView().findViewById<RecyclerView>(R.id.rv_video_list).adapter = loadMoreWrapper
            (listAdapter as CarModelHeaderAdapter?)?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // Subtracts one for the header view at position 0 of the wrapper, so a click
                    // at position 3 reads item index 2.
                    val item = (listAdapter as CarModelHeaderAdapter?)?.getItem(position - 1)
                    val bundle = Bundle()
                    bundle.putString("thumb_url",item?.imageurl)
                    bundle.putString("video_url",item?.videourl)
                    start(CarPlayFragment.newInstance(bundle))
                }
            })
            (listAdapter as CarModelHeaderAdapter?)?.setOnCarModelSelectListener(object : CarModelHeaderAdapter.OnCarModelSelectListener {
                override fun onCarModelSelected(model: CarTypeEntity.CarModel?) {
                    // Drops the previous model chip before adding the new one. modelId is set
                    // before autoRefresh so the refresh fetch uses it.
                    removeParamsOfType(1)
                    selectedParams.add(SelectParamEntity(model?.name, 1))
                    showParams(selectedParams)
                    modelId = model?.id
                    requireView().findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
                }
            })
        }else{
            loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun createPresenter(): BasePresenter {
        return createCarPresenter()
    }

    override fun onPresenterReady() {
        super.onPresenterReady()

        observeData((presenter as CarViewModel?)?.carType, object : ValueListener<CarTypeEntity> {
            override fun onChanged(carType: CarTypeEntity) {
                // v1 feeds the header's model list; v2 of the same value is read later when the
                // brand popup is built.
                val models = carType.v1
                (listAdapter as CarModelHeaderAdapter?)?.setCarModels(models)
            }

        })

        observeData((presenter as CarViewModel?)?.loadedObservable, object : ValueListener<Any> {
            override fun onChanged(data: Any) {
                // Stops the refresh spinner once the presenter reports a load finished.
                requireView().findViewById<PullRefreshLayout>(R.id.pr_layout).finishRefresh()
            }

        })

        observeData((presenter as CarViewModel?)?.videoList, object : ValueListener<List<VideoListEntity>> {
            override fun onChanged(datas: List<VideoListEntity>) {
                onDataLoaded(datas)
            }

        })

        observeData((presenter as CarViewModel?)?.errorObservable, object : ValueListener<String> {
            override fun onChanged(data: String) {
                // On error the spinner is stopped too, so it does not keep spinning, and the
                // message is shown as a toast.
                requireView().findViewById<PullRefreshLayout>(R.id.pr_layout).finishRefresh()
                CommonUtils.showToast(mContext,data)
            }

        })

    }

    /**
     * Open hook so a subclass can supply its own CarViewModel; the casts throughout the fragment
     * rely on the presenter being one.
     */
    protected open fun createCarPresenter(): CarViewModel {
        return CarViewModel(mContext)
    }

    /**
     * The first call creates the horizontal chip list over the passed list, and later calls only
     * notify. Callers pass selectedParams, the same list the adapter was given, so the adapter
     * sees changes made to that list.
     */
    private fun showParams(items: ArrayList<SelectParamEntity>) {
        if (paramAdapter == null) {
            paramAdapter = SelectParamAdapter(mContext, items, R.layout.recycler_item_select_params)
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            requireView().findViewById<RecyclerView>(R.id.rv_select_params).layoutManager = layoutManager
            requireView().findViewById<RecyclerView>(R.id.rv_select_params).addItemDecoration(LeftOffsetDecoration())
            requireView().findViewById<RecyclerView>(R.id.rv_select_params).adapter = paramAdapter
            paramAdapter?.setListener(object : SelectParamAdapter.OnDeleteListener {
                override fun onDelete(item: SelectParamEntity) {
                    paramAdapter?.removeItem(item)
                    // Deleting a chip clears only the matching filter id (1 for model, 2 for
                    // brand) before reloading; other types clear nothing.
                    when (item.type) {
                        1 -> modelId = null
                        2 -> brandId = null
                    }
                    requireView().findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
                }

            })
        } else {
            paramAdapter?.notifyDataSetChanged()
        }
    }

    private fun removeParamsOfType(type: Int) {
        // Removes entries through the iterator, which avoids a ConcurrentModificationException
        // while scanning the list.
        val iterator = selectedParams.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().type == type) {
                iterator.remove()
            }
        }
    }

    override fun resetLoadMore() {
        super.resetLoadMore()
        (presenter as CarViewModel?)?.fetchVideoList(brandId,modelId,lastAutoId)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        (presenter as CarViewModel?)?.fetchVideoList(brandId,modelId,lastAutoId)

    }

    override fun onBackPressedSupport(): Boolean {
        // While the brand popup is open, back closes it and consumes the event instead of popping
        // the fragment.
        return if (requireView().findViewById<TextView>(R.id.tv_select_brand).isSelected) {
            requireView().findViewById<TextView>(R.id.tv_select_brand).isSelected = false
            mActivity.rootView.removeView(brandPopupView)
            true
        } else {
            super.onBackPressedSupport()
        }
    }

    private fun showBrandPopup(parent: ViewGroup) {
        // The popup is built once and then cached. The brand list is copied from carType when it is
        // opened; a popup built while the list was empty (carType not loaded yet) is built again.
        if (brandPopupView == null || brandPopupView!!.findViewById<RecyclerView>(R.id.rv_brand_list).adapter?.itemCount == 0) {
            val view = CommonUtils.inflate(mContext, R.layout.pop_car_select_brand)
            val location = IntArray(2)
            requireView().findViewById<TextView>(R.id.tv_select_brand).getLocationOnScreen(location)
            // Places the popup just below the button: a button at screen y 200 with measured
            // height 80 gives a popup y of 280.
            val y = location[1]
            view.y = (y + requireView().findViewById<TextView>(R.id.tv_select_brand).measuredHeight).toFloat()
            val rvBrandList: RecyclerView = view.findViewById(R.id.rv_brand_list)
            val list = ArrayList<CarTypeEntity.CarBrand>()
            ViewUtils.addAll(list, (presenter as CarViewModel?)?.carType?.value?.v2)
            val adapter = CarBrandAdapter(mContext, list, R.layout.recycler_item_select_brand)
            rvBrandList.layoutManager = LinearLayoutManager(mContext)
            rvBrandList.addItemDecoration(DividerItemDecoration(mContext, 0, 1, mContext.resources.getColor(R.color.line_color)))
            rvBrandList.adapter = adapter
            adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // A brand pick closes the popup, clears the button's selected state, replaces
                    // the brand chip, stores brandId and reloads.
                    parent.removeView(brandPopupView)
                    requireView().findViewById<TextView>(R.id.tv_select_brand).isSelected = false
                    val brandEntity = adapter.getItem(position) as CarTypeEntity.CarBrand
                    removeParamsOfType(2)
                    selectedParams.add(SelectParamEntity(brandEntity?.name, 2))
                    showParams(selectedParams)
                    brandId = brandEntity?.id
                    requireView().findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
                }
            })
            brandPopupView = view
        }
        // Adds the cached or new view each time it opens; onClick and back press remove it on
        // close, so it is not added twice.
        parent.addView(brandPopupView)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_select_brand -> {
                // Toggles the button; its selected state records whether the popup is currently
                // shown.
                requireView().findViewById<TextView>(R.id.tv_select_brand).isSelected = !requireView().findViewById<TextView>(R.id.tv_select_brand).isSelected
                val parent = mActivity.rootView
                if (requireView().findViewById<TextView>(R.id.tv_select_brand).isSelected) {
                    showBrandPopup(parent)
                } else {
                    parent.removeView(brandPopupView)
                }
            }
        }
    }

    /**
     * Items with a fixed positive width get offsets; match_parent and wrap_content widths are
     * negative, so the header is skipped.
     */
    class GridSpacingDecoration(private val screenWidth: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            val itemWidth = view.layoutParams.width
            if (itemWidth > 0) {
                val position = parent.getChildLayoutPosition(view)
                val margin = ScreenAdapter.scaleWidth(30)
                // The full-width header is position 0, so the left column holds the odd positions.
                if (position % 2 == 1) {//左边列
                    // Centers the pair of columns. With screenWidth 1080, itemWidth 480 and a
                    // scaled margin of 30, left = (1080 - 2*510)/2 = 30.
                    outRect.left = (screenWidth - 2 * (itemWidth + margin)) / 2
                } else {//右边列
                    outRect.left = margin
                }
                // The row gap is 80% of the margin, so a margin of 30 gives a bottom of 24.
                outRect.bottom = (margin * 0.8f).toInt()
            }
        }
    }


    class LeftOffsetDecoration() : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            val itemPosition = parent.getChildLayoutPosition(view)
            // The first chip gets a wider left inset (scaled 30) than the gap between later chips
            // (scaled 16).
            if(itemPosition==0){
                outRect.left = ScreenAdapter.scaleWidth(30)
            }else{
                outRect.left = ScreenAdapter.scaleWidth(16)
            }
        }
    }

}
