/*
 * Leaves row binding to VideoFeedAdapter and adds state for a car-model grid inside a header view.
 * The host calls bindHeaderView first and then setCarModels. The first setCarModels creates a
 * CarModelGridAdapter over carModels, lays it out in four columns and hooks clicks. Later calls
 * refill carModels in place and only notify that adapter. A tapped model is passed to
 * OnCarModelSelectListener.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.zalnevex.app.R
import com.zalnevex.app.ViewUtils
import com.zalnevex.app.model.CarTypeEntity
import com.zalnevex.app.model.VideoListEntity

/**
 * Shows the video list from VideoFeedAdapter plus a header grid of car models in four columns.
 */
class CarModelHeaderAdapter(context: Context, data: ArrayList<VideoListEntity>, layoutId: Int) :
		VideoFeedAdapter(context, data, layoutId) {

	private var carModelRecyclerView: RecyclerView? = null
	private var carModelAdapter: CarModelGridAdapter? = null
	private val carModels = ArrayList<CarTypeEntity.CarModel>()

	private var carModelListener: OnCarModelSelectListener? = null

	private fun setupCarModelList(items: ArrayList<CarTypeEntity.CarModel>) {
		// The adapter is created once. If no header was bound at that point, the safe calls skip
		// attaching it and later calls only notify.
		if (carModelAdapter == null) {
			carModelAdapter = CarModelGridAdapter(mContext, items, R.layout.recycler_item_car_model)
			val layoutManager = GridLayoutManager(mContext, 4)
			carModelRecyclerView?.layoutManager = layoutManager
			carModelRecyclerView?.adapter = carModelAdapter

			carModelAdapter?.setOnItemClickListener(object: BaseRecyclerAdapter.OnItemClickListener {
				override fun onItemClick(view: View?, position: Int) {
					// The item is read by position when the tap happens, so it reflects the latest
					// setCarModels data.
					val item = carModelAdapter?.getItem(position)
					carModelListener?.onCarModelSelected(item)
				}
			})
		} else {
			carModelAdapter?.notifyDataSetChanged()
		}
	}

	fun bindHeaderView(headerView: View) {
		carModelRecyclerView = headerView.findViewById<RecyclerView>(R.id.rv_car_model)
	}

	interface OnCarModelSelectListener {
		fun onCarModelSelected(item: CarTypeEntity.CarModel?)
	}

	fun setOnCarModelSelectListener(listener: OnCarModelSelectListener) {
		this.carModelListener = listener
	}

	/**
	 * Clearing before adding makes each call replace the models shown.
	 */
	fun setCarModels(data: List<CarTypeEntity.CarModel>?) {
		carModels.clear()
		ViewUtils.addAll(carModels, data)
		setupCarModelList(carModels)
	}

}
