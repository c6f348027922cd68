/*
 * Shows car listings in a two-column grid under a header row of brands, and lets the user filter
 * them by brand. Pull-to-refresh and load-more both ask the CarViewModel for pages of 9 after
 * lastAutoId, filtered by selectedBrand. Picking a brand, either in the header or in a full-screen
 * overlay with sticky section headers and a sidebar, stores its namevalue in selectedBrand. It
 * then calls autoRefresh, which refetches from the start. Observers set up in onPresenterReady
 * feed brands to the header adapter and pages to onDataLoaded, and stop the refresh spinner on
 * load or error.
 */
package com.zalnevex.app.ui.cars

import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.renvafen.adapter.recyclerview.wrapper.HeaderWrapper
import com.renvafen.pullrefresh.listener.SimplePullRefreshListener
import com.renvafen.utils.CommonUtils
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.StatusBarUtils
import com.zalnevex.app.R
import com.zalnevex.app.UserManager
import com.zalnevex.app.adapter.BrandIndexAdapter
import com.zalnevex.app.adapter.CarBrandHeaderAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.CarBrandEntity
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.widget.RecyclerViewSidebar
import com.zalnevex.app.widget.StickyHeaderDecoration
import kotlinx.android.synthetic.main.fragment_car_product.*
import kotlinx.android.synthetic.main.layout_car_select_brand.view.*

class CarProductFragment : BaseListFragment<Any, CarListEntity, BasePresenter>() {
    // Inflated on the first showBrandDialog and then reused, being added to and removed from the
    // activity's content layout on each show and hide.
    private var brandPopupView: View? = null

    // Built only once; it keeps the brandList reference, so later calls just notify it after that
    // list is refilled in place.
    private var brandAdapter: BrandIndexAdapter? = null
    // Sent as brandId with every fetchCarList call; it stays null until a brand is chosen.
    private var selectedBrand: String? = null

    // 品牌列表
    private val brandList = ArrayList<CarBrandEntity.Brand>()

