/*
 * Limits an edit text to maxLength characters by cutting any longer text back after each change.
 * The limit comes from an XML attribute; a missing attribute gives -1, which turns the limit off.
 * The context-only constructor skips init and keeps the 100 default.
 */
package com.alvevel.customview

import android.content.Context
import android.util.AttributeSet
import com.alvevel.R

class EditTextMaxLength : EditTextMultiLineImeOptions {
    var maxLength = 100
    var NO_LENGTH = -1
    // Reads false while the parent constructor runs, before this initializer.
    private var ready = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.EditTextMaxLength,
            defStyleAttr,
            0
        )
        maxLength = typedArray.getInteger(R.styleable.EditTextMaxLength_max_length, NO_LENGTH)
        typedArray.recycle()
        // Applies the limit to any text already set from XML before this point.
        onTextChanged(text, 0, 0, text?.length ?: 0)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        // A negative limit means no limit.
        if (!ready || maxLength < 0) {
            return
        }
        // With a limit of 5, "abcdefg" becomes "abcde" and the cursor moves to 5. The setText call
        // runs this method again, but the new length passes the check, so it stops there.
        if ((this.text?.length?: 0) > maxLength) {
            val temp = this.text.toString().substring(0, maxLength)
            setText(temp)
            setSelection(temp.length)
        }
    }
}
