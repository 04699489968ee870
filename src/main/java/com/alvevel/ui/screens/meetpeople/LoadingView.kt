package com.alvevel.ui.screens.meetpeople

import com.alvevel.customview.MeetPeopleLoadingView

/**
 * The loading row of the people lists is the spinning view of com.alvevel.customview.
 */
typealias LoadingView = MeetPeopleLoadingView
