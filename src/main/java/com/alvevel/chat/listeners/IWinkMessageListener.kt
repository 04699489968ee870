/*
 * Marker subtype of IGenericMessagesListener with nothing added.
 */
package com.alvevel.chat.listeners

interface IWinkMessageListener : IGenericMessagesListener
