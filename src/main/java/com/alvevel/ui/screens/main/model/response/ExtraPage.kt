package com.alvevel.ui.screens.main.model.response

/**
 * One extra page of the main screen (get_ext_page). Its fields come with the screen that shows
 * them.
 */
class ExtraPage
