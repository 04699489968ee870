package com.base.utils

import com.alvevel.Const

/**
 * Checks of what the user types.
 */
object ValidateUtil {
    /**
     * An address of the app's email format (Const.mEmailPatten) and at most Const.MAX_EMAIL_lENGTH
     * characters.
     */
    fun isValidEmail(email: String?): Boolean {
        if (email == null || email.length > Const.MAX_EMAIL_lENGTH) return false
        return Const.mEmailPatten.matcher(email).matches()
    }
}
