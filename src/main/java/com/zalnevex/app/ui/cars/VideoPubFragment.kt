/*
 * Runs the car-video publishing screen: the user picks a video from the album, trims it in
 * VideoCutActivity, uploads it through CarViewModel, picks a brand and a model from the loaded car
 * types, then publishes. The steps are tied together by three fields. The upload observer fills
 * uploadedSource, and the two picker dialogs fill selectedBrand and selectedModel. The title bar's
 * right button reads all three before calling publishVideo. Each network step shows the loading
 * indicator, and the mediaSources, success or error observer hides it again.
 */
package com.zalnevex.app.ui.cars

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.renvafen.images.selector.bean.Video
import com.renvafen.utils.CommonUtils
import com.renvafen.widget.MessageDialog
import com.zalnevex.app.R
import com.zalnevex.app.ViewUtils
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.PubParamEntity
import com.zalnevex.app.model.SourceUpEntity
import com.zalnevex.app.ui.VideoCutActivity
import com.zalnevex.app.widget.PubParamDialog
import kotlinx.android.synthetic.main.fragment_video_pub.*
import java.util.ArrayList

class VideoPubFragment: MVVMFragment<CarViewModel>(), View.OnClickListener {

    /**
     * Set only by the mediaSources observer, from the first uploaded entry. While it is null,
     * publishing is refused; once set, its cover and source URLs are sent with the post.
     */
    private var uploadedSource: SourceUpEntity? = null
    /**
     * Filled by the brand dialog; only its id is sent on publish.
     */
    private var selectedBrand: PubParamEntity? = null
    /**
     * Filled by the model dialog; only its id is sent on publish.
     */
    private var selectedModel: PubParamEntity? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_pub
    }

    override fun createPresenter(): CarViewModel {
        return CarViewModel(hostContext)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })

        title_bar.setRightTitleClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The checks run in a fixed order: text, upload, brand, model. The first missing
                // item shows its toast and nothing is sent. For example, with text entered but no
                // upload yet, only the upload prompt appears.
                val inputText = et_video_remark.text.toString().trim()
                if (inputText.isEmpty()) {
                    CommonUtils.showToast(hostContext, "请输入视频内容介绍")
                } else if (uploadedSource == null) {
                    CommonUtils.showToast(hostContext, "请上传视频")
                } else if (selectedBrand == null) {
                    CommonUtils.showToast(hostContext, "请选择品牌")
                } else if (selectedModel == null) {
                    CommonUtils.showToast(hostContext, "请选择车型")
                } else {
                    // The loading shown here is hidden by the success or error observer registered
                    // in onPresenterReady.
                    baseActivity.showLoading()
                    presenter?.publishVideo(inputText, uploadedSource?.cover_url, uploadedSource?.source_url, selectedBrand?.id, selectedModel?.id)
                }
            }
        })

        iv_video_thumb.setOnClickListener(this)
        fl_select_brand.setOnClickListener(this)
        fl_select_model.setOnClickListener(this)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Car types load only after the enter animation; until they arrive, the brand and model
        // clicks return without opening a dialog.
        presenter?.fetchCarTypes()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_video_thumb -> {
                XXPermissions.with(baseActivity)
                    .permission(Permission.CAMERA)
                    .permission(Permission.Group.STORAGE)
                    .request(object : OnPermission {
                        override fun hasPermission(granted: MutableList<String>, all: Boolean) {
                            // The album opens only when every requested permission is granted; a
                            // partial grant does nothing.
                            if (all) startAlbum(1, 1, false, true)
                        }

                        // On any denial, a dialog offers to open the app's permission settings
                        // instead of asking again.
                        override fun noPermission(denied: MutableList<String>, never: Boolean) {
                            val dialog = MessageDialog(hostContext)
                            dialog.init().setTitle("温馨提示").setMessage(getString(R.string.apply_permission_storage_hint))
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton("带我去设置", object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        XXPermissions.gotoPermissionSettings(hostContext)
                                    }
                                }).show()
                        }
                    })
            }
            R.id.fl_select_brand -> {
                // No dialog until the car types have been loaded
                val carType = presenter?.carType?.value ?: return
                val items = ArrayList<PubParamEntity>()
                // The brand list comes from v2 and the model list below from v1; a null list gives
                // an empty dialog.
                carType.v2?.forEach { brand ->
                    items.add(PubParamEntity(brand.id, brand.name))
                }
                PubParamDialog(hostContext).show().setTitle("请选择").setItems(items)
                    .setListener(object : PubParamDialog.OnParamSelectListener {
                        override fun onSelect(param: PubParamEntity) {
                            tv_select_brand.text = param.name
                            // Picking again replaces the earlier brand; the chosen model is kept
                            // as it is.
                            selectedBrand = param
                        }
                    }).setCancelable(false).display()
            }
            R.id.fl_select_model -> {
                // No dialog until the car types have been loaded
                val carType = presenter?.carType?.value ?: return
                val items = ArrayList<PubParamEntity>()
                carType.v1?.forEach { model ->
                    items.add(PubParamEntity(model.id, model.name))
                }
                PubParamDialog(hostContext).show().setTitle("请选择").setItems(items)
                    .setListener(object : PubParamDialog.OnParamSelectListener {
                        override fun onSelect(param: PubParamEntity) {
                            tv_select_model.text = param.name
                            selectedModel = param
                        }
                    }).setCancelable(false).display()
            }
        }
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        observeData(presenter?.mediaSources, object : ValueListener<List<SourceUpEntity>> {
            override fun onChanged(value: List<SourceUpEntity>) {
                // This also ends the loading started for an upload. An empty list hides it but
                // keeps any earlier uploadedSource and thumbnail.
                baseActivity.hideLoading()
                if (value.isNotEmpty()) {
                    // Only the first entry is used, matching the single video chosen in
                    // onActivityResult.
                    uploadedSource = value[0]
                    CommonUtils.loadImageCropped(hostContext, iv_video_thumb, uploadedSource?.cover_url, R.drawable.default_image_place, 4)
                    // The play icon is shown only once a cover has been loaded.
                    ViewUtils.setVisible(iv_video_play, true)
                }
            }
        })

        observeData(presenter?.successObservable, object : ValueListener<Any?> {
            override fun onChanged(value: Any?) {
                baseActivity.hideLoading()
                CommonUtils.showToast(hostContext, "视频发布成功")
                // After a successful publish, the screen closes itself.
                pop()
            }
        })

        observeData(presenter?.errorObservable, object : ValueListener<String?> {
            override fun onChanged(value: String?) {
                // A single error observer serves both upload and publish failures, so either one
                // clears the loading indicator.
                baseActivity.hideLoading()
                CommonUtils.showToast(hostContext, value)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; only a null data Intent skips a branch.
        when (requestCode) {
            // Video picked from the album
            REQUEST_VIDEO -> {
                if (data != null) {
                    // Only the first selected video is passed on for trimming.
                    val videos = data.getParcelableArrayListExtra<Video>("select_result")
                    if (!videos.isNullOrEmpty()) {
                        val video = videos[0]
                        // Request code 12 here must match the case below that uploads the trimmed
                        // file.
                        startActivityForResult(
                            Intent(hostContext, VideoCutActivity::class.java)
                                .putExtra("video_path", video.path)
                                .putExtra("video_duration", video.duration),
                            12)
                    }
                }
            }
            // Trimmed video ready for upload
            12 -> {
                if (data != null) {
                    // The extra may be absent, in which case null is passed to uploadVideo as it
                    // stands.
                    val outPath = data.getStringExtra("video_out_path")
                    // Loading stays visible until mediaSources or errorObservable reports back.
                    baseActivity.showLoading()
                    presenter?.uploadVideo(outPath)
                }
            }
        }
    }
}
