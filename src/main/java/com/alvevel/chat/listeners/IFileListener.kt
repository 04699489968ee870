/*
 * Marker subtype of IGenericMessagesListener adding no further methods.
 */
package com.alvevel.chat.listeners

interface IFileListener : IGenericMessagesListener
