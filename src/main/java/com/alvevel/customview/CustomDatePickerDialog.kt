package com.alvevel.customview

import android.app.DatePickerDialog
import android.content.Context
import com.alvevel.UserConst
import java.util.Calendar

/**
 * The birthday picker: it offers no date later than the day a user turns UserConst.MIN_USER_AGE
 * today, so only adults can be picked.
 */
class CustomDatePickerDialog(
    context: Context,
    year: Int,
    monthOfYear: Int,
    dayOfMonth: Int,
    onDateSetListener: OnDateSetListener
) : DatePickerDialog(context, onDateSetListener, year, monthOfYear, dayOfMonth) {

    init {
        val latestBirthday = Calendar.getInstance()
        latestBirthday.add(Calendar.YEAR, -UserConst.MIN_USER_AGE)
        datePicker.maxDate = latestBirthday.timeInMillis
    }
}
