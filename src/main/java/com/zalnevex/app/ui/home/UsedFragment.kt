/*
 * Shows a paged list of used cars under a list header, with four filter bars (model, brand, price,
 * year) that open inline panels inside the fl_car_choice container. Picking from a panel stores
 * the chosen id or range in fields, records a removable chip in selectedParams that a horizontal
 * SelectParamAdapter shows, and then calls autoRefresh on pr_layout. The pull-refresh listener
 * calls resetLoadMore, and both it and loadNextPage pass every filter field plus lastAutoId to
 * CarViewModel.fetchCarList. Panel content comes from presenter.carType (v1 models, v2 brands, v3
 * years, v4 prices), while list results and errors arrive through observers registered in
 * onPresenterReady.
 */
package com.zalnevex.app.ui.home

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.renvafen.adapter.recyclerview.wrapper.HeaderWrapper
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.CommonUtils
import com.renvafen.utils.ScreenAdapter
import com.zalnevex.app.R
import com.zalnevex.app.UserManager
import com.zalnevex.app.ViewUtils
import com.zalnevex.app.adapter.CarBrandAdapter
import com.zalnevex.app.adapter.CarModelAdapter
import com.zalnevex.app.adapter.UsedCarModelHeaderAdapter
import com.zalnevex.app.adapter.CarParamAdapter
import com.zalnevex.app.adapter.CarParamsAdapter
import com.zalnevex.app.adapter.SelectParamAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.CarTypeEntity
import com.zalnevex.app.model.SelectCityEntity
import com.zalnevex.app.model.SelectParamEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.cars.CarDetailFragment
import com.zalnevex.app.ui.cars.CarSearchFragment
import com.zalnevex.app.ui.cars.CarViewModel
import com.zalnevex.app.ui.cars.SelectCityFragment
import com.zalnevex.app.ui.cars.SelectPubFragment
import com.zalnevex.app.widget.DividerItemDecoration

/**
 * Implements View.OnClickListener itself, so every header control registered in initView is routed
 * into the single onClick dispatcher, which branches on the view id.
 */
class UsedFragment : BaseListFragment<Any, CarListEntity, CarViewModel>(), View.OnClickListener {

    /** 已选城市名称  */
    private var cityName: String? = null
    /** 品牌ID  */
    private var brandId: String? = null
    /** 车型ID  */
    private var modelId: String? = null
    /** 最低价  */
    private var minPrice: String? = null
    /** 最高价  */
    private var maxPrice: String? = null
    /** 最低年份  */
    private var minYear: String? = null
    /** 最高年份  */
    private var maxYear: String? = null

