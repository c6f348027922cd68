/*
 * Extends the used-car list adapter with a header grid of car models. bindHeaderView finds the
 * header recycler, and setModels copies models into a list owned here; the first call builds a
 * four-column grid adapter over that list, and later calls refresh it in place. bindHeaderView
 * must therefore run before the first setModels, or the grid adapter is created without being
 * attached. Grid taps go to the OnModelSelectedListener when one is set.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.zalnevex.app.R
import com.zalnevex.app.ViewUtils
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.CarTypeEntity

/**
 * @describe 汽车车型(配置)列表
 */

class UsedCarModelHeaderAdapter(context: Context, data: ArrayList<CarListEntity>, layoutId: Int) : UsedCarListAdapter(context, data, layoutId) {
    private var modelRecycler: RecyclerView? = null
    private var modelAdapter: CarModelGridAdapter? = null
    /**
     * The grid adapter holds this same list for its lifetime, so it is cleared and refilled rather
     * than replaced.
     */
    private val models = ArrayList<CarTypeEntity.CarModel>()

    private var listener: OnModelSelectedListener? = null

    fun bindHeaderView(headerView: View) {
        modelRecycler = headerView.findViewById<RecyclerView>(R.id.rv_car_model)
    }

    fun setOnModelSelectedListener(listener: OnModelSelectedListener) {
        this.listener = listener
    }

    fun setModels(list: List<CarTypeEntity.CarModel>?) {
        models.clear()
        ViewUtils.addAll(models, list)
        bindModels(models)

    }

    private fun bindModels(list: ArrayList<CarTypeEntity.CarModel>) {
        if (null == modelAdapter) {
            modelAdapter = CarModelGridAdapter(mContext, list, R.layout.recycler_item_car_model)
            val manager = GridLayoutManager(mContext, 4)
            modelRecycler?.layoutManager = manager
            modelRecycler?.adapter = modelAdapter
            modelAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, i: Int) {
                    val model = modelAdapter?.getItem(i)
                    if (null != listener) {
                        listener!!.onModelSelected(model)
                    }
                }
            })
        } else {
            // Later calls only notify; the click listener set at creation stays attached.
            modelAdapter?.notifyDataSetChanged()
        }
    }

    interface OnModelSelectedListener {
        fun onModelSelected(model: CarTypeEntity.CarModel?)
    }
}
