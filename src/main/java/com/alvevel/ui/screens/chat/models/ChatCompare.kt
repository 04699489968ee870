/*
 * Orders chat messages by their timeStamp strings, and treats any pair where either timestamp is
 * missing as equal.
 */
package com.alvevel.ui.screens.chat.models

import java.text.ParseException
import java.util.Comparator

class ChatCompare {
    companion object : Comparator<ChatMessage> {
        override fun compare(o1: ChatMessage?, o2: ChatMessage?): Int {
            var t1: String? = ""
            var t2: String? = ""
            try {

                if (o1?.timeStamp == null || o2?.timeStamp == null) return 0

                t1 = o1.timeStamp ?: ""
                t2 = o2.timeStamp ?: ""
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // This is string order, not time order: "9" sorts after "10", so it follows time only
            // when all stamps share one fixed-width layout.
            return t1!!.compareTo(t2!!)
        }
    }
}
