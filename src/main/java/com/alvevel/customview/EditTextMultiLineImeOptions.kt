/*
 * Adjusts a multi-line edit text's IME settings so the keyboard's Enter key shows an action rather
 * than inserting a newline. It also reports each pre-IME key to an optional listener. The IME
 * options are rewritten in onCreateInputConnection, after super has filled in outAttrs.
 */
package com.alvevel.customview

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.AppCompatEditText

/**
 * Replace Edit Text multi Line
 */
open class EditTextMultiLineImeOptions : AppCompatEditText {
    var onClickIme : OnClickIme? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // The listener is only told about the key and cannot consume it; super's result is
        // returned either way.
        onClickIme?.onClickKey(keyCode, event)
        return super.onKeyPreIme(keyCode, event)
    }


    // send type with multi Line
    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val inputConnection: InputConnection? = super.onCreateInputConnection(outAttrs)
        // 去掉系統預設的EditorInfo里面的flag值
        val mark = outAttrs.imeOptions and EditorInfo.IME_MASK_ACTION
        // This matches any action that shares a bit with DONE, not only DONE itself. For example,
        // SEND (4) and 6 gives 4, so SEND is replaced with DONE.
        if (mark and EditorInfo.IME_ACTION_DONE != 0) {
            // The xor clears the action bits, so the or that follows leaves DONE as the only
            // action.
            outAttrs.imeOptions = mark xor outAttrs.imeOptions
            // 按鍵action 自定義
            outAttrs.imeOptions = outAttrs.imeOptions or EditorInfo.IME_ACTION_DONE
        }
        // Multi-line text fields set this flag so Enter inserts a newline; clearing it lets Enter
        // fire the action.
        if (outAttrs.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION != 0) {
            // 這里是取反
            outAttrs.imeOptions = outAttrs.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION.inv()
        }
        // The connection from super is returned unchanged; only outAttrs was edited.
        return inputConnection
    }

    interface OnClickIme {
        fun onClickKey(keyCode: Int, event: KeyEvent)
    }

}
