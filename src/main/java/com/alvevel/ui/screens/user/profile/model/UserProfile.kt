package com.alvevel.ui.screens.user.profile.model

/**
 * Super Class for Basic information and user information
 */
open class UserProfile
