/*
 * Gathers stateless helpers the app calls from many screens: device and app-version lookups,
 * screen metrics and grid sizing, text fitting and clickable spans, hashing, time formatting,
 * keyboard control, and metadata reads for content URIs. Each function works only on its arguments
 * plus process-wide objects: the application context from appContext or MyApplication.get(), and
 * the UserPrefs, BlockPref and DirtyWords singletons. Several helpers build on each other. The
 * column and spacing math reuses getScreenWidth, and getRealScreen falls back to getScreenSize.
 * makeLinkSpan, appendText and focusableLink together put a tappable span into a TextView.
 */
package com.base.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.alvevel.Const
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.extensions.appContext
import com.alvevel.prefers.BlockPref
import com.alvevel.prefers.UserPrefs
import com.alvevel.ui.screens.splash.models.request.GetUserStatusRequest

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * As a Kotlin object it has one instance, and its vals are set on first access, so MyApplication
 * must already be set up before any member here is touched.
 */
object Utilities {
    /**
     * Pattern strings for SimpleDateFormat, for example as the formatLocale argument of
     * convertGMTtoLocale; EEE renders the weekday name in whatever locale the formatter is built
     * with.
     */
    const val FULL_DATE_JP_TIME_FORMAT = "dd日(EEE) HH時mm分"
    const val FULL_DATE_JP_DATETIME_FORMAT = "MM月dd日(EEE) HH時mm分"
    /**
     * Evaluated once at object initialisation and equal to the app's package name.
     */
    val TEMP_FOLDER: String = MyApplication.get().packageName
    /**
     * Format templates whose %1$s slot is filled with a package name by getGooglePlayLink and
     * getGoogleMaketLink; the backslash stops Kotlin from reading $s as a string template.
     */
    private val LINK_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=%1\$s"
    private val LINK_GOOGLE_MAKET = "market://details?id=%1\$s"

