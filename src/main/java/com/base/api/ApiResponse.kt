/*
 * Holds a Gson-mapped reply as a status code plus an optional payload, where code 0 means success.
 */
package com.base.api

import com.google.gson.annotations.SerializedName

data class ApiResponse<T>(
    @SerializedName("code") var code: Int = 0,
    @SerializedName("data") var data: T? = null
) {
    val isSuccess: Boolean get () = code == 0
}
