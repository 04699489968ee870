/*
 * Runs one media upload as an AsyncTask and reports how it ended. doInBackground sets the message
 * row to status 1. For type "p" it re-encodes the picture into a temp JPEG before posting; other
 * types post the Uri directly, and a video that succeeds is followed by a thumbnail post tied to
 * the returned file id. Both upload overloads turn the JSON reply or an exception into an
 * UploadResponse code, writing percentages to the database and publishProgress along the way.
 * onPostExecute broadcasts the code and calls onSuccess or onFail, and failure or cancellation
 * sets status 5.
 */
package com.alvevel.ui.screens.chat.service

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.AsyncTask
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.base.utils.AppLog
import com.base.utils.PhotoUtils
import com.base.utils.StorageUtil
import com.base.utils.Utilities
import com.google.gson.Gson
import com.alvevel.MyApplication
import com.alvevel.database.ChatDBManager
import com.alvevel.extensions.getAppContext
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.models.UploadImageRequest
import com.alvevel.ui.models.UploadResponse
import com.alvevel.ui.screens.chat.model.IUploadResource
import com.alvevel.ui.screens.chat.model.UploadRequest

import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONException

import java.util.concurrent.TimeUnit

/**
 * One instance serves one message: msgId keys every status and percent write and the final
 * broadcast.
 */
