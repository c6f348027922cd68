/*
 * Shows the home page as a pull-to-refresh list whose header holds banner, menu, news,
 * recommendation, post and video sections, with used-car rows below. A HomePresenter streams each
 * kind of data through its own observer, and each observer hands the data to a single
 * HomeHeaderAdapter wrapped in a HeaderWrapper. The adapter is built once, on the first lazy init,
 * before any data arrives; later updates only refresh it. Header taps are routed to tabs of a
 * parent HomeFragment, car taps open a detail page through RxBus, and phone taps ask for
 * CALL_PHONE permission before dialing.
 */
package com.zalnevex.app.ui.index

import android.Manifest
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter.OnItemClickListener
import com.renvafen.adapter.recyclerview.wrapper.HeaderWrapper
import com.renvafen.pullrefresh.listener.PullRefreshListener
import com.renvafen.utils.CommonUtils
import com.renvafen.widget.MessageDialog
import com.zalnevex.app.R
import com.zalnevex.app.adapter.HomeHeaderAdapter
import com.zalnevex.app.addAllIfNotEmpty
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.HomeBannerEntity
import com.zalnevex.app.model.MenuListEntity
import com.zalnevex.app.model.NewsListEntity
import com.zalnevex.app.model.PostListEntity
import com.zalnevex.app.model.VideoListEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.cars.CarDetailFragment
import com.zalnevex.app.ui.home.HomeFragment
import kotlinx.android.synthetic.main.fragment_index.*

/**
 * 主页首页页面
 */
