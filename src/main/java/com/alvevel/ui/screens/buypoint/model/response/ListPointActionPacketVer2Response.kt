/*
 * Reply listing point packets; packages is empty and isPurchased false when their keys are
 * missing.
 */
package com.alvevel.ui.screens.buypoint.model.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ListPointActionPacketVer2Response(
        @SerializedName("packages") var packages: ArrayList<PointActionPacket> = arrayListOf(),
        @SerializedName("is_purchase") var isPurchased: Boolean = false)
