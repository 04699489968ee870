/*
 * Drives a template list screen: it loads templates through the Api, lets the user mark one as
 * default or delete one, and reports a page access. Each request tags the call with its own string
 * and passes two callbacks. The first callback only resets loading state. The second also acts on
 * the response, and then forwards results to the attached view. The view must be attached through
 * initPassiveView before onCreate, or the first load's results reach no one. Because every view
 * call is null-safe, callbacks that arrive after onDestroyView change only the preferences and the
 * fields.
 */
package com.alvevel.ui.screens.template

import android.content.BroadcastReceiver
import android.content.Context
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.base.api.Api
import com.base.api.ApiResponse
import com.base.utils.DialogUtil
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.prefers.ChatMessagePref
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.template.model.request.DeleteTemplateRequest
import com.alvevel.ui.screens.template.model.request.ListTemplateRequest
import com.alvevel.ui.screens.template.model.request.UpdateDefaultTemplateRequest
import com.alvevel.ui.screens.template.model.response.Template
import com.alvevel.ui.screens.tutorial.AccessedPagesRequest

import java.util.ArrayList

class TemplatePresenter(val api: Api?,
        private val activity: Context?) : TemplateContract.Presenter {

    /**
     * These are tag strings, one per request kind, passed as the first argument of the matching
     * Api call.
     */
    private val LOAD_LIST_TEMPLATE = "load_list_template"
    private val UPDATE_DEFAULT_TEMPLATE = "update_default_template"
    private val DELETE_TEMPLATE = "delete_template"
    private val UPDATE_ACCESS_PAGE = "update.access.page"

    private var templateView: TemplateContract.View? = null
    /**
     * Set to true before each request, and set back to false in whichever of its two callbacks
     * runs.
     */
    private var isLoading = false
    private lateinit var mBroadcastReceiverMessage: BroadcastReceiver

    override fun initPassiveView(view: TemplateContract.View) {
        templateView = view
    }

    override fun onCreate(savedState: Bundle?) {
        requestListTemplateFirstTime()
    }

    override fun requestListTemplateFirstTime() {
        // handListTemplate appends rather than replaces, so the adapter is emptied first to keep a
        // reload from duplicating rows.
        templateView?.clearAllDataAdapter()
        templateView?.setStateSwipeLayout(true)
        requestTemplate()
    }

    override fun onSavedInstanceState(outState: Bundle?) {
    }

    override fun onDestroy() {
        val mLocalBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.get())
        // This guard avoids an UninitializedPropertyAccessException when no receiver was ever
        // assigned to the lateinit field.
        if (::mBroadcastReceiverMessage.isInitialized) {
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiverMessage)
        }
    }

    private fun requestTemplate() {
        isLoading = true
        val listTemplateRequest = ListTemplateRequest()
        if (api != null) {
            api.getListTemplate(LOAD_LIST_TEMPLATE, listTemplateRequest,
                    { _, _ ->
                        isLoading = false
                        templateView?.setStateSwipeLayout(false)
                    },
                    { _, apiResponse ->
                        isLoading = false
                        templateView?.setStateSwipeLayout(false)
                        handListTemplate(apiResponse, apiResponse.code)
                    })
        }
    }

    /**
     * The view gets data only when the code is 0 and the data is non-null. A null list with code 0
     * and any nonzero code both show the same error dialog, whose message DialogUtil picks from
     * apiResponse.code.
     */
    private fun handListTemplate(apiResponse: ApiResponse<ArrayList<Template>>, code: Int) {
        if (code == 0) {
            if (apiResponse.data != null) {
                templateView?.appendData(apiResponse.data!!)
                // the template tutorial, until it was seen here (closed) or on the server's record
                if (UserPrefs.get().isShouldShowTooltipsTemplate() == true && UserPrefs.get().tutorialTemplateShowed != true) templateView?.showToolTip()
            } else {
                // With no Context, no strings can be resolved, so the error is dropped silently.
                activity?.let {
                    templateView?.showDialogError(it.getString(R.string.login_failed_dialog_title), it.getString(DialogUtil.getMesageFromCode(apiResponse.code)))
                }
            }
        } else {
            activity?.let {
                templateView?.showDialogError(it.getString(R.string.login_failed_dialog_title), it.getString(DialogUtil.getMesageFromCode(apiResponse.code)))
            }
        }
    }

    override fun updateDefaultTemplate(template: Template?) {
        // A null template sends an empty id. On success, null is then stored as the saved default
        // and the view is told the empty id.
        val tempId = if (template == null) "" else template.tempId!!
        isLoading = true
        templateView?.showDialogLoading(true)
        val updateDefaultTemplateRequest = UpdateDefaultTemplateRequest(tempId)
        if (api != null) {
            api.updateTemplateDefault(UPDATE_DEFAULT_TEMPLATE, updateDefaultTemplateRequest,
                    { _, _ ->
                        isLoading = false
                        templateView?.showDialogLoading(false)
                    },
                    { _, apiResponse ->
                        isLoading = false
                        templateView?.showDialogLoading(false)

                        // A failed response only hides the loading dialog. The saved default, the
                        // view's marker and the tooltip step stay unchanged.
                        if (apiResponse.isSuccess) {
                            ChatMessagePref.get().defaultTemplateSave = template
                            templateView?.updateDefaultTemplate(tempId)
                            templateView?.nextToolTip()
                        }
                    })
        }
    }

    override fun requestDeleteTemplate(template: Template?) {
        if (template != null) {
            // A null or empty tempId sends no request and shows no loading dialog, and the `!!` on
            // the next lines and in the response callback relies on this check.
            if (template.tempId.isNullOrEmpty())
                return
            isLoading = true
            templateView?.showDialogLoading(true)
            val deleteTemplateRequest = DeleteTemplateRequest(template.tempId!!)
            if (api != null) {
                api.deleteTemplate(DELETE_TEMPLATE, deleteTemplateRequest,
                        { _, _ ->
                            isLoading = false
                            templateView?.showDialogLoading(false)
                        },
                        { _, apiResponse ->
                            isLoading = false
                            templateView?.showDialogLoading(false)

                            if (apiResponse.isSuccess) {
                                // Removal from the list and the delete handler both receive the id
                                // already checked as non-empty above.
                                templateView?.removeTemplate(template.tempId ?: "")
                                templateView?.handleDeleteTemplate(template.tempId!!)
                            }
                        })
            }
        }
    }

    override fun updateAccessPages() {
        val accessPageRequest = AccessedPagesRequest(4)
        if (api != null) {
            // The call does not change isLoading or show a dialog. An empty first callback and a
            // non-success response both leave the preferences untouched.
            api.updateAccessPage(UPDATE_ACCESS_PAGE, accessPageRequest,
                    { _, _ -> },
                    { _, apiResponse ->
                        if (apiResponse.isSuccess) {
                            // Clearing this flag stops handListTemplate from calling showToolTip
                            // on later loads.
                            UserPrefs.get().setShouldShowTooltipsTemplate(false)
                        }
                    })
        }
    }

    override fun onDestroyView() {
        // After this, the pending callbacks still update isLoading and the preferences, but they
        // skip every view call.
        templateView = null
    }

}
