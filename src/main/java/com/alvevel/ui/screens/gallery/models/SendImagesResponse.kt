/*
 * Gson target for the image array under the JSON key list; it stays null if that key is absent.
 */
package com.alvevel.ui.screens.gallery.models

import com.google.gson.annotations.SerializedName
import com.alvevel.ui.screens.backstage.models.Image

class SendImagesResponse {

    @SerializedName("list")
    var images: List<Image>? = null
        private set

}
