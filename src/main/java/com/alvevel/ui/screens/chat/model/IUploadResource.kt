/*
 * Contract for an uploadable item: a file path plus an opaque extras object.
 */
package com.alvevel.ui.screens.chat.model

interface IUploadResource {
    fun getFilePath(): String
    fun getResourceExtras(): Any
}
