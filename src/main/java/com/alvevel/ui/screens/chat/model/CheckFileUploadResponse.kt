/*
 * Server reply to an existence check: the file id and whether it exists.
 */
package com.alvevel.ui.screens.chat.model

import com.google.gson.annotations.SerializedName

class CheckFileUploadResponse(@SerializedName("file_id") var fileId: String, @SerializedName("is_existed") var isExisted: Boolean)
