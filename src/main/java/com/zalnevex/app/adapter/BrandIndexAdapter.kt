/*
 * Shows the brand list with alphabetical section indexing, plus a four-column grid of brands in a
 * header. Sections come from buildSections, which getSections runs again on every call; until then
 * both position lookups return 0. bindHeaderView must run before the first setBrands, since the
 * header recycler is wired only when the grid adapter is first created. The grid shows its own
 * copy of the brands given to setBrands, and grid taps go to the OnBrandSelectedListener.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseIntArray
import android.view.View
import android.widget.SectionIndexer
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.renvafen.utils.LogUtils
import com.zalnevex.app.R
import com.zalnevex.app.ViewUtils
import com.zalnevex.app.model.CarBrandEntity
import com.zalnevex.app.network.fileBaseUrl

/**
 * @describe 品牌列表
 */

class BrandIndexAdapter(context: Context, data: ArrayList<CarBrandEntity.Brand>, layoutId: Int) : CommonAdapter<CarBrandEntity.Brand>(context, data, layoutId), SectionIndexer {
    private var brandRecycler: RecyclerView? = null
    private var brandAdapter: BrandAdapter? = null
    private val brands: ArrayList<CarBrandEntity.Brand>
    /**
     * Section index to its first position; section 0 is never stored, so lookups for it fall back
     * to SparseIntArray's default of 0, which is where it starts.
     */
    private var sectionPositions: SparseIntArray? = null
    /**
     * Position to section index; position 0 is never stored and likewise reads as section 0.
     */
    private var positionSections: SparseIntArray? = null

    private var listener: OnBrandSelectedListener? = null

    interface OnBrandSelectedListener {
        fun onBrandSelected(brand: CarBrandEntity.Brand?)
    }

    fun setOnBrandSelectedListener(listener: OnBrandSelectedListener) {
        this.listener = listener
    }

    override fun getPositionForSection(section: Int): Int {
        return if (sectionPositions == null) 0 else sectionPositions!!.get(section)
    }

    override fun getSectionForPosition(position: Int): Int {
        return if (positionSections == null) 0 else positionSections!!.get(position)
    }

    override fun getSections(): Array<Any> {
        // The cast holds at runtime because a String array is an Object array on the JVM.
        @Suppress("UNCHECKED_CAST")
        return buildSections() as Array<Any>
    }

    fun bindHeaderView(headerView: View) {
        brandRecycler = headerView.findViewById<RecyclerView>(R.id.rv_brand_list)
    }

    override fun convert(viewHolder: ViewHolder, item: CarBrandEntity.Brand, position: Int) {
        viewHolder.setImageUrl(R.id.iv_brand_logo, fileBaseUrl("http://www.server.example/") + item.carImage, -1)
        viewHolder.setText(R.id.tv_brand_name, item.name)
    }

    init {
        brands = ArrayList<CarBrandEntity.Brand>()
    }

    /**
     * Refills the same list the grid adapter holds, so after the first call a data-set change
     * notification is enough.
     */
    fun setBrands(list: ArrayList<CarBrandEntity.Brand>?) {
        brands.clear()
        ViewUtils.addAll(brands, list)
        initBrandGrid(brands)
    }

    // 按首字母分组，记录分组与位置的对应关系
    fun buildSections(): Array<String> {
        // Section 0 is item 0's upper-cased code ("#" without one) and covers position 0. Each later
        // position opens a new section when its upper-cased code differs from the last label. For
        // example, codes A,A,B,B,C give sections [A,B,C], sectionPositions {1→2, 2→4} and
        // positionSections {1→0, 2→1, 3→1, 4→2}.
        val itemCount = itemCount
        sectionPositions = SparseIntArray(itemCount)
        positionSections = SparseIntArray(itemCount)
        val sections = ArrayList<String>()
        var prevSectionText: String?
        sections.add(getItem(0)?.code?.toUpperCase() ?: "#")
        var sectionText: String?
        for (i in 1..itemCount - 1) {
            val entity = getItem(i)
            if (null == entity) {
                sectionText = "#"
            } else {
                sectionText = entity.code?.toUpperCase()
            }
            LogUtils.logDebug("首字母>>>" + sectionText)
            // Only a change from the last opened label starts a section, so items must already be
            // grouped by code; a code that comes back later opens a second section with the same
            // label.
            prevSectionText = sections.get(sections.size - 1)
            if (prevSectionText != sectionText) {
                sections.add(if (sectionText == null) "#" else sectionText)
                sectionPositions?.put(sections.size - 1, i)
            }
            positionSections?.put(i, sections.size - 1)
        }

        return sections.toTypedArray()
    }

    private fun initBrandGrid(list: ArrayList<CarBrandEntity.Brand>) {
        if (brandAdapter == null) {
            brandAdapter = BrandAdapter(mContext, list, R.layout.recycler_item_brand_grid)
            val manager = GridLayoutManager(mContext, 4)
            brandRecycler?.layoutManager = manager
            brandRecycler?.adapter = brandAdapter
            brandAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, i: Int) {
                    val brand = brandAdapter?.getItem(i)
                    if (null != listener) {
                        listener!!.onBrandSelected(brand)
                    }
                }
            })
        } else {
            // Later calls only refresh the grid; the click listener set at creation stays
            // attached.
            brandAdapter?.notifyDataSetChanged()
        }
    }
}
