/*
 * Hosts the final registration screen, where the user confirms a display name, opens two policy
 * pages and accepts the terms before registering. The presenter is created in onCreate, before any
 * view exists. It calls back through the view methods near the bottom: loading, error dialogs and
 * the jump to the main screen. Name checking runs two ways: once when Register is tapped, and live
 * through textWatcher on every edit. setTextName detaches that watcher while it writes the field,
 * so programmatic writes never re-enter validName.
 */
package com.alvevel.ui.screens.register.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.DirtyWords
import com.base.utils.Utilities
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.applyLinks
import com.alvevel.R
import com.alvevel.customview.EditTextMaxLength
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.main.passiView.MainAlvevelActivity
import com.alvevel.ui.screens.register.presenter.IRegisterReviewModePresenter
import com.alvevel.ui.screens.register.presenter.RegisterReviewModePresenter
import com.alvevel.ui.screens.webview.view.WebViewAlvevelActivity
import java.io.UnsupportedEncodingException
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction

class RegisterReviewModeFragment : BaseAppFragment(), IRegisterReviewModeView, AppActionBarLayout,
    ActionBarActionHandle {

    /**
     * Assigned in onCreate. Any call to getPresenter before that throws, because the lateinit
     * property is still unset.
     */
    private lateinit var _presenter : IRegisterReviewModePresenter
    override fun getPresenter(): IRegisterReviewModePresenter {
        return _presenter
    }

    private val controller =  ActionBarOnlyBackController(this)

    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    /**
     * Back from the hardware key and from the action bar both close the whole host activity rather
     * than popping a fragment.
     */
    override fun doBack(): Boolean {
        requireActivity().finish()
        return false
    }

    override fun actionBack(): Boolean {
        requireActivity().finish()
        return false
    }

    override fun setTitle(): String {
        return getString(R.string.edit_my_profile_title)
    }

    override fun doAction(actionCode: Int) {

    }

    override fun getLayoutRes(): Int {
       return R.layout.layout_register_review_mode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is attached here, before onViewCreated, so presenter callbacks that touch views
        // rely on the layout already being inflated by then.
        _presenter = RegisterReviewModePresenter(getApi())
        _presenter.initPassiveView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews()
    }

    private fun initViews() {
        val link1 = Link(getString(R.string.text_link_step_final1))
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            .setUnderlined(true)
            .setHighlightAlpha(.4f)
            .setUnderlined(true)
            .setBold(false)
            .setOnClickListener(object : Link.OnClickListener {
                override fun onClick(clickedText: String) {
                    // Each link passes a fixed page type to the web view screen: 3 for the first
                    // link text, 4 for the second.
                    startWebView(3)
                }
            })

        val link2 = Link(getString(R.string.text_link_step_final2))
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            .setUnderlined(true)
            .setHighlightAlpha(.4f)
            .setUnderlined(true)
            .setBold(false)
            .setOnClickListener(object : Link.OnClickListener {
                override fun onClick(clickedText: String) {
                    startWebView(4)
                }
            })

        val text = requireView().findViewById<TextView>(R.id.tvTerm3)
        text.applyLinks(link1, link2)
        // A name is sent to the presenter only if it passes both checks in order. isNameValid
        // rejects a blank or banned name. validName rejects anything over 14 Shift_JIS bytes, and
        // in that case it also shortens the field, so the user must tap again.
        requireView().findViewById<Button>(R.id.btnRegister).setOnClickListener {
            Utilities.hideSoftKeyboard(requireActivity())
            val name = requireView().findViewById<EditTextMaxLength>(R.id.edName).text.toString().trim()
            if (isNameValid(name, requireActivity())) {
                if (validName(name, requireView().findViewById<EditTextMaxLength>(R.id.edName).selectionStart)) {
                    getPresenter().register(name)
                }
            }
        }

        // A stored name longer than 14 characters is cut to 14 and written back to UserPrefs
        // before it fills the field. This limit counts characters, not bytes. Because setTextName
        // detaches the watcher, the byte check does not run on this prefill.
        val userName = UserPrefs.get().getUserName()
        if (userName != null) {
            if(userName.length > 14) {
                showDialogNameTooLong()
                UserPrefs.get().setUserName(userName.substring(0, 14))
            }
            setTextName(UserPrefs.get().getUserName()!!)
        }

        // The Register button stays dimmed and disabled while the terms box is unchecked.
        requireView().findViewById<AppCompatCheckBox>(R.id.rbTOS).setOnCheckedChangeListener { compoundButton, b ->
            if (b) {
                requireView().findViewById<Button>(R.id.btnRegister).alpha = 1.0f
                requireView().findViewById<Button>(R.id.btnRegister).isEnabled = true
            } else {
                requireView().findViewById<Button>(R.id.btnRegister).alpha = 0.5f
                requireView().findViewById<Button>(R.id.btnRegister).isEnabled = false
            }
        }
    }

    private fun startWebView(typePage: Int) {
        WebViewAlvevelActivity.startWebView(requireContext(), typePage, true)
    }

    private fun isNameValid(name: String, context: Context): Boolean {
        // Full-width spaces count as whitespace when checking for an empty name
        val trimmed = name.replace("\u3000", " ")
        var st = 0
        var end: Int = trimmed.length - 1
        var leadingSpace = true
        // Scans inward from both ends, treating every char at or below 0x20 as space. The leading
        // side advances first, then the trailing side, until each side meets a non-space char or
        // the indexes cross.
        while (st <= end) {
            val v: Int = if (leadingSpace) st else end
            val isSpace: Boolean =
                trimmed[v].code <= 0x20
            if (leadingSpace) {
                if (!isSpace) {
                    leadingSpace = false
                } else {
                    st++
                }
            } else {
                if (!isSpace) {
                    break
                }
                end--
            }
        }
        // When every char was whitespace, st ends at end + 1, so the subsequence is empty.
        if (TextUtils.isEmpty(trimmed.subSequence(st, end + 1).toString())) {
            showInvalidNameDialog()
            return false
        }
        return !Utilities.isContainDirtyWord(DirtyWords.LIST_PROFILE_BANNED, name, context)
    }

    // The name may take at most 14 bytes in Shift_JIS; longer input is cut back to that limit
    private fun validName(name: String, cursorIndex: Int): Boolean {
        val sjisCharset = Charset.forName("Shift_JIS")
        val dataField: ByteArray = name.toByteArray(sjisCharset)

        return try {
            // In Shift_JIS, ASCII takes one byte and full-width Japanese takes two. Example: eight
            // full-width chars are 16 bytes. The first 14 bytes decode to 7 chars, so dif is 1 and
            // a cursor at 8 moves to 7.
            if (dataField.size > 14) {
                showDialogNameTooLong()
                // If byte 14 splits a 2-byte char, the decoder drops the leftover lead byte.
                val decodedText = Charset.forName("Shift_JIS").newDecoder()
                    .onMalformedInput(CodingErrorAction.IGNORE)
                    .decode(ByteBuffer.wrap(dataField, 0, 14))
                    .toString()
                // Written with the watcher detached, so this write does not trigger another
                // validName pass.
                setTextName(decodedText)
                val dif = name.length - decodedText.length
                var newCursorIndex = cursorIndex - dif
                // Clamps the shifted cursor so setSelection is not given a negative index.
                if (newCursorIndex < 0) newCursorIndex = 0
                if (newCursorIndex > decodedText.length) newCursorIndex = decodedText.length - 1
                setCursorIndex(newCursorIndex)
                false
            } else true
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            false
        }
    }

    private fun setCursorIndex(newCursorIndex: Int) {
        requireView().findViewById<EditTextMaxLength>(R.id.edName).setSelection(newCursorIndex)
    }

    private fun showDialogNameTooLong() {
        DialogUtil.showAlertDialog(
            requireActivity(),
            getString(R.string.edit_my_profile_title),
            getString(R.string.profile_name_too_long),
            getString(R.string.common_ok),
            { dialog, which ->

            }
        )
    }

    private fun showInvalidNameDialog() {
        DialogUtil.showAlertDialog(
            requireActivity(),
            getString(R.string.edit_my_profile_title),
            getString(R.string.name_is_empty)
        )
        requireView().findViewById<EditTextMaxLength>(R.id.edName).setText("")
    }


    companion object {
        fun newInstance(): RegisterReviewModeFragment {
            return RegisterReviewModeFragment()
        }
    }

    override fun showLoadingView() {
        showLoading()
    }

    override fun hiddenLoadingView() {
        hideLoading()
    }

    override fun showDialogWrongDataFormat() {
        DialogUtil.showAlertDialog(requireActivity(), getString(R.string.common_error),
            getString(R.string.msg_common_registed_fail))
    }

    override fun showDialogCallApiError(code: Int) {
        DialogUtil.showApiErrorDialog(requireActivity(), getString(R.string.common_error),  code)
    }

    /**
     * NEW_TASK together with CLEAR_TASK drops the registration screens from the back stack, so
     * Back from the main screen does not return here.
     */
    override fun goToMainActivity() {
        val intent = Intent(requireActivity(), MainAlvevelActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        requireActivity().finish()
    }

    private fun setTextName(name: String) {
        requireView().findViewById<EditTextMaxLength>(R.id.edName).removeTextChangedListener(textWatcher)
        requireView().findViewById<EditTextMaxLength>(R.id.edName).setText(name)
        requireView().findViewById<EditTextMaxLength>(R.id.edName).addTextChangedListener(textWatcher)
    }

    /**
     * Runs validName on every edit, with the cursor position at that moment. Input that exceeds
     * the byte limit is therefore cut back as the user types.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(nameData: CharSequence, p1: Int, p2: Int, p3: Int) {
            validName(nameData.toString(), requireView().findViewById<EditTextMaxLength>(R.id.edName).selectionStart)
        }

        override fun afterTextChanged(p0: Editable?) {

        }
    }
}
