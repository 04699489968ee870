/*
 * Holds a chat partner's profile, with non-null defaults for every field except region and job.
 * toString renders one "label\t: value" line per field.
 */
package com.alvevel.ui.screens.chat.models

class ChatUser {
    var id = ""
    var name = ""
    var avatar = ""
    var gender = 0
    var age = 0
    var region: String? = null
    var job: String? = null
    var memo = ""
    var isContacted = false

    override fun toString(): String {
        return "Id\t: $id\nName\t: $name\nAvatar\t: $avatar\nGender\t: $gender\nAge\t: $age" +
            "\nRegion\t: $region\nJob\t: $job\nMemo\t: $memo\nisContacted\t: $isContacted"
    }
}
