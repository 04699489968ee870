package com.alvevel.services

import android.content.Context
import com.base.api.ImageApi
import com.base.utils.DirtyWords
import com.alvevel.MyApplication
import com.alvevel.api.errors.RetrofitImageApi
import com.alvevel.database.AppDatabase
import com.alvevel.database.entities.StickerCategory
import com.alvevel.prefers.FavoritePrefs
import com.alvevel.prefers.UserPrefs
import com.alvevel.services.model.RequestBannerWordV2
import com.alvevel.services.model.RequestNotificationSetting
import com.alvevel.sticker.RequestListSticker
import com.alvevel.sticker.RequestStickerCategory
import com.alvevel.ui.models.ImageRequest
import com.alvevel.ui.screens.chat.ChatUtils
import java.io.File
import java.util.Locale
import java.util.concurrent.Executors
import java.util.zip.ZipInputStream
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps data that the screens read locally up to date, fetched in the background when a screen
 * starts: the banned words (DirtyWords), the notification setting of the account and the sticker
 * packs (the categories in the database, their images in the sticker folder). A failed fetch
 * leaves the stored data as it was.
 */
class DataFetcherService {

    companion object {
        private const val REQUEST_DIRTY_WORD = "data_fetcher_dirty_word"
        private const val REQUEST_NOTIFICATION_SETTING = "data_fetcher_notification_setting"
        private const val REQUEST_LIST_STICKER = "data_fetcher_list_sticker"
        private const val REQUEST_STICKER_CATEGORY = "data_fetcher_sticker_category"
        private const val REQUEST_STICKER_PACK = "data_fetcher_sticker_pack"
        private const val STICKER_CATEGORY_TAKE = 100

        /** The database is not used on the main thread. */
        private val databaseExecutor = Executors.newSingleThreadExecutor()
        private val imageApi: ImageApi by lazy { RetrofitImageApi() }

        /**
         * Fetches the banned words of chat, profile, timeline and appeal comments.
         */
        fun serviceGetDirtyWord(context: Context?) {
            if (context == null) return
            // Version 0: the whole lists
            MyApplication.get().api.getBannerWordV2(REQUEST_DIRTY_WORD, RequestBannerWordV2(0), { _, _ -> }, { _, response ->
                val data = response.data
                if (response.code == 0 && data != null) {
                    data.prepareData()
                    val dirtyWords = DirtyWords.get()
                    dirtyWords.listChatBanned = data.listChatBanner
                    dirtyWords.listProfileWordBanned = data.listProfileBanner
                    dirtyWords.listTimelineBanned = data.listTimelineBanner
                    dirtyWords.listAppealCommentBanned = data.listAppealCommentBanner
                }
            })
        }

        /**
         * Fetches the notification setting of the account: how chat messages and online alerts
         * are notified, and the favorites.
         */
        fun serviceLoadNotificationSetting(context: Context) {
            val token = UserPrefs.get().token
            if (token.isNullOrEmpty()) return
            MyApplication.get().api.getNotificationSetting(REQUEST_NOTIFICATION_SETTING, RequestNotificationSetting(token), { _, _ -> }, { _, response ->
                val data = response.data
                if (response.code == 0 && data != null) {
                    data.setting?.let {
                        UserPrefs.get().chatNotificationType = it.chatSetting
                        UserPrefs.get().notifyFromAlvevel = it.onlineAlertSetting
                    }
                    data.listFavorite?.let {
                        FavoritePrefs.get().clearAll()
                        FavoritePrefs.get().saveListFavorite(it)
                    }
                }
            })
        }

        /**
         * Brings the sticker categories in line with the server: a new category's pack is
         * downloaded and unpacked, a category the server no longer lists is dropped, a moved one
         * gets its new order.
         */
        fun serviceCheckSticker(context: Context?, token: String?) {
            if (context == null || token.isNullOrEmpty()) return
            val appContext = context.applicationContext
            val request = RequestListSticker(token, Locale.getDefault().language, 0, STICKER_CATEGORY_TAKE)
            MyApplication.get().api.getListSticker(REQUEST_LIST_STICKER, request, { _, _ -> }, { _, response ->
                val categories = response.data
                if (response.code == 0 && categories != null) {
                    databaseExecutor.execute { syncStickerCategories(appContext, token, categories) }
                }
            })
        }

        private fun syncStickerCategories(context: Context, token: String, categories: List<StickerCategory>) {
            val stickerDao = AppDatabase.getInstance().stickerDao()
            val stored = stickerDao.selectAll().associateBy { it.catId }
            val serverIds = categories.map { it.catId }.toSet()
            stored.keys.filter { it !in serverIds }.forEach { stickerDao.deleteByCatId(it) }
            for (category in categories) {
                val storedCategory = stored[category.catId]
                if (storedCategory == null) {
                    downloadStickerCategory(context, token, category)
                } else if (storedCategory.orderId != category.orderId) {
                    stickerDao.update(category)
                }
            }
        }

        /**
         * The category is stored once its pack is unpacked, so a failed download is tried again
         * at the next check.
         */
        private fun downloadStickerCategory(context: Context, token: String, category: StickerCategory) {
            imageApi.getStickerCategory(REQUEST_STICKER_CATEGORY, RequestStickerCategory(category.catId), { _, _ -> }, { _, response ->
                val pack = response.data
                if (response.code != 0 || pack == null || pack.zipFile.isEmpty()) return@getStickerCategory
                val packRequest = ImageRequest(token, ImageRequest.STICKER_CATEGORY, pack.zipFile)
                imageApi.downloadImage(REQUEST_STICKER_PACK, packRequest, object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        val body = response.body() ?: return
                        databaseExecutor.execute {
                            if (unpackStickers(context, body)) {
                                AppDatabase.getInstance().stickerDao().insertAll(arrayOf(category))
                            }
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    }
                })
            })
        }

        /**
         * Writes each image of the pack into the sticker folder under its own file name.
         */
        private fun unpackStickers(context: Context, body: ResponseBody): Boolean {
            return try {
                ZipInputStream(body.byteStream()).use { zip ->
                    var entry = zip.nextEntry
                    while (entry != null) {
                        if (!entry.isDirectory) {
                            val file = File(ChatUtils.getPathStickerByPackageAndId(context, File(entry.name).name))
                            file.parentFile?.mkdirs()
                            file.outputStream().use { zip.copyTo(it) }
                        }
                        entry = zip.nextEntry
                    }
                }
                true
            } catch (e: Exception) {
                false
            } finally {
                body.close()
            }
        }
    }
}
