/*
 * Event that pairs a successful confirm-purchase API response with the point package it confirmed.
 */
package com.alvevel.events

import com.base.api.ApiResponse
import com.alvevel.ui.screens.buypoint.model.response.ConfirmPurchaseResponse
import com.alvevel.ui.screens.buypoint.model.response.PointActionPacket

data class ConfirmPurchaseSuccessEvent(val response: ApiResponse<ConfirmPurchaseResponse>, val pointPackage: PointActionPacket)
