/*
 * Drives the second registration step: it keeps the chosen birthday and gender on a User, opens a
 * date picker seeded from the shown text or a 1995/01/01 default, and sends a sign-up request.
 * initPassiveView must run first, since it creates mUser, and getActivity must run before
 * register, which needs api and registerActivity. A picked date flows from the picker listener
 * through setBirthdayToDisplay into both the view and mUser. register then formats that date and
 * calls api.signUp; on code 0 it saves the returned account data and moves to step three.
 */
package com.alvevel.ui.screens.register.presenter

import android.app.Activity
import android.app.DatePickerDialog
import android.os.Bundle
import com.base.api.Api
import com.base.utils.AppLog
import com.base.utils.Utilities
import com.alvevel.adjust.AdjustSdk
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.User
import com.alvevel.ui.screens.register.model.SignUpRequest
import com.alvevel.ui.screens.register.model.SignUpResponse
import com.alvevel.ui.screens.register.view.IRegisterStepTwoView
import com.alvevel.ui.screens.register.view.RegisterAlvevelActivity
import com.alvevel.ui.screens.register.view.RegisterStepThreeFragment
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class RegisterStepTwoPresenter : IRegisterStepTwoPresenter {

    /**
     * Nullable so that callbacks arriving after onDestroyView clears it become no-ops through the
     * safe calls.
     */
    private var iRegisterView: IRegisterStepTwoView? = null
    lateinit var api: Api
    /**
     * Passed as the first argument to api.signUp in register.
     */
    val SIGN_UP = "sign.up"
    lateinit var registerActivity: RegisterAlvevelActivity
    /**
     * Stays null until a date is parsed or picked; register refuses to send a request while it is
     * null.
     */
    var mBirthdaySelected: Date? = null
    lateinit var mUser: User

    override fun initPassiveView(view: IRegisterStepTwoView) {
        iRegisterView = view
        val formartBirthDay = "yyyy/MM/dd"

        val simpleDateFormat = SimpleDateFormat(formartBirthDay, Locale.getDefault())
        try {

            mBirthdaySelected = simpleDateFormat.parse("1995/01/01")

            iRegisterView?.displayBirthDay("1995/01/01")

            // mUser is created here, so setGenderUser and setBirthdayToDisplay fail on an
            // uninitialized lateinit if they are called before this method.
            mUser = User()
            mUser.birthday = mBirthdaySelected

        } catch (e: NullPointerException) {
            AppLog.e(e.message.toString())
        } catch (e: IllegalArgumentException) {
            AppLog.e(e.message.toString())
        }
    }

    override fun onCreate(bundle: Bundle?) {

    }

    override fun onSavedInstanceState(outState: Bundle?) {

    }

    override fun getArgument(arg: Bundle?) {

    }

    /**
     * The cast throws unless the host is RegisterAlvevelActivity. It must run before register(),
     * which uses api and registerActivity.
     */
    override fun getActivity(activity: Activity?) {
        registerActivity = activity as RegisterAlvevelActivity
        api = registerActivity.api
    }

    override fun chooseBirthday(lenght: Int, text:String, datePickerDialog: DatePickerDialog?){
        val year: Int
        val month: Int
        val day: Int

        // With text present, the picker starts at the parsed date, and if parsing fails the
        // calendar keeps the current date; empty text falls back to 1995, month 0 (January), day
        // 1.
        if (lenght>0) {
            val birthDayOpt = getBirthDayFromText(text)
            val calendar = Calendar.getInstance()
            birthDayOpt?.let {
                calendar.time = it
            }
            year = calendar.get(Calendar.YEAR)
            day = calendar.get(Calendar.DAY_OF_MONTH)
            month = calendar.get(Calendar.MONTH)
        } else {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR,1995)
            calendar.set(Calendar.MONTH,0)
            calendar.set(Calendar.DAY_OF_MONTH,1)
            year = calendar.get(Calendar.YEAR)
            day = calendar.get(Calendar.DAY_OF_MONTH)
            month = calendar.get(Calendar.MONTH)
        }
        // Calendar.getInstance starts from now and only year, month and day are replaced, so the
        // picked date keeps the current time of day.
        val onDateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, monthOfYear)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            setBirthdayToDisplay(calendar.time)
        }

        // When a dialog already exists it is reshown as is, and the year, month and day computed
        // above go unused.
        if (datePickerDialog == null) { //first time init value
            iRegisterView?.createAndShowDatePickerDialog(onDateSetListener, year, month, day)
        } else {
            iRegisterView?.showShowDatePickerDialog()
        }

    }


    private fun getBirthDayFromText(text: String): Date? {
        val formartBirthDay = "yyyy/MM/dd"
        val simpleDateFormat = SimpleDateFormat(formartBirthDay, Locale.getDefault())
        try {
            // Returns null for text that does not match yyyy/MM/dd; for example, 2000-05-03 fails
            // at the first dash.
            return simpleDateFormat.parse(text)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return null
    }

    private fun setBirthdayToDisplay(date: Date?) {
        if (date == null) {
            return
        }

        val formartBirthDay = "yyyy/MM/dd"
        try {
            val simpleDateFormat = SimpleDateFormat(formartBirthDay, Locale.getDefault())
            // The view is updated before the fields are set, and mUser.birthday is the value
            // register later formats.
            iRegisterView?.displayBirthDay(simpleDateFormat.format(date))
            mBirthdaySelected = date
            mUser.birthday = mBirthdaySelected
        }catch (e: NullPointerException) {
            AppLog.e(e.message.toString())
        } catch (e: IllegalArgumentException) {
            AppLog.e(e.message.toString())
        }


    }

    override fun register(birthDay: String, gender: String) {
        if (mBirthdaySelected == null) {
            iRegisterView?.showBirthdayInvalidDialog()
            return
        }
        // Formats as yyyyMMdd with a fixed US locale, so 1995/01/01 becomes 19950101 whatever the
        // device locale.
        val dobString = SimpleDateFormat("yyyyMMdd", Locale.US).format(mUser.birthday)

        // Gender comes from mUser, where setGenderUser stores it.
        val sex = mUser.gender
        val appVersionName = Utilities.getAppVersionName(registerActivity)
        val anotherId = mUser.anotherSystemId
        val singUpRequest =
            SignUpRequest(anotherId, dobString, sex, appVersionName)
        iRegisterView?.showLoadingView()

        // The first callback only hides the loading view; the second hides it too and then
        // branches on the response code.
        api.signUp(SIGN_UP, singUpRequest, {
            _, _ ->
            iRegisterView?.hiddenLoadingView()
        }) {
            _, apiResponse ->
            iRegisterView?.hiddenLoadingView()
            when (apiResponse.code) {

                // Code 0 with no data hides the loading view and does nothing else.
                0 -> {
                    apiResponse.data?.let {signUpResponse ->
                        handleSignUpResponse(signUpResponse)
                    }
                }

                2 -> {
                    iRegisterView?.showDialogWrongDataFormat()
                }
                else -> {
                    iRegisterView?.showDialogCallApiError(apiResponse.code)
                }
            }
        }
    }

    override fun onDestroyView() {
        iRegisterView = null
    }

    override fun onDestroy() {

    }

    override fun setGenderUser(gender: Int) {
        mUser.gender = gender
    }

    private fun handleSignUpResponse(signUpResponse: SignUpResponse) {
        // All account data is stored before navigating to step three, and a null password is
        // stored as an empty string.
        UserPrefs.get().newlyAccount = true
        UserPrefs.get().saveSuccessLoginData(signUpResponse.executeData(), true)
        UserPrefs.get().password = signUpResponse.passWord ?: ""
        UserPrefs.get().email = signUpResponse.email
        ReviewPrefs.get().saveSettingReviewMode(signUpResponse)
        AdjustSdk.trackEvent(AdjustSdk.TRACK_REGISTER_GLASS)
        showRegisterProfileFragment()
    }

    private fun showRegisterProfileFragment() {
        // Passes the same mUser, carrying the chosen birthday and gender, on to step three.
        registerActivity.navigationManager.showPage(RegisterStepThreeFragment.newInstance(mUser))
    }

}
