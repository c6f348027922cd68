/*
 * Runs a car search screen with two panels: a keyword panel showing hot keyword chips and
 * saved-history chips, and a result panel with a pull-to-refresh car list. Tapping a chip or the
 * right title button fills or reads the search field and calls showSearchResult, which clears old
 * rows, swaps the panels and starts an automatic refresh. The refresh listener calls
 * resetLoadMore, which asks the presenter for cars matching the field's trimmed text. The
 * presenter's observables then feed rows into the list or end the refresh, and back press or the
 * title bar's left area slide the result panel away.
 */
package com.zalnevex.app.ui.cars

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.CommonUtils
import com.renvafen.widget.MessageDialog
import com.zalnevex.app.CarApplication
import com.zalnevex.app.R
import com.zalnevex.app.UserSession
import com.zalnevex.app.adapter.CarListSimpleAdapter
import com.zalnevex.app.adapter.SearchHistoryAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.widget.AutoFlowLayout
import kotlinx.android.synthetic.main.fragment_car_search.*

class CarSearchFragment : BaseListFragment<Any, CarListEntity, CarViewModel>(), View.OnClickListener {
    // Stays null until the first onItemsChanged call, so it also marks whether the adapter chain
    // has been built.
    private var carAdapter: CarListSimpleAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_car_search
    }

    override fun initViews(savedInstanceState: Bundle?) {

        changePaddingColor(R.color.title_bar_color)

        // The title bar's left area returns to the keyword panel instead of leaving the screen.
        title_bar.setLeftLayoutClickListener(View.OnClickListener {
            hideSearchResult()
        })

        iv_title_back.setOnClickListener(this)
        iv_input_clear.setOnClickListener(this)
        tv_right_title.setOnClickListener(this)
        iv_clear_history.setOnClickListener(this)

        // An automatic or manual pull refresh always reaches resetLoadMore, so a new search
        // restarts paging.
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {

            override fun onRefresh() {
                super.onRefresh()
                resetLoadMore()
            }
        })

        // RxBinding emits the current text on subscribe, so the clear icon is correct from the
        // start and hides again whenever the field becomes empty.
        RxTextView.textChanges(et_search_keyword).subscribe { charSequence ->
            iv_input_clear.visibility = if (charSequence.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        showSoftInput(et_search_keyword)

        val appConfig = CarApplication.instance?.appConfig
        // A missing config or hotkey value leaves keywords null, and the type check then skips the
        // hot chips; for example "a,b" yields two chips.
        val keywords = appConfig?.hotkey?.split(",")

        if (keywords is ArrayList<String>) {
            showHotKeywords(keywords)
        }

        val userSession = UserSession.getInstance()
        val searchHistory: ArrayList<String>? = userSession?.getSearchHistory()

        // Chips are built only when at least one saved keyword exists.
        if (!searchHistory.isNullOrEmpty())
            showSearchHistory(searchHistory)
    }

    private fun showHotKeywords(keywords: ArrayList<String>) {
        val searchHotAdapter = SearchHistoryAdapter(context, keywords, R.layout.list_item_search_history)
        (fl_search_hot as AutoFlowLayout<String>).setAdapter(searchHotAdapter)
        fl_search_hot.setOnItemClickListener(object : AutoFlowLayout.OnItemClickListener {
            override fun onItemClick(i: Int, view: View?) {

                // The text is set before showSearchResult because the refresh it starts reads the
                // search field; the cursor is moved to the end of the new text.
                val keyword = searchHotAdapter.getItem(i) as String

                et_search_keyword.setText(keyword)
                et_search_keyword.setSelection(et_search_keyword.length())
                showSearchResult()

                val userSession = UserSession.getInstance()
                // The keyword is saved after the search starts, so the saved list gains it for the
                // next visit.
                userSession?.addSearchHistory(keyword)
            }
        })
    }

    private fun showSearchHistory(searchHistory: ArrayList<String>) {

        val searchHistoryAdapter = SearchHistoryAdapter(context, searchHistory, R.layout.list_item_search_history)
        (fl_search_history as AutoFlowLayout<String>).setAdapter(searchHistoryAdapter)
        fl_search_history.setOnItemClickListener(object : AutoFlowLayout.OnItemClickListener {
            override fun onItemClick(i: Int, view: View?) {

                // Same flow as the hot chips: fill the field, search, then store the keyword
                // again.
                val keyword = searchHistoryAdapter.getItem(i) as String

                et_search_keyword.setText(keyword)
                et_search_keyword.setSelection(et_search_keyword.length())
                showSearchResult()

                val userSession = UserSession.getInstance()
                userSession?.addSearchHistory(keyword)
            }
        })
    }

    // The rows of the previous search are cleared before the new one loads.
    private fun clearSearchResults() {
        items.clear()
        // Only the outer wrapper is notified, because it is the adapter attached to the
        // RecyclerView.
        loadMoreWrapper?.notifyDataSetChanged()
    }

    private fun showSearchResult() {
        clearSearchResults()

        ll_search_keyword.visibility = View.GONE
        ll_search_result.visibility = View.VISIBLE

        val enterAnim = AnimationUtils.loadAnimation(context, R.anim.car_search_in)
        ll_search_result.animation = enterAnim

        // The autoRefresh call triggers the refresh listener, which fetches the first page for the
        // current text.
        pr_layout.autoRefresh()
    }

    private fun hideSearchResult() {

        val exitAnim = AnimationUtils.loadAnimation(context, R.anim.car_search_out)

        exitAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            // Visibility is swapped only after the exit animation ends, and the safe calls skip
            // views that are already gone by then.
            override fun onAnimationEnd(animation: Animation?) {
                ll_search_keyword?.visibility = View.VISIBLE
                ll_search_result?.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })

        ll_search_result.startAnimation(exitAnim)
    }

    override fun onBackPressedSupport(): Boolean {
        // While results are visible, back only returns to the keyword panel and the press is
        // consumed.
        return if (ll_search_result.visibility == View.VISIBLE) {
            hideSearchResult()
            true
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_title_back -> {
                pop()
            }

            R.id.iv_input_clear -> {
                et_search_keyword.text.clear()
            }

            R.id.tv_right_title -> {
                val keyword = et_search_keyword.text.toString()
                // Text of spaces only counts as empty and shows a toast. Unlike a chip tap, this
                // path does not add the keyword to history.
                if (keyword.trim().isEmpty()) {
                    CommonUtils.showToast(context, "请输入关键字")
                } else {
                    showSearchResult()
                }
            }

            R.id.iv_clear_history -> {

                // The negative button passes a null listener, so only the positive button clears
                // history.
                MessageDialog(context)
                        .builder()
                        .setTitle("提示")
                        .setMessage("是否清除历史记录")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), ClearHistoryClickListener())
                        .show()
            }
        }
    }

    override fun onItemsChanged(list: ArrayList<CarListEntity>) {
        // The first call builds a chain: carAdapter, wrapped by an empty-view wrapper, wrapped by
        // the load-more wrapper. Later calls only notify that chain and pass it no new list.
        if (carAdapter == null) {
            carAdapter = CarListSimpleAdapter(context, list, R.layout.recycler_item_car_search)

            initLayoutManager(rv_car_list, RecyclerView.VERTICAL)
            val emptyWrapper = object : EmptyWrapper(context, carAdapter) {

                // The empty-view layout is reused, and only its title text is replaced for this
                // screen.
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无结果"
                }
            }.apply { setEmptyView(R.layout.view_loading_data_empty) }
            loadMoreWrapper = createLoadMoreWrapper(emptyWrapper)

            rv_car_list.adapter = loadMoreWrapper

            carAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(v: View?, position: Int) {
                    // The tapped row's id is passed to the detail screen under the "car_id" key; a
                    // null entity sends a null id.
                    val entity = carAdapter?.getItem(position)
                    val bundle = Bundle()
                    bundle.putString("car_id", entity?.id)
                    start(CarDetailFragment.newInstance(bundle))
                }
            })
        } else {
            loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun resetLoadMore() {
        // The super call runs before lastAutoId is read, so any paging state it resets is already
        // in place for the request.
        super.resetLoadMore()
        val keyword = et_search_keyword.text.toString()
        // Same request as onLoadMore: type 1, lastAutoId and the trimmed keyword.
        presenter?.fetchCarList(1, lastAutoId, keyword = keyword.trim())
    }

    override fun onLoadMore() {
        super.onLoadMore()
        val keyword = et_search_keyword.text.toString()
        // Each page re-reads the field, so editing the text between pages changes the keyword sent
        // for the next page.
        presenter?.fetchCarList(1, lastAutoId, keyword = keyword.trim())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPresenterReady() {
        super.onPresenterReady()

        // Both the loaded and error signals end the refresh spinner, so a failed request does not
        // leave it spinning.
        observeData(presenter?.loadedObservable, object : ValueListener<Any> {
            override fun onChanged(t: Any) {
                pr_layout.finishRefresh()
            }
        })

        observeData(presenter?.carList, object : ValueListener<List<CarListEntity>> {
            override fun onChanged(data: List<CarListEntity>) {
                // Loaded rows go to the base list handling, which owns the items shown by the
                // adapters.
                onDataLoaded(data)
            }
        })

        observeData(presenter?.errorObservable, object : ValueListener<String> {
            override fun onChanged(data: String) {
                pr_layout.finishRefresh()
                CommonUtils.showToast(context, data)
            }
        })
    }

    // Clears the stored history and its chips on screen.
    private inner class ClearHistoryClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val userSession = UserSession.getInstance()
            userSession?.clearSearchHistory()
            // Stored history and the chips on screen are cleared together, so the panel matches
            // the session without rebuilding its adapter.
            fl_search_history.clearViews()
        }
    }

    override fun createPresenter() = CarViewModel(context)
}
