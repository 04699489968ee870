/*
 * Hands out the tutorial step list for each screen. It builds the list on the first request and
 * caches it by screen. Later requests return the same cached list after resetting every step in
 * it, so the step objects are reused but their target index and rects start fresh. Each screen's
 * list currently holds exactly one step.
 */
package com.alvevel.ui.tutorial

import com.alvevel.ui.tutorial.callsetting.TutorialCallSettingStep
import com.alvevel.ui.tutorial.meetpeople.TutorialTopStep
import com.alvevel.ui.tutorial.profile.TutorialProfileStep
import com.alvevel.ui.tutorial.template.TutorialTemplateStep

object TutorialFactory {
    /**
     * Cache of built step lists keyed by screen. It lives as long as the process, since this is an
     * object.
     */
    private val maps = HashMap<TutorialScreen, List<TutorialStep>>()

    fun getTutorialSteps(screen: TutorialScreen): List<TutorialStep> {
        // On a cache hit, each step's state is cleared before the list is reused, because init
        // only appends rects.
        maps[screen]?.let { steps ->
            steps.forEach { it.reset() }
            return steps
        }
        // The when is exhaustive over the enum, so a new TutorialScreen value must get a branch
        // here.
        return when (screen) {
            TutorialScreen.USER_PROFILE -> {
                getUserProfileTutorial()
            }
            TutorialScreen.TOP -> {
                getMeetPeopleTutorial()
            }
            TutorialScreen.CALL_SETTING -> {
                getCallSettingTutorial()
            }
            TutorialScreen.TEMPLATE -> {
                getTemplateTutorial()
            }
        }.also {
            // Only the first build for a screen is stored. Later calls take the cache path above.
            maps[screen] = it
        }
    }

    private fun getUserProfileTutorial(): MutableList<TutorialStep> {
        val list = mutableListOf<TutorialStep>()
        list.add(TutorialProfileStep())
        return list
    }

    private fun getMeetPeopleTutorial(): MutableList<TutorialStep> {
        val list = mutableListOf<TutorialStep>()
        list.add(TutorialTopStep())
        return list
    }

    private fun getCallSettingTutorial(): MutableList<TutorialStep> {
        val list = mutableListOf<TutorialStep>()
        list.add(TutorialCallSettingStep())
        return list
    }

    private fun getTemplateTutorial(): MutableList<TutorialStep> {
        val list = mutableListOf<TutorialStep>()
        list.add(TutorialTemplateStep())
        return list
    }

    enum class TutorialScreen {
        TOP,
        USER_PROFILE,
        TEMPLATE,
        CALL_SETTING
    }
}
