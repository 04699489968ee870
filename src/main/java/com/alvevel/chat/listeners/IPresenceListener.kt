/*
 * Adds no members beyond handle inherited from IGenericMessagesListener.
 */
package com.alvevel.chat.listeners

interface IPresenceListener : IGenericMessagesListener
