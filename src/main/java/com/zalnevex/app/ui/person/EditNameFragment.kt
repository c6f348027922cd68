/*
 * Lets the user change their nickname. When the enter animation finishes, the field is filled with
 * the current user's username. The right title button trims the input and shows a toast if it is
 * empty; otherwise it returns the name to the previous fragment with RESULT_OK and pops back.
 */
package com.zalnevex.app.ui.person

import android.app.Activity
import android.os.Bundle
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.CommonUtils
import com.zalnevex.app.R
import com.zalnevex.app.UserManager
import kotlinx.android.synthetic.main.fragment_edit_name.*

class EditNameFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_edit_name

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { pop() }
        title_bar.setRightTitleClickListener {
            // Trimming makes whitespace-only input count as empty, so it gets the toast and no
            // result is returned.
            val name = et_name.text.trim().toString()
            if (name.isEmpty()) {
                CommonUtils.showToast(context, "请输入您的昵称")
            } else {
                val bundle = Bundle()
                bundle.putString("user_name", name)
                // The receiver must read the "user_name" key.
                setFragmentResult(Activity.RESULT_OK, bundle)
                pop()
            }
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The field is prefilled here, after the enter animation ends, not in initView.
        val name = UserManager.getUser().username
        et_name.setText(name)
        // This puts the cursor after the last character of the prefilled name.
        et_name.setSelection(et_name.text.length)
    }

    companion object
}
