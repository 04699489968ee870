/*
 * Declares image, sticker and video calls that report back asynchronously instead of returning
 * values. Each call takes a requestId, and its callbacks receive a requestId too, so one listener
 * can serve several calls in flight. Every method except downloadImage splits its outcome into an
 * apiError callback with a BaseError and an apiSuccess callback with a typed ApiResponse.
 * downloadImage reports through a single Retrofit Callback instead.
 */
package com.base.api

import com.base.api.errors.BaseError
import com.alvevel.sticker.RequestStickerCategory
import com.alvevel.sticker.ResponseSticker
import com.alvevel.ui.models.DurationVideoResponse
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.screens.chat.model.CheckFileUploadRequest
import com.alvevel.ui.screens.chat.model.CheckFileUploadResponse
import com.alvevel.ui.screens.chat.model.CheckImageUploadRequest
import com.alvevel.ui.screens.chat.model.CheckImageUploadResponse
import com.alvevel.ui.screens.chat.model.GetVideoUrlRequest
import com.alvevel.ui.screens.chat.models.VideoUrlResponse
import okhttp3.ResponseBody
import retrofit2.Callback

interface ImageApi {
    /**
     * The raw OkHttp ResponseBody reaches the callback unparsed, so the receiver reads the image
     * bytes and must close the body.
     */
    fun downloadImage(
        requestId: String,
        imageRequest: ImageRequest,
        response: Callback<ResponseBody>
    )

    fun getStickerCategory(
        requestId: String,
        requestStickerCategory: RequestStickerCategory,
        apiError: (requestId: String, error: BaseError) -> Unit,
        apiSuccess: (requestId: String, response: ApiResponse<ResponseSticker>) -> Unit
    )

    /**
     * token is the session of the user; fileId the video.
     */
    fun getDurationVideo(
        requestId: String,
        token: String,
        fileId: String,
        apiError: (requestId: String, error: BaseError) -> Unit,
        apiSuccess: (requestId: String, response: ApiResponse<DurationVideoResponse>) -> Unit
    )

    /**
     * This call and checkImageExist take a prebuilt request object rather than separate fields,
     * unlike getDurationVideo.
     */
    fun checkVideoExist(
        requestId: String,
        checkFileUploadRequest: CheckFileUploadRequest,
        apiError: (requestId: String, error: BaseError) -> Unit,
        apiSuccess: (requestId: String, response: ApiResponse<CheckFileUploadResponse>) -> Unit
    )

    fun checkImageExist(
        requestId: String,
        checkImageUploadRequest: CheckImageUploadRequest,
        apiError: (requestId: String, error: BaseError) -> Unit,
        apiSuccess: (requestId: String, response: ApiResponse<CheckImageUploadResponse>) -> Unit
    )

    /**
     * On success the ApiResponse still carries its own code, so success here means a reply
     * arrived, not that isSuccess holds.
     */
    fun getUrlVideo(
        requestId: String,
        videoUrlRequest: GetVideoUrlRequest,
        apiError: (requestId: String, error: BaseError) -> Unit,
        apiSuccess: (requestId: String, response: ApiResponse<VideoUrlResponse>) -> Unit
    )
}
