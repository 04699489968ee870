package com.alvevel.chat.listeners

/**
 * Marker type for call start, call end and call request messages; it adds no members.
 */
interface ICallListener : IGenericMessagesListener
