/*
 * Builds the seven pages of a top-of-screen tutorial for a ViewPager, inflating one layout per
 * position and wiring its buttons to callbacks passed in by the owner. Pages 3 to 5 start with
 * their focus marker hidden, so the owner can reveal and place it once it knows where the
 * highlighted target is. Page 6 calls the free-point API itself and switches between its own
 * success and failure panels, while its cancel-style buttons only forward to the cancel callback.
 */
package com.alvevel.ui.tutorial.meetpeople

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.ui.models.GetFreePointRequest

class TutorialTopAdapter(
    private val buttonOkClick: () -> Unit,
    private var btnCancelClick: () -> Unit,
    private val actionWebView: () -> Unit,
    private val goToChat: () -> Unit
) : PagerAdapter() {

    /**
     * Page count reported to the ViewPager; positions 0 to 6 each have their own case in
     * getViewFromIndex.
     */
    private val NUMBER_STEP = 7

    /**
     * instantiateItem returns the page view itself as the key, so comparing the view with that key
     * is enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return NUMBER_STEP
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = getViewFromIndex(container, position)
        // The pager does not attach the page itself, so the adapter adds it to the container
        // before returning it.
        container.addView(view)
        return view
    }

    private fun getViewFromIndex(container: ViewGroup, position: Int): View {

        val inflater = LayoutInflater.from(container.context)

        // Positions 3 to 6 use layouts step_6 to step_9; the fallback branch returns the first
        // page's layout for any position outside 0 to 6.
        when (position) {
            0 -> return inflater.inflate(R.layout.layout_top_tutorial_step_1, container, false)
            1 -> return inflater.inflate(R.layout.layout_top_tutorial_step_2, container, false)
            2 -> return inflater.inflate(R.layout.layout_top_tutorial_step_3, container, false).apply {
                findViewById<View>(R.id.btGetPoint).setOnClickListener { buttonOkClick() }
                findViewById<View>(com.alvevel.alvevel.R.id.btnCancel).setOnClickListener { btnCancelClick() }

            }
            3 -> {
                val view = inflater.inflate(R.layout.layout_top_tutorial_step_6, container, false)
                view.findViewById<View>(R.id.focusArrow).visibility = View.INVISIBLE
                return view
            }
            4 -> {
                val view = inflater.inflate(R.layout.layout_top_tutorial_step_7, container, false)
                view.findViewById<View>(R.id.focusView).visibility = View.INVISIBLE
                return view
            }
            5 -> {
                val view = inflater.inflate(R.layout.layout_top_tutorial_step_8, container, false)
                view.findViewById<View>(R.id.focusChat).visibility = View.INVISIBLE
                return view
            }
            6 -> {
                val view = inflater.inflate(R.layout.layout_top_tutorial_step_9, container, false).apply {
                    findViewById<View>(R.id.btGetPoint).setOnClickListener {
                        // On an API error only a toast is shown and the request panel stays as it
                        // is, so the user can press the button again.
                        MyApplication.get().api.getFreePoint("getFreePoint", GetFreePointRequest(), { status, error ->
                            Toast.makeText(context, R.string.action_is_not_performed, Toast.LENGTH_SHORT).show()
                        }, { status, response ->
                            buttonOkClick.invoke()
                            // On success the cancel-free callback runs first, then the request
                            // panel is hidden and exactly one result panel is shown.
                            findViewById<View>(R.id.stepGetPoint).visibility = View.GONE
                            // A null data counts the same as false and shows the failure panel.
                            if (response.data?.isNewDevice == true) {
                                findViewById<View>(R.id.stepGetPointSuccess).visibility = View.VISIBLE
                                findViewById<View>(R.id.stepGetPointFail).visibility = View.GONE
                            } else {
                                findViewById<View>(R.id.stepGetPointSuccess).visibility = View.GONE
                                findViewById<View>(R.id.stepGetPointFail).visibility = View.VISIBLE
                            }
                        })
                    }
                    // Cancel, close and btnGoToGetFreePoint all end in the cancel callback; only
                    // btnSendChatNow leads to the chat callback.
                    findViewById<View>(com.alvevel.alvevel.R.id.btnCancel).setOnClickListener {
                        btnCancelClick()
                    }

                    findViewById<View>(R.id.btnSendChatNow).setOnClickListener {
                        goToChat()
                    }

                    findViewById<View>(R.id.closeStep).setOnClickListener {
                        btnCancelClick.invoke()
                    }

                    findViewById<View>(R.id.btnGoToGetFreePoint).setOnClickListener {
                        btnCancelClick()
                    }
                }
                return view
            }


            else       -> return inflater.inflate(R.layout.layout_top_tutorial_step_1, container, false)
        }
    }

    /**
     * Removes the view added in instantiateItem; the cast holds because every key this adapter
     * returns is the page view.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
