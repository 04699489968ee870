/*
 * Declares an empty class with no members, state or behavior.
 */
package com.alvevel.ui.screens.onlinealertlist.adapter

class OnlineAlertListAdapterKt {
}
