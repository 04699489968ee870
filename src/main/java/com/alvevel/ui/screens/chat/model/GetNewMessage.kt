package com.alvevel.ui.screens.chat.model

/**
 * Empty class with no members or state.
 */
class GetNewMessage
