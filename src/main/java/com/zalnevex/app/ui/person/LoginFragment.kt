/*
 * Handles SMS login. The code button checks the phone number, then asks the presenter to send a
 * code; the login button passes phone and code to loginBySms; the agreement link opens a web page.
 * onLazyInitView enables the login button only while both fields hold text. onPresenterReady
 * listens to three presenter streams: code sent starts a 60-second countdown, success closes the
 * activity, and error shows the message. Each presenter call shows loading first, and only these
 * observers dismiss it.
 */
package com.zalnevex.app.ui.person

import android.os.Bundle
import android.view.View
import com.jakewharton.rxbinding2.widget.RxTextView
import com.renvafen.utils.CommonUtils
import com.renvafen.utils.ValidationUtils
import com.zalnevex.app.R
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.base.SchedulerTransformers
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.ui.web.WebViewFragment
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_login.*

class LoginFragment : MVVMFragment<BasePresenter>(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.fragment_login

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { closeSelf() }
        tv_obtain_code.setOnClickListener(this)
        btn_login.setOnClickListener(this)
        tv_user_agreement.setOnClickListener(this)
    }

    // This closes the whole hosting activity, not just this fragment; both the back button and
    // login success use it.
    private fun closeSelf() {
        mActivity.closeActivity()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_obtain_code -> {
                val phone = et_login_phone.text.trim().toString()
                // The empty check comes before the format check, so each failure gets its own
                // toast.
                if (phone.isEmpty()) {
                    CommonUtils.showToast(context, "请填写您的手机号码")
                } else if (!ValidationUtils.isPhoneNumber(phone)) {
                    CommonUtils.showToast(context, "请填写正确手机号码")
                } else {
                    // Loading stays visible until the code-sent or error observer dismisses it.
                    mActivity.showLoading()
                    (presenter as PersonPresenter?)?.sendSmsCode(phone)
                }
            }

            R.id.tv_user_agreement -> {
                val bundle = Bundle()
                bundle.putString("url", "http://www.company.example/static/html/xy.html")
                start(WebViewFragment.newInstance(bundle))
            }

            // Nothing is checked here. The button is enabled only while both fields are non-empty;
            // see onLazyInitView.
            R.id.btn_login -> {
                val phone = et_login_phone.text.trim().toString()
                val code = et_check_code.text.trim().toString()
                mActivity.showLoading()
                (presenter as PersonPresenter?)?.loginBySms(phone, code)
            }
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // textChanges emits the current text as soon as it is subscribed, so combineLatest
        // produces a value at once. The login button therefore starts disabled while either field
        // is empty.
        val phoneObservable = RxTextView.textChanges(et_login_phone)
        val codeObservable = RxTextView.textChanges(et_check_code)
        Observable.combineLatest(
                phoneObservable, codeObservable,
                InputsValidator)
                .subscribe { enable -> btn_login.isEnabled = enable }
    }

    protected fun createPersonPresenter(): PersonPresenter {
        return PersonPresenter(context)
    }

    // The presenter comes from createPersonPresenter, so the PersonPresenter casts elsewhere in
    // this class match this instance.
    override fun createPresenter(): BasePresenter? {
        return createPersonPresenter()
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        observeData((presenter as PersonPresenter?)?.getSmsCodeData(), object : ValueListener<Any> {
            override fun onChanged(value: Any?) {
                // The button is disabled at once, so it cannot request another code while the
                // countdown runs.
                tv_obtain_code.isEnabled = false
                // 60-second countdown before a new code can be requested
                val countdownSubscription = Observable.interval(
                                0,
                                1, TimeUnit.SECONDS)
                                .take(60)
                                .map(IncrementMapper)
                                .compose(SchedulerTransformers.applySchedulers())
                                .subscribe { elapsedSeconds ->
                                    if (elapsedSeconds == 1L) {
                                        // The first tick (elapsed 1) marks the button selected for
                                        // the rest of the countdown.
                                        tv_obtain_code.isSelected = true
                                    }
                                    // The label shows the remaining seconds followed by a literal
                                    // "s". Elapsed 1 shows 59; elapsed 60 would show 0, but the
                                    // block below overwrites that text.
                                    tv_obtain_code.text = String.format("重新发送(%1\$ss)", 60 - elapsedSeconds)
                                    // The interval has no initial delay, so the last tick (elapsed
                                    // 60) comes about 59 seconds after the first. It re-enables
                                    // the button, clears the selection and restores the original
                                    // label.
                                    if (elapsedSeconds == 60L) {
                                        tv_obtain_code.isEnabled = true
                                        tv_obtain_code.isSelected = false
                                        tv_obtain_code.text = "获取验证码"
                                    }
                                }
                // The countdown subscription is handed to addDisposable, not kept in a field.
                addDisposable(countdownSubscription)
                mActivity.dismissLoading()
                CommonUtils.showToast(context, "验证码已发送")
            }
        })
        observeData((presenter as PersonPresenter?)?.successObservable, object : ValueListener<Any> {
            override fun onChanged(value: Any?) {
                mActivity.dismissLoading()
                // A successful login ends the hosting activity through closeSelf.
                closeSelf()
            }
        })
        observeData((presenter as PersonPresenter?)?.errorObservable, object : ValueListener<String> {
            override fun onChanged(value: String?) {
                mActivity.dismissLoading()
                // The presenter's error text is shown exactly as received.
                CommonUtils.showToast(context, value)
            }
        })
    }

    companion object {

        /**
         * This creates the fragment with an empty arguments bundle; nothing in the class reads it.
         */
        fun newInstance(): LoginFragment {
            val args = Bundle()
            val fragment = LoginFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
