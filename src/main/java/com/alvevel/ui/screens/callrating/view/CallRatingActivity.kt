/*
 * A call-rating screen lets the user give a star rating and a text comment, and it acts as the
 * passive view for a presenter. Each input is forwarded to the presenter: text edits, rating
 * changes, the close tap and the submit tap. The presenter answers through updateRemainText,
 * enableSubmitButton, disableSubmitButton and closeRatingDialog. The presenter must exist before
 * the views are initialised, because the listeners call it. A local broadcast with ACTION_CLOSE
 * lets other code close the screen while the receiver is registered, from onCreate to onDestroy.
 */
package com.alvevel.ui.screens.callrating.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.base.activities.BaseAppActivity
import com.base.utils.AppLog
import com.alvevel.R
import com.alvevel.ui.screens.callrating.CallRatingContract
import com.alvevel.ui.screens.callrating.presenter.CallRatingPresenter
import com.willy.ratingbar.BaseRatingBar

class CallRatingActivity : BaseAppActivity(), CallRatingContract.View {

    /**
     * After every edit, the whole comment text and the length limit go to the presenter, so it can
     * work out the remaining-character count.
     */
    private val contentCountDown = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            presenter.onContentChanged(s.toString(), contentMaxLength)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

    }

    /**
     * Only ACTION_CLOSE is handled, and any other action is ignored. It takes the same close path
     * as tapping the close icon.
     */
    private val closeDialogReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ACTION_CLOSE -> presenter.closeDialog()
            }
        }
    }

    /**
     * This is read lazily so that resources are accessed only after the activity is attached.
     */
    private val contentMaxLength by lazy {
        resources.getInteger(R.integer.call_rating_content_max_length)
    }
    private val femaleId by lazy {
        // A missing extra becomes an empty string rather than null.
        intent?.getStringExtra(EXTRA_FEMALE_ID).orEmpty()
    }

    companion object {
        fun start(context: Context,
                  femaleId: String) {
            Intent(context, CallRatingActivity::class.java).run {
                putExtra(EXTRA_FEMALE_ID, femaleId)
                context.startActivity(this)
            }
        }

        private const val EXTRA_FEMALE_ID = "female_id"

        /**
         * This is public so that other components can send it through LocalBroadcastManager to
         * close an open rating screen.
         */
        const val ACTION_CLOSE = "CallRating.ActionClose"
    }

    private lateinit var mPresenter: CallRatingPresenter
    override fun getPresenter(): CallRatingContract.Presenter = mPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The orientation is locked to portrait on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        AppLog.d("CallRatingActivity#onCreate")
        setContentView(R.layout.activity_call_rating)
        // The order matters here: initViews and initActions dereference the lateinit presenter and
        // would throw if it were not yet assigned.
        initPresenter(savedInstanceState)
        initViews()
        initActions()
        val filter =
                IntentFilter(ACTION_CLOSE)
        LocalBroadcastManager.getInstance(this).registerReceiver(closeDialogReceiver, filter)
    }

    private fun initViews() {
        // Empty content is passed in so that the presenter can show the initial remaining count
        // before any typing. For example, with a limit of 200 and no text, the count shown should
        // be the full limit.
        presenter.onContentChanged("", contentMaxLength)
    }

    private fun initActions() {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            presenter.closeDialog()
        }
        findViewById<EditText>(R.id.etComment).addTextChangedListener(contentCountDown)
        findViewById<BaseRatingBar>(R.id.ratingBar).setOnRatingChangeListener { _, rating, _ ->
            presenter.onRatingChanged(rating.toInt())
        }
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            // The comment and rating are read from the views at tap time, together with the
            // femaleId taken from the launching intent.
            presenter.submit(findViewById<EditText>(R.id.etComment).text.toString(),
                    findViewById<BaseRatingBar>(R.id.ratingBar).rating.toInt(), femaleId)
        }
    }


    private fun initPresenter(savedInstanceState: Bundle?) {
        mPresenter = CallRatingPresenter(api)
        presenter.initPassiveView(this)
        presenter.onCreate(savedInstanceState)
    }

    override fun closeRatingDialog() {
        finish()
    }

    override fun updateRemainText(remainCount: Int) {
        findViewById<TextView>(R.id.tvRemainChar).text = "$remainCount"
    }

    override fun enableSubmitButton() {
        findViewById<Button>(R.id.btnSubmit).run {
            isEnabled = true
            alpha = 1f
        }
    }

    override fun disableSubmitButton() {
        findViewById<Button>(R.id.btnSubmit).run {
            isEnabled = false
            alpha = 0.6f
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The presenter's state is written after the base class saves its own state.
        presenter.onSavedInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The watcher and receiver are detached here, so edits or close broadcasts can no longer
        // reach the presenter after it is destroyed.
        findViewById<EditText>(R.id.etComment).removeTextChangedListener(contentCountDown)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                closeDialogReceiver)
        presenter.onDestroy()
    }

    override val isBlockScreenRecord: Boolean get() {
        // This is always true for this screen.
        return true
    }
}
