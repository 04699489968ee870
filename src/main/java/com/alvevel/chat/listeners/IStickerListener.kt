/*
 * Extends IGenericMessagesListener without new methods; implementers override handle.
 */
package com.alvevel.chat.listeners

interface IStickerListener : IGenericMessagesListener
