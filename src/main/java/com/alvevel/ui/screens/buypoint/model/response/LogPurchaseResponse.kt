/*
 * Reply to the pre-purchase log; an empty string when no id is sent.
 */
package com.alvevel.ui.screens.buypoint.model.response

import com.google.gson.annotations.SerializedName

class LogPurchaseResponse(@SerializedName("transaction_id") val transactionId: String = "")
