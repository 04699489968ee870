/*
 * Collects the user's display name during registration and passes it, with a default region index,
 * to the next step. A name is accepted only if it is non-empty after trimming blanks, contains no
 * banned profile word, and fits in 14 bytes of Shift_JIS. An over-long name is cut back in the
 * field and the tap is refused. A text watcher reruns the length check while typing, and
 * setTextName detaches it around programmatic edits so the check does not fire on its own changes.
 * Back behaves differently depending on whether a User was passed in: with one the activity
 * finishes, without one the first screen is started.
 */
package com.alvevel.ui.screens.register.view

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.DirtyWords
import com.base.utils.Utilities
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.models.User
import com.alvevel.ui.screens.first.view.FirstScreenAlvevelActivity
import com.alvevel.ui.screens.region.view.ChooseRegionAlvevelFragment

import java.io.UnsupportedEncodingException

import kotlinx.android.synthetic.main.layout_register_step_three.*

class RegisterStepThreeFragment : BaseAppFragment(), AppActionBarLayout, ActionBarActionHandle {

    // Non-null only when the fragment was built with newInstance(user). It decides how back leaves
    // the screen.
    var mUser: User? = null

    override fun getActionBarController() = controller
    private val controller = ActionBarOnlyBackController(this)

    // Both back handlers share this branch and return false in every case.
    override fun doBack(): Boolean {
        if (mUser != null) {
            requireActivity().finish()
        } else {
            startFirstScreenActivity()
        }
        return false
    }

    override fun actionBack(): Boolean {
        if (mUser != null) {
            requireActivity().finish()
        } else {
            startFirstScreenActivity()
        }
        return false
    }

