/*
 * Shows the signed-in user's avatar, name and phone, and lets the user change the avatar or the
 * name. An avatar tap opens a two-item sheet: camera or album, each behind a runtime permission.
 * The picked image comes back in onActivityResult, goes through a square crop, and the cropped
 * file is uploaded through the presenter. A name tap opens EditNameFragment, and the returned name
 * is sent with field code 2. The presenter reports which field changed (1 avatar, 2 name), so only
 * that view is reloaded from UserManager; errors become a toast. Every presenter call shows a
 * loading indicator, and both observers dismiss it.
 */
package com.zalnevex.app.ui.person

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.kevin.crop.UCrop
import com.renvafen.images.selector.bean.Image
import com.renvafen.utils.CommonUtils
import com.renvafen.utils.LogUtils
import com.renvafen.widget.ActionSheetDialog
import com.renvafen.widget.MessageDialog
import com.zalnevex.app.R
import com.zalnevex.app.UserManager
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.ui.CropAvatarActivity
import kotlinx.android.synthetic.main.fragment_user_info.*
import java.io.File
import java.util.UUID

class UserInfoFragment : MVVMFragment<PersonPresenter>(), View.OnClickListener {

    companion object {}

    override fun getLayoutId(): Int = R.layout.fragment_user_info

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            pop()
        }
        // Both rows share this fragment as listener, and onClick tells them apart by view id.
        fl_set_avatar.setOnClickListener(this)
        fl_set_name.setOnClickListener(this)
    }

    /**
     * The views are filled here from UserManager's cached user, not from initViews, with
     * ic_user_avatar_default passed as the default avatar image.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        val userInfo = UserManager.getUser()
        CommonUtils.loadCircleImage(
            context,
            iv_user_avatar,
            userInfo.headImage,
            R.drawable.ic_user_avatar_default
        )
        tv_user_name.text = userInfo.username
        tv_user_phone.text = userInfo.phone
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Code 1 matches the startForResult call for EditNameFragment in onClick.
        when (requestCode) {
            1 ->
                if (data != null) {
                    // The edited name travels under the key "user_name" and is null if that key is
                    // absent.
                    val name = data.getString("user_name")
                    _mActivity.showLoading()
                    // The null first argument and field code 2 make the updated-field observer
                    // take its branch 2, which refreshes tv_user_name.
                    presenter?.updateUserProfile(null, name, 2)
                }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // The sheet cannot be dismissed by cancel or an outside touch, so the user must pick
            // an item.
            R.id.fl_set_avatar ->
                ActionSheetDialog(context)
                    .builder()
                    .addSheetItem("拍照", "#333333") {
                        // Only CAMERA is requested; the noPermission branch offers a dialog that
                        // opens the app's permission settings.
                        XXPermissions.with(_mActivity)
                            .permission(Manifest.permission.CAMERA)
                            .request(object : OnPermission {
                                override fun hasPermission(granted: List<String>, isAll: Boolean) {
                                    startCamera()
                                }

                                override fun noPermission(denied: List<String>, quick: Boolean) {
                                    MessageDialog(context).builder()
                                        .setTitle("温馨提示")
                                        .setMessage(getString(R.string.apply_permission_camera_hint))
                                        .setNegativeButton(getString(R.string.cancel), null)
                                        .setPositiveButton("带我去设置") {
                                            XXPermissions.gotoPermissionSettings(context)
                                        }
                                        .show()
                                }
                            })
                    }
                    .addSheetItem("从相册选择", "#333333") {
                        // The album path asks for the whole STORAGE permission group, with the
                        // same denial dialog as the camera path.
                        XXPermissions.with(_mActivity)
                            .permission(Permission.Group.STORAGE)
                            .request(object : OnPermission {
                                override fun hasPermission(granted: List<String>, isAll: Boolean) {
                                    startAlbum(1, true)
                                }

                                override fun noPermission(denied: List<String>, quick: Boolean) {
                                    MessageDialog(context).builder()
                                        .setTitle("温馨提示")
                                        .setMessage(getString(R.string.apply_permission_storage_hint))
                                        .setNegativeButton(getString(R.string.cancel), null)
                                        .setPositiveButton("带我去设置") {
                                            XXPermissions.gotoPermissionSettings(context)
                                        }
                                        .show()
                                }
                            })
                    }.setCancelable(false).setCanceledOnTouchOutside(false).show()
            // Request code 1 links this call to the first branch of onFragmentResult.
            R.id.fl_set_name -> startForResult(EditNameFragment(), 1)
        }
    }

    /**
     * REQUEST_CAMERA and REQUEST_IMAGES come back from startCamera and startAlbum. UCrop.REQUEST_CROP
     * is the crop result, handled only when data is present and resultCode is not UCrop.RESULT_ERROR.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CAMERA -> {
                // resultCode is not checked here; the crop starts only when cameraFile is non-null
                // and exists on disk.
                val file = cameraFile
                if (file != null && file.exists()) {
                    val imgPath = file.absolutePath
                    LogUtils.logInfo("相机拍摄图片路径>>>$imgPath")
                    startCrop(imgPath)
                }
            }
            REQUEST_IMAGES -> if (data != null) {
                // The loop keeps overwriting selectedFile, so only the last path reaches
                // startCrop. For three selected images, the third one is cropped.
                var selectedFile: String? = null
                val selectList = data.getParcelableArrayListExtra<Image>("select_result")
                for (image in selectList) {
                    selectedFile = image.path
                    LogUtils.logInfo("选择的图片路径>>>" + image.path)
                }
                startCrop(selectedFile)
            }
            UCrop.REQUEST_CROP -> if (data != null && resultCode != UCrop.RESULT_ERROR) {
                handleCropResult(data)
            }
        }
    }

    /**
     * 处理裁剪图片结果
     */
    private fun handleCropResult(result: Intent) {
        // A null output URI or a null path both become an empty string, so the File below is
        // always built from a String.
        val resultUri = UCrop.getOutput(result)
        val resultImgPath = resultUri?.path ?: ""
        LogUtils.logInfo("上传图片路径: $resultImgPath")

        val avatarFile = File(resultImgPath)
        if (!avatarFile.exists()) {
            CommonUtils.showToast(context, "图片不存在，请重新选择")
            return
        }
        // The upload result arrives through getUpdatedFieldData as value 1, which reloads
        // iv_user_avatar.
        _mActivity.showLoading()
        presenter?.uploadUserLogo(avatarFile)
    }

    /**
     * 按 1:1 比例裁剪头像，结果保存到缓存目录
     */
    private fun startCrop(imgPath: String?) {
        val sourceUri = Uri.fromFile(File(imgPath))
        // A random UUID name gives each crop its own output file in cacheDir, so an earlier crop
        // result is not overwritten. The crop runs in CropAvatarActivity, and its result returns
        // to onActivityResult under UCrop.REQUEST_CROP.
        UCrop.of(sourceUri, Uri.fromFile(File(context.cacheDir, "${UUID.randomUUID()}.jpg")))
            .withTargetActivity(CropAvatarActivity::class.java)
            .withAspectRatio(1f, 1f)
            .start(_mActivity, this)
    }

    override fun createPresenter(): PersonPresenter = PersonPresenter(context)

    /**
     * Observers are attached here, after the presenter exists, because they read its observables
     * through presenter.
     */
    override fun onPresenterReady() {
        super.onPresenterReady()
        observeData(presenter?.getUpdatedFieldData(), object : ValueListener<Int> {
            override fun onChanged(value: Int?) {
                _mActivity.dismissLoading()
                val userInfo = UserManager.getUser()
                // The value names the changed field. The view is reread from UserManager rather
                // than from the value, and any code other than 1 or 2 only dismisses the loading.
                when (value) {
                    1 ->
                        CommonUtils.loadCircleImage(
                            context,
                            iv_user_avatar,
                            userInfo.headImage,
                            R.drawable.ic_user_avatar_default
                        )
                    2 -> tv_user_name.text = userInfo.username
                }
            }
        })
        // Any error string from the presenter ends the loading state and is shown as a toast as it
        // is.
        observeData(presenter?.errorObservable, object : ValueListener<String> {
            override fun onChanged(value: String?) {
                _mActivity.dismissLoading()
                CommonUtils.showToast(context, value)
            }
        })
    }
}
