/*
 * Holds one image together with its buzz detail and point-action responses, which stay null until
 * assigned after construction.
 */
package com.alvevel.ui.screens.detailpicture.model

import com.alvevel.ui.screens.backstage.models.Image
import com.alvevel.ui.screens.buzz.model.BuzzDetailResponse
import com.alvevel.ui.screens.detailpicture.model.response.GetPointActionResponse

class DetailImage constructor(var mImage: Image) {
    var mDetail: BuzzDetailResponse? = null
    var mPointAction: GetPointActionResponse? = null
}
