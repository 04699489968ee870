package com.alvevel.api.errors

import com.base.api.errors.BaseError

/**
 * Authentication has failed
 */
data class AuthFailureError(
    override val requestId: String, override val response: String = "Authentication Failure"
) : BaseError(requestId, response)
