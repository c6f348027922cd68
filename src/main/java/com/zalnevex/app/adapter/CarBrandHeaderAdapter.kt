/*
 * Shows car rows (rounded image, title, price in units of 万, i.e. ten thousand) and also runs a
 * four-column brand grid that sits in a separate header view. The host must call bindHeaderView
 * before the first setBrands, because the grid adapter is attached to a RecyclerView only when it
 * is first created. Later setBrands calls refill the same brands list in place and just notify
 * that adapter. A tap on a brand cell is looked up by position and passed to the
 * OnBrandSelectListener, if one is set.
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
import com.zalnevex.app.model.CarBrandEntity
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.network.fileBaseUrl

/**
 * 车品牌头HEADERViewRecyclerView适配器
 */
class CarBrandHeaderAdapter(context: Context, data: ArrayList<CarListEntity>, layoutId: Int) :
		CommonAdapter<CarListEntity>(context, data, layoutId) {

	private var brandRecyclerView: RecyclerView? = null
	private var brandAdapter: BrandAdapter? = null
	private val brands = ArrayList<CarBrandEntity.Brand>()
	private var brandListener: OnBrandSelectListener? = null

	override fun convert(viewHolder: ViewHolder, item: CarListEntity, position: Int) {
		// The image address is the fileBaseUrl result with item.carImage appended directly, so
		// carImage is expected to be a relative path.
		viewHolder.setRoundImageUrl(R.id.iv_car_image, "${fileBaseUrl("http://www.carsite.example/")}${item.carImage}",
				R.drawable.default_image_place, 4, true, true, false, false)
		viewHolder.setText(R.id.tv_car_name, item.catTitle)
		// ViewUtils.formatPrice shapes the number before the 万 suffix, unlike the other car lists,
		// which print carPrice as it is.
		viewHolder.setText(R.id.tv_car_price, "${ViewUtils.formatPrice(item.carPrice)}万")
	}

	/**
	 * 品牌RecyclerView
	 */
	private fun setupBrandList(items: ArrayList<CarBrandEntity.Brand>) {
		// Only the first call builds the adapter, the layout manager and the click hook, so
		// setting them up again never stacks listeners.
		if (brandAdapter == null) {
			brandAdapter = BrandAdapter(mContext, items, R.layout.recycler_item_brand_grid)
			val layoutManager = GridLayoutManager(mContext, 4)
			brandRecyclerView?.layoutManager = layoutManager
			brandRecyclerView?.adapter = brandAdapter

			brandAdapter?.setOnItemClickListener(object: BaseRecyclerAdapter.OnItemClickListener{
				override fun onItemClick(view: View?, position: Int) {
					// The item is read at click time, so the listener gets the brand currently at
					// that position after any refill.
					val item = brandAdapter?.getItem(position)
					brandListener?.onBrandSelected(item)
				}
			})
		} else {
			brandAdapter?.notifyDataSetChanged()
		}
	}

	/**
	 * This only stores the header's grid view; nothing is drawn until setBrands runs.
	 */
	fun bindHeaderView(headerView: View) {
		brandRecyclerView = headerView.findViewById<RecyclerView>(R.id.rv_brand_list)
	}

	interface OnBrandSelectListener {
		fun onBrandSelected(item: CarBrandEntity.Brand?)
	}

	fun setOnBrandSelectListener(listener: OnBrandSelectListener) {
		this.brandListener = listener
	}

	fun setBrands(data: ArrayList<CarBrandEntity.Brand>?) {
		// The list is cleared first, so each call replaces the brands instead of appending to
		// them.
		brands.clear()
		ViewUtils.addAll(brands, data)
		setupBrandList(brands)
	}
}
