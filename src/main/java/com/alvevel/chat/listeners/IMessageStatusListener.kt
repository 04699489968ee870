/*
 * Marker interface; the only method to implement is handle.
 */
package com.alvevel.chat.listeners

interface IMessageStatusListener : IGenericMessagesListener
