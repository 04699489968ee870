/*
 * Subtype of IGenericMessagesListener with no members of its own.
 */
package com.alvevel.chat.listeners

interface IChatListener : IGenericMessagesListener
