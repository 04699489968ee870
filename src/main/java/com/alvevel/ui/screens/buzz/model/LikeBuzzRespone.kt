/*
 * Data class that Gson fills from a reply. It maps snake_case keys such as appearance_time and
 * type_of_man onto the camelCase properties.
 */
package com.alvevel.ui.screens.buzz.model

import com.google.gson.annotations.SerializedName

data class LikeBuzzRespone(

    @field:SerializedName("region")
    var region: Int = 0,
    @field:SerializedName("appearance_time")
    var appearanceTime: String,
    @field:SerializedName("age")
    var age: Int,
    @field:SerializedName("gender")
    var gender: Int,
    @field:SerializedName("job")
    var job: Int,
    @field:SerializedName("type_of_man")
    var typeOfMan: String
)
