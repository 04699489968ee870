/*
 * Wraps an address lookup's Retrofit callback so that every outcome reaches one of two lambdas,
 * each tagged with requestId so the caller can match replies to requests.
 */
package com.alvevel.api

import com.base.api.errors.BaseError
import com.alvevel.location.GoogleAddressResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class GetNameLocationCallback(
        private val apiError: (String, BaseError) -> Unit,
        private val requestId: String,
        private val apiSuccess: (String, GoogleAddressResponse) -> Unit
) : Callback<GoogleAddressResponse> {

    override fun onFailure(call: Call<GoogleAddressResponse>, t: Throwable) {
        // The message is t.toString(), which is the exception class name followed by its message.
        apiError(requestId, BaseError(requestId, t.toString()))
    }

    /**
     * Only a non-null body reaches apiSuccess. A null response or body reaches apiError.
     */
    override fun onResponse(call: Call<GoogleAddressResponse>, response: Response<GoogleAddressResponse>?) {
        // If the response itself is null, the error text reads "HTTP null null".
        response?.body()?.let {
            apiSuccess(requestId, it)
        } ?: apiError(requestId, BaseError(requestId, "HTTP ${response?.code()} ${response?.message()}"))
    }
}
