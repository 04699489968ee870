package com.alvevel.api.errors

import com.base.api.errors.BaseError

/**
 * Parsing the api response failed
 */
data class ParserError(
    override val requestId: String, override val response: String = "Parser error"
) : BaseError(requestId, response)