class UploadManager(
    var msgId: String, var onSuccess: (url: String) -> Unit,
    var onFail: (msg: String) -> Unit
) : AsyncTask<IUploadResource, Int, UploadResponse>() {

    /**
     * Only the first execute argument is kept; any further ones are ignored.
     */
    private var uploadResource: IUploadResource? = null
    val chatDBManager = ChatDBManager()
    companion object {
        // All three are applied in seconds below, so each phase of a call may take up to 100
        // seconds.
        private const val CONNECT_TIMEOUT: Long = 100
        private const val READ_TIMEOUT: Long = 100
        private const val WRITE_TIMEOUT: Long = 100
    }

    /**
     * Holds the io-thread subscriptions that write status 5 after a failure or cancellation.
     */
    private val disposable = CompositeDisposable()

    override fun doInBackground(vararg params: IUploadResource): UploadResponse {
        uploadResource = params[0]
        // Null extras or extras of another type make this cast throw before any status is written.
        val request = uploadResource?.getResourceExtras() as UploadRequest
        // temp_ followed by the current epoch milliseconds.
        val tempName = "temp_%s".format(System.currentTimeMillis())
        // Status 1 is written before any work; the callbacks below write status 5 if the task
        // fails or is cancelled.
        chatDBManager.updateStatusByMsgId(msgId, 1)
        // Photos are not sent as stored: the sampled bitmap is turned by the angle from
        // Utilities.getAngle and written as JPEG at quality 100, and that temp file is what the
        // server gets.
        if (request.type() == "p") {
            val orientation = Utilities.getAngle(request.file())
            val bitmap = PhotoUtils.decodeSampledBitmapFromUri(request.file())
            val rotateImg = Utilities.rotateImage(bitmap, orientation)
            var localTempFile: File? = null
            try {
                localTempFile  = StorageUtil.createFileTemp(MyApplication.get(), tempName)
                val out = FileOutputStream(localTempFile)
                rotateImg!!.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.close()
                rotateImg.recycle()
                // Checked first so a source bitmap that is already recycled is not recycled again.
                if (bitmap.isRecycled.not()){
                    bitmap.recycle()
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                localTempFile?.delete()
                return UploadResponse().apply { setCode(103) }
            } catch (e: IOException) {
                e.printStackTrace()
                localTempFile?.delete()
                return UploadResponse().apply { setCode(103) }
            }

            // Goes through the InputStream overload, so progress is measured against available()
            // of the temp file.
            val tempPt = FileInputStream(localTempFile)
            val uploadResponse = upload(
                request.toUrl(), tempPt, true,
                request.type()
            )
            // upload catches every Exception and always returns, so the stream is closed and the
            // temp file deleted whatever the result.
            tempPt.close()
            localTempFile?.delete()
            return uploadResponse
        } else {
            val uploadResponse = upload(
                request.toUrl(), request.file(), true, request.type()
            )
            // For videos, a thumbnail from the first frame is uploaded as well
            if (request.type() == "v" && uploadResponse.getCode() == 0) {
                // getFrameAtTime takes microseconds, so this asks for the frame at 1 µs. release
                // runs in finally even if setDataSource throws, but that exception still leaves
                // doInBackground.
                val mmr = MediaMetadataRetriever()
                val frame = try {
                    mmr.setDataSource(getAppContext(), request.file())
                    mmr.getFrameAtTime(1)
                } finally {
                    mmr.release()
                }
                val file = Utilities.createFileFromBitmap(frame)
                // If no thumbnail file comes back, nothing more is sent and the video result
                // stands.
                file?.let {
                    val r = Utilities.getMD5EncryptedString(request.file())
                    val base = UploadImageRequest(
                        UserPrefs.get().getToken(),
                        4,
                        null, r
                    ).toString()
                    // Ties the thumbnail to the video by appending the id the video upload
                    // returned, e.g. a base ending in "?a=b" becomes "?a=b&file_id=42".
                    val s = "%s&file_id=%s".format(base, uploadResponse.getId())
                    val url = String.format(s)
                    val tempPt = FileInputStream(file)
                    // Progress is off, so the video's last percentage stays in the database. The
                    // thumbnail's result is dropped, and the caller gets the video's response.
                    upload(
                        url, tempPt, false,
                        request.type()
                    )
                    tempPt.close()
                    file.delete()
                }
            }
            return uploadResponse
        }
    }

    /**
     * Opens the Uri through the content resolver and posts its bytes. A null stream throws before
     * the request is built and ends with code 100.
     */
    private fun upload(
        url: String,
        uri: Uri,
        isPublishProgress: Boolean,
        isType: String
    ): UploadResponse {
        val responseUI = UploadResponse()
        var inputStream: InputStream? = null
        try {
            inputStream = MyApplication.get().contentResolver.openInputStream(uri)
            // Total size from the provider; negative when it cannot tell.
            val ava = MyApplication.get().contentResolver.openAssetFileDescriptor(uri, "r")
                ?.use { it.length } ?: -1L
            val fileBody = CountingFileRequestBody(inputStream!!, "application/*") { newNum ->
                if (isPublishProgress && ava > 0) {
                    // Multiplied as Long before dividing to avoid Int overflow, e.g. 51,200 of
                    // 1,024,000 bytes gives 5. Progress is skipped when the size is unknown.
                    val sent = (100L * newNum / ava).toInt()
                    // sent == 100 is itself a multiple of 5, so writes happen at every multiple of
                    // 5. Each read reports, so one percentage can repeat: with 1,024,000 bytes and
                    // full 1,024-byte reads, totals 51,200 through 60,416 all give 5, which is ten
                    // writes.
                    if (sent == 100 || sent % 5 == 0) {
                        Log.e("onchange", sent.toString())
                        chatDBManager.updatePercentUpload(msgId, sent)
                        publishProgress(sent)
                    }

                }
            }
            val requestBody = fileBody as RequestBody
            val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()
            // A new client is built for each call, with the 100-second timeouts.
            val client = OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS).build()
            val response = client
                .newCall(request).execute()
            // The HTTP status is not checked; the result rests only on the JSON code. A null body
            // makes Gson return null, upR.code then throws, and the generic catch sets 100.
            val responseText = response.body?.string()
            if (isType == "p") {
                val upR = Gson().fromJson(responseText, ImageUploadResponse::class.java)
                responseUI.setCode(upR.code)
                responseUI.setId(upR?.data?.imgId)
            } else {
                val upR = Gson().fromJson(responseText, FileUploadResponse::class.java)
                responseUI.setCode(upR.code)
                responseUI.setId(upR?.data?.fileId)
            }
            Gson().fromJson(responseText, UploadResponse::class.java)
        } catch (e: IOException) {
            e.printStackTrace()
            responseUI.setCode(103)
        } catch (e: JSONException) {
            e.printStackTrace()
            responseUI.setCode(104)
        } catch (e: Exception) {
            responseUI.setCode(100)
        } finally {
            // writeTo already closes the stream once the request is sent, so this close matters
            // when a failure comes before writeTo; any close error is ignored.
            runCatching { inputStream?.close() }
        }
        if (responseUI.getCode() == 0) {
            Log.e("delete msg senderId db", (msgId))
        }
        return responseUI
    }

    /**
     * Same flow as the Uri overload, but the total is available() on the given stream, e.g. 20,480
     * of 409,600 bytes gives 5. writeTo closes the stream, so a caller's later close is a second
     * close.
     */
    private fun upload(
        url: String,
        inputStream: InputStream,
        isPublishProgress: Boolean,
        isType: String
    ): UploadResponse {
        val responseUI = UploadResponse()
        try {
            val ava = inputStream.available()
            val fileBody = CountingFileRequestBody(inputStream, "application/*") { newNum ->
                if (isPublishProgress) {
                    val sent = (100L * newNum / ava).toInt()
                    if (sent == 100 || sent % 5 == 0) {
                        Log.e("onchange", sent.toString())
                        chatDBManager.updatePercentUpload(msgId, sent)
                        publishProgress(sent)
                    }

                }
            }
            val requestBody = fileBody as RequestBody
            val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()
            val client = OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS).build()
            val response = client
                .newCall(request).execute()
            val responseText = response.body?.string()
            if (isType == "p") {
                val upR = Gson().fromJson(responseText, ImageUploadResponse::class.java)
                responseUI.setCode(upR.code)
                responseUI.setId(upR?.data?.imgId)
            } else {
                val upR = Gson().fromJson(responseText, FileUploadResponse::class.java)
                responseUI.setCode(upR.code)
                responseUI.setId(upR?.data?.fileId)
            }
            Gson().fromJson(responseText, UploadResponse::class.java)
        } catch (e: IOException) {
            e.printStackTrace()
            responseUI.setCode(103)
        } catch (e: JSONException) {
            e.printStackTrace()
            responseUI.setCode(104)
        } catch (e: Exception) {
            responseUI.setCode(100)
        }
        if (responseUI.getCode() == 0) {
            Log.e("delete msg senderId db", (msgId))
        }
        return responseUI
    }

    /**
     * Runs on the main thread and only when the task was not cancelled. Every non-null result is
     * broadcast with its code. Success passes the id, or "" when it is null.
     */
    override fun onPostExecute(result: UploadResponse?) {
        super.onPostExecute(result)
        result?.let {
            val intent = Intent("action.update.status")
            intent.putExtra("message.id", msgId)
            intent.putExtra("flag.upload", it.getCode())
            LocalBroadcastManager.getInstance(MyApplication.get()).sendBroadcast(intent)
            if (it.getCode() == 0) {
                onSuccess.invoke(result.getId() ?: "")
            } else {
                disposable.add(Completable.fromAction {
                    // The status-5 write runs on an io thread so the database is not touched on
                    // the main thread.
                    chatDBManager.updateStatusByMsgId(msgId, 5)
                }.subscribeOn(Schedulers.io()).subscribe { AppLog.i("error upload") })
                onFail.invoke("fail")
            }
        }
    }

    override fun onCancelled(result: UploadResponse?) {
        // AsyncTask's default onCancelled(result) calls onCancelled(), so this super call also
        // runs the override below, and status 5 is queued twice.
        super.onCancelled(result)
        disposable.add(Completable.fromAction {
            chatDBManager.updateStatusByMsgId(
                msgId,
                5
            )
        }
            .subscribeOn(Schedulers.io())
            .subscribe { AppLog.i("onCancelled upload") })
    }

    /**
     * Sets status 5 without broadcasting, since onPostExecute does not run after cancellation.
     */
    override fun onCancelled() {
        super.onCancelled()
        disposable.add(Completable.fromAction {
            chatDBManager.updateStatusByMsgId(
                msgId,
                5
            )
        }
            .subscribeOn(Schedulers.io())
            .subscribe { AppLog.i("onCancelled upload") })
    }

}
