/*
 * Shows a two-column grid of video feed entries with pull-to-refresh and load-more paging, fetched
 * through HomePresenter. Both a refresh and a next-page request call loadVideoList with
 * lastAutoId, and the presenter's observables feed pages to onDataLoaded, stop the refresh
 * indicator and show error toasts. onItemsChanged builds the adapter chain on the first list only.
 * Navigation goes through RxBus StartBrotherEvent posts: an item tap opens CarPlayFragment with
 * its thumbnail and video URLs, and the car video label opens CarVideoFragment. Calling a phone
 * number from an item needs a confirmation dialog and the CALL_PHONE permission.
 */
package com.zalnevex.app.ui.index

import android.Manifest
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.renvafen.adapter.recyclerview.BaseRecyclerAdapter
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper
import com.renvafen.pullrefresh.listener.PullRefreshListenerAdapter
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.CommonUtils
import com.renvafen.utils.ScreenUtils
import com.renvafen.widget.MessageDialog
import com.zalnevex.app.R
import com.zalnevex.app.adapter.VideoFeedAdapter
import com.zalnevex.app.base.BaseListFragment
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.VideoListEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.cars.CarPlayFragment
import com.zalnevex.app.ui.cars.CarVideoFragment
import kotlinx.android.synthetic.main.fragment_video.*

class VideoFragment : BaseListFragment<Any, VideoListEntity, HomePresenter>() {