class IndexFragment : MVVMFragment<HomePresenter>() {
    companion object {
        /**
         * The Bundle attached here is empty; the fragment reads no arguments.
         */
        fun newInstance(): IndexFragment {
            val args = Bundle()
            val fragment = IndexFragment()
            fragment.arguments = args
            return fragment
        }
    }
    override fun getLayoutId(): Int = R.layout.fragment_index
    override fun initView(savedInstanceState: Bundle?) {
        // A pull-down refresh reloads every section at once, and the loaded and error observers
        // stop the spinner again.
        pr_layout.setPullRefreshListener(object : PullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                fetchAllData()
            }
        })
    }
    override fun initEvents() {
        super.initEvents()
        // After a login event the rows are bound again, without 询底价.
        onBusEvent("user_login") { headerAdapter?.notifyDataSetChanged() }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    private var carAdapter: HomeHeaderAdapter? = null
    private var headerAdapter: HeaderWrapper? = null
    // The adapter keeps a reference to this list from the moment it is created, so new data must
    // be put into this same list in place; assigning a new list would leave the adapter showing
    // the old rows.
    private val carList = ArrayList<CarListEntity>()
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The refresh indicator is started before the adapter exists. Until setupCarList has run,
        // any presenter result that arrives is dropped by the carAdapter?. safe calls.
        pr_layout.startRefresh()
        setupCarList(carList)
    }
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Banner auto-scrolling stops while the page is hidden and starts again in
        // onSupportVisible.
        carAdapter?.stopBanner()
    }
    override fun onSupportVisible() {
        super.onSupportVisible()
        carAdapter?.startBanner()
    }
    override fun createPresenter(): HomePresenter = newPresenter()
    protected fun newPresenter(): HomePresenter = HomePresenter(context)
    override fun onPresenterReady() {
        super.onPresenterReady()
        observeData(presenter?.bannerData, object : ValueListener<List<HomeBannerEntity>> {
            override fun onChanged(value: List<HomeBannerEntity>?) {
                carAdapter?.setBanners(value)
            }
        })
        observeData(presenter?.menuData, object : ValueListener<List<MenuListEntity>> {
            override fun onChanged(value: List<MenuListEntity>?) {
                carAdapter?.setMenus(value)
            }
        })
        observeData(presenter?.newsData, object : ValueListener<List<NewsListEntity>> {
            override fun onChanged(value: List<NewsListEntity>?) {
                carAdapter?.setNews(value)
            }
        })
        observeData(presenter?.homeRecommendData, object : ValueListener<List<CarListEntity>> {
            override fun onChanged(value: List<CarListEntity>?) {
                carAdapter?.setCars(value)
            }
        })
        observeData(presenter?.postData, object : ValueListener<List<PostListEntity>> {
            override fun onChanged(value: List<PostListEntity>?) {
                carAdapter?.setPosts(value)
            }
        })
        observeData(presenter?.videoData, object : ValueListener<List<VideoListEntity>> {
            override fun onChanged(value: List<VideoListEntity>?) {
                carAdapter?.setVideos(value)
            }
        })
        observeData(presenter?.loadedObservable, object : ValueListener<Any> {
            override fun onChanged(value: Any?) {
                // The spinner stops on the first loaded or error signal, even though seven loads
                // run in parallel. Results that arrive later still update the views through their
                // own observers.
                pr_layout.stopRefresh()
            }
        })
        observeData(presenter?.carListData, object : ValueListener<List<CarListEntity>> {
            override fun onChanged(value: List<CarListEntity>?) {
                // The list is cleared first, so a null or empty result leaves zero rows. For
                // example, 5 old cars followed by a null result gives 0 rows, not 5.
                carList.clear()
                carList.addAllIfNotEmpty(value)
                // Because the adapter already exists by now, this call only runs
                // notifyDataSetChanged on the wrapper.
                setupCarList(carList)
            }
        })
        observeData(presenter?.errorObservable, object : ValueListener<String> {
            override fun onChanged(value: String?) {
                // The spinner is stopped here as well, so a failed load does not leave it spinning
                // before the message is shown.
                pr_layout.stopRefresh()
                CommonUtils.showToast(context, value)
            }
        })
    }
    // On the first call this builds the adapter chain and sets up the header and listeners. On any
    // later call it only notifies the wrapper, so it is safe to call after each data change.
    private fun setupCarList(value: ArrayList<CarListEntity>) {
        if (carAdapter == null) {
            carAdapter = HomeHeaderAdapter(context, value, R.layout.recycler_item_used_car)
            rv_index.layoutManager = LinearLayoutManager(context)
            headerAdapter = HeaderWrapper(context, carAdapter)
            val headerView = CommonUtils.inflate(context, R.layout.header_home)
            // The header views are bound to carAdapter before the header is added, so that its
            // setters can fill the header sections.
            carAdapter?.bindViews(headerView)
            headerAdapter?.addHeaderView(headerView)
            rv_index.adapter = headerAdapter
            carAdapter?.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(v: View?, position: Int) {
                    // position 0 is the header view
                    val car = carAdapter?.getItem(position - 1)
                    val args = Bundle()
                    // If no car is found at that index, car_id is stored as null.
                    args.putString("car_id", car?.id)
                    // The detail page is started by posting a StartBrotherEvent on RxBus; this
                    // fragment does not start it directly.
                    RxBus.getInstance().post(StartBrotherEvent(CarDetailFragment.newInstance(args)))
                }
            })
            carAdapter?.setActionListener(object : HomeHeaderAdapter.HomeActionListener {
                // Each action only works when this page is hosted inside HomeFragment; otherwise
                // the tap does nothing. The new-car sub-tab indices here are 0, 2 and 1; onHandCar opens the
                // used-car tab, as onCarMore does. The "more" actions below use setCurrentTab
                // instead, with 2, 1 and 4.
                override fun onNewCar() {
                    val parent = parentFragment
                    if (parent is HomeFragment) {
                        parent.openNewCarTab(0)
                    }
                }
                override fun onSpecialCar() {
                    val parent = parentFragment
                    if (parent is HomeFragment) {
                        parent.openNewCarTab(2)
                    }
                }
                override fun onHandCar() {
                    val parent = parentFragment
                    if (parent is HomeFragment) {
                        parent.openUsedCarTab()
                    }
                }
                override fun onRecoMore() {
                    val parent = parentFragment
                    if (parent is HomeFragment) {
                        parent.openNewCarTab(1)
                    }
                }
                override fun onCarMore() {
                    val parent = parentFragment
                    if (parent is HomeFragment) {
                        parent.openUsedCarTab()
                    }
                }
                override fun onPhoneClick(phone: String?) {
                    // Tapping a phone number never dials straight away; a confirmation dialog is
                    // shown first.
                    showCallPrompt(phone)
                }
                override fun onNewsMore() {
                    val parent = parentFragment
                    if (parent is HomeFragment) {
                        parent.setCurrentTab(2)
                    }
                }
                override fun onVideoMore() {
                    val parent = parentFragment
                    if (parent is HomeFragment) {
                        parent.setCurrentTab(1)
                    }
                }
                override fun onPostMore() {
                    val parent = parentFragment
                    if (parent is HomeFragment) {
                        parent.setCurrentTab(4)
                    }
                }
            })
        } else {
            headerAdapter?.notifyDataSetChanged()
        }
    }
    // A two-step flow. The dialog shows the number, and only its positive button requests
    // CALL_PHONE, so the permission is asked for at the moment of the tap. If it is granted, the
    // number is dialed. If it is denied, a second dialog offers to open the app's permission
    // settings. The cancel buttons get a null listener and only close the dialog.
    private fun showCallPrompt(phone: String?) {
        MessageDialog(context)
                .create()
                .setMessage(phone)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton("呼叫", object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        XXPermissions.with(mActivity)
                                .permission(Manifest.permission.CALL_PHONE)
                                .request(object : OnPermission {
                                    // isAll is not checked; CALL_PHONE is the only permission
                                    // requested here.
                                    override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                        // 调用打电话界面
                                        CommonUtils.callPhone(context, phone)
                                    }
                                    // The quick flag is ignored, so the settings prompt is shown
                                    // on every denial.
                                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                        MessageDialog(context)
                                                .create()
                                                .setTitle("温馨提示")
                                                .setMessage("此功能需要拨打电话权限，请准允我们使用此项权限。" +
                                                        "可在-设置-应用-${getString(R.string.app_name)}-权限进行开启!")
                                                .setNegativeButton(getString(R.string.cancel), null)
                                                .setPositiveButton("带我去设置", object : View.OnClickListener {
                                                    override fun onClick(v: View?) {
                                                        XXPermissions.gotoPermissionSettings(context)
                                                    }
                                                })
                                                .show()
                                    }
                                })
                    }
                })
                .show()
    }
    // Seven independent loads are started back to back. Their results come back through the
    // observers registered in onPresenterReady, in whatever order they finish.
    private fun fetchAllData() {
        presenter?.loadHomeBanner()
        presenter?.loadHomeMenu()
        presenter?.loadHomeNews()
        presenter?.loadHomeRecommend()
        presenter?.loadHomePost()
        presenter?.loadHomeVideo()
        presenter?.loadCarList()
    }

}
