/*
 * Extension checks that tell whether a fragment is the buzz list or buzz detail screen. They read
 * the same review flag as NavigationHelper, so they match the class it would build; for example, a
 * BuzzFragment gives false while the flag is set.
 */
@file:JvmName("NavigationHelperKt")

package com.alvevel

import androidx.fragment.app.Fragment
import com.alvevel.prefers.ReviewPrefs
import com.alvevel.ui.screens.buzz.view.BuzzFragment
import com.alvevel.ui.screens.buzzdetail.view.BuzzDetailFragment
import com.alvevel.ui.screens.oldbuzz.details.OldBuzzDetailAlvevelFragment
import com.alvevel.ui.screens.oldbuzz.view.OldBuzzAlvevelFragment

val Fragment.isBuzzFragment: Boolean
    get() = if (ReviewPrefs.get().isAlvevelPassReview()) {
        this is OldBuzzAlvevelFragment
    } else {
        this is BuzzFragment
    }

val Fragment.isBuzzDetailFragment: Boolean
    get() = if (ReviewPrefs.get().isAlvevelPassReview()) {
        this is OldBuzzDetailAlvevelFragment
    } else {
        this is BuzzDetailFragment
    }
