/*
 * The fragment is the passive view of AddOrUpdatePresenter. onCreate reads the mode and the
 * template from the arguments and wires up the presenter. onViewCreated labels the Done button
 * and, for an update, fills both fields, and the right action-bar button leads to save, which
 * hands the trimmed text to the presenter. The AddOrUpdateContract.View overrides turn calls into
 * a progress dialog, alert dialogs, or hiding the keyboard and going back.
 */
package com.alvevel.ui.screens.template.addorupdate

import android.os.Bundle
import android.view.View
import android.widget.EditText

import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.ui.actionbars.ActionBarRightButtonController
import com.alvevel.ui.screens.template.model.response.Template

/**
 * Writes a new chat template (TYPE_ADD) or edits one (TYPE_UPDATE): a title and a message. Done
 * checks that both are filled, sends add_template or update_template and, once the server accepts
 * it, goes back to the template list.
 */
class AddOrUpdateTemplateAlvevelFragment : BaseAppFragment(), AddOrUpdateContract.View, AppActionBarLayout,
    ActionBarActionHandle {

    /**
     * lateinit: set in onCreate, so calling getPresenter before onCreate throws.
     */
    private lateinit var mPresenter: AddOrUpdateContract.Presenter
    private val controller = ActionBarRightButtonController(this)
    private var mType = TYPE_ADD
    /**
     * Null for an add; only newInstance(type, template) supplies a template.
     */
    private var mTemplate: Template? = null

    override fun getLayoutRes(): Int = R.layout.fragment_add_or_update_template

    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    override fun getPresenter(): AddOrUpdateContract.Presenter {
        return mPresenter
    }

    override fun setTitle(): String {
        return getString(if (mType == TYPE_UPDATE) R.string.template_edit_title else R.string.template_add_title)
    }

    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    /**
     * Only the right button is handled; any other action code is ignored.
     */
    override fun doAction(actionCode: Int) {
        if (actionCode == ActionBarRightButtonController.ACTION_RIGHT) {
            save()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The elvis covers only missing arguments. With arguments but no KEY_TYPE, getInt gives 0,
        // and every check here treats 0 like TYPE_ADD, because only TYPE_UPDATE is tested.
        mType = arguments?.getInt(KEY_TYPE) ?: TYPE_ADD
        mTemplate = arguments?.getParcelable(KEY_TEMPLATE)
        // A new presenter is built on each onCreate, so a recreated fragment gets a fresh one,
        // which is passed the saved state.
        mPresenter = AddOrUpdatePresenter(api, activity)
        mPresenter.initPassiveView(this)
        mPresenter.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        controller.setRightButtonText(getString(R.string.common_done))
        // Only a fresh view takes the template's text; a recreated one keeps what was typed.
        if (savedInstanceState == null && mType == TYPE_UPDATE) {
            view.findViewById<EditText>(R.id.edtTemplateTitle).setText(mTemplate?.tempTitle)
            view.findViewById<EditText>(R.id.edtTemplateContent).setText(mTemplate?.tempContent)
        }
    }

    private fun save() {
        // Both texts are trimmed before checkValid sees them, so leading and trailing spaces never
        // reach a request.
        val title = requireView().findViewById<EditText>(R.id.edtTemplateTitle).text.toString().trim()
        val content = requireView().findViewById<EditText>(R.id.edtTemplateContent).text.toString().trim()
        if (!getPresenter().checkValid(title, content)) {
            return
        }
        val templateId = mTemplate?.tempId
        // An update without a template or without a tempId falls back to adding, e.g.
        // newInstance(TYPE_UPDATE) with no template calls requestAddTemplate.
        if (mType == TYPE_UPDATE && templateId != null) {
            getPresenter().requestUpdateTemplate(templateId, title, content)
        } else {
            getPresenter().requestAddTemplate(title, content)
        }
    }

    override fun showDialogError(title: String, message: String) {
        DialogUtil.showAlertDialog(activity, title, message)
    }

    override fun showDialogNotifyInput(stringMessage: String) {
        DialogUtil.showAlertDialog(activity, null, stringMessage)
    }

    override fun showDialogLoading(isShowProgress: Boolean) {
        if (isShowProgress) {
            showProgressDialog()
        } else {
            hideProgressDialog()
        }
    }

    /**
     * The keyboard is hidden before going back, so it does not stay open over the screen that
     * comes next.
     */
    override fun handleAddOrUpdateDone() {
        Utilities.hideSoftKeyboard(activity)
        navigationManager?.goBack()
    }

    /**
     * The presenter's onDestroy runs after the fragment's own teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        getPresenter().onDestroy()
    }

    companion object {
        const val TYPE_ADD = 1
        const val TYPE_UPDATE = 2
        private const val KEY_TYPE = "key_type"
        private const val KEY_TEMPLATE = "key_template"

        /**
         * Stores only the type; the template key stays absent, so mTemplate is null.
         */
        fun newInstance(type: Int): AddOrUpdateTemplateAlvevelFragment {
            val fragment = AddOrUpdateTemplateAlvevelFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Adds the template to the same bundle that newInstance(type) has just set, so the
         * arguments are never null here.
         */
        fun newInstance(type: Int, template: Template): AddOrUpdateTemplateAlvevelFragment {
            val fragment = newInstance(type)
            fragment.arguments?.putParcelable(KEY_TEMPLATE, template)
            return fragment
        }
    }
}
