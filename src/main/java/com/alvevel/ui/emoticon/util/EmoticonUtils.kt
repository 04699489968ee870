/*
 * Converts chat text between typed emoticon codes and tag forms using DICTIONARY, where each entry
 * pairs a drawable, a code and a tag name. convertTag HTML-escapes "&" and "<" and then runs
 * convertCodeToEmoticon, so codes are matched on escaped text. convertEmojiToCode runs the reverse
 * pass, and hasEmojiCode only checks whether any code is present. Every function returns empty
 * input unchanged, or false.
 */
package com.alvevel.ui.emoticon.util

import android.text.TextUtils

import com.alvevel.R
import com.alvevel.ui.emoticon.model.Emoticon

import java.util.regex.Pattern

class EmoticonUtils {
    companion object {
        private const val URL_REGEX = "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*" +
                "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)"
        private val pattern = Pattern.compile(URL_REGEX)

        fun convertTag(text: String): String {
            var tmp = text
            if (TextUtils.isEmpty(text)) {
                return tmp
            }
            // "&" is escaped before "<", so a new "&lt;" is not escaped again into "&amp;lt;".
            // "<" is escaped whether or not a URL is present.
            tmp = if (pattern.matcher(tmp).find()) {
                tmp.replace("&".toRegex(), "&amp;").replace("<".toRegex(), "&lt;")
            } else {
                tmp.replace("&".toRegex(), "&amp;").replace("<".toRegex(), "&lt;")
            }
            // Codes are matched against the escaped text, so "<3" becomes "&lt;3" and matches
            // emoji_13.
            tmp = convertCodeToEmoticon(tmp)
            return tmp
        }

        fun convertCodeToEmoticon(text: String): String {
            var tmp = text
            if (TextUtils.isEmpty(text)) {
                return tmp
            }
            // Entries run in list order, each on the result of the previous one.
            for (child in DICTIONARY) {
                tmp = child.codeToTag(tmp)
            }
            return tmp
        }

        fun convertEmojiToCode(text: String): String {
            var tmp = text
            if (TextUtils.isEmpty(text)) {
                return tmp
            }
            // Same list order as convertCodeToEmoticon, with tagToCode applied to each entry.
            for (child in DICTIONARY) {
                tmp = child.tagToCode(tmp)
            }
            return tmp
        }

        fun hasEmojiCode(text: String): Boolean {
            if (TextUtils.isEmpty(text)) {
                return false
            }
            for (child in DICTIONARY) {
                // Returns at the first code found as a substring. For "hi :p" that is ":p". A raw
                // "<3" is not found, since that code is stored in its escaped form.
                if (text.indexOf(child.code) >= 0) {
                    return true
                }
            }
            return false
        }

        /**
         * Public, mutable and ordered. Adding, removing or reordering entries changes all three
         * conversions, because each runs through the list in sequence.
         */
        val DICTIONARY = arrayListOf(
            Emoticon(R.drawable.emoji_1, "o:)", "emoji_1"),
            Emoticon(R.drawable.emoji_2, ":(", "emoji_2"),
            Emoticon(R.drawable.emoji_3, "xo", "emoji_3"),
            Emoticon(R.drawable.emoji_4, "~x(", "emoji_4"),
            Emoticon(R.drawable.emoji_5, "0-+", "emoji_5"),
            Emoticon(R.drawable.emoji_6, "=d>", "emoji_6"),
            Emoticon(R.drawable.emoji_7, "=))", "emoji_7"),
            Emoticon(R.drawable.emoji_8, "o=>", "emoji_8"),
            Emoticon(R.drawable.emoji_9, ":z", "emoji_9"),
            Emoticon(R.drawable.emoji_10, "b-(", "emoji_10"),
            Emoticon(R.drawable.emoji_11, ":bz", "emoji_11"),
            Emoticon(R.drawable.emoji_12, ":p", "emoji_12"),
            Emoticon(R.drawable.emoji_13, "&lt;3", "emoji_13"),
            Emoticon(R.drawable.emoji_14, ":-c", "emoji_14"),
            Emoticon(R.drawable.emoji_15, ":-))", "emoji_15"),
            Emoticon(R.drawable.emoji_16, "~:>", "emoji_16"),
            Emoticon(R.drawable.emoji_17, ":o)", "emoji_17"),
            Emoticon(R.drawable.emoji_18, ">:/", "emoji_18"),
            Emoticon(R.drawable.emoji_19, "=((", "emoji_19"),
            Emoticon(R.drawable.emoji_20, "=:)", "emoji_20")
        )
    }
}
