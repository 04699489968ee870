/*
 * Holds buzz filter state; the current month and year are read fresh on each access.
 */
package com.alvevel.ui.screens.buzz.model

import java.util.Calendar

class BuzzModel {
    /**
     * Calendar.MONTH counts from zero, so March gives 2 + 1 = 3.
     */
    val currentMonth: Int
        get() = Calendar.getInstance().get(Calendar.MONTH) + 1
    val currentYear: Int
        get() = Calendar.getInstance().get(Calendar.YEAR)
    var buzzFilterType = 1
    var selectedYear: Int = 0

}
