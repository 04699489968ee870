/*
 * Implements ImageApi over Retrofit. The constructor builds one RetrofitImageService on an OkHttp
 * client with Gson parsing, and each method maps a request's fields to one service call and
 * enqueues it asynchronously. Results go through RetrofitCallback, which receives the caller's
 * requestId and both lambdas. The exception is downloadImage, which hands the caller's raw
 * Callback to Retrofit. All callbacks run on one background executor thread, so they arrive one at
 * a time.
 */
package com.alvevel.api.errors

import com.base.api.ApiResponse
import com.base.api.ImageApi
import com.base.api.errors.BaseError
import com.alvevel.api.RetrofitCallback
import com.alvevel.api.RetrofitImageService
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
import com.alvevel.BuildConfig
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitImageApi : ImageApi {
    /**
     * These values are in seconds (see createBaseHttpClient), so a stalled call may wait up to 100
     * seconds in each of reading, connecting and writing before failing.
     */
    private val TIMEOUT_READ = 100L
    private val TIMEOUT_CONNECT = 100L
    private val TIMEOUT_WRITE = 100L
    private var retrofitService: RetrofitImageService

    init {
        // Built once and shared by every method. Gson turns JSON bodies into the ApiResponse
        // types, and the single-thread executor serializes callback delivery.
        retrofitService = Retrofit.Builder()
            .baseUrl("http://images.example:9117/")
            .client(createBaseHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(Executors.newSingleThreadExecutor())
            .build()
            .create(RetrofitImageService::class.java)
    }

    private fun createBaseHttpClient(): OkHttpClient {
        val interceptor = HttpLoggingInterceptor()
        // Full request and response bodies are logged only in debug builds; release builds log
        // nothing.
        interceptor.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE

        return OkHttpClient.Builder()
            .readTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
            .connectTimeout(TIMEOUT_CONNECT, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_WRITE, TimeUnit.SECONDS)
            .addInterceptor(interceptor)
            .build()
    }

    override fun getStickerCategory(
        requestId: String,
        requestStickerCategory: RequestStickerCategory,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<ResponseSticker>) -> Unit,
    ) {
        // requestId is not sent to the server; it goes only to RetrofitCallback along with the two
        // lambdas.
        retrofitService
            .getStickerCategory(
                requestStickerCategory.api,
                requestStickerCategory.token,
                requestStickerCategory.categoryId
            )
            .enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
    }

    override fun checkImageExist(
        requestId: String,
        checkImageUploadRequest: CheckImageUploadRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<CheckImageUploadResponse>) -> Unit
    ) {
        // Size and time from the request are sent with api and token, the same four-field pattern
        // checkVideoExist uses.
        retrofitService.checkImageExisted(
            checkImageUploadRequest.api,
            checkImageUploadRequest.token,
            checkImageUploadRequest.size,
            checkImageUploadRequest.time
        ).enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
    }

    override fun checkVideoExist(
        requestId: String,
        checkFileUploadRequest: CheckFileUploadRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<CheckFileUploadResponse>) -> Unit
    ) {
        retrofitService.checkVideoExisted(
            checkFileUploadRequest.api,
            checkFileUploadRequest.token,
            checkFileUploadRequest.size,
            checkFileUploadRequest.time
        ).enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
    }

    override fun downloadImage(
        requestId: String,
        imageRequest: ImageRequest,
        response: Callback<ResponseBody>
    ) {
        // Only the request's toString() is sent. The caller's Callback gets the raw ResponseBody,
        // without Gson parsing or RetrofitCallback, and requestId is unused.
        retrofitService.downloadImage(imageRequest.toString()).enqueue(response)
    }

    override fun getUrlVideo(
        requestId: String,
        videoUrlRequest: GetVideoUrlRequest,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<VideoUrlResponse>) -> Unit
    ) {
        // Only api, token and fileId are taken from the request.
        retrofitService.getVideoUrl(
            videoUrlRequest.api,
            videoUrlRequest.token,
            videoUrlRequest.fileId
        ).enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
    }

    override fun getDurationVideo(
        requestId: String,
        token: String,
        fileId: String,
        apiError: (String, BaseError) -> Unit,
        apiSuccess: (String, ApiResponse<DurationVideoResponse>) -> Unit
    ) {
        // Token and fileId come straight from the parameters, not from a request object.
        retrofitService.getDurationVideo(requestId, token, fileId)
            .enqueue(RetrofitCallback(requestId, apiError, apiSuccess))
    }
}
