/*
 * Lets the user pick a city and hands it back to the previous screen through a fragment result
 * under KEY_CITY, then pops itself. The city list is requested once the enter animation ends and
 * arrives through the cityList observer, which refills a province list shown with a header. A
 * search keyword instead goes through searchCity, and the selectCityList observer fills a second
 * list that slides in over the province list. Both lists keep one backing ArrayList each, refilled
 * in place, so their adapters are built once and later only notified.
 */
package com.zalnevex.app.ui.cars

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.HeaderWrapper
import com.renvafen.utils.CommonUtils
import com.zalnevex.app.R
import com.zalnevex.app.adapter.CityListAdapter
import com.zalnevex.app.adapter.SelectCityAdapter
import com.zalnevex.app.addAllIfNotEmpty
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.CityListEntity
import com.zalnevex.app.model.CityListEntity.Province
import com.zalnevex.app.model.SelectCityEntity
import com.zalnevex.app.widget.DividerItemDecoration
import kotlinx.android.synthetic.main.fragment_select_city.*

class SelectCityFragment : MVVMFragment<CarViewModel>(), View.OnClickListener {

    /**
     * 城市名显示适配器
     */
    private var provinceAdapter: CityListAdapter? = null

    // Wraps provinceAdapter so the header view sits above the province rows, so changes are
    // announced through this wrapper.
    private var headerAdapter: HeaderWrapper? = null

    // Handed to provinceAdapter once and then cleared and refilled by the cityList observer, so it
    // must stay the same list object or the adapter would keep showing stale rows.
    private val provinces = ArrayList<Province>()

    /**
     * 搜索结果显示
     */
    private var searchAdapter: SelectCityAdapter? = null

    // Same rule as provinces: searchAdapter holds this exact list, refilled in place by the
    // selectCityList observer.
    private val searchResults = ArrayList<SelectCityEntity>()

    // Blank input never gets here. The loading shown below is hidden by the selectCityList or
    // errorObservable observer.
    private fun searchCity(cityName: String) {
        hideKeyboard()
        rv_city_list.visibility = View.GONE
        rv_search_city.visibility = View.VISIBLE

        val animation = AnimationUtils.loadAnimation(appContext, R.anim.car_search_in)
        rv_search_city.animation = animation
        hostActivity.showLoading()
        presenter?.searchCity(cityName)
    }

    // The first call builds the adapter, header and click listener; every later call only
    // notifies, relying on the caller having already refilled the shared list.
    private fun showProvinces(provinces: ArrayList<Province>) {
        if (provinceAdapter == null) {
            provinceAdapter = CityListAdapter(appContext, provinces, R.layout.recycler_item_select_city)
            rv_city_list.apply {
                layoutManager = LinearLayoutManager(appContext)
                headerAdapter = HeaderWrapper(appContext, provinceAdapter)
                val header = CommonUtils.inflate(appContext, R.layout.header_select_city)
                provinceAdapter?.bindHeader(header)
                headerAdapter?.addHeaderView(header)
                adapter = headerAdapter
            }

            provinceAdapter?.setListener(object : CityListAdapter.OnCitySelectedListener {
                override fun onCitySelected(city: SelectCityEntity) {
                    val bundle = Bundle().apply {
                        putParcelable(KEY_CITY, city)
                    }
                    // The caller reads the chosen city under KEY_CITY.
                    setFragmentResult(Activity.RESULT_OK, bundle)
                    pop()
                }
            })
        } else {
            // Notifying the wrapper rather than provinceAdapter keeps the header offset in step
            // with the refreshed rows.
            headerAdapter?.notifyDataSetChanged()
        }
    }

    private fun showSearchResults(results: ArrayList<SelectCityEntity>) {
        if (searchAdapter == null) {
            searchAdapter = SelectCityAdapter(appContext, results, R.layout.recycler_item_search_city)
            rv_search_city.apply {
                layoutManager = LinearLayoutManager(appContext)
                addItemDecoration(DividerItemDecoration(appContext,
                        0, 1, appContext.resources.getColor(R.color.line_color)))
                adapter = searchAdapter
            }
            searchAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // The search list has no header, so position indexes searchResults directly.
                    val city = searchAdapter?.getItem(position)
                    val bundle = Bundle().apply {
                        putParcelable(KEY_CITY, city)
                    }
                    setFragmentResult(Activity.RESULT_OK, bundle)
                    pop()
                }
            })
        } else {
            searchAdapter?.notifyDataSetChanged()
        }
    }

    // The visibility swap waits for the end of the exit animation so the slide-out stays visible;
    // the safe calls allow for the views being gone by then.
    private fun hideSearchResults() {
        val animation = AnimationUtils.loadAnimation(appContext, R.anim.car_search_out)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                rv_city_list?.visibility = View.VISIBLE
                rv_search_city?.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation) {}
        })
        rv_search_city.startAnimation(animation)
    }

    // While search results are showing, the first back press only closes them and is consumed; a
    // later press goes to the default handling.
    override fun onBackPressedSupport(): Boolean {
        if (rv_search_city.visibility == View.VISIBLE) {
            hideSearchResults()
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Clearing the text does not close search results that are already showing.
            R.id.iv_input_clear -> et_search_keyword.text.clear()
            R.id.iv_title_back -> pop()
            R.id.tv_right_title -> {
                // Trimming makes input of only spaces count as empty, e.g. "  " becomes "" and
                // shows the prompt toast instead of searching.
                val keyword = et_search_keyword.text.toString().trim()
                if (keyword.isEmpty()) {
                    CommonUtils.showToast(appContext, "请输入城市名")
                } else {
                    searchCity(keyword)
                }
            }
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The result arrives later through the cityList observer set up in onPresenterReady.
        presenter?.fetchCityList()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        iv_title_back.setOnClickListener(this)
        iv_input_clear.setOnClickListener(this)
        tv_right_title.setOnClickListener(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_select_city

    override fun createPresenter(): CarViewModel = CarViewModel(appContext)

    override fun onPresenterReady() {
        super.onPresenterReady()
        observeData(presenter?.cityList, object : ValueListener<CityListEntity> {
            override fun onChanged(value: CityListEntity) {
                provinces.apply {
                    clear()
                    addAllIfNotEmpty(value.province)
                }
                showProvinces(provinces)
                // Runs after showProvinces so the adapter exists even on the first delivery;
                // called earlier, the safe call would skip the hot cities.
                provinceAdapter?.setHotCities(value.hotPush, value.hotpushValue)
            }
        })

        observeData(presenter?.selectCityList, object : ValueListener<MutableList<SelectCityEntity>> {
            override fun onChanged(value: MutableList<SelectCityEntity>) {
                // Ends the loading that searchCity started before requesting results.
                hostActivity.hideLoading()
                searchResults.apply {
                    clear()
                    addAllIfNotEmpty(value)
                }
                showSearchResults(searchResults)
            }
        })

        observeData(presenter?.errorObservable, object : ValueListener<String> {
            override fun onChanged(value: String) {
                // The same loading is hidden here, so a failed search does not leave it spinning.
                hostActivity.hideLoading()
                CommonUtils.showToast(appContext, value)
            }
        })
    }

    companion object {
        /**
         * Shared by both selection paths, the province list and the search results.
         */
        const val KEY_CITY = "select_city"
    }
}
