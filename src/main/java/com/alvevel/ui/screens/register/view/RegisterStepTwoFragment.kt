/*
 * Second registration screen: it collects a birthday from a date picker and sends it to a
 * RegisterStepTwoPresenter, along with the gender passed in the fragment arguments. The presenter
 * calls back through the IRegisterStepTwoView methods to show dialogs, loading state and the
 * chosen date. The presenter is created in onCreate and wired up in onViewCreated, before
 * initViews adds the click listeners that call it. The DatePickerDialog is built when the
 * presenter asks for it and is kept in a field, so later birthday taps can hand it back. Both back
 * paths finish the hosting activity.
 */
package com.alvevel.ui.screens.register.view

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.DateUtil
import com.base.utils.DialogUtil
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.services.DataFetcherService
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.register.presenter.IRegisterStepTwoPresenter
import com.alvevel.ui.screens.register.presenter.RegisterStepTwoPresenter

class RegisterStepTwoFragment : BaseAppFragment(), IRegisterStepTwoView, AppActionBarLayout, ActionBarActionHandle {
    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    private lateinit var registerPresenter: RegisterStepTwoPresenter
    private val controller = ActionBarOnlyBackController(this)

    override fun getPresenter(): IRegisterStepTwoPresenter {
        return registerPresenter
    }

    override fun getLayoutRes(): Int {
        return R.layout.layout_register_step_two
    }

    override fun doAction(actionCode: Int) {

    }

    override fun doBack(): Boolean {
        activity.finish()
        return false
    }

    override fun actionBack(): Boolean {
        activity.finish()
        return false
    }

    override fun setTitle(): String {
        return getString(R.string.edit_my_profile_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerPresenter = RegisterStepTwoPresenter()
        // Starts the serviceGetDirtyWord fetch as soon as the fragment is created, before any view
        // exists.
        DataFetcherService.serviceGetDirtyWord(activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view, arguments and activity are handed to the presenter before the gender is set
        // and before initViews adds the listeners that call it.
        getPresenter().initPassiveView(this)
        getPresenter().getArgument(arguments)
        getPresenter().getActivity(activity)

        // Gender arrives as a localized label rather than a code: common_woman maps to 1 and
        // common_man maps to 0. Any other value, or a missing one (read as empty), leaves the
        // presenter's gender unset.
        val gender = (arguments?.getString(GENDER_KEY) ?: "")
        if (gender == getString(R.string.common_woman)) {
            getPresenter().setGenderUser(1)
        } else if (gender == getString(R.string.common_man)) {
            getPresenter().setGenderUser(0)
        }

        initViews()
    }

    /**
     * Null until createAndShowDatePickerDialog runs; after that it is passed back to
     * chooseBirthday on every birthday tap.
     */
    private var datePickerDialog: DatePickerDialog? = null

    private fun initViews() {
        // Register sends the date as year/month/day joined by slashes, in the same order
        // displayBirthDay splits it; for example 1990, 05 and 12 become "1990/05/12".
        requireView().findViewById<Button>(R.id.btnRegister)
                .setOnClickListener(View.OnClickListener { getPresenter().register(requireView().findViewById<TextView>(R.id.tvYear).text
                        .toString() + "/" + requireView().findViewById<TextView>(R.id.tvMonth).text
                        .toString() + "/" + requireView().findViewById<TextView>(R.id.tvDay).text, "") })

        requireView().findViewById<LinearLayout>(R.id.LinearLayoutBirthDay).setOnClickListener(View.OnClickListener { getPresenter().chooseBirthday(0, "", datePickerDialog) })
    }

    override fun createAndShowDatePickerDialog(onDateSetListener: DatePickerDialog.OnDateSetListener, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        datePickerDialog = DatePickerDialog(activity,
                onDateSetListener, year, monthOfYear, dayOfMonth)
        datePickerDialog?.let{
            it.datePicker.minDate = DateUtil.getMinDateAge()
            it.datePicker.maxDate = DateUtil.getMaxDateAge()
        }
        datePickerDialog?.show()
    }

    override fun showShowDatePickerDialog() {
        datePickerDialog?.show()
    }

    override fun showInvalidDialog(error: Int) {
        // The alert is shown only while a context is attached; error is a string resource id.
        context?.let {
            DialogUtil.showAlertDialog(it, getString(R.string.alert),
                    getString(error))
        }
    }

    override fun displayBirthDay(strBirthDay: String?) {
        // Expects year/month/day, so "1990/05/12" sets tvYear to 1990, tvMonth to 05 and tvDay to
        // 12. With fewer than three parts, birthDay[2] throws before any field is written and the
        // exception is dropped, so the fields keep their old text.
        if (strBirthDay != null) {
            try {
                val birthDay = strBirthDay.split("/")
                requireView().findViewById<TextView>(R.id.tvDay).text = birthDay[2]
                requireView().findViewById<TextView>(R.id.tvMonth).text = birthDay[1]
                requireView().findViewById<TextView>(R.id.tvYear).text = birthDay[0]
            } catch (e: Exception) {

            }
        }
    }

    override fun showBirthdayInvalidDialog() {
        DialogUtil.showAlertDialog(activity,
                getString(R.string.setup_profile),
                getString(R.string.birthday_value_is_invalid))
    }

    override fun showLoadingView() {
       showLoading()
    }

    override fun hiddenLoadingView() {
       hideLoading()
    }

    override fun showDialogWrongDataFormat() {
        DialogUtil.showAlertDialog(activity, getString(R.string.common_error),
                getString(R.string.msg_common_registed_fail))
    }

    override fun showDialogCallApiError(errorCode: Int) {
        DialogUtil.showApiErrorDialog(activity, getString(R.string.common_error),
                errorCode)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getPresenter().onDestroyView()
    }

    companion object {
        val GENDER_KEY = "gender.key"

        fun newInstance(gender: String): RegisterStepTwoFragment {
            val args = Bundle()
            args.putString(GENDER_KEY, gender)
            val f = RegisterStepTwoFragment()
            f.arguments = args
            return f
        }
    }
}
