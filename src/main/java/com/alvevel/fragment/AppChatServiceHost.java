/*
 * Lets callers reach an implementing host's chat service through one accessor.
 */
package com.alvevel.fragment;

import com.alvevel.services.ChatService;

public interface AppChatServiceHost {
    ChatService getChatService();
}
