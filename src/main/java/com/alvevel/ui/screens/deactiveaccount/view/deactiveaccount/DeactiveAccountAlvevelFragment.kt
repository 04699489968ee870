/*
 * Screen where the user enters a comment and deactivates the account. The presenter is created in
 * onCreate, bound to this fragment in onViewCreated and released in onDestroyView. A button tap
 * shows a progress dialog and hands the comment field to the presenter, which answers through
 * transitionToFirstScreen, showPopUpDeactiveFail or commentDeactiveAccountEmpty; each of these
 * hides the dialog. Success also runs the host activity's logout task and restarts at the first
 * screen. A touch on the root layout can dismiss the soft keyboard, which is also hidden on pause
 * and on view teardown.
 */
package com.alvevel.ui.screens.deactiveaccount.view.deactiveaccount

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.base.actionBar.AppActionBarController
import com.base.custom.view.DispatchTouchLayout
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.prefers.AppPrefs
import com.alvevel.prefers.BlockPref
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.deactiveaccount.model.OnLogoutTask
import com.alvevel.ui.screens.deactiveaccount.presenter.deactiveaccount.DeactiveAccountPresenter
import com.alvevel.ui.screens.deactiveaccount.presenter.deactiveaccount.IDeactiveAccountPresenter
import com.alvevel.ui.screens.first.view.FirstScreenAlvevelActivity

class DeactiveAccountAlvevelFragment : BaseAppFragment(), DeactiveAccountView, AppActionBarLayout, ActionBarActionHandle, DispatchTouchLayout.OnDispatchListener {
    private lateinit var mPresenter: DeactiveAccountPresenter
    private lateinit var onLogoutTask: OnLogoutTask
    override fun getLayoutRes(): Int {
        return R.layout.fragment_deactive_account
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so it exists before onViewCreated binds the view.
        mPresenter = DeactiveAccountPresenter(api)
    }
    override fun getPresenter(): IDeactiveAccountPresenter {
        return mPresenter
    }

    override fun getActionBarController(): AppActionBarController {
        // Stores the controller in the lateinit field declared at the bottom; each call replaces
        // the previous instance.
        controller = ActionBarOnlyBackController(this)
        return controller
    }

    override fun doAction(actionCode: Int) {}

    override fun setTitle(): String {
        return resources.getString(R.string.settings_account_deactivate)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter.initPassiveView(this)
        showKeyboard()
        init()
    }

    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement OnLogoutTask; any other host makes this cast throw
        // ClassCastException.
        onLogoutTask = activity as OnLogoutTask
    }

    override fun transitionToFirstScreen() {
        hideProgressDialog()
        // These run only once the account has been deactivated.
        BlockPref.get().clear()
        AppPrefs.get().gridView = true
        // Logout work runs before the first screen starts and this activity finishes.
        onLogoutTask.executeLogoutTask()
        hideSoftKeyboard()
        startActivity(Intent(activity, FirstScreenAlvevelActivity::class.java))
        lifecycleActivity?.finish()
    }

    override fun showPopUpDeactiveFail() {
        hideSoftKeyboard()
        hideProgressDialog()
        DialogUtil.showAlertDialog(activity, getString(R.string.common_error),
                getString(R.string.common_yes)
        )
    }

    override fun commentDeactiveAccountEmpty() {
        hideSoftKeyboard()
        hideProgressDialog()
        DialogUtil.showAlertDialog(activity, getString(R.string.alert),
                getString(R.string.settings_account_deactivate_alert)
        )
    }

    fun init() {
        val btnDeactive = requireView()!!.findViewById<Button>(R.id.btnDeactive)
        btnDeactive.setOnClickListener {
            deactivePerform()
        }
        val deActiveFragmentRoot = requireView()!!.findViewById<DispatchTouchLayout>(R.id.deActiveFragmentRoot)
        deActiveFragmentRoot.setDispatchListener(this)
    }

    private fun deactivePerform() {
        // Shown before the presenter validates, so the empty-comment path must hide it again,
        // which commentDeactiveAccountEmpty does.
        showProgressDialog()
        val mPresenter = getPresenter()
        val edtDeactivateAccountComment = requireView()!!.findViewById<EditText>(R.id.edtDeactivateAccountComment)
        // The EditText itself is passed; the presenter reads and formats its text.
        mPresenter.deactiveAccountPerform(edtDeactivateAccountComment, activity!!)
    }

    private fun showKeyboard() {
        val edtDeactivateAccountComment = requireView()!!.findViewById<EditText>(R.id.edtDeactivateAccountComment)
        Utilities.showDelayKeyboard(edtDeactivateAccountComment, 100)
    }

    fun hideSoftKeyboard() {
        Utilities.hideSoftKeyboard(activity!!)
    }

    override fun onPause() {
        super.onPause()
        hideSoftKeyboard()
    }

    override fun onTouchDown(x: Float, y: Float) {
        // Coordinates are truncated to ints; when Utilities.isViewContains returns true for the
        // root and scroll view at that point, the keyboard is hidden.
        if (Utilities.isViewContains(requireView()!!.findViewById(R.id.deActiveFragmentRoot), requireView()!!.findViewById(R.id.scrollViewDeactiveAccount), x.toInt(), y.toInt())) {
            context?.let { Utilities.hideSoftKeyboard(it) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideSoftKeyboard()
        // Releasing the view lets late API callbacks reach a null view and be skipped instead of
        // touching a destroyed layout.
        getPresenter().onDestroyView()
    }

    /**
     * Set by getActionBarController; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var controller: ActionBarOnlyBackController
}
