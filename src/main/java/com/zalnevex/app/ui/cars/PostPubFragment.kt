/*
 * Collects a car purchase request (brand, model, year range, city and typed fields) and hands it
 * to a CarViewModel for submission. The view model comes from createPresenter and fetches car
 * types and the city list once the enter animation ends. It reports back through three observables
 * wired in onPresenterReady: the city list fills in the located city, success closes the screen,
 * and errors show a toast. Brand and model are picked in dialogs built over the loaded car types,
 * the year in a range dialog, and the city either from the located value or from
 * SelectCityFragment through a fragment result. Submit checks the required fields in order, shows
 * a progress dialog, and relies on the success or error observer to dismiss it.
 */
package com.zalnevex.app.ui.cars

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.renvafen.utils.CommonUtils
import com.renvafen.widget.AppTitleBar
import com.zalnevex.app.R
import com.zalnevex.app.base.BasePresenter
import com.zalnevex.app.base.MVVMFragment
import com.zalnevex.app.base.ValueListener
import com.zalnevex.app.model.CityListEntity
import com.zalnevex.app.model.PubParamEntity
import com.zalnevex.app.model.SelectCityEntity
import com.zalnevex.app.widget.PubParamDialog
import com.zalnevex.app.widget.YearRangeDialog

class PostPubFragment : MVVMFragment<BasePresenter>(), View.OnClickListener {

    /**
     * Set by whichever arrives last: the view model's located city or the city-picker result. It
     * only builds the displayed text, because submit reads the label instead.
     */
    private var selectedCity: SelectCityEntity? = null

    /**
     * Holds the brand dialog's choice. Submit sends only its name and stops while it is null.
     */
    private var selectedBrand: PubParamEntity? = null

    /**
     * Holds the model dialog's choice. Submit sends only its name and stops while it is null.
     */
    private var selectedModel: PubParamEntity? = null