    // Positions the two columns with offsets computed from the screen width instead of relying on
    // the span widths the GridLayoutManager assigns.
    private class GridSpacingDecoration(private val screenWidth:Int): RecyclerView.ItemDecoration(){

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            val width = view.layoutParams.width
            // Only a fixed positive layout width is used; MATCH_PARENT and WRAP_CONTENT are
            // negative, so such items get no offsets at all.
            if(width>0){
                val position = parent.getChildLayoutPosition(view)
                val spacing = ScreenAdapter.scaleWidth(30)
                // Even positions are the left column and get a plain left margin of one spacing
                // unit.
                if(position %2 ==0){
                    outRect.left= spacing
                }else {
                    // The right column's left offset is the width left over after two items and
                    // two spacings, halved. With screenWidth 1080, width 480 and spacing 30: (1080
                    // - 2*510)/2 = 30.
                    val padding = (screenWidth- 2*(width+spacing))/2
                    outRect.left = padding
                }
                // Row gap is 80% of the spacing, so a spacing of 30 gives a bottom offset of 24.
                outRect.bottom = (spacing * 0.8f).toInt()
            }
        }
    }
    override fun getLayoutId(): Int = R.layout.fragment_video

    override fun initEvents(bundle: Bundle?) {
        pr_layout.setPullRefreshListener(object : PullRefreshListenerAdapter(){
            override fun onRefresh() {
                super.onRefresh()

                // A pull resets paging and reloads through resetLoadMore rather than calling the
                // presenter here.
                resetLoadMore()
            }
        })
        tv_car_video.setOnClickListener(CarVideoClickListener())
    }

    private class CarVideoClickListener: View.OnClickListener{
        override fun onClick(v: View) {
            // The new fragment is not opened here; it is posted on RxBus as a StartBrotherEvent
            // for whatever listens to start it.
            RxBus.getInstance().post(StartBrotherEvent(CarVideoFragment()))
        }

    }

    // The adapter chain is built once, on the first list; later lists only refresh the outermost
    // wrapper, which already wraps listAdapter.
    override fun onItemsChanged(list: ArrayList<VideoListEntity>) {
        if(listAdapter ==null){
            listAdapter = VideoFeedAdapter(context,list,R.layout.recycler_item_car_video)

            // Two spans per row, which matches the even/odd column split in GridSpacingDecoration.
            rv_video_list.layoutManager = GridLayoutManager(context,2)
            //获取宽度
            val screenWidth = ScreenUtils.getScreenWidth(context)
            // Added only in this first-list branch, because adding the decoration again would
            // stack the offsets.
            rv_video_list.addItemDecoration(GridSpacingDecoration(screenWidth))
            // EmptyWrapper sits between listAdapter and the load-more wrapper so the empty layout
            // appears when the list has no items.
            val emptyWrapper = object : EmptyWrapper(context, listAdapter as RecyclerView.Adapter<*>?){
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).text = "暂无数据"
                }
            }
            emptyWrapper.setEmptyView(R.layout.view_loading_data_empty)
            // The load-more wrapper is the outermost adapter and the one given to the
            // RecyclerView, which is why later lists only notify it.
            loadMoreWrapper = createLoadMoreWrapper(emptyWrapper)
            rv_video_list.adapter = loadMoreWrapper

            (listAdapter as VideoFeedAdapter?)?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
                override fun onItemClick(view: View?, position: Int) {
                    // The position is taken as an index into listAdapter. A null item still opens
                    // the player, with null URLs in the bundle.
                    val data = (listAdapter as VideoFeedAdapter?)?.getItem(position)
                    val bundle = Bundle()
                    bundle.putString("thumb_url",data?.imageurl)
                    bundle.putString("video_url",data?.videourl)
                    RxBus.getInstance().post(StartBrotherEvent(CarPlayFragment.newInstance(bundle)))
                }
            })

            (listAdapter as VideoFeedAdapter?)?.setOnPhoneCallListener(object : VideoFeedAdapter.OnPhoneCallListener{
                override fun callPhone(phone: String?) {
                    // Shows the number as the dialog message. Cancel has no listener and only
                    // closes the dialog.
                    MessageDialog(context)
                            .builder().setMsg(phone).setNegativeButton(getString(R.string.cancel) ,null).
                            setPositiveButton("呼叫",object : View.OnClickListener{
                                override fun onClick(v: View?) {
                                    XXPermissions.with(mActivity)
                                            .permission(Manifest.permission.CALL_PHONE)
                                            .request(object: OnPermission {
                                                override fun hasPermission(granted: MutableList<String>, all: Boolean){
                                                    // Dials once the permission callback reports
                                                    // success. CALL_PHONE is the only permission
                                                    // requested.
                                                    CommonUtils.callPhone(context,phone)
                                                }

                                                override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                                    // On denial, explains why the permission is needed
                                                    // and offers a button that opens the app's
                                                    // permission settings.
                                                    MessageDialog(context)
                                                            .builder().setTitle("温馨提示").setMsg("此功能需要拨打电话权限，请准允我们使用此项权限。可在-设置-应用-"+getString(R.string.app_name)
                                                            +"-权限进行开启!").setNegativeButton(getString(R.string.cancel) ,null)
                                                            .setPositiveButton("带我去设置",object : View.OnClickListener{
                                                                override fun onClick(v: View?) {
                                                                    XXPermissions.gotoPermissionSettings(context)
                                                                }

                                                            }).show()
                                                }
                                            })
                                }

                            }).show()
                }
            })
        }else{
            loadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun resetLoadMore() {
        super.resetLoadMore()
        // super runs first, so whatever paging state the base class resets is in place before
        // lastAutoId is sent.
        presenter?.loadVideoList(lastAutoId)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        // The next page is requested with the same lastAutoId field, as maintained by the base
        // class.
        presenter?.loadVideoList(lastAutoId)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first load starts when the view is first shown lazily, through the pull-refresh
        // layout rather than a direct presenter call.
        pr_layout.autoRefresh()
    }

    override fun createPresenter(): HomePresenter = HomePresenter(context)

    override fun onPresenterReady() {
        super.onPresenterReady()

        // loadedObservable and errorObservable both stop the refresh indicator, so it ends on
        // success and on error alike.
        observeData(presenter?.loadedObservable,object : ValueListener<Any>{
            override fun onChanged(data: Any?) {
                pr_layout.finishRefresh()
            }
        })

        observeData(presenter?.videoData,object : ValueListener<List<VideoListEntity>>{
            override fun onChanged(data: List<VideoListEntity>?) {
                // Each page, null included, is handed to the base class's onDataLoaded.
                onDataLoaded(data)
            }

        })

        observeData(presenter?.errorObservable,object : ValueListener<String>{
            override fun onChanged(data: String?) {
                pr_layout.finishRefresh()
                // The error text from the presenter is shown to the user as a toast.
                CommonUtils.showToast(context,data)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        /**
         * Creates the fragment with an empty arguments bundle; no options are passed in.
         */
        fun newInstance(): VideoFragment {

            val bundle = Bundle()

            val fragment = VideoFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
