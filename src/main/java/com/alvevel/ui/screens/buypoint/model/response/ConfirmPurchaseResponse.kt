/*
 * Reply of a purchase confirmation; point stays 0 when absent.
 */
package com.alvevel.ui.screens.buypoint.model.response

import com.google.gson.annotations.SerializedName

class ConfirmPurchaseResponse(@SerializedName("point") val point: Int = 0)
