/*
 * Uploads one image in the background. The bytes behind a content Uri are POSTed to a URL taken
 * from the request, and the JSON reply becomes an ApiResponse. AsyncTask runs uploadStart in
 * onPreExecute on the main thread, then the network work in doInBackground. onPostExecute, back on
 * the main thread, passes the result to uploadSuccess when the code is 0, or otherwise passes the
 * numeric code to uploadFail.
 */
package com.base.api.uploader

import android.net.Uri
import android.os.AsyncTask
import com.base.api.ApiResponse
import com.base.utils.AppLog
import com.google.gson.Gson
import com.alvevel.extensions.appContext
import com.alvevel.ui.models.UploadImageRequest
import com.alvevel.ui.models.UploadImageResponse
import java.io.BufferedReader
import java.io.IOException
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

internal class ImageUploader(
    private val uploadStart: () -> Unit,
    private val uploadSuccess: (response: ApiResponse<UploadImageResponse>) -> Unit,
    private val uploadFail: (code: Int) -> Unit
) :
    AsyncTask<UploadImageRequest?, Int?, ApiResponse<UploadImageResponse>>() {
    private var isUploading = false
    override fun onPreExecute() {
        uploadStart()
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: UploadImageRequest?): ApiResponse<UploadImageResponse>? {
        isUploading = true
        // Only the first argument is used. A null request throws NullPointerException here.
        val uploadImageRequest = params[0]!!
        // The endpoint is whatever the request's toString returns.
        val url = uploadImageRequest.toString()
        // With a file present the method returns from inside this block. Without a file it falls
        // through to code 105.
        uploadImageRequest.file?.also {
            val response: ApiResponse<UploadImageResponse> = uploadImage(url, it)
            AppLog.d("URL to upload[" + url + "] + response: " + response.code)
            return response
        }
        return ApiResponse(105)
    }

    override fun onPostExecute(result: ApiResponse<UploadImageResponse>) {
        super.onPostExecute(result)
        isUploading = false
        if (result.code == 0) {
            uploadSuccess(result)
        } else {
            uploadFail(result.code)
        }
    }

    /**
     * Error codes: 103 is an I/O failure, 104 is a reply without "data" or reply text that isn't
     * JSON, and 105 is a FileNotFoundException or a request with no file.
     */
    private fun uploadImage(url: String, data: Uri): ApiResponse<UploadImageResponse> {
        val response = ApiResponse<UploadImageResponse>()
        var line: String?
        val sb = StringBuilder()
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.doOutput = true
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Language", "en-US")
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            val fis: InputStream? = appContext.contentResolver.openInputStream(data)
            // If the resolver gives no stream, an empty body is posted instead of failing here.
            val upImageData = fis?.use { it.readBytes() } ?: ByteArray(0)

            // Create ouput connection to API.
            try {
                val outputStream = connection.outputStream
                outputStream.write(upImageData)
                outputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
                response.code = 103
            }

            // Get response data.
            val input = InputStreamReader(connection.inputStream)
            val reader = BufferedReader(input)
            try {
                line = reader.readLine()
                // Cancelling stops the read early. The partial text then goes to JSON parsing, so
                // an empty or truncated reply ends in code 104.
                while (line != null && !isCancelled) {
                    sb.append(line)
                    line = reader.readLine()
                }
            } finally {
                input.close()
                reader.close()
            }
            val jsonObject = JSONObject(sb.toString())
            // For example, {"data":{...}} yields code 0 with the mapped payload, while {"error":1}
            // yields 104. A "data" that is not an object makes getJSONObject throw, which also
            // gives 104.
            if (jsonObject.has("data")) {
                val data = jsonObject.getJSONObject("data")
                response.data = Gson().fromJson(data.toString(), UploadImageResponse::class.java)
                response.code = 0
            } else {
                response.code = 104
            }
            AppLog.i("data receive=$sb")
        } catch (e: FileNotFoundException) {
            println(e.toString())
            response.code = 105
        } catch (e: IOException) {
            println(e.toString())
            response.code = 103
        } catch (e: JSONException) {
            response.code = 104
            e.printStackTrace()
        }
        return response
    }

}
