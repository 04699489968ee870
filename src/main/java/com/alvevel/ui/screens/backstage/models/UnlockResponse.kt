/*
 * Holds an unlock reply's point and price; point has a private setter.
 */
package com.alvevel.ui.screens.backstage.models

import com.google.gson.annotations.SerializedName

class UnlockResponse {

    @SerializedName("point")
    var point: Int = 0
        private set

    @SerializedName("price")
    var price: Int = 0

}
