/*
 * Extends IGenericMessagesListener only; implementers provide handle and nothing else.
 */
package com.alvevel.chat.listeners

interface IGiftMessageListener : IGenericMessagesListener
