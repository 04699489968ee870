package com.alvevel.api.errors

import com.base.api.errors.BaseError

/**
 * The server reported an error
 */
data class ServerError(
    override val requestId: String,
    override val response: String = "Server error"
) : BaseError(requestId, response)
