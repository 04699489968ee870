/*
 * Marker type that extends IGenericMessagesListener without adding members.
 */
package com.alvevel.chat.listeners

interface IAuthenListener : IGenericMessagesListener