    /**
     * Null until the year dialog reports a range, then formatted as min-max; for example, 2015 and
     * 2020 give "2015-2020".
     */
    private var selectedYear: String? = null


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        // Both requests start only after the enter animation. Until car types arrive, taps on
        // brand and model do nothing.
        super.onEnterAnimationEnd(savedInstanceState)
        (presenter as CarViewModel?)?.fetchCarTypes()
        (presenter as CarViewModel?)?.fetchCityList()
    }

    /**
     * Only the city request code is handled. A result with null data leaves the previous city and
     * its label unchanged.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_SELECT_CITY -> {
                if (data != null) {
                    selectedCity = data.getParcelable("select_city")
                    // Province and city names are joined with no separator between them.
                    requireView().findViewById<TextView>(R.id.tv_select_city)
                        .text = String.format(String.format("%1\$s%2\$s", selectedCity?.provinceName, selectedCity?.cityName))
                }
            }
        }
    }

    override fun onPresenterReady() {
        super.onPresenterReady()
        // The emitted list itself is not read. Each emission replaces selectedCity and the row
        // text with the view model's selectedCity.
        observeData((presenter as CarViewModel?)?.cityList, object : ValueListener<CityListEntity> {
            override fun onChanged(value: CityListEntity?) {
                selectedCity = (presenter as CarViewModel?)?.selectedCity
                // With no located city the row stays empty, and the submit check asks for one.
                requireView().findViewById<TextView>(R.id.tv_select_city)
                    .text = if (selectedCity == null) "" else String.format(String.format("%1\$s%2\$s", selectedCity?.provinceName, selectedCity?.cityName))
            }
        })
        // Dismisses the progress dialog that submit showed, shows a toast and pops back to the
        // previous screen.
        observeData((presenter as CarViewModel?)?.successObservable, object : ValueListener<Any> {
            override fun onChanged(value: Any?) {
                mActivity.dismissProgressDialog()
                CommonUtils.showToast(mContext, "求购发布成功")
                this@PostPubFragment.pop()
            }
        })
        // Only dismisses the dialog and shows the message, so the form stays filled and can be
        // submitted again.
        observeData((presenter as CarViewModel?)?.errorObservable, object : ValueListener<String> {
            override fun onChanged(value: String?) {
                mActivity.dismissProgressDialog()
                CommonUtils.showToast(mContext, value)
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener {
            this@PostPubFragment.pop()
        }
        requireView().findViewById<FrameLayout>(R.id.fl_select_brand).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_select_model).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_select_year).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_select_city).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_submit).setOnClickListener(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_post_pub

    protected fun createViewModel(): CarViewModel {
        return CarViewModel(mContext)
    }

    /**
     * The presenter built here is a CarViewModel, which is what lets the casts elsewhere reach its
     * fetch, observable and submit members.
     */
    override fun createPresenter(): BasePresenter? {
        return createViewModel()
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Brands are taken from the v2 list of the loaded car types and copied into new
            // PubParamEntity items holding id and name. Picking one sets the label and
            // selectedBrand together.
            R.id.fl_select_brand -> {
                (presenter as CarViewModel?)?.carType?.value?.let { param ->
                    val brandList = ArrayList<PubParamEntity>()
                    param.v2?.forEach { brand -> brandList.add(PubParamEntity(brand.id, brand.name)) }
                    PubParamDialog(mContext).show()
                        .setTitle("请选择")
                        .setItems(brandList)
                        .setListener(object : PubParamDialog.OnParamSelectListener {
                            override fun onSelect(param: PubParamEntity) {
                                requireView().findViewById<TextView>(R.id.tv_select_brand).text = param.name
                                selectedBrand = param
                            }
                        })
                        .setCancelable(false)
                        .display()
                }
            }
            // Models come from the v1 list in the same way, and the dialog cannot be dismissed
            // without a choice.
            R.id.fl_select_model -> {
                (presenter as CarViewModel?)?.carType?.value?.let { param ->
                    val modelList = ArrayList<PubParamEntity>()
                    param.v1?.forEach { model -> modelList.add(PubParamEntity(model.id, model.name)) }
                    PubParamDialog(mContext).show()
                        .setTitle("请选择")
                        .setItems(modelList)
                        .setListener(object : PubParamDialog.OnParamSelectListener {
                            override fun onSelect(param: PubParamEntity) {
                                requireView().findViewById<TextView>(R.id.tv_select_model).text = param.name
                                selectedModel = param
                            }
                        })
                        .setCancelable(false)
                        .display()
                }
            }
            R.id.fl_select_year -> {
                // The dialog cannot be cancelled. Its range callback sets both the stored string
                // and the label.
                YearRangeDialog(mContext).show()
                    .setTitle("选择意向年份")
                    .setListener(object : YearRangeDialog.YearRangeListener {
                        override fun onYearRange(minYear: Int, maxYear: Int) {
                            selectedYear = "$minYear-$maxYear"
                            requireView().findViewById<TextView>(R.id.tv_select_year).text = selectedYear
                        }
                    })
                    .setCancelable(false)
                    .display()
            }
            R.id.fl_select_city -> {
                // The picked city comes back later through onFragmentResult under
                // REQUEST_CODE_SELECT_CITY.
                startForResult(SelectCityFragment(), REQUEST_CODE_SELECT_CITY)
            }
            R.id.btn_submit -> {
                // All inputs are trimmed. Power and remark are never checked, so they may be sent
                // empty.
                val carPower = requireView().findViewById<EditText>(R.id.et_car_power).text.toString().trim()
                val purchaseCount = requireView().findViewById<EditText>(R.id.et_car_amount).text.toString().trim()
                val phoneNum = requireView().findViewById<EditText>(R.id.et_car_phone).text.toString().trim()
                val remark = requireView().findViewById<EditText>(R.id.et_car_remark).text.toString().trim()
                val cityText = requireView().findViewById<TextView>(R.id.tv_select_city).text.toString().trim()
                // Checks run in this order and stop at the first failure with a toast. For
                // example, with brand and model chosen but no year, only the year prompt appears.
                if (selectedBrand == null) {
                    CommonUtils.showToast(mContext, "请选择品牌")
                    return
                }
                if (selectedModel == null) {
                    CommonUtils.showToast(mContext, "请选择车型")
                    return
                }
                if (selectedYear == null) {
                    CommonUtils.showToast(mContext, "请选择年份")
                    return
                }
                if (purchaseCount.isEmpty()) {
                    CommonUtils.showToast(mContext, "请输入求购数量")
                    return
                }
                if (phoneNum.isEmpty()) {
                    CommonUtils.showToast(mContext, "请输入联系电话")
                    return
                }
                // The city is checked through its displayed text, not selectedCity, so any
                // non-blank label passes.
                if (cityText.isEmpty()) {
                    CommonUtils.showToast(mContext, "请选择交易地")
                    return
                }
                // The dialog stays up until the success or error observer dismisses it.
                mActivity.showProgressDialog()
                (presenter as CarViewModel?)?.submitCarInfo(
                        selectedBrand?.name,
                        selectedModel?.name,
                        selectedYear,
                        carPower,
                        purchaseCount,
                        phoneNum,
                        remark,
                        cityText
                )
            }
        }
    }

    /**
     * Holds the request code passed to startForResult and matched in onFragmentResult.
     */
    companion object {
        /*选择城市*/
        private val REQUEST_CODE_SELECT_CITY = 1
    }
}
