/*
 * A page with a back-only action bar and the gift screen title. When its view is first created it
 * puts a GiftAlvevelFragment into cargoGiftContainer and passes it the user id from this
 * fragment's arguments. Build it through newInstance, so that the id is already in the arguments
 * when onViewCreated reads it.
 */
package com.alvevel.ui.screens.cargo.view

import android.os.Bundle
import android.view.View

import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.alvevel.R
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.send.gift.view.GiftAlvevelFragment

/**
 * The gift box of a user's profile: the gifts that can be sent to that user, shown by a
 * GiftAlvevelFragment inside this page.
 */
class CargoGiftAlvevelFragment : BaseAppFragment(), AppActionBarLayout, ActionBarActionHandle {

    /**
     * Built along with the fragment and handed back on every getActionBarController call, so the
     * action bar always talks to the same controller.
     */
    private val controller = ActionBarOnlyBackController(this)

    override fun getLayoutRes(): Int = R.layout.fragment_cargo_gift

    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    override fun setTitle(): String {
        return getString(R.string.screen_gift_title)
    }

    override fun doAction(actionCode: Int) {
    }

    /**
     * Back navigation goes through navigationManager, and nothing happens when that is null. The
     * method returns false in either case.
     */
    override fun doBack(): Boolean {
        navigationManager?.goBack()
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated page finds its gift list already restored by the child fragment manager.
        if (childFragmentManager.findFragmentById(R.id.cargoGiftContainer) == null) {
            // With no arguments or no stored id, the child is given an empty user id.
            val userId = arguments?.getString(KEY_USER_ID) ?: ""
            childFragmentManager.beginTransaction()
                .add(R.id.cargoGiftContainer, GiftAlvevelFragment.newInstance(userId, "", true, ""))
                .commit()
        }
    }

    companion object {
        private const val KEY_USER_ID = "key_user_id"

        /**
         * The id goes into the arguments Bundle, which Android keeps when the fragment is
         * recreated. Ids set any other way would be lost.
         */
        fun newInstance(userId: String): CargoGiftAlvevelFragment {
            val fragment = CargoGiftAlvevelFragment()
            val bundle = Bundle()
            bundle.putString(KEY_USER_ID, userId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
