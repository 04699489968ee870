/*
 * Base for serializable request bodies that carry api and token fields. toString renders the whole
 * object as JSON with Gson.
 */
package com.base.api

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class BaseRequest(
    @SerializedName("api") var api: String? = "",
    @SerializedName("token") open var token: String? = null
) : Serializable {
    override fun toString(): String = Gson().toJson(this)
}
