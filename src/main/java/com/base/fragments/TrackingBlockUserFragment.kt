/*
 * Base fragment that listens for local block and unblock broadcasts and passes the user id and
 * flag to its subclass. The receiver is registered in onViewCreated and unregistered in
 * onDestroyView, so updates arrive only while the view exists.
 */
package com.base.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.alvevel.MyApplication

abstract class TrackingBlockUserFragment : BaseAppFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerBlockUserReceiver()
    }

    private var mBlockUserReceiver: BroadcastReceiver? = null
    private fun registerBlockUserReceiver() {
        // The receiver is created and registered only when the navigation manager has an active
        // page. Otherwise this fragment gets no block updates.
        if (navigationManager?.activePage != null) {
            mBlockUserReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Checks the action again, reads the flag with false as the default, and drops
                    // a broadcast that has no user id.
                    if (intent.action == "action_message_cmd_block_or_unblock") {
                        val userId = intent.getStringExtra("extra_friend_id_bl_or_unbl")
                        val isBlockUser = intent.getBooleanExtra("extra_is_bl_or_unbl", false)
                        if (userId != null) {
                            handleBlockUserWhenRecieverFrBroadcast(userId, isBlockUser)
                        }
                    }
                }
            }
            if (mBlockUserReceiver != null) {
                val intentFilter = IntentFilter("action_message_cmd_block_or_unblock")
                LocalBroadcastManager.getInstance(MyApplication.get().applicationContext).registerReceiver(mBlockUserReceiver!!, intentFilter)
            }
        }
    }

    private fun unRegisterBlockUserReceiver() {
        // Does nothing when registration was skipped because there was no active page.
        if (mBlockUserReceiver != null) {
            LocalBroadcastManager.getInstance(MyApplication.get().applicationContext).unregisterReceiver(mBlockUserReceiver!!)
        }
    }

    /**
     * Subclasses react here to a user being blocked (true) or unblocked (false).
     */
    abstract fun handleBlockUserWhenRecieverFrBroadcast(userId: String, isBlockUser: Boolean)

    override fun onDestroyView() {
        super.onDestroyView()
        unRegisterBlockUserReceiver()
    }

}
