/*
 * Subtype of IGenericMessagesListener that declares no members itself.
 */
package com.alvevel.chat.listeners

interface ILocationListener : IGenericMessagesListener
