/*
 * Declares Retrofit endpoints for chat media and stickers. Most of them put the api name, the
 * token and the parameters into a path template on the base URL and parse ApiResponse wrappers.
 * downloadImage instead fetches an absolute URL and returns the raw body.
 */
package com.alvevel.api

import com.base.api.ApiResponse
import com.alvevel.database.entities.StickerCategory
import com.alvevel.sticker.RequestListSticker
import com.alvevel.sticker.ResponseSticker
import com.alvevel.ui.models.DurationVideoResponse
import com.alvevel.ui.screens.chat.model.CheckFileUploadResponse
import com.alvevel.ui.screens.chat.model.CheckImageUploadResponse
import com.alvevel.ui.screens.chat.models.VideoUrlResponse
import java.util.ArrayList
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url

//danh enpoint
interface RetrofitImageService {
    /**
     * Retrofit URL-encodes path values, so an "&" or "=" inside a token arrives percent-encoded
     * instead of splitting the string. This call is a POST with no body.
     */
    @POST("/api={getApi}&token={getToken}&file_id={getFileId}")
    fun getDurationVideo(@Path("getApi")api:String, @Path("getToken")token: String, @Path("getFileId")
    file_id: String): Call<ApiResponse<DurationVideoResponse>>

    @GET("/api={api}&token={token}&sticker_cat_id={sticker_cat_id}")
    fun getStickerCategory(
        @Path("api") api: String?,
        @Path("token") token: String?,
        @Path("sticker_cat_id") sticker_cat_id: String
    ): Call<ApiResponse<ResponseSticker>>

    @GET("/api={api}&token={token}&size={size}&time={time}")
    fun checkImageExisted(
        @Path("api") api: String?,
        @Path("token") token: String?,
        @Path("size") size: Long,
        @Path("time") time: Long
    ): Call<ApiResponse<CheckImageUploadResponse>>

    @GET("/api={api}&token={token}&file_id={file_id}")
    fun getVideoUrl(
        @Path("api") api: String?,
        @Path("token") token: String?,
        @Path("file_id") file_id: String
    ): Call<ApiResponse<VideoUrlResponse>>

    /**
     * Uses the same template as checkImageExisted; only the api value and the parsed response type
     * differ.
     */
    @GET("/api={api}&token={token}&size={size}&time={time}")
    fun checkVideoExisted(
        @Path("api") api: String?,
        @Path("token") token: String?,
        @Path("size") size: Long,
        @Path("time") time: Long
    ): Call<ApiResponse<CheckFileUploadResponse>>

    @GET
    @Streaming
    fun downloadImage(@Url imageUrl: String): Call<ResponseBody>

    /**
     * Posts the request object as the body to the root path and parses the reply as a list of
     * categories.
     */
    @POST("/")
    fun getListSticker(@Body getStickerRequest: RequestListSticker): Call<ApiResponse<ArrayList<StickerCategory>>>
}
