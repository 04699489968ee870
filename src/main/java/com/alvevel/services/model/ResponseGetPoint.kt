/*
 * Parses a point count from JSON, defaulting to 0 when absent.
 */
package com.alvevel.services.model

import com.google.gson.annotations.SerializedName

class ResponseGetPoint {
  @SerializedName("point") var point = 0
}
