/*
 * Runs the settings screen: it shows the version, computes and clears the cache, checks for
 * upgrades through Bugly Beta, and handles logout. The cache size is computed on the io scheduler
 * and shown on the main thread, and the subscription is disposed in onDestroyView. Clearing the
 * cache walks the same two-level file tree but deletes files on the clicking thread, then computes
 * the size again. Logout only posts an event on RxBus.
 */
package com.zalnevex.app.ui.person

import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import com.bumptech.glide.Glide
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.widget.MessageDialog
import com.zalnevex.app.R
import com.zalnevex.app.base.RxBus
import com.tencent.bugly.beta.Beta
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_setting.*
import java.io.File

/**
 * @description：个人设置
 */
class SettingFragment : BaseFragment(), View.OnClickListener {

    /**
     * Each call to calculateCacheSize replaces this with its newest subscription, so only that one
     * is disposed.
     */
    private var cacheSizeDisposable: Disposable? = null

    private fun calculateCacheSize() {
        tv_cache_size.text = "计算中..."
        val file = File(context.cacheDir.path)

        // sums the sizes of the cache entries, expanding one level of sub-directories
        cacheSizeDisposable = Observable.just(file)
                .map<Array<File>> { it.listFiles() }
                .flatMap<File> { Observable.fromArray(*it) }
                .flatMap {
                    if (it.isDirectory) {
                        val children = it.listFiles()
                        Observable.fromArray(*children)
                    } else {
                        Observable.just(it)
                    }
                }
                .map { it.length() }.reduce(0L) { a, b -> a + b }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( { it ->
                    val size = Formatter.formatFileSize(context, it)
                    // The ?. lets the result arrive even when the view reference is null.
                    tv_cache_size?.text = size
                })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_app_version -> {
                Beta.checkUpgrade()
            }
            R.id.fl_clean_cache -> {
                MessageDialog(context)
                        .builder().setTitle("提示")
                        .setMessage("是否确认清除缓存")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                            mActivity.showProgressDialog()
                            val file = File(context.cacheDir.path)

                            // No scheduler is set, so this walk and its deletes finish
                            // synchronously before calculateCacheSize runs. Subdirectories
                            // themselves are never emitted, and neither are files two levels down,
                            // so those stay on disk.
                            Observable.just(file)
                                    .map<Array<File>> { it.listFiles() }
                                    .flatMap<File> { Observable.fromArray(*it) }
                                    .flatMap {
                                        if (it.isDirectory) {
                                            val children = it.listFiles()
                                            Observable.fromArray(*children)
                                        } else {
                                            Observable.just(it)
                                        }
                                    }.subscribe({ it ->
                                        it.delete()
                                    })
                            calculateCacheSize()

                            // Glide's in-memory cache is emptied along with the files on disk.
                            Glide.get(context).clearMemory()
                            mActivity.dismissProgressDialog()
                        }).show()
            }
            R.id.tv_logout -> {
                MessageDialog(context)
                        .builder().setTitle("提示")
                        .setMessage("是否确认退出登录")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                            // Nothing is cleared here; whatever subscribes to "user_logout" on
                            // RxBus does the work.
                            RxBus.getInstance().post("user_logout")
                        }).show()
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops a pending size result from being delivered after the view is gone.
        cacheSizeDisposable?.dispose()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The literal version string is placed after "v", giving "v2.0.1".
        tv_app_version.text = String.format("v%1s", "2.0.1")
        calculateCacheSize()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        // All three rows send their clicks to onClick, which picks the action by view id.
        fl_clean_cache.setOnClickListener(this)
        fl_app_version.setOnClickListener(this)
        tv_logout.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting
    }
}
