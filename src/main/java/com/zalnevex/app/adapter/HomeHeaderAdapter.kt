/*
 * Drives the home screen header: bindViews finds a banner carousel with its dot indicator, five
 * RecyclerViews and five "more" buttons, and the set* methods feed each section. Each list setter
 * clears and refills a list this class owns. The matching update method builds the section's child
 * adapter, layout manager and click handling on the first call, and later only calls
 * notifyDataSetChanged. Taps either post a StartBrotherEvent through RxBus with a fragment and its
 * Bundle, or call the HomeActionListener passed to setActionListener. bindViews must run before
 * any setter, startBanner or stopBanner.
 */
package com.zalnevex.app.adapter

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.utils.LogUtils
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.StatusBarUtil
import com.zalnevex.app.UserSession
import com.zalnevex.app.R
import com.zalnevex.app.UserManager
import com.zalnevex.app.ViewUtils
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.HomeBannerEntity
import com.zalnevex.app.model.MenuListEntity
import com.zalnevex.app.model.NewsListEntity
import com.zalnevex.app.model.PostListEntity
import com.zalnevex.app.model.VideoListEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.cars.CarDetailFragment
import com.zalnevex.app.ui.cars.CarEditFragment
import com.zalnevex.app.ui.cars.CarPlayFragment
import com.zalnevex.app.ui.dealer.DealerListFragment
import com.zalnevex.app.ui.web.WebViewFragment
import com.zalnevex.app.widget.CarouselViewPager
import com.zalnevex.app.widget.DurationScroller
import com.zalnevex.app.widget.IndicatorDotView

/**
 * The constructor arguments go straight to UsedCarListAdapter; the header sections keep their own
 * lists and child adapters in the fields below.
 */
