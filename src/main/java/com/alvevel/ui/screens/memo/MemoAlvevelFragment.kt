/*
 * Edits the memo for one user: newInstance stores the memo and user id in the arguments, onCreate
 * reads them, and onViewCreated puts the memo into the edMemo field and sets the right action bar
 * button's text. When doAction receives code 2, saveMemo trims the field text and sends it through
 * api.updateMemo. Only on a successful response is the trimmed memo handed back to the target
 * fragment and the screen closed.
 */
package com.alvevel.ui.screens.memo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.ui.actionbars.ActionBarRightButtonController
import com.alvevel.ui.screens.chat.models.UpdateMemoRequest

class MemoAlvevelFragment : BaseAppFragment(), AppActionBarLayout, ActionBarActionHandle {

    private var memoSave: String? = ""
    private var userId: String? = ""

    private var controller = ActionBarRightButtonController (this)
    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun setTitle(): String {
        return getString(R.string.memo_title)
    }

    override fun doAction(actionCode: Int) {
        if (actionCode == 2) {
            saveMemo()
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.layout_chat_memo
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the fragment was not built through newInstance, both values become null instead of
        // keeping their empty-string defaults.
        memoSave = arguments?.getString(KEY_MEMO)
        userId = arguments?.getString(KEY_USER_ID)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        controller.setRightButtonText(getString(R.string.common_done))
        requireView().findViewById<EditText>(R.id.edMemo).setText(memoSave)
    }

    companion object {
        const val KEY_MEMO = "key.memo"
        const val KEY_USER_ID = "key.user.id"

        fun newInstance(memo: String, userId: String): MemoAlvevelFragment {
            return MemoAlvevelFragment().apply {
                arguments = Bundle()
                arguments?.putString(KEY_MEMO, memo)
                arguments?.putString(KEY_USER_ID, userId)
            }
        }
    }

    private fun saveMemo() {
        val memo = requireView().findViewById<EditText>(R.id.edMemo).text
        val memoTrim = memo.trim().toString()
        // A null user id is sent as an empty string.
        val updateRequest = UpdateMemoRequest(userId ?: "", memoTrim)
        // The first callback ignores its arguments and the second handles the response; when
        // isSuccess is false nothing happens, so the editor stays open.
        api?.updateMemo("report", updateRequest, { _, _ ->}) {
            request, response ->
            if (response.isSuccess) {
                val intent = Intent()
                intent.putExtra(KEY_MEMO, memoTrim)
                // If no target fragment is set, the result is dropped but the screen still closes.
                this.targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                navigationManager?.goBack()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Utilities.hideSoftKeyboard(activity)
    }
}