    // Starts the first screen with custom transition animations, then finishes the current
    // activity.
    private fun startFirstScreenActivity() {
        val intent = Intent(requireActivity(), FirstScreenAlvevelActivity::class.java)
        startActivity(intent)
        requireActivity().overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit)
        requireActivity().finish()
    }

    override fun setTitle(): String = getString(R.string.edit_my_profile_title)


    // Clears the newlyAccount flag on every creation, including recreation.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        mUser = arguments?.getParcelable("user.key")
        UserPrefs.get().newlyAccount = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews()
    }

    override fun getLayoutRes(): Int = R.layout.layout_register_step_three

    private fun initViews() {
        btnRegister.setOnClickListener {
            Utilities.hideSoftKeyboard(activity)
            // The name is trimmed before both checks. Because && short-circuits, validName runs
            // only after isNameValid passes.
            val s = edName.text.toString().trim()
            if (isNameValid(s, activity) && validName(s, edName.selectionStart)) {
                // Builds a one-element index array holding 1 as the default selection for the
                // single-choice region step.
                val indexSelect = IntArray(1)
                for (i in 0 until 1) {
                    indexSelect[i] = 1
                }
                val fragment = RegisterStepFourFragment.newInstance(indexSelect,
                        ChooseRegionAlvevelFragment.SCREEN_NAME.SINGLE_CHOICE, s)
                // The next step gets this fragment as its target, with request code 0.
                fragment.setTargetFragment(this@RegisterStepThreeFragment, 0)
                navigationManager?.let { it.showPage(fragment) }
            }
        }

        // A stored name longer than 14 characters shows the too-long dialog and is trimmed of
        // surrounding blanks. It is then shown through setTextName, which also attaches the text
        // watcher.
        if (UserPrefs.get().userName != null) {
            if (UserPrefs.get().userName!!.length > 14) {
                showDialogNameTooLong()
                UserPrefs.get().userName = UserPrefs.get().userName?.trim()
            }
            setTextName(UserPrefs.get().userName!!)
        }
    }

    private fun isNameValid(name: String, context: Context): Boolean {
        val sequence = name.replace("　", " ")
        var end = sequence.length - 1
        var i = 0
        var st = 0
        // Skip characters <= ' ' at both ends
        while (i <= end) {
            // While st is 0 the scan moves forward from the start. After the first non-blank char,
            // st becomes 1 and the scan moves back from end. An all-blank name ends with i past
            // end, giving an empty subName.
            val c = if (st == 0) sequence[i] else sequence[end]
            val wasSp = c <= ' '
            if (st == 0) {
                if (!wasSp) {
                    st = 1
                } else {
                    i++
                }
            } else {
                if (!wasSp) {
                    break
                }
                end--
            }
        }

        val subName = sequence.substring(i, end + 1)

        // An empty remainder shows the empty-name dialog, which also clears the field.
        if (TextUtils.isEmpty(subName)) {
            showInvalidNameDialog()
            return false
        }

        // The banned-word check runs on the name as passed in, not on subName.
        val isContainDirtyWord = Utilities.isContainDirtyWord(DirtyWords.LIST_PROFILE_BANNED, name, context)

        return !isContainDirtyWord
    }

    // Names may take at most 14 bytes in Shift_JIS; longer input is cut back
    private fun validName(name: String, cursorIndex: Int): Boolean {
        // Example: eight two-byte kanji take 16 bytes, so the last one is dropped to reach 14.
        // With the cursor at 8, the new index is 8 - (8 - 7) = 7. setTextName swaps the text with
        // the watcher detached, so this method does not recurse.
        try {
            val nameB = name.toByteArray(charset("Shift_JIS"))
            when {
                nameB.size > 14 -> {
                    showDialogNameTooLong()
                    var strNewName = name
                    while (strNewName.toByteArray(charset("Shift_JIS")).size > 14) {
                        strNewName = strNewName.dropLast(1)
                    }
                    setTextName(strNewName)
                    var index = cursorIndex - (name.length - strNewName.length)
                    if (index < 0) {
                        index = 0
                    } else if (index > strNewName.length) {
                        index = strNewName.length - 1
                    }
                    setCursorIndex(index)
                    return false
                }
                else -> {
                    return true
                }
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        // Reached only when the encoding lookup throws the caught exception; the name is then
        // refused.
        return false
    }

    private fun setCursorIndex(newCursorIndex: Int) {
        edName.setSelection(newCursorIndex)
    }

    private fun showDialogNameTooLong() {
        DialogUtil.showAlertDialog(activity, getString(R.string.edit_my_profile_title), getString(R.string.profile_name_too_long), getString(R.string.common_ok), DialogInterface.OnClickListener { _, _ -> }, null, null, null, false)
    }

    private fun showInvalidNameDialog() {
        DialogUtil.showAlertDialog(activity, getString(R.string.edit_my_profile_title), getString(R.string.name_is_empty))
        edName.setText("")
    }

    // Active only once setTextName has attached it. Each edit reruns the byte-length check, which
    // may shorten the text in place.
    private val textWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            validName(s.toString(), edName.selectionStart)
        }

        override fun afterTextChanged(s: Editable?) {
        }

    }

    // Removing the watcher before setText keeps this programmatic change from rerunning validName.
    // Re-adding it afterwards registers it exactly once, since it is always removed first.
    private fun setTextName(name: String) {
        edName.removeTextChangedListener(textWatcher)
        edName.setText(name)
        edName.addTextChangedListener(textWatcher)
    }

    override fun doAction(actionCode: Int) {
    }

    companion object {

        /**
         * Passing a User makes back simply finish the activity. The no-argument version leaves
         * mUser null, so back opens the first screen.
         */
        fun newInstance(user: User): RegisterStepThreeFragment {
            val bundle = Bundle()
            bundle.putParcelable("user.key", user)
            val registerStepThreeFragment = RegisterStepThreeFragment()
            registerStepThreeFragment.arguments = bundle

            return registerStepThreeFragment
        }

        fun newInstance(): RegisterStepThreeFragment {
            return RegisterStepThreeFragment()
        }
    }

}
