/*
 * Holds the string key that identifies the request for sender information.
 */
package com.alvevel

object RequestConst {
    const val REQUEST_SENDER_INFO = "request_get_sender_info"
}
