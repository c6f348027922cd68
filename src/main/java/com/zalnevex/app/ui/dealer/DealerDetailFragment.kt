/*
 * Shows one dealer's header (logo, name and address), a three-page pager with tabs, and a button
 * that calls the dealer. initViews reads the dealer id from the arguments. Once the enter
 * animation ends, the pager is built with that id and the detail load is requested. The
 * dealerDetail observer fills the header, writes counts into the titles of tabs 1 and 2, and
 * passes the entity to the profile page. The call button takes the phone number from the latest
 * loaded detail, confirms it in a dialog, and requests CALL_PHONE before dialing.
 */
package com.zalnevex.app.ui.dealer

import android.Manifest
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.renvafen.tablayout.ScaleTabLayout
import com.renvafen.utils.CommonUtils
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.MessageDialog
import com.zalnevex.app.R
import com.zalnevex.app.adapter.DealerPagerAdapter
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.DealerDetailEntity

/**
 * Dealer detail
 */
class DealerDetailFragment : MVVMFragment<DealerRepository>(), View.OnClickListener {
    /**
     * Read from the dealer_id argument, the key DealerListFragment sets when a row is tapped.
     */
    private var dealerId: String? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_dealer_detail;
    }

    companion object {
        fun newInstance(args: Bundle): DealerDetailFragment {
            val fragment = DealerDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    protected override fun createPresenter(): DealerRepository {
        return DealerRepository(context)
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        observeData(presenter?.dealerDetail, object : ValueListener<DealerDetailEntity> {
            override fun onChanged(value: DealerDetailEntity) {
                // Loads userLogo into the avatar view, with default_image_place as the placeholder
                // drawable.
                CommonUtils.loadImageCropped(
                    context,
                    requireView().findViewById<ImageView>(R.id.iv_dealer_avatar),
                    value.userLogo,
                    R.drawable.default_image_place, 8
                )
                // The header fields and the tab titles below are set again on every delivery, so a
                // reload overwrites them; for example, a carsNumber of 12 gives tab 1 the title
                // 在售新车(12).
                requireView().findViewById<TextView>(R.id.tv_dealer_name).text = value.companyName
                requireView().findViewById<TextView>(R.id.tv_dealer_address).text = value.address
                // 在售新车
                requireView().findViewById<ScaleTabLayout>(R.id.tab_dealer).getTitle(1).text = String.format("在售新车(%1\$s)", value.carsNumber)
                // 库存新车
                requireView().findViewById<ScaleTabLayout>(R.id.tab_dealer).getTitle(2).text = String.format("库存新车(%1\$s)", value.stockcarsNumber)

                // The profile page is a child fragment of the pager, which keeps all three pages
                // (offscreenPageLimit 2), so the page bound here stays filled when its tab returns.
                findChildFragment(DealerProfileFragment::class.java)?.bindDealer(value)
            }
        })

        observeData(presenter?.errorObservable, object : ValueListener<String> {
            override fun onChanged(value: String) {
                CommonUtils.showToast(context, value)
            }
        })
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        // 导航栏返回
        requireView().findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })
        dealerId = getArguments().getString("dealer_id")
        // The fragment itself is the listener; onClick dispatches on the view id.
        requireView().findViewById<Button>(R.id.btn_call_phone).setOnClickListener(this)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The adapter receives dealerId, so initViews must have run before the pages are built
        // here.
        val adapter = DealerPagerAdapter(childFragmentManager, dealerId)
        requireView().findViewById<ViewPager>(R.id.vp_dealer).offscreenPageLimit = 2
        requireView().findViewById<ViewPager>(R.id.vp_dealer).adapter = adapter
        requireView().findViewById<ScaleTabLayout>(R.id.tab_dealer).setViewPager(requireView().findViewById<ViewPager>(R.id.vp_dealer))
        // 新车 select
        requireView().findViewById<ViewPager>(R.id.vp_dealer).currentItem = 1
        // The load is requested only after the pager exists, so the profile child can already be
        // present when the detail arrives; findChildFragment is used with a safe call in case it
        // is not.
        presenter?.loadDealerDetail(dealerId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only btn_call_phone is handled; any other id falls through the when with no effect.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_call_phone -> {
                // 拨打电话
                val phone = presenter?.dealerDetail?.value?.usertel
                // The number is read from the repository's current dealerDetail value when the
                // button is tapped, so it is whatever the last load delivered, and the same value
                // is both shown and dialed.
                MessageDialog(context).create().setContent(phone)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton("呼叫", View.OnClickListener {
                        // 申请权限
                        XXPermissions.with(mActivity).permission(Manifest.permission.CALL_PHONE)
                            .request(object : OnPermission {
                                // Dials the number captured when the confirm dialog was built.
                                override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                    // 拨打电话
                                    CommonUtils.callPhone(context, phone)
                                }

                                // On denial, a second dialog explains why the permission is needed
                                // and can open the permission settings; nothing is dialed.
                                override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                    // 拨打电话被拒绝
                                    MessageDialog(context)
                                        .create()
                                        .setTitle("温馨提示")
                                        .setContent("此功能需要拨打电话权限，请准允我们使用此项权限。可在-设置-应用-${getString(R.string.app_name)}-权限进行开启!")
                                        .setNegativeButton(getString(R.string.cancel), null)
                                        .setPositiveButton("带我去设置", View.OnClickListener {
                                            // 进入设置
                                            XXPermissions.gotoPermissionSettings(context)
                                        }).show()
                                }
                            })
                    })
                    .show()
            }
        }
    }
}
