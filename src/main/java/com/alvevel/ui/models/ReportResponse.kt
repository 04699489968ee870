/*
 * Report reply exposing the is_appear flag as a read-only integer.
 */
package com.alvevel.ui.models

import com.google.gson.annotations.SerializedName

class ReportResponse{

    @SerializedName("is_appear")
    private var isAppeal = 0

    /**
     * Returns 0 when the reply omits the field.
     */
    fun isAppeal(): Int{
        return isAppeal
    }
}
