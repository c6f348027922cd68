/*
 * Shows the user's avatar, name and phone above a three-column menu grid, and opens other screens
 * by posting StartBrotherEvent on RxBus. PersonPresenter supplies two observed streams, registered
 * in onPresenterReady. User info overwrites the header. The menu list is copied into menuList and
 * passed to setupMenu. onLazyInitView first fills the header from UserManager's stored user. Each
 * onSupportVisible then reloads user info (only when the session reports a login) and rebuilds the
 * menu. Menu taps need a login and otherwise go to the login screen.
 */
package com.zalnevex.app.ui.home

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.utils.CommonUtils
import com.zalnevex.app.R
import com.zalnevex.app.UserManager
import com.zalnevex.app.UserSession
import com.zalnevex.app.addAllIfNotEmpty
import com.zalnevex.app.setVisible
import com.zalnevex.app.adapter.MenuListAdapter
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.MenuListEntity
import com.zalnevex.app.model.UserInfoEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.cars.NewCarsFragment
import com.zalnevex.app.ui.cars.SelectPubFragment
import com.zalnevex.app.ui.person.MyCarsFragment
import com.zalnevex.app.ui.person.MyCollectFragment
import com.zalnevex.app.ui.person.MyMessageFragment
import com.zalnevex.app.ui.person.MyRecordFragment
import com.zalnevex.app.ui.person.MyVideoFragment
import com.zalnevex.app.ui.person.PersonPresenter
import com.zalnevex.app.ui.person.SettingFragment
import com.zalnevex.app.ui.person.UserInfoFragment
import com.zalnevex.app.ui.web.WebViewFragment
import com.zalnevex.app.widget.ShareDialog

class MineFragment : MVVMFragment<PersonPresenter>(), View.OnClickListener {

    /**
     * Created once, on the first menu delivery. Later deliveries only call notifyDataSetChanged on
     * it.
     */
    private var menuAdapter: MenuListAdapter? = null
    /**
     * The one list instance handed to the adapter at creation. Later updates clear and refill it
     * in place rather than replacing it.
     */
    private val menuList = ArrayList<MenuListEntity>()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Five of the seven click targets wired in initView go through hookClickListener. The user
        // and privacy agreement rows are not passed here.
        UserManager.hookClickListener(context, requireView().findViewById<TextView>(R.id.tv_title_setting))
        UserManager.hookClickListener(context, requireView().findViewById<LinearLayout>(R.id.ll_user_info))
        UserManager.hookClickListener(context, requireView().findViewById<FrameLayout>(R.id.fl_my_feedback))
        UserManager.hookClickListener(context, requireView().findViewById<FrameLayout>(R.id.fl_my_share))
        UserManager.hookClickListener(context, requireView().findViewById<ImageView>(R.id.iv_car_publish))

