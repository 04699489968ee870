/*
 * Converts between date strings, Date objects and millisecond values, and builds relative "time
 * ago" labels and Japanese-style display dates. Server timestamps arrive as digit strings read as
 * GMT; they are parsed into Date values, placed in the device zone and compared with the current
 * time by one of the two getDifference overloads, which pick the largest fitting unit and add a
 * string resource as its suffix. Several SimpleDateFormat objects are shared fields whose time
 * zone is changed in place by the methods that use them, so each caller sets the zone before it
 * parses or formats. Parse failures mostly fall back to the current time, null, an empty string or
 * a "now" label rather than throwing.
 */
package com.base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.alvevel.MyApplication
import com.alvevel.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtil {

    val DATE_FORMAT = "yyyyMMddHHmmssSSS"
    /**
     * Shared parsers built once in init; methods reuse them instead of creating a new format per
     * call.
     */
    var YYYYMMDD: SimpleDateFormat
    var YYYYMMDD_DISPLAY: SimpleDateFormat
    /**
     * Uses Locale.US so digits parse the same on every device; getTimeUser, getDistanceTime and
     * related methods switch its zone to GMT before each parse.
     */
    var YYYYMMDDHHMMSS: SimpleDateFormat
    var yyyyMMddHHmmss: SimpleDateFormat

    val TIME_FORMAT = "HH:mm"
    val DATE_ONLY_WITH_SLASH_FORMAT = "yyyy/MM/dd"

    val DATE_ONLY_JP_FORMAT_SHORT = "MM月 dd日 HH:mm"

    val DATE_JP_FORMAT = "MM月dd日 HH時mm分"

    val DATE_FORMAT_SERVER = "yyyyMMddHHmmss"

    /**
     * Its zone is switched to GMT and back to the device zone by convertLocalDate, so its zone
     * after a call is the device zone.
     */
    var YYYYMMDDHHMMSSSSS: SimpleDateFormat

    init {
        YYYYMMDD = SimpleDateFormat("yyyyMMdd", Locale.getDefault())

        YYYYMMDD_DISPLAY = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

        YYYYMMDDHHMMSS = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)

        yyyyMMddHHmmss = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())

        YYYYMMDDHHMMSSSSS = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US)
    }

    val DATE_HEADER_CHAT = "MM月dd日(EEE)"

    /**
     * A null input gives the "now" label without parsing; otherwise the GMT timestamp is measured
     * against the current time, and a parse failure also gives "now".
     */
    fun getTimeUser(context: Context?, strLastLogin: String?, isFromSearchByName: Boolean = false): String? {
        var result: String? = null
        if (strLastLogin == null) {
            // Null when context is null, since the resource lookup goes through safe calls.
            return context?.resources?.getString(R.string.common_now)
        }
        try {
            val cal = Calendar.getInstance()
            // The server string carries no zone, so GMT is set on the shared parser to read it as
            // a GMT time.
            YYYYMMDDHHMMSS.timeZone = TimeZone.getTimeZone("GMT")
            val timeStamp: Date = YYYYMMDDHHMMSS.parse(strLastLogin)
            val calTimeStamp = Calendar.getInstance(TimeZone.getDefault())
            calTimeStamp.time = timeStamp
            result = getDifference(calTimeStamp, cal, isFromSearchByName)
        } catch (e: ParseException) {
            e.printStackTrace()
            result = context?.resources?.getString(R.string.common_now)
        }

        return result
    }

    /**
     * Same parse and comparison as getTimeUser, without the early return for a null input.
     */
    fun getTimeUserJapaneseTimeZone(context: Context?, strLastLogin: String?, isFromSearchByName: Boolean = false): String? {
        var result: String? = null
        try {
            val cal = Calendar.getInstance()
            YYYYMMDDHHMMSS.timeZone = TimeZone.getTimeZone("GMT")
            val timeStamp: Date = YYYYMMDDHHMMSS.parse(strLastLogin)
            val calTimeStamp = Calendar.getInstance(TimeZone.getDefault())
            calTimeStamp.time = timeStamp
            result = getDifference(calTimeStamp, cal, isFromSearchByName)
        } catch (e: ParseException) {
            e.printStackTrace()
            result = context?.resources?.getString(R.string.common_now)
        }

        return result
    }

    /**
     * Returns null rather than a "now" label when the string does not parse.
     */
    fun getLastTimeLoginJapaneseTimeZone(lastLoginTime: String, isFromSearchByName: Boolean = false): String? {
        var result: String? = null
        try {

            val cal = Calendar.getInstance()
            YYYYMMDDHHMMSS.timeZone = TimeZone.getTimeZone("GMT")
            val timeStamp: Date = YYYYMMDDHHMMSS.parse(lastLoginTime)
            val calTimeStamp = Calendar.getInstance(TimeZone.getDefault())
            calTimeStamp.time = timeStamp
            result = getDifference(calTimeStamp, cal, isFromSearchByName)
        } catch (e: ParseException) {
            e.printStackTrace()
            result = null
        }

        return result
    }

    /**
     * Picks the first unit whose whole count is at least one, from years down to minutes, and
     * joins the count with a suffix; isFromSearchByName selects the "within" wording instead of
     * the "ago" wording. A start later than the end gives a negative amount that passes no check
     * and yields "now".
     */
    fun getDifference(startDateTime: Calendar, endDateTime: Calendar, isFromSearchByName: Boolean = false): String {
        val myApplication = MyApplication.get()
        val startTimeInMillis = startDateTime.timeInMillis
        val endTimeInMillis = endDateTime.timeInMillis
        val amountTime = endTimeInMillis - startTimeInMillis

        val year_ago = if (isFromSearchByName) myApplication.getString(R.string.within_a_year) else myApplication.getString(R.string.time_year_ago)
        val month_ago = if (isFromSearchByName) myApplication.getString(R.string.within_a_month) else myApplication.getString(R.string.time_month_ago)
        val week_ago = if (isFromSearchByName) myApplication.getString(R.string.within_a_week) else myApplication.getString(R.string.time_week_ago)
        val day_ago = if (isFromSearchByName) myApplication.getString(R.string.within_a_day) else myApplication.getString(R.string.time_day_ago)
        val hour_ago = if (isFromSearchByName) myApplication.getString(R.string.within_hours) else myApplication.getString(R.string.time_hour_ago)
        val mimute_ago = if (isFromSearchByName) myApplication.getString(R.string.within_minute) else myApplication.getString(R.string.time_minute_ago)


        // Twenty-eight days in milliseconds, so one "month" is 28 days and one "year" is 12 × 28 =
        // 336 days; 400 days gives "1" plus the year suffix.
        val dayOfMonth = 2419200000L
        var temp = amountTime / (dayOfMonth * 12)
        if (temp >= 1) {
            return temp.toString() + year_ago
        }
        temp = amountTime / dayOfMonth
        if (temp >= 1) {
            return temp.toString() + month_ago
        }
        val weekday = 604800000
        // Example: 10 days is one whole week, so the result is "1" plus the week suffix, before
        // days are checked.
        var numberWeek = (amountTime / weekday).toInt()
        if (numberWeek >= 1) {
            return numberWeek.toString() + week_ago
        }

        val day = 86400000
        var numberDay = (amountTime / day).toInt()
        if (numberDay >= 1) {
            return numberDay.toString() + day_ago
        }

        val hour = 3600000
        var numberHour = (amountTime / hour).toInt()
        if (numberHour > 59) {
            return "1" + day_ago
        } else if (numberHour > 0) {
            // The hour count is rounded up: 90 minutes divides to 1 and is shown as "2" plus the
            // hour suffix.
            numberHour++
            return numberHour.toString() + hour_ago
        }

        val minute = 60000
        var numberMinute = (amountTime / minute).toInt()
        // Past 30 minutes the label already reads one hour: 45 minutes gives "1" plus the hour
        // suffix, 10 minutes gives "10" plus the minute suffix.
        if (numberMinute > 30) {
            return "1" + hour_ago
        } else if (numberMinute > 0) {
            return numberMinute.toString() + mimute_ago
        } else {
            return myApplication.getString(R.string.common_now)
        }

    }

    /**
     * Counts calendar years between the birthday and today in the device zone, less one if this
     * year's birthday is still ahead. Example: birth month 12, current month 6, year gap 24 gives
     * 23.
     */
    fun getAge(birthday: Date): Int {
        val cal: Calendar = Calendar.getInstance(Locale.getDefault())
        cal.time = birthday
        val bcalendar = Calendar.getInstance(Locale.getDefault())
        var age = bcalendar.get(Calendar.YEAR) - cal.get(Calendar.YEAR)
        if (cal.get(Calendar.MONTH) > bcalendar.get(Calendar.MONTH)
            || (cal.get(Calendar.MONTH) == bcalendar.get(Calendar.MONTH) && cal
                .get(Calendar.DAY_OF_MONTH) > bcalendar.get(Calendar.DAY_OF_MONTH))
        ) {
            age--
        }
        return age
    }

    /**
     * Returns null when the text does not match the given pattern.
     */
    fun getDateByFormat(data: String, simpleDateFormat: SimpleDateFormat): Date? {
        var date: Date? = null
        try {
            date = simpleDateFormat.parse(data)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return date
    }

    /**
     * Returns an empty string if formatting throws NullPointerException.
     */
    fun getDateByFormat(date: Date, simpleDateFormat: SimpleDateFormat): String {
        return try {
            simpleDateFormat.format(date)
        } catch (e: NullPointerException) {
            ""
        }
    }


    /**
     * An empty string compares the current time with itself and so yields the "now" label; a
     * ParseException from a non-empty string is not caught here and reaches the caller.
     */
    fun getDistanceTime(time: String, context: Context): String {
        val cal = Calendar.getInstance()
        val timeZone = TimeZone.getTimeZone("GMT")
        YYYYMMDDHHMMSS.timeZone = timeZone
        val timeStamp: Date
        if (TextUtils.isEmpty(time)) {
            return getDifference(context, cal, cal)
        } else {
            timeStamp = YYYYMMDDHHMMSS.parse(time)
            val calTimeStamp = Calendar.getInstance(TimeZone.getDefault())
            calTimeStamp.time = timeStamp
            return getDifference(context, calTimeStamp, cal)
        }
    }

    /**
     * Returns the current instant; a Date holds no zone, so the UTC zone set on the calendar does
     * not change the returned value.
     */
    fun getDateTimeInGMT(): Date {
        val cal = Calendar.getInstance()
        cal.timeZone = TimeZone.getTimeZone("UTC")
        return cal.time
    }

    fun getTimeStamp(date: Date): Long {
        val cal = Calendar.getInstance()
        cal.time = date
        return cal.timeInMillis
    }

    /**
     * Formats in the device zone with milliseconds, matching the pattern getDateFromTimeStamp and
     * convertTimeToMilisecond read back.
     */
    fun getTimeStampToString(date: Date): String {
        val sdf = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
        return sdf.format(date)
    }


    /**
     * An empty string is returned when the text does not match fromFormat.
     */
    fun convertFormatDateTime(time: String, fromFormat: String, toFormat: String): String {
        val sdf = SimpleDateFormat(fromFormat, Locale.getDefault())
        val sdf2 = SimpleDateFormat(toFormat, Locale.getDefault())
        val date: Date
        var result = ""
        try {
            date = sdf.parse(time)
            result = sdf2.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Reads the string as GMT and writes the same instant in the device zone with the same
     * pattern; null on a parse failure.
     */
    fun convertGMTtoLocale(time: String): String? {
        val format = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("GMT")

        try {
            val date = format.parse(time)

            val format2 = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
            format2.timeZone = TimeZone.getDefault()

            return format2.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * Convert local date time to GMT time ,return GMT date time
     */
    fun convertLocaleToGMT(time: String): String {
        // The parse happens before the zone changes, so the text is read in the device zone and
        // written in GMT; a parse failure returns the input unchanged.
        val format = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())

        try {
            val date = format.parse(time)

            format.timeZone = TimeZone.getTimeZone("GMT")

            return format.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            return time
        }

    }

    /**
     * Parse a local date time string (yyyyMMddHHmmssSSS) into milliseconds, 0 when it can't be parsed
     */
    fun convertTimeToMilisecond(time: String): Long {
        val format = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())

        try {
            val date = format.parse(time)
            return date.time
        } catch (e: ParseException) {
            return 0
        }

    }


    /**
     * format the date as yyyyMMddHHmmssSSS in the local time zone
     */

    fun convertLocalDate(date: Date?): String? {
        if (date == null) {
            return null
        }

        // Formatting and parsing in GMT gives back the same instant, which is then written in the
        // device zone; the shared format keeps the device zone afterwards.
        YYYYMMDDHHMMSSSSS.timeZone = TimeZone.getTimeZone("GMT")
        val dateConvert = YYYYMMDDHHMMSSSSS.format(date)
        var newDate: Date
        try {
            newDate = YYYYMMDDHHMMSSSSS.parse(dateConvert)
        } catch (e: ParseException) {
            // Falls back to the current time if the round trip fails to parse.
            newDate = Date()
            e.printStackTrace()
        }

        YYYYMMDDHHMMSSSSS.timeZone = TimeZone.getDefault()
        return YYYYMMDDHHMMSSSSS.format(newDate)
    }


    /**
     * return string in Display on Time Line
     */
    @SuppressLint("StringFormatMatches")
    fun getTimelineDif(startDateTime: Calendar, endDateTime: Calendar): String {
        val myApplication = MyApplication.get()
        val startTimeInMillis = startDateTime.timeInMillis
        val endTimeInMillis = endDateTime.timeInMillis
        val amountTime = endTimeInMillis - startTimeInMillis

        // check year between today and amount time
        val difYear = endDateTime.get(Calendar.YEAR) - startDateTime.get(Calendar.YEAR)

        if (difYear > 0) {
            return getTimelineAfterYear(startDateTime.time)
        }

        val hour = 3600000
        var numberHour = (amountTime / hour).toInt()

        if (numberHour >= 24) {
            return getTimeLineAfter24h(startDateTime.time)
        } else if (numberHour > 0) {
            // Example: 5 hours 10 minutes divides to 5 and is shown as "6" plus the hour suffix.
            numberHour++
            return numberHour.toString() + myApplication.getString(R.string.time_hour_ago)
        }

        val minute = 60000
        val numberMinute = (amountTime / minute).toInt()
        if (numberMinute > 30) {
            return "1" + myApplication.getString(R.string.time_hour_ago)
        } else if (numberMinute > 0) {
            return numberMinute.toString() + myApplication.getString(R.string.time_minute_ago)
        } else {
            return myApplication.getString(R.string.common_now)
        }

    }

    /**
     * format time 24h to Display : 03月 31日 15:30
     */

    private fun getTimeLineAfter24h(date: Date): String {
        // Formats in the device zone; Locale.US keeps the digits Western while the 月 and 日
        // literals come from the pattern.
        val format = SimpleDateFormat(DATE_ONLY_JP_FORMAT_SHORT, Locale.US)

        return format.format(date)
    }

    /**
     * format time when after year : 2016/06/30
     */
    private fun getTimelineAfterYear(date: Date): String {
        val format = SimpleDateFormat(DATE_ONLY_WITH_SLASH_FORMAT, Locale.US)

        return format.format(date)
    }

    /**
     * Reads the string in the device zone; a parse failure gives the current time instead of
     * throwing.
     */
    fun getDateFromTimeStamp(timeStamp: String): Date {
        val sdf = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
        try {
            return sdf.parse(timeStamp)
        } catch (e: ParseException) {
            e.printStackTrace()
            return Calendar.getInstance().time
        }

    }

    fun getTitleForHeaderInListView(date: Date): String {
        // Locale.JAPAN makes the EEE field a Japanese weekday name.
        val format = SimpleDateFormat(DATE_HEADER_CHAT, Locale.JAPAN)

        return format.format(date)
    }

    /**
     * True only when newTime falls on a later calendar day than lastTime in the device zone; the
     * same day or any earlier time gives false. Example: 23:50 and 00:10 of the next day gives
     * true, although only 20 minutes passed.
     */
    fun checkGreaterThenDay(lastTime: Long, newTime: Long): Boolean {
        val lastLoginDate = Date(lastTime)
        val newMessDate = Date(newTime)
        val cal1 = Calendar.getInstance()
        cal1.time = lastLoginDate
        val cal2 = Calendar.getInstance()
        cal2.time = newMessDate

        val lastTimeYear = cal1.get(Calendar.YEAR)
        val newTimeYear = cal2.get(Calendar.YEAR)
        if (lastTimeYear == newTimeYear) {
            if (cal1.get(Calendar.DAY_OF_YEAR) < cal2.get(Calendar.DAY_OF_YEAR)) {
                return true
            }
        } else if (lastTimeYear < newTimeYear) {
            return true
        }

        return false
    }

    /**
     * Parse a GMT date time string (yyyyMMddHHmmss) into a date, the current date when it can't be parsed
     */
    fun convertLocaleToGMTNotMiliseconds(time: String): Date? {
        val format = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())

        format.timeZone = TimeZone.getTimeZone("GMT")
        try {
            return format.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
            return Date()
        }

    }


    /**
     * return string in Display on Time Line
     */
    fun getDifference(context: Context, startDateTime: Calendar, endDateTime: Calendar): String {
        val startTimeInMillis = startDateTime.timeInMillis
        val endTimeInMillis = endDateTime.timeInMillis
        val amountTime = endTimeInMillis - startTimeInMillis

        val dayOfMonth = 2419200000L
        var numberYear = amountTime / (dayOfMonth * 12)
        if (numberYear >= 1) {
            return numberYear.toString() + context.getString(R.string.year_ago)
        }

        numberYear = amountTime / dayOfMonth
        if (numberYear >= 1) {
            return numberYear.toString() + context.getString(R.string.month_ago)
        }
        val weekday = 604800000
        var numberWeek = (amountTime / weekday).toInt()
        if (numberWeek >= 1) {
            return numberWeek.toString() + context.getString(R.string.week_ago)
        }

        val day = 86400000
        var numberDay = (amountTime / day).toInt()
        if (numberDay >= 1) {
            return numberDay.toString() + context.getString(R.string.day_ago)
        }
        val hour = 3600000
        var numberHour = (amountTime / hour).toInt()
        if (numberHour > 59) {
            return "1" + context.getString(R.string.day_ago)
        } else if (numberHour > 0) {
            // Rounds up as in the other overload: 2 hours 30 minutes gives "3" plus the hour
            // suffix.
            numberHour++
            return numberHour.toString() + context.getString(R.string.hour_ago)
        }

        val minute = 60000
        var numberMinute = (amountTime / minute).toInt()
        if (numberMinute > 30) {
            return "1" + context.getString(R.string.hour_ago)
        } else if (numberMinute > 0) {
            return numberMinute.toString() + context.getString(R.string.minute_ago)
        } else {
            return context.getString(R.string.common_now)

        }
    }

    /**
     * The input has minute precision and is read as GMT; a parse failure uses the current time.
     * The output uses the caller's pattern in the device zone with Japanese locale names.
     */
    fun convertDateToJapanDate(template: String, datesString: String): String {

        var formatFrom = SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault())
        formatFrom.timeZone = TimeZone.getTimeZone("GMT")
        var dateDashboard = try {
            formatFrom.parse(datesString)
        } catch (e: ParseException) {
            e.printStackTrace()
            Date()
        }

        return SimpleDateFormat(template, Locale.JAPAN).format(dateDashboard)
    }

    /**
     * An empty string for null; otherwise the Z field gives the numeric offset, which is +0000
     * because the zone is GMT.
     */
    fun getTimeInGMTSupportLogin(date: Date?): String {
        if (date == null) {
            return ""
        }
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("GMT")
        return format.format(date)
    }

    /**
     * Uses the time zone already set on the given format.
     */
    fun getCurrentDate(dateFormat: SimpleDateFormat): String {
        var calendar = Calendar.getInstance(Locale.getDefault())

        return dateFormat.format(calendar.time)
    }

    /**
     * A null or empty string gives the current time; otherwise the GMT timestamp moved one
     * calendar day ahead in the device zone, or the current time if parsing fails.
     */
    fun getNextDateFromServer(data: String?): Date {
        if (data?.isEmpty() != false) {
            return Date()
        }
        try {
            val sdf = SimpleDateFormat(DATE_FORMAT_SERVER, Locale.getDefault())
            sdf.timeZone = TimeZone.getTimeZone("GMT")
            val date = sdf.parse(data)
            val cal = Calendar.getInstance()
            cal.time = date
            cal.add(Calendar.DATE, 1)
            return cal.time
        } catch (e: Exception) {
            e.printStackTrace()
            return Date()
        }
    }

    /**
     * The earliest allowed birth time in milliseconds, 120 years before now.
     */
    fun getMinDateAge(): Long {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        calendar.add(Calendar.YEAR, -120)
        return calendar.time.time
    }

    /**
     * The latest allowed birth time, 18 years before now, so anyone born after it is under 18.
     */
    fun getMaxDateAge(): Long {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        calendar.add(Calendar.YEAR, -18)
        return calendar.time.time
    }
}
