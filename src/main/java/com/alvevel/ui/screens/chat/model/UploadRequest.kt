/*
 * Contract for an upload: a type string, the source Uri and the target address.
 */
package com.alvevel.ui.screens.chat.model

import android.net.Uri

interface UploadRequest {
    fun type(): String

    fun file(): Uri

    fun toUrl(): String
}
