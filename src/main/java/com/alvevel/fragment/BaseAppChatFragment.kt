/*
 * Base fragment that takes its ChatService from the page host when that host implements
 * AppChatServiceHost. It reads the service in onAttach and tries again in onActivityCreated only
 * if the field is still null. If the host never implements the interface, chatService stays null,
 * so subclasses must allow for null.
 */
package com.alvevel.fragment

import android.content.Context
import android.os.Bundle
import com.base.fragments.TrackingBlockUserFragment
import com.alvevel.services.ChatService

abstract class BaseAppChatFragment : TrackingBlockUserFragment() {
    var chatService: ChatService? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (mPageFragmentHost is AppChatServiceHost) {
            chatService = (mPageFragmentHost as AppChatServiceHost).chatService
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (chatService == null && mPageFragmentHost is AppChatServiceHost) {
            chatService = (mPageFragmentHost as AppChatServiceHost).chatService
        }
    }
}
