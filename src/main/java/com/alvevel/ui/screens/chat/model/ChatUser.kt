/*
 * Mutable profile of a chat partner; strings default to empty, region and job may be null.
 */
package com.alvevel.ui.screens.chat.model

class ChatUser {
    var id: String = ""
    var name: String = ""
    var avatar: String = ""
    var memo: String = ""
    var isContacted = false
    var age: Int = 0
    var gender: Int = 0
    var region: String? = null
    var job: String? = null
}
