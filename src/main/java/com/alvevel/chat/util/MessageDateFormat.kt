/*
 * Converts between Date and a fixed-width 17-digit local-time string made of year, month, day,
 * hour, minute, second and millisecond fields. parse slices the fields at fixed positions. On any
 * exception it falls back to parseBackup, which drops the milliseconds and returns the current
 * time if that also fails. format builds the same layout with zero-padded fields.
 */
package com.alvevel.chat.util

import com.base.utils.AppLog

import java.util.Date

object MessageDateFormat {
    fun parse(yyyyMMddHHmmssSSS: String?): Date? {
        try {
            if (!yyyyMMddHHmmssSSS.isNullOrEmpty()) {
                // Date's constructor takes years since 1900 and zero-based months, so
                // "20240305..." becomes year 124 and month 2.
                val year = yyyyMMddHHmmssSSS.substring(0, 4).toInt() - 1900
                val month = yyyyMMddHHmmssSSS.substring(4, 6).toInt() - 1
                val day = yyyyMMddHHmmssSSS.substring(6, 8).toInt()
                val hour = yyyyMMddHHmmssSSS.substring(8, 10).toInt()
                val minute = yyyyMMddHHmmssSSS.substring(10, 12).toInt()
                val second = yyyyMMddHHmmssSSS.substring(12, 14).toInt()
                val msec = yyyyMMddHHmmssSSS.substring(14, 17).toInt()
                val d = Date(year, month, day, hour, minute, second)
                // The constructor has no millisecond argument, so milliseconds are added to the
                // epoch time afterwards.
                d.time = d.time + msec
                return d
            }
        } catch (e: Exception) {
            AppLog.e(e)
            // A 14-character string fails at substring(14, 17) and is parsed again here without
            // milliseconds.
            return parseBackup(yyyyMMddHHmmssSSS)
        }
        // Null or empty input returns null and never reaches the fallback.
        return null
    }

    private fun parseBackup(yyyyMMddHHmmss: String?): Date? {
        return yyyyMMddHHmmss?.let {
            try {
                val year = yyyyMMddHHmmss.substring(0, 4).toInt() - 1900
                val month = yyyyMMddHHmmss.substring(4, 6).toInt() - 1
                val day = yyyyMMddHHmmss.substring(6, 8).toInt()
                val hour = yyyyMMddHHmmss.substring(8, 10).toInt()
                val minute = yyyyMMddHHmmss.substring(10, 12).toInt()
                val second = yyyyMMddHHmmss.substring(12, 14).toInt()
                Date(year, month, day, hour, minute, second)
            } catch (e: Exception) {
                AppLog.e(e)
                // On failure this returns the current time instead of null.
                Date()
            }
        }
    }

    fun format(d: Date?): String? {
        return d?.let {
            "${(it.year + 1900)}${
                format2DNumber(it.month + 1)
            }${format2DNumber(it.date)}${format2DNumber(it.hours)}${format2DNumber(it.minutes)}${format2DNumber(it.seconds)}${
                getMillisecond(d)
            }"
        }
    }

    fun format(date: Long): String? {
        return format(Date(date))
    }

    private fun getMillisecond(d: Date): String {
        // The remainder is negative before the epoch, so 1000 is added: -1500 % 1000 = -500
        // becomes 500.
        val tmp = (d.time % 1000).toInt()
        return format3DNumber(if (tmp >= 0) tmp else tmp + 1000)
    }

    /**
     * Only values 0 to 9 are padded, for example 7 becomes "07".
     */
    private fun format2DNumber(n: Int): String {
        return if (n > 9) {
            n.toString()
        } else {
            "0$n"
        }
    }

    private fun format3DNumber(n: Int): String {
        return when {
            n < 10 -> {
                "00$n"
            }

            n < 100 -> {
                "0$n"
            }

            else -> {
                n.toString()
            }
        }
    }
}
