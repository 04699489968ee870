/*
 * Runs a sequence of TutorialSteps on a FrameWithHole and reports the outcome to a
 * TutorialCallBack. After setSteps, start shows the frame and waits off the main thread until it
 * is on screen. Then, on the main thread, it initialises the current step with its target views
 * and shows its content and holes. Steps report user choices through action, which redraws, resets
 * or ends the tutorial and forwards the action to the callback. reset keeps the frame and callback
 * for reuse, while clear detaches both; saved state holds only the index and running flag.
 */
package com.alvevel.ui.tutorial

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import com.alvevel.ui.tutorial.meetpeople.TutorialTopStep

class Tutorial(
    private var frameWithHole: FrameWithHole?,
    private var callBack: TutorialCallBack?
) : TutorialStep.TutorialStepCallBack {
    interface TutorialCallBack {
        fun onTutorialEnd()
        fun tutorialAction(action: Int, step: Int)
        /**
         * The result is handed unchanged to the step's init.
         */
        fun getTarget(step: Int): List<View?>?
    }

    var isRunning = false
        private set
    private val steps: ArrayList<TutorialStep> = ArrayList()

    /**
     * Assigned only by reset, clear and restoreState in this class; ACTION_NEXT is forwarded to
     * the callback together with it.
     */
    var curStep = 0
        private set


    /**
     * Copies the elements, so later changes to the caller's list do not affect the running
     * tutorial.
     */
    fun setSteps(steps: List<TutorialStep>) {
        this.steps.clear()
        this.steps.addAll(steps)
    }

    fun start() {
        frameWithHole?.let {
            isRunning = true
            it.visibility = View.VISIBLE
            // Polls every 500 ms until the frame is shown; if clear nulls the frame meanwhile,
            // null == false is false and the loop ends.
            val backgroundThread = Thread {
                while (frameWithHole?.isShown == false) {
                    SystemClock.sleep(500) // wait until the frame is shown
                }
                val mainThread = Handler(Looper.getMainLooper())
                // Step setup touches views, so it is posted to the main thread. Past the end, for
                // example curStep 3 with 3 steps or 0 after clear emptied the list, only
                // onTutorialEnd is called.
                mainThread.post {
                    if (curStep < steps.size) {
                        prepareStep()
                        showTutorial()
                    } else {
                        callBack?.onTutorialEnd()
                    }
                }
            }
            backgroundThread.start()
        }
    }

    /**
     * Requires a frame: the view and frame go to the step's updateRect for the given index, then
     * the frame rereads the step's overlays to redraw.
     */
    fun updateTarget(index: Int, view: View) {
        val step = steps[curStep]
        step.updateRect(index, view, frameWithHole!!)
        frameWithHole?.setOverlay(steps[curStep])
    }

    fun setOverLay() {
        frameWithHole?.setOverlay(steps[curStep])
    }

    /**
     * Delegates only when the current step is a TutorialTopStep; other steps ignore the call.
     */
    fun forwardGet() {
        when (val step = steps[curStep]) {
            is TutorialTopStep -> {
                (step as? TutorialTopStep)?.forwardGet()
            }
        }
    }

    /**
     * Guarded by isRunning, so calls after reset or clear, which empty the step list, do nothing.
     */
    fun refresh(index: Int, view: View) {
        if (isRunning) {
            updateTarget(index, view)
        }
    }

    /**
     * If the step's init returns false, the tutorial is reset and ended, but only when a callback
     * exists.
     */
    private fun prepareStep() {
        val step = steps[curStep]
        val targetView = callBack?.getTarget(curStep)
        frameWithHole?.let {
            if (!step.init(
                    it, targetView, this
                ) && callBack != null
            ) {
                reset()
                callBack?.onTutorialEnd()
            }
        }
    }

    private fun showTutorial() {
        frameWithHole?.let {
            // Shows the frame again if it was hidden between start and this posted block.
            if (it.visibility != View.VISIBLE) {
                it.visibility = View.VISIBLE
            }
            it.addTutorialView(steps[curStep])
            it.setOverlay(steps[curStep])
        }
    }

    fun clear() {
        frameWithHole?.clear()
        frameWithHole = null
        callBack = null
        curStep = 0
        steps.clear()
        isRunning = false
    }

    /**
     * Unlike clear, keeps the frame and callback so new steps can be set and started again. Each
     * step's targetIndex is zeroed before the list is dropped, so step objects used again start
     * from index 0.
     */
    fun reset() {
        frameWithHole?.clear()
        curStep = 0
        for (step in steps) {
            step.targetIndex = 0
        }
        steps.clear()
        isRunning = false
    }

    /**
     * Null bundles are ignored here and in restoreState; missing keys restore as step 0 and not
     * running.
     */
    fun saveState(outState: Bundle?) {
        if (outState == null) return
        outState.putInt(ARGS_CURRENT_STEP, curStep)
        outState.putBoolean(ARGS_IS_RUNNING, isRunning)
    }

    fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) return
        curStep = savedInstanceState.getInt(ARGS_CURRENT_STEP)
        isRunning = savedInstanceState.getBoolean(ARGS_IS_RUNNING)
    }

    /**
     * CHANGE_TARGET redraws the current step's holes and forwards the step argument. CLOSE resets
     * and ends; WEBVIEW and CHAT_NOW also forward after ending. MEET_PP ends and forwards without
     * reset, so the frame and steps stay. Any other action, ACTION_NEXT included, is forwarded
     * with curStep instead of the step argument.
     */
    override fun action(action: Int, step: Int) {
        when (action) {
            ACTION_CHANGE_TARGET -> {
                frameWithHole?.setOverlay(steps[curStep])
                callBack?.tutorialAction(action, step)
            }

            ACTION_CLOSE -> {
                reset()
                callBack?.onTutorialEnd()
            }

            ACTION_GO_TO_WEBVIEW, ACTION_GO_CHAT_NOW -> {
                reset()
                callBack?.onTutorialEnd()
                callBack?.tutorialAction(action, step)
            }

            ACTION_GO_MEET_PP -> {
                callBack?.onTutorialEnd()
                callBack?.tutorialAction(action, step)
            }

            else -> callBack?.tutorialAction(action, curStep)
        }
    }

    /**
     * Removes the holes but keeps the current content view on screen.
     */
    override fun clearOverlay() {
        frameWithHole?.clearOverLay()
    }

    companion object {
        const val TUTORIAL_NONE = 0 // no tutorial
        const val TUTORIAL_TOP = 1
        const val TUTORIAL_USER_PROFILE = 2
        const val TUTORIAL_TEMPLATE = 3
        const val TUTORIAL_CALL_SETTING = 4
        const val ACTION_NONE = 0 // no action has perform
        const val ACTION_CLOSE = 1 // close the tutorial and do nothing
        const val ACTION_NEXT = 2
        const val ACTION_CHANGE_TARGET = 3
        const val ACTION_GO_TO_WEBVIEW = 4 // perform the action which is go to webview
        const val ACTION_GO_CHAT_NOW = 5
        const val ACTION_GO_MEET_PP = 6
        private const val ARGS_CURRENT_STEP = "args_current_step"
        private const val ARGS_IS_RUNNING = "args_is_running"
    }
}
