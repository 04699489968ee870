/*
 * Holds the check_call reply: the caller's points, whether to show the point-purchase dialog, and
 * a time value for showing it.
 */
package com.alvevel.ui.models

import com.google.gson.annotations.SerializedName

class CheckCallResponse(@field:SerializedName("caller_point") var callerPoint: Int?,
                        @field:SerializedName("show_diaglog_purchase_point") var isShowDialog: Boolean?,
                        @field:SerializedName("time_to_show_dialog") var timeToShowDialog: Int)