    /**
     * 初始化标题栏
     */
    private fun initTitleBar(view: View) {
        // 状态栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarHeight = StatusBarUtils.getStatusBarHeight(context)
            val flTitleBar = view.fl_title_bar
            // The cast assumes the title bar sits directly inside a LinearLayout in
            // layout_car_select_brand.
            val layoutParams = flTitleBar.layoutParams as LinearLayout.LayoutParams
            // This adds to the layout's own margin. It runs only once per inflated brandPopupView, so
            // the status bar height is never added twice.
            layoutParams.topMargin = statusBarHeight + layoutParams.topMargin
        }
        // “取消”按钮点击事件
        view.dl_dialog_cancel.setOnClickListener { hideBrandDialog() }
        // “返回”按钮点击事件
        view.iv_title_back.setOnClickListener { hideBrandDialog() }

    }

    /**
     * 正常品牌列表
     */
    private fun initBrandList(brandList: ArrayList<CarBrandEntity.Brand>) {
        if (brandAdapter == null) {
            val brandAdapter = BrandIndexAdapter(context, brandList, R.layout.recycler_item_car_brand)
            this.brandAdapter = brandAdapter
            // These views come from the overlay, so brandPopupView must already be inflated;
            // onBrandSelected calls showBrandDialog before this for that reason.
            val recyclerView: RecyclerView? = brandPopupView?.rv_brand_list
            val headerSidebar: RecyclerViewSidebar? = brandPopupView?.rv_sidebar
            recyclerView?.layoutManager = LinearLayoutManager(context)
            val decoration = object : StickyHeaderDecoration() {
                override fun getHeaderText(position: Int): String? {
                    // Each brand's code is its group code, copied in onBrandSelected, so
                    // consecutive brands of one group share one uppercased header, such as "b"
                    // shown as "B".
                    return if (position in 0..this@CarProductFragment.brandList.size) {
                        this@CarProductFragment.brandList[position].code?.toUpperCase()
                    } else {
                        null
                    }
                }

                // Passes the current sticky header text on to the sidebar as well as the
                // decoration.
                override fun setHeaderText(headerText: String?) {
                    super.setHeaderText(headerText)
                    headerSidebar?.setSectionHeader(headerText)
                }
            }
            // Sizes go through ScreenAdapter scaling rather than being used as raw pixels.
            decoration.setHeaderHeight(ScreenAdapter.scaleHeight(64))

            decoration.setBackgroundColor(resources.getColor(R.color.common_bg_dark))

            decoration.setTextSize(ScreenAdapter.scale(28))

            decoration.setTextColor(resources.getColor(R.color.text_primary_color))

            decoration.setBoldText(true)

            decoration.setTitleMarginLeft(ScreenAdapter.scaleWidth(30))

            recyclerView?.addItemDecoration(decoration)

            headerSidebar?.setRecyclerView(recyclerView)
            headerSidebar?.setAdapter(brandAdapter)

            recyclerView?.adapter = brandAdapter

            // Closes the overlay and records the brand; autoRefresh then reaches the listener from
            // initEvents, whose resetLoadMore refetches with the new filter.
            brandAdapter.setOnItemClickListener { _, position ->
                hideBrandDialog()
                val brand = brandAdapter.getItem(position)
                selectedBrand = brand?.namevalue
                pr_layout.autoRefresh()
            }
        } else {
            // brandList was already cleared and refilled by onBrandSelected, so a notify is
            // enough.
            brandAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 显示品牌列表选择
     */
    private fun showBrandDialog() {
        // The overlay is placed in the host activity's content layout, so it covers that whole
        // area and not just this fragment's view.
        val fragmentContainer = mActivity.getContentLayout()
        if (brandPopupView == null) {
            val view = CommonUtils.inflate(context, R.layout.layout_car_select_brand)
            brandPopupView = view
            initTitleBar(brandPopupView ?: view)
        }
        // brandPopupView must have been removed by hideBrandDialog before this runs again, since a view
        // that still has a parent cannot be added.
        fragmentContainer.addView(brandPopupView)

        // 执行动画
        val enterAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_choice_enter)
        // Attaches the enter animation to the inner panel each time the overlay is added.
        brandPopupView?.ll_car_brand?.animation = enterAnim
    }

    /**
     * 隐藏品牌列表选择
     */
    private fun hideBrandDialog() {
        // 执行动画
        val exitAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_choice_exit)
        // Removal waits for the exit animation to end so the slide-out stays visible, and it
        // detaches the view so showBrandDialog can add it again.
        exitAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                mActivity.getContentLayout().removeView(brandPopupView)
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        // If the overlay was never inflated nothing starts, so nothing is removed.
        brandPopupView?.ll_car_brand?.startAnimation(exitAnim)
    }

    // Loads the first page, fetches brands for the header, and builds the list adapters around
    // whatever items are already held.
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        UserManager.hookClickListener(context, iv_car_publish)
        pr_layout.autoRefresh()
        (presenter as CarViewModel?)?.fetchCarBrands()
        onItemsChanged(items)
    }

    override fun initEvents(savedInstanceState: Bundle?) {
        // Every refresh, whether pulled by hand or started by autoRefresh, restarts paging through
        // resetLoadMore.
        pr_layout.setPullRefreshListener(object : SimplePullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetLoadMore()
            }
        })
        iv_car_publish.setOnClickListener {
            val args = Bundle()
            args.putInt("business_type", 1)
            args.putInt("car_type", 1)
            val event = StartBrotherEvent(CarEditFragment.newInstance(args))
            // Opening the edit screen goes through an RxBus event, not a fragment transaction in
            // this class.
            RxBus.getInstance().post(event)
        }
    }

    // The adapter chain is built on the first call only; later calls just notify its outermost
    // wrapper.
    override fun onItemsChanged(list: ArrayList<CarListEntity>) {
        if (listAdapter == null) {
            listAdapter = CarBrandHeaderAdapter(context, list, R.layout.recycler_item_car_product)
            val layoutManager = GridLayoutManager(context, 2)
            val rvCarList = rv_car_list
            rvCarList.layoutManager = layoutManager
            val screenWidth = ScreenUtils.getScreenWidth(context)
            // Column spacing is derived from the full screen width; see GridSpacing.
            rvCarList.addItemDecoration(GridSpacing(screenWidth))

            // 头部
            val headerWrapper = HeaderWrapper(context, listAdapter as RecyclerView.Adapter<ViewHolder>)
            val headerView = CommonUtils.inflate(context, R.layout.header_car_product)
            (listAdapter as CarBrandHeaderAdapter?)?.bindHeaderView(headerView)
            // The header takes position 0 of the wrapper, which is why the item lookup in the
            // click listener uses position - 1.
            headerWrapper.addHeaderView(headerView)

            // 加载更多
            loadMoreWrapper = createLoadMoreWrapper(headerWrapper)
            // The load-more wrapper wraps the header wrapper, which wraps the list adapter.
            rvCarList.adapter = loadMoreWrapper

            // 设置监听器
            (listAdapter as CarBrandHeaderAdapter?)?.setOnItemClickListener { _, position ->
                val item = (listAdapter as CarBrandHeaderAdapter?)?.getItem(position - 1)
                // The item id is sent to the detail screen under "car_id".
                val bundle = Bundle()
                bundle.putString("car_id", item?.id)
                val event = StartBrotherEvent(CarDetailFragment.newInstance(bundle))
                RxBus.getInstance().post(event)
            }

            (listAdapter as CarBrandHeaderAdapter?)?.setOnBrandSelectListener(object : CarBrandHeaderAdapter.OnBrandSelectListener {
                override fun onBrandSelected(brand: CarBrandEntity.Brand?) {
                    // "more" is the marker namevalue that the carBrand observer gives to the last
                    // header entry.
                    if (brand?.namevalue == "more") {
                        // The overlay is shown first because initBrandList reads views from it.
                        showBrandDialog()
                        brandList.clear()
                        // Flattens the v2 groups. A group with code "B" and two brands adds two
                        // entries whose code is "B", giving them one shared sticky header.
                        val brandGroups = (presenter as CarViewModel?)?.carBrand?.value?.v2
                        brandGroups?.forEach { group ->
                            val groupCode = group.code
                            group.codeVlaue?.forEach {
                                it.code = groupCode
                                brandList.add(it)
                            }
                        }
                        initBrandList(brandList)
                    } else {
                        selectedBrand = brand?.namevalue
                        pr_layout.autoRefresh()
                    }
                }
            })
        } else {
            // Notifying the outermost wrapper refreshes the header and the list rows beneath it.
            loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId() = R.layout.fragment_car_product

    // Both paging calls use super's handling first, then request 9 items after lastAutoId for the
    // current brand.
    override fun resetLoadMore() {
        super.resetLoadMore()
        (presenter as CarViewModel?)?.fetchCarList(9, lastAutoId, brandId = selectedBrand)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        (presenter as CarViewModel?)?.fetchCarList(9, lastAutoId, brandId = selectedBrand)
    }

    override fun createPresenter(): BasePresenter = createCarPresenter()

    override fun onPresenterReady() {
        super.onPresenterReady()

        // A completed load ends the refresh spinner, whether or not it returned any rows.
        observeData((presenter as CarViewModel?)?.loadedObservable, ValueListener<Any> {
            pr_layout.finishRefresh()
        })

        //车品牌
        observeData((presenter as CarViewModel?)?.carBrand, ValueListener<CarBrandEntity> { value ->
            val v1 = value.v1
            if (v1 != null && v1.isNotEmpty()) {
                // The last of the v1 brands is overwritten, not appended to, so the header keeps
                // its length and ends with the "more" entry that opens the overlay.
                v1[v1.size - 1] = CarBrandEntity.Brand("#", "更多", "/jeesite/userfiles/1/images/car/carImage/2020/01/201801020.png", "more")
            }
            (listAdapter as CarBrandHeaderAdapter?)?.setBrands(v1)
        })

        //车辆列表
        observeData((presenter as CarViewModel?)?.carList, ValueListener<List<CarListEntity>> { value ->
            onDataLoaded(value)
        })

        // Errors also stop the spinner and show the message string as a toast.
        observeData((presenter as CarViewModel?)?.errorObservable, ValueListener<String> { value ->
            pr_layout.finishRefresh()
            CommonUtils.showToast(context, value)
        })
    }

    // The presenter is always this CarViewModel, which is why the casts elsewhere in this class
    // succeed.
    protected fun createCarPresenter(): CarViewModel {
        return CarViewModel(context)
    }

    private class GridSpacing(private val screenWidth: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            // Only items with a fixed positive width get offsets; MATCH_PARENT and WRAP_CONTENT
            // are negative, so such views are left alone.
            val itemWidth = view.layoutParams.width
            if (itemWidth > 0) {
                val position = parent.getChildLayoutPosition(view)
                val itemSpacing = ScreenAdapter.scaleWidth(30)
                // Even positions get a left margin that centres the pair of items. With a screen
                // of 1080, an item width of 480 and a spacing of 30, the result is (1080 - 1020) /
                // 2 = 30, and odd positions get 30 as well.
                if (position % 2 == 0) {
                    outRect.left = (screenWidth - (itemWidth + itemSpacing) * 2) / 2
                } else {
                    outRect.left = itemSpacing
                }
                // Every sized item gets the same scaled bottom gap.
                outRect.bottom = ScreenAdapter.scaleWidth(16)
            }
        }
    }

    companion object {
        /**
         * Builds the fragment with the given arguments set before it is attached.
         */
        fun newInstance(args: Bundle): CarProductFragment {
            val fragment = CarProductFragment()
            fragment.arguments = args

            return fragment
        }
    }

}