        // Nullable because getInstance may return null. Comparing with == true below treats a
        // missing session as logged out.
        val loggedIn:Boolean? = UserSession.getInstance()?.isLogin()
        val user = UserManager.getUser()
        // The avatar is loaded from the stored user whether or not logged in, with the default
        // drawable as the fallback image.
        CommonUtils.loadCircleImage(context, view?.findViewById<ImageView>(R.id.iv_user_avatar), user.headImage, R.drawable.ic_user_avatar_default)
        requireView().findViewById<TextView>(R.id.tv_user_name).text =
                if (loggedIn == true) user.username else "登录/注册"
        // The phone view is hidden when logged out, yet its text is still set on the next line.
        requireView().findViewById<TextView>(R.id.tv_user_phone).setVisible(loggedIn == true)
        requireView().findViewById<TextView>(R.id.tv_user_phone).text = user.phone
    }

    /**
     * Builds the adapter, layout manager and click handling only when menuAdapter is null. On
     * every later call the list passed in is ignored here, and the adapter is just told to redraw
     * menuList.
     */
    private fun setupMenu(list:ArrayList<MenuListEntity>) {
        if (menuAdapter == null) {
            menuAdapter = MenuListAdapter(context, list, R.layout.recycler_item_my_menu)
            // Three columns, so for example seven entries fill three rows: 3, 3 and 1.
            requireView().findViewById<RecyclerView>(R.id.rv_menu_list).layoutManager = GridLayoutManager(context, 3)
            requireView().findViewById<RecyclerView>(R.id.rv_menu_list).adapter = menuAdapter
            menuAdapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(itemView: View, position: Int) {
                    val session = UserSession.getInstance()
                    // Login is checked at tap time, not when the menu is built, so the same grid
                    // is shown logged in or out.
                    if (session == null || !session.isLogin()) {
                        UserManager.navigateToLogin(context)
                    } else {
                        val entity = menuAdapter?.getItem(position)
                        // An entry with a URL never reaches the image-based dispatch below. A URL
                        // containing the marker opens the native NewCarsFragment, and any other
                        // URL opens in WebViewFragment.
                        if (entity?.url != null) {
                            val url = entity.url
                            if (url!!.contains("appnewcatspage")) {
                                RxBus.getInstance().post(StartBrotherEvent(NewCarsFragment()))
                            } else {
                                val bundle = Bundle()
                                bundle.putString("url", url)
                                RxBus.getInstance().post(StartBrotherEvent(WebViewFragment.newInstance(bundle)))
                            }
                        } else {
                            // Entries without a URL are routed by their drawable id. A null entity
                            // or an image not listed here does nothing.
                            when (entity?.image) {
                                R.drawable.ic_my_used_manage -> //我的二手车
                                {
                                    val bundle = Bundle()
                                    // This bundle value is the only argument MyCarsFragment
                                    // receives from this screen.
                                    bundle.putInt("car_type",1)
                                    RxBus.getInstance().post(StartBrotherEvent(MyCarsFragment.newInstance(bundle)))
                                }
                                R.drawable.ic_my_leave_msg -> //我的留言
                                    RxBus.getInstance().post(StartBrotherEvent(MyMessageFragment()))
                                R.drawable.ic_my_history_record -> //历史浏览
                                    RxBus.getInstance().post(StartBrotherEvent(MyRecordFragment()))
                                R.drawable.ic_my_collect_manage -> //我的收藏
                                    RxBus.getInstance().post(StartBrotherEvent(MyCollectFragment()))
                                R.drawable.ic_my_video_manage -> //视频服务
                                    RxBus.getInstance().post(StartBrotherEvent(MyVideoFragment()))
                            }
                        }
                    }
                }
            })
        } else {
            // Relies on menuList having been refilled in place just before this call.
            menuAdapter?.notifyDataSetChanged()
        }

    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // When logged out, the header is reset to the default avatar and placeholder name with the
        // phone hidden, so a logout made elsewhere shows once this screen is visible again.
        if(UserSession.getInstance()?.isLogin() == true) {
            presenter?.loadUserInfo(UserManager.getUserId())
        }else{
            CommonUtils.loadCircleImage(context, view?.findViewById<ImageView>(R.id.iv_user_avatar), "", R.drawable.ic_user_avatar_default)
            requireView().findViewById<TextView>(R.id.tv_user_name).text = "登录/注册"
            requireView().findViewById<TextView>(R.id.tv_user_phone).setVisible(false)
        }
        // Requested on every visibility regardless of login state, which repeatedly triggers the
        // menu observer and setupMenu.
        presenter?.buildMenuList()
    }

    /**
     * All seven views share this fragment's onClick, which dispatches on view id.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setTitleBarColor(R.color.title_bar_color)
        requireView().findViewById<TextView>(R.id.tv_title_setting).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_user_info).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_my_feedback).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_my_share).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_user_agreement).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_privacy_agreement).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_car_publish).setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun createPresenter(): PersonPresenter {
        return PersonPresenter(context)
    }

    /**
     * Both observers are registered here rather than in initView, so they depend on the presenter
     * existing.
     */
    override fun onPresenterReady() {
        super.onPresenterReady()
        observeData(presenter?.getUserInfoData(),object: ValueListener<UserInfoEntity>{
            // Always shows the phone view, so it assumes the data comes from loadUserInfo, which
            // this screen calls only when logged in.
            override fun onChanged(entity: UserInfoEntity) {
                CommonUtils.loadCircleImage(context, view?.findViewById<ImageView>(R.id.iv_user_avatar), entity.headImage, R.drawable.ic_user_avatar_default)
                requireView().findViewById<TextView>(R.id.tv_user_name).text = entity.username
                requireView().findViewById<TextView>(R.id.tv_user_phone).setVisible(true)
                requireView().findViewById<TextView>(R.id.tv_user_phone).text = entity.phone
            }

        })

        observeData(presenter?.getMenuListData(),object:ValueListener<List<MenuListEntity>>{
            override fun onChanged(data: List<MenuListEntity>) {
                // Clearing first means an empty delivery still empties the menu, even though
                // addAllIfNotEmpty then adds nothing.
                menuList.clear()
                menuList.addAllIfNotEmpty(data)
                setupMenu(menuList)
            }
        })
    }

    /**
     * Each branch opens a screen via RxBus, except the share row, which shows a dialog in place.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_title_setting -> RxBus.getInstance().post(StartBrotherEvent(SettingFragment()))
            R.id.ll_user_info -> RxBus.getInstance().post(StartBrotherEvent(UserInfoFragment()))
            R.id.fl_my_feedback -> {
                // The current user's phone is passed to the feedback page as the phone query
                // parameter, over https.
                val phone = UserManager.getUser().phone
                val bundle = Bundle()
                bundle.putString("url", "https://www.trucktrade.example/adminMessages?phone=$phone")
                RxBus.getInstance().post(StartBrotherEvent(WebViewFragment.newInstance(bundle)))
            }
            // show() runs first, and the settings are applied to what it returns before display()
            // is called.
            R.id.fl_my_share -> ShareDialog(context).show()
                    .setUrl("http://www.trucktrade.example/catlist?carIsNew=1")
                    .setTitle("新旧货车买卖好帮手-货运通APP")
                    .setDescription("一分钟查看全国各地精品货车，平台供车商免费发布车源信息")
                    .setCancelable(false).display();
            R.id.fl_user_agreement -> {
                val bundle = Bundle()
                bundle.putString("url", "http://www.trucktrade.example/static/html/xy.html")
                RxBus.getInstance().post(StartBrotherEvent(WebViewFragment.newInstance(bundle)))
            }
            R.id.fl_privacy_agreement -> {
                val bundle = Bundle()
                bundle.putString("url", "http://www.trucktrade.example/static/html/ys.html")
                RxBus.getInstance().post(StartBrotherEvent(WebViewFragment.newInstance(bundle)))
            }

            R.id.iv_car_publish ->  RxBus.getInstance().post(StartBrotherEvent(SelectPubFragment()))
        }
    }

    companion object {

        /**
         * Arguments are set to an empty bundle; nothing in this class reads them.
         */
        fun newInstance(): MineFragment {
            val args = Bundle()
            val fragment = MineFragment()
            fragment.arguments = args
            return fragment
        }
    }


}
