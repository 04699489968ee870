/*
 * A TextView that renders message text as HTML, turning each image tag into a drawable resource
 * looked up by its source name and scaled by a ratio. setEmojiText stores the ratio, has
 * ChatUtils.parseMessage classify the text, and reads the type it leaves in MessageContent, so
 * sticker and location messages show a fixed string resource instead. The image getter reads the
 * stored ratio while Html.fromHtml runs, so the ratio must be assigned before parsing.
 */
package com.base.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.AttributeSet
import android.widget.TextView
import com.alvevel.R
import com.alvevel.ui.screens.chat.ChatUtils

class EmojiTextView : TextView {
    /**
     * Scale applied to each emoji's intrinsic size: at 0.8, a 40 by 40 drawable is drawn 32 by 32.
     */
    private var ratioEmoji = 0.8

    constructor(context: Context) : super(context) {
        compoundDrawablePadding = 5
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        compoundDrawablePadding = 5
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        compoundDrawablePadding = 5
    }

    fun setEmojiText(text: String, isMultiLine: Boolean, ratioEmoji: Double = 0.8) {
        this.ratioEmoji = ratioEmoji
        val msgContent = MessageContent()
        ChatUtils.parseMessage(text, msgContent)

        // In the HTML branch, raw newlines would collapse into spaces, so multi-line text swaps
        // each one for a line break tag first.
        when (msgContent.mMessageContentType) {
            MessageContent.MessageContentType.MSG_CONTENT_TYPE_STICKER -> setText(R.string.sticker)
            MessageContent.MessageContentType.MSG_CONTENT_TYPE_LOCATION -> setText(R.string.chat_item_share_a_location)
            else ->
                setText(Html.fromHtml(
                    if (isMultiLine) text.replace(
                        "\n",
                        "<br/>"
                    ) else text, emoticonGetter, null
                ))
        }
    }

    fun setEmojiText(text: String) {
        setEmojiText(text, false)
    }

    private val emoticonGetter: Html.ImageGetter = object : Html.ImageGetter {
        // A new transparent drawable on every access, with no bounds set, so an unresolved image
        // draws nothing.
        private val defaultDrawable: Drawable?
            get() = ColorDrawable(Color.TRANSPARENT)

        override fun getDrawable(source: String?): Drawable? {
            if (source != null) {
                // getIdentifier gives 0 when no drawable has that name, which falls through to the
                // transparent fallback.
                val resID = resources.getIdentifier(source, "drawable", context.packageName)
                var drawable: Drawable? = if (resID != 0) resources.getDrawable(resID) else null
                if (drawable != null) {
                    drawable.setBounds(
                        0,
                        0,
                        (drawable.intrinsicWidth * ratioEmoji).toInt(),
                        (drawable.intrinsicHeight * ratioEmoji).toInt()
                    )
                } else {
                    drawable = defaultDrawable
                }
                return drawable
            }
            return defaultDrawable
        }
    }
}
