/*
 * Event that carries the integer code of a failed purchase confirmation.
 */
package com.alvevel.events

data class ConfirmPurchaseFailureEvent(val code: Int)