    /**
     * Cached panel views, one per filter bar; at most one is attached to fl_car_choice at a time,
     * because every bar click empties that container before it shows a panel.
     */
    private var modelPopup: View? = null
    private var brandPopup: View? = null
    private var pricePopup: View? = null
    private var yearPopup: View? = null
    /**
     * Chips for the active filters, with at most one per type code (1 model, 2 brand, 3 price, 4
     * year), because each add is preceded by removeParamsOfType with the same code.
     */
    private val selectedParams = ArrayList<SelectParamEntity>()
    /**
     * Created on the first chip by initParamAdapter and null until then, so the reset branch's
     * clearItems call does nothing before any filter has been picked.
     */
    private var paramAdapter: SelectParamAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_used
    }

    /**
     * The popup view, its adapter and the click listener are built on the first open, and again
     * while its list is empty (carType not loaded yet). Later opens re-attach the cached view.
     */
    private fun showModelPopup(carChoice: ViewGroup) {
        // An item count of zero means the panel was built before carType had loaded, so it is
        // inflated again to pick up models that may now be present.
        if (modelPopup == null || modelPopup!!.findViewById<RecyclerView>(R.id.rv_car_model).adapter?.itemCount == 0) {
            modelPopup = CommonUtils.inflate(context, R.layout.pop_car_select_model)
            val rvCarModel = modelPopup!!.findViewById<RecyclerView>(R.id.rv_car_model)
            val models = ArrayList<CarTypeEntity.CarModel>()
            // presenter or its carType value may still be null if fetchCarTypes has not answered,
            // in which case carModels is null as well.
            val carType = presenter?.carType?.value
            val carModels = carType?.v1
            ViewUtils.addAll(models, carModels)
            val adapter = CarModelAdapter(context!!, models, R.layout.recycler_item_select_model)
            rvCarModel.layoutManager = LinearLayoutManager(context)
            val color = context!!.resources.getColor(R.color.line_color)
            // The divider is added only while building, on a freshly inflated RecyclerView; adding
            // it on every open would stack one more decoration each time on a cached list.
            rvCarModel.addItemDecoration(DividerItemDecoration(context, 0, 1, color))
            rvCarModel.adapter = adapter
            adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(itemView: View, position: Int) {
                    // 隐藏
                    carChoice.removeView(modelPopup)
                    val flSelectModel = view!!.findViewById<FrameLayout>(R.id.fl_select_model)
                    flSelectModel.isSelected = false
                    // 设置参数
                    val model = adapter.getItem(position)
                    // Drops any earlier model chip so only the latest pick stays; for example,
                    // picking model A and then model B leaves one type-1 chip holding B's name.
                    removeParamsOfType(1)
                    selectedParams.add(SelectParamEntity(model.name, 1))
                    val llSelectParams = view!!.findViewById<LinearLayout>(R.id.ll_select_params)
                    ViewUtils.setVisible(llSelectParams, true)
                    // Builds the chip list on the first filter; on later calls it only notifies
                    // the existing adapter that selectedParams changed.
                    initParamAdapter(selectedParams)
                    // This field is set before autoRefresh, because the fetchCarList call in
                    // resetLoadMore reads modelId when it builds the request.
                    modelId = model?.id
                    view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
                }
            })
        }
        // Runs on every open, whether the view is fresh or cached; a cached view must have no
        // parent here, which holds because onClick and back handling have already removed every
        // child of fl_car_choice.
        carChoice.addView(modelPopup)
    }

    /**
     * Mirrors showModelPopup for brands taken from carType.v2: it writes a type-2 chip and
     * brandId, and uses the same rebuild rule when the list is empty.
     */
    private fun showBrandPopup(carChoice: ViewGroup) {
        if (brandPopup == null || brandPopup!!.findViewById<RecyclerView>(R.id.rv_brand_list).adapter?.itemCount == 0) {
            brandPopup = CommonUtils.inflate(context, R.layout.pop_car_select_brand)
            val rvBrandList = brandPopup!!.findViewById<RecyclerView>(R.id.rv_brand_list)
            val brands = ArrayList<CarTypeEntity.CarBrand>()
            val carType = presenter?.carType?.value
            val carBrands = carType?.v2
            ViewUtils.addAll(brands, carBrands)
            val adapter = CarBrandAdapter(context!!, brands, R.layout.recycler_item_select_brand)
            rvBrandList.layoutManager = LinearLayoutManager(context)
            val color = context!!.resources.getColor(R.color.line_color)
            rvBrandList.addItemDecoration(DividerItemDecoration(context, 0, 1, color))
            rvBrandList.adapter = adapter
            adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(itemView: View, position: Int) {
                    // 隐藏
                    carChoice.removeView(brandPopup)
                    val flSelectBrand = view!!.findViewById<FrameLayout>(R.id.fl_select_brand)
                    flSelectBrand.isSelected = false
                    // 设置参数
                    val brand = adapter.getItem(position)
                    removeParamsOfType(2)
                    selectedParams.add(SelectParamEntity(brand.name, 2))
                    val llSelectParams = view!!.findViewById<LinearLayout>(R.id.ll_select_params)
                    ViewUtils.setVisible(llSelectParams, true)
                    initParamAdapter(selectedParams)
                    brandId = brand?.id
                    view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
                }
            })
        }
        carChoice.addView(brandPopup)
    }

    /**
     * The list argument is used only on the first call; later calls ignore it and notify the
     * existing adapter, and every shown caller passes selectedParams.
     */
    private fun initParamAdapter(list: ArrayList<SelectParamEntity>) {
        if (paramAdapter == null) {
            paramAdapter = SelectParamAdapter(context!!, list, R.layout.recycler_item_select_params)
            val manager = LinearLayoutManager(context)
            // Horizontal, so chips sit in one scrolling row; ParamSpacingDecoration below sets the
            // left gaps between them.
            manager.orientation = LinearLayoutManager.HORIZONTAL
            view!!.findViewById<RecyclerView>(R.id.rv_select_params).layoutManager = manager
            view!!.findViewById<RecyclerView>(R.id.rv_select_params).addItemDecoration(ParamSpacingDecoration())
            view!!.findViewById<RecyclerView>(R.id.rv_select_params).adapter = paramAdapter
            // Deleting a chip clears the fields for its type code and reloads; for example,
            // deleting a price chip (type 3) nulls both minPrice and maxPrice, so the next
            // fetchCarList sends neither.
            paramAdapter?.setListener(object : SelectParamAdapter.OnDeleteListener {
                override fun onDelete(item: SelectParamEntity) {
                    paramAdapter?.removeItem(item)
                    // Hides the chip row when selectedParams is empty after the removal.
                    if (selectedParams.size == 0) {
                        val llSelectParams = view!!.findViewById<LinearLayout>(R.id.ll_select_params)
                        ViewUtils.setVisible(llSelectParams, false)
                    }
                    when (item.type) {
                        1 -> modelId = null
                        2 -> brandId = null
                        3 -> {
                            minPrice = null
                            maxPrice = null
                        }
                        4 -> {
                            minYear = null
                            maxYear = null
                        }
                    }
                    view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
                }
            })
        } else {
            paramAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * An explicit iterator lets entries be removed while walking the list, where removing inside a
     * for-each would throw ConcurrentModificationException; every chip with the given code goes,
     * and nothing changes when none match.
     */
    private fun removeParamsOfType(type: Int) {
        val iterator = selectedParams.iterator()
        while (iterator.hasNext()) {
            val param = iterator.next()
            if (param.type == type) {
                iterator.remove()
            }
        }
    }

    /**
     * Offers two ways to set a price range: bounds typed and confirmed with btn_submit, or a
     * preset row from carType.v4. Both paths end by replacing the type-3 chip and setting minPrice
     * and maxPrice.
     */
    private fun showPricePopup(carChoice: ViewGroup) {
        if (pricePopup == null || pricePopup!!.findViewById<RecyclerView>(R.id.rv_car_price).adapter?.itemCount == 0) {
            pricePopup = CommonUtils.inflate(context, R.layout.pop_car_select_price)
            val etMinPrice = pricePopup!!.findViewById<EditText>(R.id.et_min_price)
            val etMaxPrice = pricePopup!!.findViewById<EditText>(R.id.et_max_price)
            val btnSubmit = pricePopup!!.findViewById<Button>(R.id.btn_submit)
            val rvCarPrice = pricePopup!!.findViewById<RecyclerView>(R.id.rv_car_price)
            btnSubmit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // These local vals shadow the fragment fields of the same names, which is why
                    // the fields are written through this@UsedFragment when they are stored below.
                    val minPrice = etMinPrice.text.toString().trim()
                    val maxPrice = etMaxPrice.text.toString().trim()
                    if (minPrice.isEmpty()) {
                        CommonUtils.showToast(context, "请输入最低价")
                    } else if (maxPrice.isEmpty()) {
                        CommonUtils.showToast(context, "请输入最高价")
                    } else if (minPrice.toDouble() > maxPrice.toDouble()) {
                        CommonUtils.showToast(context, "请输入正确的价格")
                    } else {
                        carChoice.removeView(pricePopup)
                        val flSelectPrice = view!!.findViewById<FrameLayout>(R.id.fl_select_price)
                        flSelectPrice.isSelected = false
                        removeParamsOfType(3)
                        // Chip text joins the typed bounds with a dash and a unit suffix; for
                        // example, 5 and 10 give "5-10万元".
                        selectedParams.add(SelectParamEntity(minPrice + "-" + maxPrice + "万元", 3))
                        val llSelectParams = view!!.findViewById<LinearLayout>(R.id.ll_select_params)
                        ViewUtils.setVisible(llSelectParams, true)
                        initParamAdapter(selectedParams)
                        this@UsedFragment.minPrice = minPrice
                        this@UsedFragment.maxPrice = maxPrice
                        view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
                    }
                }
            })
            val params = ArrayList<CarTypeEntity.CarParams>()
            val carType = presenter?.carType?.value
            val carOptions = carType?.v4
            ViewUtils.addAll(params, carOptions)
            val adapter = CarParamAdapter(context!!, params, R.layout.recycler_item_select_price)
            rvCarPrice.layoutManager = LinearLayoutManager(context)
            val color = context!!.resources.getColor(R.color.line_color)
            rvCarPrice.addItemDecoration(DividerItemDecoration(context, 0, 1, color))
            rvCarPrice.adapter = adapter
            adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(itemView: View, position: Int) {
                    // 隐藏
                    carChoice.removeView(pricePopup)
                    val flSelectPrice = view!!.findViewById<FrameLayout>(R.id.fl_select_price)
                    flSelectPrice.isSelected = false
                    // 设置参数
                    val param = adapter.getItem(position)
                    removeParamsOfType(3)
                    selectedParams.add(SelectParamEntity(param.name, 3))
                    val llSelectParams = view!!.findViewById<LinearLayout>(R.id.ll_select_params)
                    ViewUtils.setVisible(llSelectParams, true)
                    initParamAdapter(selectedParams)
                    val namevalue = param.namevalue
                    // Preset rows carry their range in namevalue as comma-separated parts, and
                    // only the first two are used; for example, "5,10" yields minPrice "5" and
                    // maxPrice "10".
                    val prices = namevalue?.split(",")
                    if (prices == null || prices.size < 2) return
                    minPrice = prices[0]
                    maxPrice = prices[1]
                    view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
                }
            })
        }
        carChoice.addView(pricePopup)
    }

    /**
     * Same layout as the model and brand panels, but fed from carType.v3 through CarParamsAdapter;
     * a picked row is split like the price presets, so namevalue "2015,2018" sets minYear "2015"
     * and maxYear "2018".
     */
    private fun showYearPopup(carChoice: ViewGroup) {
        if (yearPopup == null || yearPopup!!.findViewById<RecyclerView>(R.id.rv_car_year).adapter?.itemCount == 0) {
            yearPopup = CommonUtils.inflate(context, R.layout.pop_car_select_year)
            val rvCarYear = yearPopup!!.findViewById<RecyclerView>(R.id.rv_car_year)
            val params = ArrayList<CarTypeEntity.CarParams>()
            val carType = presenter?.carType?.value
            val carParams = carType?.v3
            ViewUtils.addAll(params, carParams)
            val adapter = CarParamsAdapter(context!!, params, R.layout.recycler_item_select_year)
            rvCarYear.layoutManager = LinearLayoutManager(context)
            val color = context!!.resources.getColor(R.color.line_color)
            rvCarYear.addItemDecoration(DividerItemDecoration(context, 0, 1, color))
            rvCarYear.adapter = adapter
            adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(itemView: View, position: Int) {
                    // 隐藏
                    carChoice.removeView(yearPopup)
                    val flSelectYear = view!!.findViewById<FrameLayout>(R.id.fl_select_year)
                    flSelectYear.isSelected = false
                    // 设置参数
                    val param = adapter.getItem(position)
                    removeParamsOfType(4)
                    selectedParams.add(SelectParamEntity(param.name, 4))
                    val llSelectParams = view!!.findViewById<LinearLayout>(R.id.ll_select_params)
                    ViewUtils.setVisible(llSelectParams, true)
                    initParamAdapter(selectedParams)
                    val namevalue = param.namevalue
                    val years = namevalue?.split(",")
                    if (years == null || years.size < 2) return
                    minYear = years[0]
                    maxYear = years[1]
                    view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
                }
            })
        }
        carChoice.addView(yearPopup)
    }

    /**
     * Back first closes an open filter panel and clears all four bar highlights, returning true to
     * consume the press; it falls through to the base behaviour only when no panel is attached.
     */
    override fun onBackPressedSupport(): Boolean {
        val flCarChoice = view!!.findViewById<FrameLayout>(R.id.fl_car_choice)
        if (flCarChoice.childCount > 0) {
            view!!.findViewById<FrameLayout>(R.id.fl_car_choice).removeAllViews()
            val flSelectModel = view!!.findViewById<FrameLayout>(R.id.fl_select_model)
            flSelectModel.isSelected = false
            val flSelectBrand = view!!.findViewById<FrameLayout>(R.id.fl_select_brand)
            flSelectBrand.isSelected = false
            val flSelectPrice = view!!.findViewById<FrameLayout>(R.id.fl_select_price)
            flSelectPrice.isSelected = false
            val flSelectYear = view!!.findViewById<FrameLayout>(R.id.fl_select_year)
            flSelectYear.isSelected = false
            return true
        }
        return super.onBackPressedSupport()
    }

    /**
     * Each of the four bar branches toggles its own bar, deselects the other three and empties
     * fl_car_choice, then shows its panel only if the toggle left it selected. For example,
     * tapping model while brand is open closes brand and opens model, and tapping model again
     * closes it.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_location_name // 选择城市
            -> RxBus.getInstance().post(StartBrotherEvent(1, SelectCityFragment()))
            R.id.tv_home_search // 搜索
            -> RxBus.getInstance().post(StartBrotherEvent(CarSearchFragment()))
            R.id.fl_select_model // 选择车型
            -> {
                view!!.findViewById<FrameLayout>(R.id.fl_select_model).isSelected = !view!!.findViewById<FrameLayout>(R.id.fl_select_model).isSelected
                view!!.findViewById<FrameLayout>(R.id.fl_select_brand).isSelected = false
                view!!.findViewById<FrameLayout>(R.id.fl_select_price).isSelected = false
                view!!.findViewById<FrameLayout>(R.id.fl_select_year).isSelected = false
                view!!.findViewById<FrameLayout>(R.id.fl_car_choice).removeAllViews()
                if (view!!.findViewById<FrameLayout>(R.id.fl_select_model).isSelected) {
                    showModelPopup(view!!.findViewById<FrameLayout>(R.id.fl_car_choice))
                } else {
                    view!!.findViewById<FrameLayout>(R.id.fl_car_choice).removeView(modelPopup)
                }
            }
            R.id.fl_select_brand // 选择品牌
            -> {
                view!!.findViewById<FrameLayout>(R.id.fl_select_model).isSelected = false
                view!!.findViewById<FrameLayout>(R.id.fl_select_brand).isSelected = !view!!.findViewById<FrameLayout>(R.id.fl_select_brand).isSelected
                view!!.findViewById<FrameLayout>(R.id.fl_select_price).isSelected = false
                view!!.findViewById<FrameLayout>(R.id.fl_select_year).isSelected = false
                view!!.findViewById<FrameLayout>(R.id.fl_car_choice).removeAllViews()
                if (view!!.findViewById<FrameLayout>(R.id.fl_select_brand).isSelected) {
                    showBrandPopup(view!!.findViewById<FrameLayout>(R.id.fl_car_choice))
                } else {
                    view!!.findViewById<FrameLayout>(R.id.fl_car_choice).removeView(brandPopup)
                }
            }
            R.id.fl_select_price // 选择价格
            -> {
                view!!.findViewById<FrameLayout>(R.id.fl_select_model).isSelected = false
                view!!.findViewById<FrameLayout>(R.id.fl_select_brand).isSelected = false
                view!!.findViewById<FrameLayout>(R.id.fl_select_price).isSelected = !view!!.findViewById<FrameLayout>(R.id.fl_select_price).isSelected
                view!!.findViewById<FrameLayout>(R.id.fl_select_year).isSelected = false
                view!!.findViewById<FrameLayout>(R.id.fl_car_choice).removeAllViews()
                if (view!!.findViewById<FrameLayout>(R.id.fl_select_price).isSelected) {
                    showPricePopup(view!!.findViewById<FrameLayout>(R.id.fl_car_choice))
                } else {
                    view!!.findViewById<FrameLayout>(R.id.fl_car_choice).removeView(pricePopup)
                }
            }
            R.id.fl_select_year // 选择年份
            -> {
                view!!.findViewById<FrameLayout>(R.id.fl_select_model).isSelected = false
                view!!.findViewById<FrameLayout>(R.id.fl_select_brand).isSelected = false
                view!!.findViewById<FrameLayout>(R.id.fl_select_price).isSelected = false
                view!!.findViewById<FrameLayout>(R.id.fl_select_year).isSelected = !view!!.findViewById<FrameLayout>(R.id.fl_select_year).isSelected
                view!!.findViewById<FrameLayout>(R.id.fl_car_choice).removeAllViews()
                if (view!!.findViewById<FrameLayout>(R.id.fl_select_year).isSelected) {
                    showYearPopup(view!!.findViewById<FrameLayout>(R.id.fl_car_choice))
                } else {
                    view!!.findViewById<FrameLayout>(R.id.fl_car_choice).removeView(yearPopup)
                }
            }
            // Clears every filter field and hides the chip row, then reloads; cityName is not
            // touched, so the chosen city still applies after a reset.
            R.id.tv_select_reset // 重置
            -> {
                val llSelectParams = view!!.findViewById<LinearLayout>(R.id.ll_select_params)
                ViewUtils.setVisible(llSelectParams, false)
                paramAdapter?.clearItems()
                modelId = null
                brandId = null
                minPrice = null
                maxPrice = null
                minYear = null
                maxYear = null
                view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
            }
            R.id.iv_car_publish // 发布车源
            -> RxBus.getInstance().post(StartBrotherEvent(SelectPubFragment()))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only request code 1 is handled: the label always shows the returned cityName, but the
     * cityName filter follows the rule noted on that field.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> if (data != null) {
                val entity = data.getParcelable<SelectCityEntity>("select_city")
                view!!.findViewById<TextView>(R.id.tv_location_name).text = entity.cityName
                cityName = if (entity.city != null && entity.city?.length!! > 0) entity.cityName else null
                view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
            }
        }
    }

    /**
     * Starts both loads: a list refresh, and fetchCarTypes, whose result fills the filter panels
     * and the header models. The label is reset to the nationwide default, and onItemsChanged is
     * called once so the list adapter exists before any data arrives.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        val merchantEntry = view!!.findViewById<ImageView>(R.id.iv_car_publish)
        UserManager.hookClickListener(context!!, merchantEntry)
        view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
        presenter?.fetchCarTypes()
        view!!.findViewById<TextView>(R.id.tv_location_name).text = "全国"
        onItemsChanged(items)
    }

    /**
     * The first call builds the adapter chain: UsedCarModelHeaderAdapter, wrapped in HeaderWrapper
     * with header_used on top, then in the load-more wrapper that is set on rv_car_list. Later
     * calls only notify loadMoreWrapper.
     */
    override fun onItemsChanged(items: ArrayList<CarListEntity>) {
        if (listAdapter == null) {
            listAdapter = UsedCarModelHeaderAdapter(context!!, items, R.layout.recycler_item_used_car)
            initLayoutManager(view!!.findViewById<RecyclerView>(R.id.rv_car_list), LinearLayoutManager.VERTICAL)
            val wrapper = HeaderWrapper(context, listAdapter as RecyclerView.Adapter<ViewHolder>)
            val headerView = CommonUtils.inflate(context, R.layout.header_used)
            (listAdapter as UsedCarModelHeaderAdapter?)?.bindHeaderView(headerView)
            wrapper.addHeaderView(headerView)
            loadMoreWrapper = createLoadMoreWrapper(wrapper)
            view!!.findViewById<RecyclerView>(R.id.rv_car_list).adapter = loadMoreWrapper
            (listAdapter as UsedCarModelHeaderAdapter?)?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(itemView: View, position: Int) {
                    // 第一项是列表头
                    val item = (listAdapter as UsedCarModelHeaderAdapter?)?.getItem(position - 1)
                    val args = Bundle()
                    args.putString("car_id", item?.id)
                    RxBus.getInstance().post(StartBrotherEvent(CarDetailFragment.newInstance(args)))
                }
            })
            (listAdapter as UsedCarModelHeaderAdapter?)?.setOnModelSelectedListener(object : UsedCarModelHeaderAdapter.OnModelSelectedListener {
                // A model picked in the list header acts like one picked in the model panel: it
                // replaces the type-1 chip, sets modelId and reloads, but leaves the bar highlight
                // as it is.
                override fun onModelSelected(model: CarTypeEntity.CarModel?) {
                    removeParamsOfType(1)
                    selectedParams.add(SelectParamEntity(model?.name, 1))
                    val llSelectParams = view!!.findViewById<LinearLayout>(R.id.ll_select_params)
                    ViewUtils.setVisible(llSelectParams, true)
                    initParamAdapter(selectedParams)
                    modelId = model?.id
                    view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
                }
            })
        } else {
            loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleBarColor(R.color.title_bar_color)
        view!!.findViewById<TextView>(R.id.tv_location_name).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_home_search).setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.fl_select_model).setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.fl_select_brand).setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.fl_select_price).setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.fl_select_year).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_select_reset).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_car_publish).setOnClickListener(this)
        // A pull restarts paging through resetLoadMore, which sends the current filter fields.
        view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetLoadMore()
            }
        })
    }

    override fun initEvents() {
        super.initEvents()

        // A login event reloads the list with the current filters.
        onBusEvent("user_login") { view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh() }
    }

    /**
     * Both page loads pass lastAutoId from the base class together with the current filter fields,
     * so later pages keep the first page's filters; type = 1 is sent on every call.
     */
    override fun resetLoadMore() {
        super.resetLoadMore()
        presenter?.fetchCarList(type = 1, autoId = lastAutoId, cityName = cityName, brandId = brandId, modelId = modelId,
                minPrice = minPrice, maxPrice = maxPrice, minYear = minYear, maxYear = maxYear)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        presenter?.fetchCarList(type = 1, autoId = lastAutoId, cityName = cityName, brandId = brandId, modelId = modelId,
                minPrice = minPrice, maxPrice = maxPrice, minYear = minYear, maxYear = maxYear)
    }

    override fun createPresenter(): CarViewModel {
        return CarViewModel(context!!)
    }

    /**
     * Registers four observers: carType feeds the header models, carList goes to onDataLoaded, and
     * both loadedObservable and errorObservable end the refresh indicator.
     */
    override fun onPresenterReady() {
        super.onPresenterReady()
        observeData(presenter?.carType, object : ValueListener<CarTypeEntity> {
            override fun onChanged(data: CarTypeEntity?) {
                val carModels = data!!.v1
                (listAdapter as UsedCarModelHeaderAdapter?)?.setModels(carModels)
            }
        })
        // Ends the refresh indicator, and errorObservable also shows its message as a toast.
        observeData(presenter?.loadedObservable, object : ValueListener<Any?> {
            override fun onChanged(data: Any?) {
                view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).finishRefresh()
            }
        })
        observeData(presenter?.carList, object : ValueListener<List<CarListEntity>> {
            override fun onChanged(data: List<CarListEntity>?) {
                onDataLoaded(data)
            }
        })
        observeData(presenter?.errorObservable, object : ValueListener<String?> {
            override fun onChanged(data: String?) {
                view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).finishRefresh()
                CommonUtils.showToast(context, data)
            }
        })
    }

    /** 已选参数的左间距  */
    internal class ParamSpacingDecoration : RecyclerView.ItemDecoration() {

        /**
         * Gives the first chip a wider left margin than the gaps between later chips, with both
         * values scaled by ScreenAdapter.scaleWidth from 30 and 16.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {

            val itemPosition = parent.getChildLayoutPosition(view)
            if (itemPosition == 0) {
                outRect.left = ScreenAdapter.scaleWidth(30)
            } else {
                outRect.left = ScreenAdapter.scaleWidth(16)
            }
        }

    }

    companion object {

        /**
         * The arguments bundle is empty; nothing in this class reads fragment arguments.
         */
        fun newInstance(): UsedFragment {
            val args = Bundle()
            val fragment = UsedFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
