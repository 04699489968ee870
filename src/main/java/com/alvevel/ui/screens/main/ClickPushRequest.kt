/*
 * Request for the "click_push_notification" api, carrying the user and push ids.
 */
package com.alvevel.ui.screens.main

import com.base.api.BaseRequest

class ClickPushRequest(user_id: String, push_id: String): BaseRequest(){

    private val user_id: String
    private val push_id: String


    init {
        api = "click_push_notification"
        this.user_id = user_id
        this.push_id = push_id
    }

}
