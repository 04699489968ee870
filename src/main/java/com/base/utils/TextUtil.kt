/*
 * Small text helpers for views and HTML: one colors part of a suffix appended to a TextView's
 * current text, one parses HTML with an image getter for emoji, and one turns full-width spaces
 * into plain ones and trims.
 */
package com.base.utils

import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

object TextUtil {
    fun showSpecialColor(
        textView: TextView,
        specialStr: String,
        color: Int
    ): SpannableString {
        // specialStr is appended to the view's text, then the color span covers a single character
        // only, at the first place specialStr occurs in the combined string; e.g. text "Name" plus
        // "*" gives "Name*" and colors index 4.
        val content = textView.text.toString() + specialStr
        val spannableString = SpannableString(content)
        spannableString.setSpan(
            ForegroundColorSpan(color),
            content.indexOf(specialStr),
            content.indexOf(specialStr) + 1,
            0
        )
        return spannableString
    }

    fun getHtmlFromString(
        content: String?,
        emojiGetter: Html.ImageGetter
    ): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(
                content,
                Html.FROM_HTML_MODE_LEGACY,
                emojiGetter,
                null
            )
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(content, emojiGetter, null)
        }
    }

    fun convertSpaceUnicodeToString(content: String): String {
        // "\u3000" is the ideographic (full-width) space
        return content.replace("\u3000", " ").trim()
    }
}