class HomeHeaderAdapter(context: Context, data: ArrayList<CarListEntity>, layoutId: Int) :
    UsedCarListAdapter(context, data, layoutId), View.OnClickListener {

    /**
     * Views looked up by bindViews. They stay null until it runs, and most uses go through ?. and
     * so quietly do nothing; updateBanners is the exception, since it uses carouselPager!!.
     */
    private var carouselPager: CarouselViewPager? = null

    private var indicatorView: IndicatorDotView? = null

    private var menuRecycler: RecyclerView? = null

    private var newsRecycler: RecyclerView? = null

    private var recoRecycler: RecyclerView? = null

    private var postRecycler: RecyclerView? = null

    private var videoRecycler: RecyclerView? = null

    /**
     * Child adapters are created lazily by the matching update method; null means that section has
     * not yet received data.
     */
    private var bannerAdapter: HomeBannerPagerAdapter? = null

    private var menuAdapter: MenuListAdapter? = null

    private var newsAdapter: NewsThreeAdapter? = null

    private var recoAdapter: HomeRecoCarAdapter? = null

    private var postAdapter: PostAdapter? = null

    private var videoAdapter: VideoFeedAdapter? = null

    /**
     * Optional; every callback is invoked with ?. so, while this is unset, "more" buttons, menu
     * shortcuts and phone taps do nothing.
     */
    private var listener: HomeActionListener? = null

    /**
     * These lists are the very instances handed to the child adapters on first creation, so
     * refilling them in place is what lets a later notifyDataSetChanged show new data.
     */
    private val menuList = ArrayList<MenuListEntity>()

    private val newsList = ArrayList<NewsListEntity>()

    private val carList = ArrayList<CarListEntity>()

    private val postList = ArrayList<PostListEntity>()

    private val videoList = ArrayList<VideoListEntity>()

    /**
     * The height tweak mutates the frame's existing LayoutParams in place, so each call adds the
     * status-bar height once more. The cast needs the frame's parent to be a LinearLayout. All
     * five "more" buttons share this class's onClick.
     */
    fun bindViews(headerView: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarHeight = StatusBarUtil.getStatusBarHeight(mContext)
            val mCarouselFrame: FrameLayout = headerView.findViewById(R.id.fl_index_loop)
            val mCarouselParams:
                    LinearLayout.LayoutParams =
                mCarouselFrame.layoutParams as LinearLayout.LayoutParams
            // Example: with a frame height of 400 and a status bar of 60, the frame becomes 460.
            mCarouselParams.height += statusBarHeight
        }
        carouselPager = headerView.findViewById(R.id.vp_index_loop)
        indicatorView = headerView.findViewById(R.id.ll_dot_group)

        menuRecycler = headerView.findViewById(R.id.rv_menu_list)
        newsRecycler = headerView.findViewById(R.id.rv_news_list)
        recoRecycler = headerView.findViewById(R.id.rv_reco_list)
        postRecycler = headerView.findViewById(R.id.rv_post_list)
        videoRecycler = headerView.findViewById(R.id.rv_video_list)

        val mNewsMoreFl: FrameLayout = headerView.findViewById(R.id.fl_news_more)
        val mRecoMoreFl: FrameLayout = headerView.findViewById(R.id.fl_reco_more)
        val mPostMoreFl: FrameLayout = headerView.findViewById(R.id.fl_post_more)
        val mVideoMoreFL: FrameLayout = headerView.findViewById(R.id.fl_video_more)
        val mCarMoreFL: FrameLayout = headerView.findViewById(R.id.fl_car_more)
        mNewsMoreFl.setOnClickListener(this)
        mRecoMoreFl.setOnClickListener(this)
        mPostMoreFl.setOnClickListener(this)
        mVideoMoreFL.setOnClickListener(this)
        mCarMoreFL.setOnClickListener(this)
    }

    fun setActionListener(listener: HomeActionListener) {
        this.listener = listener
    }

    /**
     * Only an ArrayList is passed on; null or any other List implementation is ignored and the
     * carousel keeps its previous banners.
     */
    fun setBanners(list: List<HomeBannerEntity>?) {
        if (list is ArrayList<HomeBannerEntity>) {
            updateBanners(list)
        }
    }

    /**
     * Menus, news, cars, posts and videos all follow the same clear, addAll, update order on their
     * owned list.
     */
    fun setMenus(list: List<MenuListEntity>?) {
        menuList.clear()
        ViewUtils.addAll(menuList, list)
        updateMenus(menuList)
    }

    fun startBanner() {
        startBannerLoop()
    }

    fun setNews(list: List<NewsListEntity>?) {
        newsList.clear()
        ViewUtils.addAll(newsList, list)
        updateNews(newsList)
    }

    fun stopBanner() {
        stopBannerLoop()
    }

    fun setCars(list: List<CarListEntity>?) {
        carList.clear()
        ViewUtils.addAll(carList, list)
        updateCars(carList)
    }

    fun setPosts(list: List<PostListEntity>?) {
        postList.clear()
        ViewUtils.addAll(postList, list)
        updatePosts(postList)
    }

    fun setVideos(list: List<VideoListEntity>?) {
        videoList.clear()
        ViewUtils.addAll(videoList, list)
        updateVideos(videoList)
    }

    private fun updateBanners(list: ArrayList<HomeBannerEntity>) {
        //更新数据
        if (bannerAdapter == null) {
            //替换Viewpager 中的 Scroller
            replaceScroller()
            // Throws if bindViews has not set carouselPager yet; replaceScroller has already run
            // against that same pager just above.
            bannerAdapter = HomeBannerPagerAdapter(mContext, carouselPager!!)
            bannerAdapter?.setEntities(list)
            carouselPager?.adapter = bannerAdapter
            carouselPager?.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Maps the pager position onto a dot index by modulo getRealCount(); for
                    // example, if that returns 3, position 7 selects dot 1. The fallback of 1
                    // covers a missing adapter.
                    indicatorView?.setSelectPosition(position % (bannerAdapter?.getRealCount() ?: 1))
                }
            })
        } else {
            bannerAdapter?.setEntities(list)
            bannerAdapter?.notifyDataSetChanged()
        }
        // The dots are rebuilt on every update; the page showing keeps its dot selected (mapped
        // back as in onPageSelected; an empty list has no dots to select).
        val dotCount = bannerAdapter?.getRealCount() ?: 1
        // Example: with 4 dots and currentItem 9, dot 1 is selected.
        indicatorView?.setDotCount(dotCount, (carouselPager?.currentItem ?: 0) % Math.max(dotCount, 1))
    }

    private fun updateMenus(list: ArrayList<MenuListEntity>) {
        if (menuAdapter == null) {
            menuAdapter = MenuListAdapter(mContext, list, R.layout.recycler_item_home_menu)
            // Menu entries are laid out five per row.
            val layoutManager = GridLayoutManager(mContext, 5)
            menuRecycler?.layoutManager = layoutManager
            menuRecycler?.adapter = menuAdapter
            menuAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val item: MenuListEntity? = menuAdapter?.getItem(position)
                    val link: String = item?.link ?: ""
                    if (link.startsWith("app://")) {
                        when (link) {
                            "app://handCar" -> {
                                //二手车列表
                                listener?.onHandCar()
                            }

                            "app://wantCar" -> {
                                //求购信息
                                listener?.onPostMore()
                            }

                            "app://newCar" -> {
                                //新车列表
                                listener?.onNewCar()
                            }

                            "app://specialCar" -> {
                                //特价车辆
                                listener?.onSpecialCar()
                            }

                            "app://finishedCar" -> {
                                // This menu entry and the reco "more" button both end up in
                                // onRecoMore, just as wantCar shares onPostMore with the post
                                // "more" button.
                                listener?.onRecoMore()
                            }

                            "app://videoCar" -> {
                                //视频看车
                                listener?.onVideoMore()
                            }

                            "app://sellingCar" -> {
                                //卖车
                                if (UserSession.getInstance()?.isLogin() == true) {
                                    //跳转到发布车源界面
                                    val args = Bundle()
                                    // CarEditFragment is opened with business_type 1 only when the
                                    // session reports a login.
                                    args.putInt("business_type", 1)
                                    RxBus.getInstance()
                                        .post(StartBrotherEvent(
                                            CarEditFragment.newInstance(
                                                args
                                            )
                                        ))
                                } else {
                                    // Without a login, the user is sent to login instead and no
                                    // edit screen is opened.
                                    UserManager.navigateToLogin(mContext)
                                }
                            }

                            "app://dealerCar" -> //4S店
                                RxBus.getInstance().post(StartBrotherEvent(DealerListFragment()))
                        }
                    } else {
                        val args = Bundle()
                        args.putString("url", link)
                        RxBus.getInstance()
                            .post(StartBrotherEvent(WebViewFragment.newInstance(args)))
                    }
                }
            })
        } else {
            // Later calls only refresh, because menuAdapter still holds menuList, which setMenus
            // has just refilled.
            menuAdapter?.notifyDataSetChanged()
        }
    }

    private fun updateNews(list: ArrayList<NewsListEntity>) {
        if (newsAdapter == null) {
            newsAdapter = NewsThreeAdapter(mContext, list, R.layout.recycler_item_news_single)
            val layoutManager = LinearLayoutManager(mContext)
            newsRecycler?.layoutManager = layoutManager
            newsRecycler?.adapter = newsAdapter
            newsAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val item: NewsListEntity? = newsAdapter?.getItem(position)
                    //打开WebViewFragment
                    val args = Bundle()
                    // A null item puts a null url into the Bundle.
                    args.putString("url", item?.webViewUrl)
                    RxBus.getInstance().post(StartBrotherEvent(WebViewFragment.newInstance(args)))
                }
            })
        } else {
            newsAdapter?.notifyDataSetChanged()
        }
    }

    private fun updateCars(list: ArrayList<CarListEntity>) {
        if (recoAdapter == null) {
            recoAdapter = HomeRecoCarAdapter(mContext, list, R.layout.recycler_item_home_reco)
            val layoutManager = LinearLayoutManager(mContext)
            // Recommended cars scroll sideways in a single row.
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            recoRecycler?.layoutManager = layoutManager
            recoRecycler?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State?
                ) {
                    // Example with 3 cars: position 0 gets left 30, positions 1 and 2 get left 16,
                    // and position 2 also gets right 30; with a single car, both sides get 30.
                    // Every item gets bottom 48, all scaled by ScreenAdapter.
                    val position: Int = parent.getChildLayoutPosition(view)
                    if (position == 0) {
                        outRect.left = ScreenAdapter.scaleWidth(30)
                    } else {
                        outRect.left = ScreenAdapter.scaleWidth(16)
                    }
                    // The last item is detected from carList, the same list the adapter displays.
                    if (position == carList.size - 1) {
                        outRect.right = ScreenAdapter.scaleWidth(30)
                    }
                    outRect.bottom = ScreenAdapter.scaleHeight(48)
                }
            })
            recoRecycler?.adapter = recoAdapter
            recoAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val item: CarListEntity? = recoAdapter?.getItem(position)
                    val args = Bundle()
                    // The detail screen receives only the car's id.
                    args.putString("car_id", item?.id)
                    RxBus.getInstance()
                        .post(StartBrotherEvent(CarDetailFragment.newInstance(args)))
                }
            })
        } else {
            recoAdapter?.notifyDataSetChanged()
        }
    }

    private fun updatePosts(list: ArrayList<PostListEntity>) {
        if (postAdapter == null) {
            postAdapter = PostAdapter(mContext, list, R.layout.recycler_item_home_post)
            val layoutManager = LinearLayoutManager(mContext)
            postRecycler?.layoutManager = layoutManager
            postRecycler?.adapter = postAdapter
            // Post phone taps are forwarded to the HomeActionListener unchanged.
            postAdapter?.setListener(object : PostAdapter.OnPhoneClickListener {
                override fun onPhoneClick(phone: String?) {
                    // Phone taps from posts, and from videos below, both go to onPhoneClick with the
                    // raw phone string, which may be null.
                    listener?.onPhoneClick(phone)
                }
            })
        } else {
            postAdapter?.notifyDataSetChanged()
        }
    }

    private fun updateVideos(list: ArrayList<VideoListEntity>) {
        if (videoAdapter == null) {
            videoAdapter = VideoFeedAdapter(mContext, list, R.layout.recycler_item_home_video)
            val layoutManager = LinearLayoutManager(mContext)
            // Videos also scroll horizontally, with the same spacing as the cars plus a top inset
            // of 16.
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            videoRecycler?.layoutManager = layoutManager
            videoRecycler?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State?
                ) {
                    val position: Int = parent.getChildLayoutPosition(view)
                    if (position == 0) {
                        outRect.left = ScreenAdapter.scaleWidth(30)
                    } else {
                        outRect.left = ScreenAdapter.scaleWidth(16)
                    }
                    // The last item is checked against videoList, the list videoAdapter was built
                    // with.
                    if (position == videoList.size - 1) {
                        outRect.right = ScreenAdapter.scaleWidth(30)
                    }
                    outRect.top = ScreenAdapter.scaleHeight(16)
                    outRect.bottom = ScreenAdapter.scaleHeight(48)
                }
            })
            videoRecycler?.adapter = videoAdapter
            videoAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val item: VideoListEntity? = videoAdapter?.getItem(position)
                    val args = Bundle()
                    // The player gets both the thumbnail and the video URL; either may be null
                    // when the item is missing.
                    args.putString("thumb_url", item?.imageurl)
                    args.putString("video_url", item?.videourl)
                    RxBus.getInstance()
                        .post(StartBrotherEvent(CarPlayFragment.newInstance(args)))
                }
            })
            // Phone taps inside video items share the same listener path as posts.
            videoAdapter?.setOnPhoneCallListener(object : VideoFeedAdapter.OnPhoneCallListener {
                override fun callPhone(phone: String?) {
                    listener?.onPhoneClick(phone)
                }
            })
        } else {
            videoAdapter?.notifyDataSetChanged()
        }
    }

    private fun startBannerLoop() {
        if (carouselPager != null) {
            // startBanner passes 0 and stopBanner passes 1 to setLifeCycle; before bindViews,
            // neither does anything.
            carouselPager?.setLifeCycle(0)
            LogUtils.logInfo("开启广告轮播.................")
        }
    }

    private fun stopBannerLoop() {
        if (carouselPager != null) {
            carouselPager?.setLifeCycle(1)
            LogUtils.logInfo("停止广告轮播.................")
        }
    }

    override fun onClick(v: View) {
        // All "more" buttons share this handler. Nothing happens if setActionListener has not been
        // called.
        when (v.id) {
            R.id.fl_news_more -> {
                listener?.onNewsMore()
            }

            R.id.fl_reco_more -> {
                listener?.onRecoMore()
            }

            R.id.fl_post_more -> {
                listener?.onPostMore()
            }

            R.id.fl_video_more -> {
                listener?.onVideoMore()
            }

            R.id.fl_car_more -> {
                listener?.onCarMore()
            }
        }
    }

    /**
     * 替换Viewpager 中的 mScroller
     */
    private fun replaceScroller() {
        try {
            // Reflection swaps ViewPager's private mScroller field for a DurationScroller on
            // carouselPager. It runs only once, when the banner adapter is first created.
            val mScrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            mScrollerField.isAccessible = true
            val durationScroller = DurationScroller(mContext)
            mScrollerField.set(carouselPager, durationScroller)
        } catch (e: Exception) {
            // On any failure, such as the field not being found, the stack trace is printed and
            // the pager keeps its own scroller.
            e.printStackTrace()
        }
    }

    /**
     * Nine callbacks: onPhoneClick comes from posts and videos; onNewsMore and onCarMore come only
     * from their "more" buttons; onNewCar, onSpecialCar and onHandCar come only from menu links;
     * onPostMore, onRecoMore and onVideoMore come from both.
     */
    interface HomeActionListener {

        fun onNewsMore()

        fun onPhoneClick(phone: String?)

        fun onPostMore()

        fun onVideoMore()

        fun onCarMore()

        fun onNewCar()

        fun onSpecialCar()

        fun onHandCar()

        fun onRecoMore()
    }
}