    fun getDeviceId(): String {
        // Reads ANDROID_ID through the application context, so no Activity is needed.
        return Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun getLoginTime(): String {
        val localDate = Calendar.getInstance(Locale.getDefault()).time
        // Fourteen digits: year, month, day, 24-hour hour, minute and second, in the device's
        // default time zone, with no separators.
        return SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(localDate)
    }

    fun getAppVersionName(context: Context): String {
        val packageName = context.packageName
        var pInfo: PackageInfo? = null
        try {
            // Any lookup failure leaves pInfo null, which makes the method return an empty string
            // instead of throwing.
            pInfo = context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: Exception) {
        }

        var appVersionName = ""
        if (pInfo != null && pInfo.versionName != null) {
            appVersionName = pInfo.versionName!!
            // Only the part before the first space is kept, so a versionName of "2.3.1 beta"
            // yields "2.3.1".
            if (pInfo.versionName!!.contains(" ")) {
                appVersionName = pInfo.versionName!!.substring(0, pInfo.versionName!!.indexOf(" "))
            }
        }
        return appVersionName
    }

    fun getAppVersionCode(context: Context): Int {
        var versionCode = 0
        try {
            val manager = context.packageManager
            val info = manager.getPackageInfo(
                context.packageName, 0
            )
            // Reads the int versionCode; if the package lookup throws NameNotFoundException the
            // method returns 0.
            versionCode = info.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            return versionCode
        }

        return versionCode
    }

    /**
     * Check if the current versionCode is above the version
     * @param context
     * @param version
     * @return true when version is null or the current versionCode is greater than version
     */
    fun lowerCurrentVersionCode(context: Context, version: Int?): Boolean {
        if (version == null) {
            return true
        }
        // The comparison is strict: with a current code of 12, version 12 gives false and version
        // 11 gives true.
        return getAppVersionCode(context) > version
    }

    /**
     * Gets the device's actual hardware name. Example 'Huawei MediaPad'.
     *
     */
    fun getDeviceName(): String {
        val manu = Build.MANUFACTURER
        val model = Build.MODEL
        // Avoids repeating the maker when the model already begins with it. Manufacturer "Abc"
        // with model "Abc 10" gives "Abc 10", and with model "X1" gives "Abc X1". startsWith is
        // case-sensitive.
        return if (model.startsWith(manu)) {
            model
        } else manu + " " + model
    }

    fun isNeededGetUserStatus(): Int {
        val prefs = UserPrefs.get()
        val userType = prefs.userType
        // Returns TYPE_EMAIL only when userType is exactly 0 and isLogout is true or null, because
        // the != false test lets null through. Any other combination, including a null userType,
        // gives TYPE_NONE.
        if (userType != null && userType == 0 && prefs.isLogout != false) {
            return GetUserStatusRequest.TYPE_EMAIL
        }
        return GetUserStatusRequest.TYPE_NONE
    }

    fun getScreenWidth(context: Context): Int {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        // Below API 13 the older Display.width is read; from 13 on getSize fills a Point. getSize
        // reports the app's usable area, which can leave out system bars.
        if (Build.VERSION.SDK_INT < 13) {
            return display.width
        } else {
            val point = Point()
            display.getSize(point)
            return point.x
        }
    }

    fun getScreenHeight(context: Context): Int {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        // Same API split as getScreenWidth, returning the height instead.
        if (Build.VERSION.SDK_INT < 13) {
            return display.height
        } else {
            val point = Point()
            display.getSize(point)
            return point.y
        }
    }

    fun calulatorNumberColumns(context: Context, imgWidth: Int, imgSpace: Int): Int {
        // Integer division already truncates before floor sees the value. Width 1080, imgWidth 300
        // and imgSpace 20 give 1060 / 320 = 3 columns. If imgWidth + imgSpace is 0, the division
        // throws ArithmeticException.
        return Math.floor(((getScreenWidth(context) - imgSpace) / (imgWidth + imgSpace)).toDouble()).toInt()
    }

    fun calulatorSpaceItemGridGallery(context: Context, imgWidth: Int, numColumn: Int): Int {
        // Splits the leftover width per column into two side margins. Width 1080, 3 columns and
        // imgWidth 300 give 360 - 300 = 60, so 30 px on each side. A numColumn of 0 throws
        // ArithmeticException.
        val space = getScreenWidth(context) / numColumn - imgWidth
        return Math.floor(space.toDouble() / 2).toInt()
    }

    fun measureDescription(textView: TextView, stringTarget: String, formatString: String, textViewWidth: Float) {
        var stringTarget = stringTarget
        val paint = textView.paint
        var textScreenWidth = paint.measureText(stringTarget)
        // Measures the format with a single space in place of the argument, so widthText becomes
        // the room left for the inserted text within textViewWidth.
        val widthTest = paint.measureText(String.format(formatString, " "))
        var widthText = textViewWidth - widthTest
        val changed: Boolean
        if (textScreenWidth > widthText) { //text render out of screen
            changed = true
            // When truncation is needed, the ellipsis width is reserved first. The loop then drops
            // one character from the end per pass until the text fits or the string is empty.
            widthText -= paint.measureText("...")
            while (textScreenWidth > widthText) {
                val index = stringTarget.length
                if (index < 1) break
                stringTarget = stringTarget.substring(0, index - 1)
                textScreenWidth = paint.measureText(stringTarget)
            }
        } else {
            changed = false
        }
        if (changed) {
            // trim removes whitespace on both ends before the ellipsis is added, so a cut at a
            // word boundary does not leave a space before it.
            stringTarget = stringTarget.trim() + "..."
        }
        val description = String.format(formatString, stringTarget)
        textView.text = description
    }

    /**
     * Streams the content behind the URI through MD5 in 1 KB chunks and returns the digest as 32
     * lowercase hex characters. Any caught exception leaves the result empty.
     */
    fun getMD5EncryptedString(encTarget: Uri): String {
        var mdEnc: MessageDigest? = null
        val buffer = ByteArray(1024)
        var clearString = ""
        var inputStream: InputStream? = null
        try {
            mdEnc = MessageDigest.getInstance("MD5")
            mdEnc!!.reset()
            // The elvis return leaves before inputStream is assigned, so the finally block has
            // nothing to close in that case.
            val fis = appContext.contentResolver.openInputStream(encTarget) ?: return ""
            inputStream = fis
            var read = fis.read(buffer)

            while (read >= 0) {
                mdEnc.update(buffer, 0, read)
                read = fis.read(buffer)
            }
            val md5hash = mdEnc.digest()
            val sb = StringBuilder()
            for (aMd5hash in md5hash) {
                // Masking with 0xff turns the signed byte into 0..255, and adding 256 forces three
                // hex digits whose first is dropped. For example, byte 0x0A becomes 10, then 266,
                // then "10a", then "0a".
                val `b` = 0xff and aMd5hash.toInt()
                sb.append((256 + `b`).toString(16).substring(1))
            }
            clearString = sb.toString()
            AppLog.e(clearString)
        } catch (e: NoSuchAlgorithmException) {
            AppLog.e("Exception while encrypting receiverId md5")
            e.printStackTrace()
        } catch (e: FileNotFoundException) {
            AppLog.e("Exception while getting FileInputStream")
            e.printStackTrace()
        } catch (e: IOException) {
            AppLog.e("Unable receiverId process file for MD5")
            e.printStackTrace()
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    AppLog.e("Exception on closing MD5 input stream")
                }
            }
        }
        return clearString
    }

    /**
     * Hashes the UTF-8 bytes with SHA-1 and returns 40 lowercase hex characters. If either caught
     * exception occurs, the input string itself is returned.
     */
    fun encryptPassword(unencryptedPassword: String): String {
        var encryptedPassword = ""
        val hexString = StringBuilder()
        try {
            val md = MessageDigest.getInstance("SHA-1")
            val utf8 = Charset.forName("UTF-8")
            val hash = unencryptedPassword.toByteArray(utf8)
            md.update(hash, 0, hash.size)
            for (aHash in md.digest()) {
                // %02x on a Byte prints its unsigned value as two hex digits, so -1 becomes "ff".
                hexString.append(String.format("%02x", aHash))
            }
            encryptedPassword = hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            encryptedPassword = unencryptedPassword
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            encryptedPassword = unencryptedPassword
        } finally {
            hexString.delete(0, hexString.length)
        }
        return encryptedPassword
    }

    /**
     * Hide the soft keyboard.
     */
    fun hideSoftKeyboard(context: Context) {
        // Needs an Activity: the cast below throws ClassCastException for any other Context. The
        // decor root view's window token identifies the window whose keyboard is hidden.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        val activity = context as Activity
        val view = activity.window.decorView.rootView ?: return
        val windowToken = view.windowToken
        // The token is null while the view is not attached to a window; nothing is hidden then.
        if (windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    fun isValidEmail(email: String?): Boolean {
        // null gives false. Otherwise the whole string must match Const.mEmailPatten, because
        // matches() does not accept a partial match.
        return if (email == null) false else Const.mEmailPatten.matcher(email).matches()
    }

    /**
     * Converts the view's screen position into coordinates relative to parentView, then tests
     * whether (rx, ry), in the parent's coordinates, lies inside the view. Both ranges include
     * their ends, so a point exactly at viewX + w still counts. A view at screen x 300, a parent
     * at 100 and width 50 give viewX 200, so rx from 200 to 250 passes.
     */
    fun isViewContains(parentView: View, view: View, rx: Int, ry: Int): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val x = location[0]
        val y = location[1]

        // The same array is reused; the view's x and y were already copied out.
        parentView.getLocationOnScreen(location)
        val parentX = location[0]
        val parentY = location[1]

        val viewX = x - parentX
        val viewY = y - parentY

        val w = view.width
        val h = view.height

        val inViewX = rx in viewX..viewX + w
        val inViewY = ry in viewY..viewY + h

        return inViewX && inViewY
    }

    /**
     * Check whether a phone call is in progress
     *
     */
    fun isInPhoneCall(context: Context): Boolean {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Any state other than idle, that is ringing or off-hook, counts as being in a call.
        if (telephony.callState != TelephonyManager.CALL_STATE_IDLE) {
            return true
        }
        return false
    }

    /**
     * On API 17 and above, getRealSize reports the full display including system bars; below 17
     * the point stays at 0,0. NoSuchMethodError is caught so that a missing getRealSize falls back
     * to getScreenSize.
     */
    @SuppressLint("NewApi")
    fun getRealScreen(context: Context): Point {
        var point = Point()
        try {
            val windowManager = context
                    .getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val disp = windowManager.defaultDisplay
            point = Point()
            if (Build.VERSION.SDK_INT >= 17) {
                disp.getRealSize(point)
            }
        } catch (e: NoSuchMethodError) {
            val screenSize = getScreenSize(context)
            point = Point(screenSize[0], screenSize[1])
        }

        return point
    }

    /**
     * Get screen size
     *
     */
    fun getScreenSize(context: Context): IntArray {
        // Index 0 holds the width and index 1 the height, using the same API 13 split as
        // getScreenWidth and getScreenHeight.
        val size = IntArray(2)
        val display = (context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        if (Build.VERSION.SDK_INT < 13) {
            size[0] = display.width
            size[1] = display.height
        } else {
            val point = Point()
            display.getSize(point)
            size[0] = point.x
            size[1] = point.y
        }

        return size
    }

    fun isBlockedWithUser(userId: String): Boolean {
        val blockPref = BlockPref.get()
        val blockUser = blockPref.blockUsers
        // blockUsers is read as a comma-separated list whose items may be wrapped in double
        // quotes. Each item loses its quotes before an exact, case-sensitive compare, so "12","34"
        // matches userId 34. Spaces are not stripped, and a null list gives false.
        return blockUser?.split(",")?.any { it.trim('"') == userId } ?: false
    }

    /**
     * get time String
     * @param millis
     * @return
     */
    fun getTimeString(millis: Long): String {
        // Formats milliseconds as minutes:seconds, rounded to the nearest second. Whole hours are
        // dropped by the modulo. 125600 ms gives 2 minutes and 5 seconds, and the 600 ms remainder
        // rounds up to "2:06". 59500 ms rounds to 60 seconds and carries to "1:00".
        if (millis == 0L) {
            return "0:00"
        }

        val sb = StringBuffer()
        val time = millis % (1000 * 60 * 60)
        var minutes = (time / (1000 * 60)).toInt()
        var seconds = (time % (1000.toLong() * 60) / 1000).toInt()
        if (time % 1000.toLong() >= 500) {
            seconds++
        }
        if (seconds == 60) {
            minutes++
            seconds = 0
        }
        sb.append(String.format("%01d", minutes))
        sb.append(":")
        // %02d pads single digits, and %01d adds no padding for 10 to 59, so seconds always show
        // two digits.
        if (seconds < 10) {
            sb.append(String.format("%02d", seconds))
        } else {
            sb.append(String.format("%01d", seconds))
        }

        return sb.toString()
    }

    /**
     * Get calling duration.
     *
     * @param duration - Duration in seconds.
     *
     */
    fun getCallingDuration(duration: Int): String {
        // Under one hour gives mm:ss. From 1 to 99 hours the result is hh:mm:ss with padded hours,
        // and 100 or more prints the hours unpadded. 3725 s gives "01:02:05". Locale.US keeps the
        // digits ASCII whatever the device locale.
        val hour = duration / 3600
        val minute = duration / 60 % 60
        val second = duration % 60

        return if (hour <= 0) {
            String.format(Locale.US, "%02d:%02d", minute, second)
        } else if (hour <= 99) {
            String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second)
        } else {
            String.format(Locale.US, "%d:%02d:%02d", hour, minute, second)
        }

    }

    /**
     * Parse time duration int to HH:mm:ss format string
     *
     * @param timestamp
     * @return
     */
    fun parse(timestamp: Int): String {
        // Splits the seconds into h, m and s and pads each below 10 with a zero. Hours are not
        // capped, so 3725 gives "01:02:05" and 360000 gives "100:00:00".
        val h = timestamp / 3600
        val m = timestamp % 3600 / 60
        val s = timestamp % 3600 % 60

        var time = if (h < 10) "0$h" else "" + h
        time += ":"
        time += if (m < 10) "0$m" else m
        time += ":"
        time += if (s < 10) "0$s" else s
        return time
    }

    /**
     * Parses time with formatServer as GMT and re-formats it with formatLocale in the device zone,
     * so "09:00" in pattern HH:mm becomes "18:00" on a GMT+9 device. A ParseException yields an
     * empty string. An invalid pattern throws from the constructor, which is outside the try.
     */
    @SuppressLint("SimpleDateFormat")
    fun convertGMTtoLocale(time: String, formatServer: String, formatLocale: String): String {
        val format = SimpleDateFormat(formatServer, Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("GMT")

        try {
            val date = format.parse(time)
            val format2 = SimpleDateFormat(formatLocale, Locale.getDefault())
            format2.timeZone = TimeZone.getDefault()
            return format2.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return ""

    }

    /**
     * Requests focus now and shows the keyboard after timeDelay ms, with negative delays clamped
     * to 0. The Handler binds to the calling thread's Looper, so that thread must have one. The
     * handler is returned so callers can remove the pending show. A null view or context returns a
     * handler with nothing posted.
     */
    fun showDelayKeyboard(view: View?, timeDelay: Long): Handler {
        var timeDelay = timeDelay
        val handler = Handler()
        if (view == null || view.context == null) {
            return handler
        }
        if (timeDelay < 0) {
            timeDelay = 0
        }
        view.requestFocus()
        handler.postDelayed({
            val inputManager = view.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED)
        }, timeDelay.toLong())

        return handler
    }

    /**
     * Send local broadcast
     * @param intent
     */
    fun sendLocalBroadcast(intent: Intent) {
        // Send local broadcast event
        val bm = LocalBroadcastManager.getInstance(MyApplication.get())
        // LocalBroadcastManager delivers only to receivers registered with the same manager inside
        // this process.
        bm.sendBroadcast(intent)
    }

    /**
     * The gap between the full panel height and the usable height is taken as the navigation bar
     * size: 2340 real minus 2210 usable gives 130 px. Below API 17, or with no gap, the result is
     * 0.
     */
    fun getSoftNavigationBarSize(activity: Activity): Int {
        var result = 0
        if (Build.VERSION.SDK_INT >= 17) {
            val metrics = DisplayMetrics()
            // usableHeight must be copied out before getRealMetrics overwrites the same
            // DisplayMetrics object.
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            // get the height of screen without navigationbar
            val usableHeight = metrics.heightPixels
            // get the height of screen with navigationbar
            activity.windowManager.defaultDisplay.getRealMetrics(metrics)
            val realHeight = metrics.heightPixels
            if (realHeight > usableHeight) {
                result = realHeight - usableHeight
            } else {
                result = 0
            }

        }
        return result
    }

    /**************************************** Manipulation File *******************************************/
    fun getAngle(uri: Uri): Int {
        // Queries the ORIENTATION column of the MediaStore row behind uri and returns its degrees
        // when a row exists, otherwise 0; the cursor is closed on both paths.
        val filePathColumn = arrayOf(MediaStore.Images.Media.ORIENTATION)
        val cursor = appContext.contentResolver.query(uri, filePathColumn, null, null, null)
        if (cursor != null && cursor.moveToFirst()) {
            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
            val angle = cursor.getInt(columnIndex)
            cursor.close()
            return angle
        }
        cursor?.close()
        return 0
    }


    /**
     * A null bitmap or an angle of 0 returns the input unchanged. Otherwise a new filtered,
     * rotated Bitmap is created and the source is left alone, so the caller still holds both.
     */
    fun rotateImage(bitmap: Bitmap?, angle: Int): Bitmap? {
        var result = bitmap
        if (bitmap != null && angle != 0) {
            val matrix = Matrix()
            matrix.postRotate(angle.toFloat())
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
        return result
    }


    /**
     * Returns the duration metadata in ms, or 0 if it is absent. A non-numeric value throws
     * NumberFormatException. release runs in finally on every path.
     */
    fun getVideoDuration(uri: Uri): Long {
        val mmr = MediaMetadataRetriever()
        try {
            mmr.setDataSource(appContext, uri)
            val durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            return durationStr?.toLong() ?: 0
        } finally {
            mmr.release()
        }
    }


    /**
     * For content URIs, DISPLAY_NAME is tried first. If that gives nothing, or for any other
     * scheme, the part after the last '/' of the path is used, so /a/b/c.jpg gives "c.jpg".
     */
    fun getFileName(uri: Uri): String? {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor = appContext.contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                cursor?.close()
            }
        }

        if (result == null) {
            // The cast to non-null String throws when the URI has no path.
            result = uri.path as String
            val cut = result.lastIndexOf('/')
            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }

        return result
    }

    /**
     * Reads SIZE from the first row, and the cursor is closed in finally. A null cursor fails on
     * the !!, and a missing column throws from getColumnIndexOrThrow. An empty cursor stays before
     * the first row, so getLong throws.
     */
    fun getSize(uri: Uri): Long {
        var cursor: Cursor? = null

        try {
            val cols = arrayOf(OpenableColumns.SIZE)
            cursor = MyApplication.get().contentResolver.query(uri, cols, null, null, null)
            val sizeCol = cursor!!.getColumnIndexOrThrow(OpenableColumns.SIZE)
            cursor.moveToFirst()
            return cursor.getLong(sizeCol)
        } finally {
            cursor?.close()
        }
    }

    /**
     * Same pattern as getSize, applied to DATE_MODIFIED. MediaStore keeps that column in seconds
     * since the epoch, so callers multiply by 1000 for millisecond APIs.
     */
    @SuppressLint("NewApi")
    fun getLastModified(uri: Uri): Long {
        var cursor: Cursor? = null

        try {
            val cols = arrayOf(MediaStore.MediaColumns.DATE_MODIFIED)
            cursor = appContext.contentResolver.query(uri, cols, null, null, null)
            val modifiedCol = cursor!!.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)
            cursor.moveToFirst()
            return cursor.getLong(modifiedCol)
        } finally {
            cursor?.close()
        }

    }

    /**
     * Fills the package name into the web store template.
     */
    fun getGooglePlayLink(packageName: String): String {
        return String.format(LINK_GOOGLE_PLAY, packageName)
    }

    /**
     * Fills the package name into the market: scheme template, which is handled by a store app
     * rather than a browser.
     */
    fun getGoogleMaketLink(packageName: String): String {
        return String.format(LINK_GOOGLE_MAKET, packageName)
    }

    /**
     * A constant true; no version check takes place.
     */
    val isUpFromJellyBeanVersion: Boolean
        get() = true

    /**
     * True only for MEDIA_MOUNTED; a read-only mount returns false.
     */
    val isSDCardExist: Boolean
        get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /**
     * Get audio duration time
     *
     * @param path : path of audio file
     * @return : duration of audio file (milliseconds)
     */
    fun getAudioDurationTimeLong(path: String?): Long {
        // Prepares a MediaPlayer synchronously to read the duration in ms. A null or empty path,
        // or any exception during setup, gives 0. The finally block resets and releases the player
        // on every path, including the return of time.
        if (path == null || path.isEmpty()) return 0

        var mMediaPlayer: MediaPlayer? = null
        try {
            mMediaPlayer = MediaPlayer()
            mMediaPlayer!!.setDataSource(path)
            mMediaPlayer!!.prepare()
            val time = mMediaPlayer!!.duration.toLong()

            return time
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (mMediaPlayer != null) {
                mMediaPlayer!!.reset()
                mMediaPlayer!!.release()
            }
        }
        return 0
    }

    fun getTimeInGMT(): String {
        val localDate = Calendar.getInstance(Locale.getDefault()).time
        // Seventeen digits, the getLoginTime layout plus milliseconds, rendered in GMT rather than
        // the local zone.
        val date = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault())
        date.timeZone = TimeZone.getTimeZone("GMT")
        return date.format(localDate)
    }

    /**
     * Covers the whole text with one ClickableString span. EXCLUSIVE_EXCLUSIVE keeps text inserted
     * at either edge out of the span.
     */
    fun makeLinkSpan(text: CharSequence, listener: View.OnClickListener): SpannableString {
        val sp = SpannableString(text)
        val start = 0
        val end = text.length
        sp.setSpan(ClickableString(listener), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return sp
    }

    /**
     * Replaces each occurrence of format in tv's current text with span, keeping the text around
     * it. Each pass searches the text as it now stands, so format must be non-empty and must not
     * occur inside span. Text "Tap {x} here" with format "{x}" becomes "Tap " plus span plus "
     * here".
     */
    fun appendText(tv: TextView, format: String, span: SpannableString) {
        var text: CharSequence

        while (true) {
            text = tv.text
            val position = text.toString().indexOf(format)
            if (position < 0) {
                break
            }
            val after = text.subSequence(position + format.length, text.length)
            tv.text = tv.text.subSequence(0, position)
            tv.append(span)
            tv.append(after)
        }
    }

    /**
     * A ClickableSpan only receives taps while the TextView uses LinkMovementMethod, so spans from
     * makeLinkSpan need this. It is skipped when linksClickable is false.
     */
    fun focusableLink(tv: TextView) {
        if (tv.linksClickable) {
            tv.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * A case-insensitive substring test against each word DirtyWords holds for key. On the first
     * hit it shows an alert naming that word and returns true, so context must be able to host a
     * dialog. Because substrings count, the word "ab" matches "cab". Empty text returns false
     * before the list is loaded.
     */
    fun isContainDirtyWord(key: String, text: String, context: Context): Boolean {
        if (TextUtils.isEmpty(text)) {
            return false
        }
        val dirtyWords = DirtyWords.get()

        for (dW in dirtyWords.getDirtyWords(key)) {
            val content = text.toLowerCase()
            if (content.contains(dW.toLowerCase())) {
                val alertContent = context.resources.getString(R.string.dirty_word_alert_content)
                val msgError = String.format(alertContent, dW)
                DialogUtil.showAlertDialog(context, null, msgError)
                return true
            }
        }
        return false
    }

    /**
     * @param bitmap bitmap from camera
     * @return file holding the bitmap
     */
    fun createFileFromBitmap(bitmap: Bitmap?): File? {
        // Writes the bitmap as a JPEG at quality 100 to a temp file named temp_ plus the current
        // millisecond time. Any failure, including compress returning false or flush or close
        // failing, deletes the file and returns null.
        if (bitmap == null) {
            return null
        }
        //create a file to write bitmap data
        var f: File? = null
        var fos: FileOutputStream? = null
        try {
            val name = String.format("temp_%s", System.currentTimeMillis())
            f = StorageUtil.createFileTemp(MyApplication.get(), name)

            //write the bitmap in file
            fos = FileOutputStream(f)
            val written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            // Once compress has run, the bitmap is recycled whether or not the write succeeded, so
            // the caller must not draw it afterward.
            bitmap.recycle()
            if (!written) {
                throw IOException("Bitmap could not be written")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            f?.delete()
            f = null
        } finally {
            if (fos != null) {
                try {
                    fos.flush()
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    f?.delete()
                    f = null
                }
            }

        }
        return f
    }

    /**
     * Check that Google Play services is available.
     */
    fun checkPlayServices(context: Context): Boolean {
        // Any status code other than SUCCESS counts as unavailable, including states the user
        // could resolve by updating.
        val resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)
        return resultCode == ConnectionResult.SUCCESS
    }

    /**
     * This method gets the job name for the job id from the string array resources of the user's gender.
     *
     * @param jobId: job id.
     *
     */
    fun getJobName(jobId: Int): String {
        // Picks the male array when gender is exactly 0 and the female array for any other value.
        // An id outside 0..size-1 falls back to index 0, so only an empty array would still throw.
        val context = MyApplication.get()
        val prefs = UserPrefs.get()
        val jobs = context.resources.getStringArray(
                if (prefs.gender == 0)
                    R.array.job_male
                else
                    R.array.job_female)

        val jobIdTemp = if (jobId < 0 || jobId >= jobs.size) 0 else jobId
        return jobs[jobIdTemp]
    }

    /**
     * null, empty and whitespace-only strings count as empty, since trim removes every character
     * for which Kotlin's isWhitespace is true.
     */
    fun isEmpty(str: String?): Boolean {
        return if (str == null || str.trim() == "") {
            true
        } else false
    }

    /**
     * The VIEW intent is restricted to the package given to setPackage, so startActivity throws
     * ActivityNotFoundException when that app is not installed.
     */
    fun openGoogleplay(link: String?, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(link)
        intent.setPackage("com.android.vending")
        context.startActivity(intent)
    }

    /**
     * FLAG_IMMUTABLE exists only from API 23, hence the check. From API 31 every PendingIntent
     * must state its mutability, and this supplies the immutable choice on top of the caller's
     * flags.
     */
    fun getPendingIntentFlags(flags: Int): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags or PendingIntent.FLAG_IMMUTABLE
        } else {
            flags
        }
    }

    /**
     * Forwards clicks to the listener. super.updateDrawState runs first, and its link color and
     * underline are then replaced with colorPrimary and no underline.
     */
    private class ClickableString(var mListener: View.OnClickListener) : ClickableSpan() {
        override fun onClick(widget: View) {
            mListener.onClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ContextCompat.getColor(MyApplication.get(), R.color.colorPrimary)
            ds.isUnderlineText = false
        }
    }
}
