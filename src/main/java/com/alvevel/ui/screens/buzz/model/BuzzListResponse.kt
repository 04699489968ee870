/*
 * Gson target for the "buzzes" array; buzzes stays null when the reply has no such key.
 */
package com.alvevel.ui.screens.buzz.model

import com.google.gson.annotations.SerializedName

class BuzzListResponse(
    @field:SerializedName("buzzes")
    val buzzes: List<BuzzItemResponse>?
)
