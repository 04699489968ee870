/*
 * Stateless singleton event that marks the start of purchase confirmation.
 */
package com.alvevel.events

object StartConfirmPurchaseEvent
