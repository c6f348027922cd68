/*
 * Renders a province list in which each row shows the province name and its cities as a flow of
 * tappable labels, plus a header grid of hot cities. City taps and hot-city taps are both turned
 * into a SelectCityEntity and passed to the one registered listener. The header must be bound
 * before hot cities are first set, because the grid view only receives its adapter on that first
 * population.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.ViewUtils
import com.zalnevex.app.model.CityListEntity
import com.zalnevex.app.model.SelectCityEntity
import com.zalnevex.app.widget.AutoFlowLayout

class CityListAdapter(context: Context, data: ArrayList<CityListEntity.Province>, layoutId: Int) :
        CommonAdapter<CityListEntity.Province>(context, data, layoutId) {

    interface OnCitySelectedListener {
        fun onCitySelected(city: SelectCityEntity)
    }

    /**
     * Grid inside the header; it stays null until bindHeader runs, and in that case the hot-city
     * adapter is still built but attached to nothing.
     */
    private var hotCityView: RecyclerView? = null

    private var hotCityAdapter: HotCityAdapter? = null

    private var listener: OnCitySelectedListener? = null

    /**
     * Display names and parallel codes: a tapped hot city at position i is sent with
     * hotCityValues[i], so both lists must share order and the values list must be at least as
     * long as the names list.
     */
    private val hotCityNames = ArrayList<String>()

    private val hotCityValues = ArrayList<String>()

    fun setListener(listener: OnCitySelectedListener) {
        this.listener = listener
    }

    fun bindHeader(headerView: View) {
        hotCityView = headerView.findViewById(R.id.rv_hot_city)
    }

    /**
     * Both lists are refilled in place rather than reassigned, because the names list object is
     * the one handed to the hot-city adapter on first population.
     */
    fun setHotCities(names: List<String>?, values: List<String>?) {
        hotCityNames.clear()
        ViewUtils.addAll(hotCityNames, names)

        hotCityValues.clear()
        ViewUtils.addAll(hotCityValues, values)

        populateHotCities(hotCityNames)
    }

    private fun populateHotCities(data: ArrayList<String>) {
        // The first call builds the four-column grid and its click handler; later calls only
        // notify the existing adapter, so a header bound after the first call never gets it.
        if (hotCityAdapter == null) {
            hotCityAdapter = HotCityAdapter(mContext, data, R.layout.recycler_item_hot_city)
            val layoutManager = GridLayoutManager(mContext, 4)
            hotCityView?.layoutManager = layoutManager
            hotCityView?.adapter = hotCityAdapter
            hotCityAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val city = hotCityAdapter?.getItem(position)
                    // A hot city carries no province, so both region fields are sent as empty
                    // strings.
                    listener?.onCitySelected(SelectCityEntity(hotCityValues[position], city, "", ""))
                }
            })
        } else hotCityAdapter?.notifyDataSetChanged()
    }

    override fun convert(viewHolder: ViewHolder, item: CityListEntity.Province, position: Int) {
        viewHolder.setText(R.id.tv_province_name, item.province)
        val cityList = item.citys
        val flCityList = viewHolder.getView<AutoFlowLayout<String>>(R.id.fl_city_list)

        // Cleared first because rows are recycled and may still hold another province's city
        // labels.
        flCityList.clearViews()
        if (cityList == null || cityList.isEmpty()) {
            flCityList.visibility = View.GONE
            return
        }
        flCityList.visibility = View.VISIBLE

        val adapter = CityNameAdapter(mContext, cityList, R.layout.list_item_city_grid)
        flCityList.adapter = adapter
        flCityList.setOnItemClickListener(object : AutoFlowLayout.OnItemClickListener {
            override fun onItemClick(position: Int, view: View?) {
                val city = cityList[position]
                // citysValue is read at the same index as citys; a null citysValue gives a null
                // code.
                listener?.onCitySelected(SelectCityEntity(item.citysValue?.get(position),
                        city, item.provinceValue, item.province))
            }
        })
    }
}
