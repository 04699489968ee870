/*
 * Declares no members; implementations supply handle from IGenericMessagesListener.
 */
package com.alvevel.chat.listeners

interface ICommandMessageListener : IGenericMessagesListener
