package com.alvevel.ui.emoticon.model

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * An emoticon: its text code (":(") in messages, and its drawable, shown through an
 * <img src="name"> tag that EmojiTextView's image getter resolves by the drawable's name.
 */
class Emoticon(val resId: Int, val code: String, val name: String) {

    private val tag = "<img src=\"$name\">"

    // The tag as Html.toHtml writes it back, with or without a closing slash
    private val tagPattern = Pattern.compile("<img src=\"" + Pattern.quote(name) + "\"\\s*/?>")

    fun codeToTag(text: String): String = text.replace(code, tag)

    fun tagToCode(text: String): String = tagPattern.matcher(text).replaceAll(Matcher.quoteReplacement(code))
}
