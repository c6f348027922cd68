/*
 * Shows car rows (image, title, update date, type text, brand text, price in 万) and runs a
 * three-column type grid in a header view that keeps a single selection. setTypes preselects the
 * first type and remembers it in selectedType. Each tap that changes the selection clears the old
 * item's flag, marks the new one, redraws the grid and calls OnTypeSelectListener. As with the
 * other header adapters, bindHeaderView must run before the first setTypes, because the grid is
 * attached only when its adapter is created.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.zalnevex.app.R
import com.zalnevex.app.ViewUtils
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.TypeListEntity
import com.zalnevex.app.network.fileBaseUrl

class CarTypeHeaderAdapter(context: Context, data: ArrayList<CarListEntity>, layoutId: Int) :
		CommonAdapter<CarListEntity>(context, data, layoutId) {

	private var typeRecyclerView: RecyclerView? = null
	private var typeAdapter: TypeListAdapter? = null

	private val types = ArrayList<TypeListEntity>()

	private var typeListener: OnTypeSelectListener? = null
	/**
	 * This tracks the one highlighted type, so a tap can clear its flag without scanning the whole
	 * list.
	 */
	private var selectedType: TypeListEntity? = null

	override fun convert(viewHolder: ViewHolder, item: CarListEntity, position: Int) {
		viewHolder.setImageUrl(R.id.iv_car_image, "${fileBaseUrl("http://www.carsite.example/")}${item.carImage}", R.drawable.default_image_place)
		viewHolder.setText(R.id.tv_car_name, item.catTitle)
		viewHolder.setText(R.id.tv_update_date, "更新时间: ${item.updateDate}")
		viewHolder.setText(R.id.tv_car_model, item.cltype)
		viewHolder.setText(R.id.tv_car_brand, item.xungtype)
		viewHolder.setText(R.id.tv_car_price, "${item.carPrice}万")
	}

	/**
	 * 类型RecyclerView
	 */
	private fun setupTypeList(items: ArrayList<TypeListEntity>) {
		if (typeAdapter == null) {
			typeAdapter = TypeListAdapter(mContext, items, R.layout.recycler_item_select_type)
			val layoutManager = GridLayoutManager(mContext, 3)
			typeRecyclerView?.layoutManager = layoutManager
			typeRecyclerView?.adapter = typeAdapter

			typeAdapter?.setOnItemClickListener(object: BaseRecyclerAdapter.OnItemClickListener {
				override fun onItemClick(view: View?, position: Int) {
					val item = typeAdapter?.getItem(position)

					// Types are compared by typeValue, so tapping the current type does nothing
					// and does not notify the listener. For example, if type "1" is selected,
					// tapping "2" moves the highlight and reports "2", and tapping "2" again is
					// ignored.
					if (selectedType?.typeValue != item?.typeValue) {
						selectedType?.isSelected = false
						item?.isSelected = true
						// The whole grid is redrawn because two cells change at once: the old
						// highlight and the new one.
						typeAdapter?.notifyDataSetChanged()

						selectedType = item

						typeListener?.onTypeSelected(item)
					}
				}
			})
		} else {
			typeAdapter?.notifyDataSetChanged()
		}
	}

	interface OnTypeSelectListener {
		fun onTypeSelected(item: TypeListEntity?)
	}

	fun setOnTypeSelectListener(listener: OnTypeSelectListener) {
		this.typeListener = listener
	}

	fun bindHeaderView(headerView: View) {
		typeRecyclerView = headerView.findViewById<RecyclerView>(R.id.rv_type_list)
	}

	fun setTypes(data: List<TypeListEntity>?) {
		types.clear()
		// The first type is marked before the list is copied, so the grid starts with it
		// highlighted and the first tap on another type clears it correctly.
		if (data != null && data.isNotEmpty()) {
			val firstType = data[0]
			firstType.isSelected = true
			selectedType = firstType
		}
		ViewUtils.addAll(types, data)
		setupTypeList(types)
	}
}
