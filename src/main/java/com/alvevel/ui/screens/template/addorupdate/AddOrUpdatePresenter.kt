/*
 * Validates title and content, then sends an add or update request through the api, tagged with a
 * loader name; every response or error callback closes the loading dialog. Only a successful
 * response calls handleAddOrUpdateDone. Every view call is null-safe, so nothing is shown until
 * initPassiveView has run, and nothing is sent when api is null.
 */
package com.alvevel.ui.screens.template.addorupdate

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.base.api.Api
import com.base.api.ApiResponse
import com.alvevel.R
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.template.model.request.AddTemplateRequest
import com.alvevel.ui.screens.template.model.request.UpdateTemplateRequest
import com.alvevel.ui.screens.template.model.response.AddTemplateResponse
import com.alvevel.ui.screens.tutorial.AccessedPagesRequest

class AddOrUpdatePresenter(val api: Api?, private val activity: Context?) : AddOrUpdateContract.Presenter {

    private var addOrUpdateTemplateView: AddOrUpdateContract.View? = null
    private var isLoading: Boolean = false

    /**
     * Tags passed to the api with each request, one per request kind; each callback receives the
     * tag back as its first argument.
     */
    private val LOADER_ADD_TEMPLATE = "loader_add_template"
    private val LOADER_UPDATE_TEMPLATE = "loader_update_template"
    private val UPDATE_ACCESS_PAGE = "upadte.access.page"


    override fun initPassiveView(view: AddOrUpdateContract.View) {
        this.addOrUpdateTemplateView = view
    }

    /* Action
    ===================================================*/
    override fun requestAddTemplate(title: String, content: String) {
        // Opens the progress dialog before sending; both callbacks below close it again.
        addOrUpdateTemplateView?.showDialogLoading()
        val request = AddTemplateRequest(pTitle = title, pContent = content)
        api?.addTemplate(
                LOADER_ADD_TEMPLATE, request,
                { tag, error ->
                    isLoading = false
                    // The error is not passed to the view; the dialog closes and the user stays on
                    // the screen.
                    addOrUpdateTemplateView?.showDialogLoading(false)
                },
                { tag, response: ApiResponse<AddTemplateResponse> ->
                    isLoading = false
                    addOrUpdateTemplateView?.showDialogLoading(false)
                    // A response can arrive without an error and still have isSuccess false; then
                    // only the dialog closes.
                    if (response.isSuccess) {
                        addOrUpdateTemplateView?.handleAddOrUpdateDone()
                    }
                })
    }

    override fun requestUpdateTemplate(id: String, title: String, content: String) {
        // Unlike requestAddTemplate, this opens no loading dialog first, yet both callbacks still
        // call showDialogLoading(false).
        val request = UpdateTemplateRequest(pID = id, pTitle = title, pContent = content)
        api?.updateTemplate(
                LOADER_UPDATE_TEMPLATE, request,
                { tag, error ->
                    isLoading = false
                    addOrUpdateTemplateView?.showDialogLoading(false)
                },
                { tag, response: ApiResponse<String> ->
                    isLoading = false
                    addOrUpdateTemplateView?.showDialogLoading(false)
                    if (response.isSuccess) {
                        addOrUpdateTemplateView?.handleAddOrUpdateDone()
                    }
                })
    }

    override fun updateAccessPages() {
        val request = AccessedPagesRequest(4)
        // Errors are ignored, so on failure shouldShowTooltipsTemplate keeps its value.
        api?.updateAccessPage(UPDATE_ACCESS_PAGE, request, { tag, error -> }, { tag, response: ApiResponse<Any> ->
            if (response.isSuccess) {
                UserPrefs.get().shouldShowTooltipsTemplate = false
            }
        })
    }

    /* Check Valid
        ===================================================*/
    override fun checkValid(titleText: String, contentText: String): Boolean {
        var isValid = false
        // Title is checked before content, so when both are empty only the title prompt is shown;
        // ("", "x") prompts for the title, ("a", "") prompts for the content, and ("a", "b")
        // returns true.
        when {
            TextUtils.isEmpty(titleText) -> {
                addOrUpdateTemplateView?.showDialogNotifyInput(activity?.resources?.getString(R.string.template_notify_input_title) ?: "")
            }
            TextUtils.isEmpty(contentText) -> {
                addOrUpdateTemplateView?.showDialogNotifyInput(activity?.resources?.getString(R.string.template_notify_input_content) ?: "")
            }
            else -> {
                isValid = true
            }
        }
        return isValid
    }

    /* on Life Circle
    ===================================================*/
    override fun onCreate(savedInstance: Bundle?) {}

    override fun onSavedInstanceState(outState: Bundle?) {}

    override fun onDestroy() {}

}
