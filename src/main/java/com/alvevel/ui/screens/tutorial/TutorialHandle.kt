/*
 * Declares the two callbacks that a tutorial's host implements, neither returning anything.
 */
package com.alvevel.ui.screens.tutorial

interface TutorialHandle {
    fun clickLastTutorial()
    fun updateAccessPages()
}
