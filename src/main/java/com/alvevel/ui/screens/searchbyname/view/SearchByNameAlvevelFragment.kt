/*
 * Search-by-name screen built as a passive view: text edits, editor actions, clear-button clicks,
 * pull-to-refresh and scroll positions all go to the presenter, which calls back through the
 * ISearchByNameView methods to change widgets. The presenter is created in onCreate, attached in
 * every onResume through initPassiveView, and told of onPause and onDestroyView. Results land in a
 * MeetPeopleSearchAdapter whose two callbacks open either a user profile page or a chat page.
 */
package com.alvevel.ui.screens.searchbyname.view

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.actionBar.AppActionBarController
import com.base.fragments.BaseAppFragment
import com.base.utils.DialogUtil
import com.base.utils.Utilities
import com.base.views.pullrefreshview.AppPullRefreshLayout
import com.base.views.pullrefreshview.OnAppScrollListener
import com.alvevel.AddFlagsSecureRecord
import com.alvevel.R
import com.alvevel.extensions.appContext
import com.alvevel.interfaces.ActionBarActionHandle
import com.alvevel.interfaces.AppActionBarLayout
import com.alvevel.ui.actionbars.ActionBarOnlyBackController
import com.alvevel.ui.screens.chat.passiveViews.ChatAlvevelFragment
import com.alvevel.ui.screens.meetpeople.adapter.MeetPeopleSearchAdapter
import com.alvevel.ui.screens.meetpeople.model.response.MeetPeople
import com.alvevel.ui.screens.searchbyname.presenter.ISearchByNamePresenter
import com.alvevel.ui.screens.searchbyname.presenter.SearchByNamePresenter
import com.alvevel.ui.screens.user.profile.view.UserProfileAlvevelFragment

import java.util.ArrayList

class SearchByNameAlvevelFragment : BaseAppFragment(),
        View.OnClickListener,
        TextWatcher,
        TextView.OnEditorActionListener,
        OnAppScrollListener,
        ISearchByNameView,
        AppActionBarLayout,
        ActionBarActionHandle {

    /**
     * Built once with the fragment and handed out unchanged by getActionBarController.
     */
    private val controller = ActionBarOnlyBackController(this)
    override fun getActionBarController(): AppActionBarController {
        return controller
    }

    /**
     * Navigates back itself, and returns false whatever goBack does.
     */
    override fun doBack(): Boolean {

        navigationManager?.goBack()
        return false
    }

    override fun setTitle(): String {
        return getString(R.string.search_by_name_title)
    }

    override fun getLayoutRes(): Int = R.layout.fragment_search_by_name

    /**
     * Reads the lateinit field, so any presenter call before onCreate throws
     * UninitializedPropertyAccessException.
     */
    override fun getPresenter(): ISearchByNamePresenter = mSearchByNamePresenter

    private lateinit var mAdapter: MeetPeopleSearchAdapter

    lateinit var mSearchByNamePresenter: ISearchByNamePresenter
    /**
     * Built on the first wrong-input dialog and reused afterwards, so title, message and button
     * are set only once.
     */
    private var mWrongInputAlert: AlertDialog.Builder? = null
    override fun doAction(actionCode: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any listener or lifecycle callback below, since they all reach the
        // presenter through getPresenter.
        mSearchByNamePresenter = SearchByNamePresenter(api)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EditText>(R.id.edit_search_by_name).addTextChangedListener(this)
        requireView().findViewById<EditText>(R.id.edit_search_by_name).setOnEditorActionListener(this)
        requireView().findViewById<ImageView>(R.id.img_clear_search_by_name).setOnClickListener(this)
        // The first callback gets a list position and reads the item from albumList. If that entry
        // is null, userId is null and no profile page opens.
        mAdapter = MeetPeopleSearchAdapter({ position ->
            val userId = (mAdapter.albumList[position] as MeetPeople?)?.userId
            userId?.let {
                navigationManager?.showPage(UserProfileAlvevelFragment.newInstance(userId))
            }
        }, { user ->
            val chatFragment = ChatAlvevelFragment.newInstance(user.userId, user.avataId, user.userName, user.gender, false, false, false, false)
            navigationManager?.showPage(chatFragment)
        })
        mAdapter.isFromSearchByName = true
        requireView().findViewById<AppPullRefreshLayout>(R.id.lv_search_by_name).setAdapter(mAdapter)
        requireView().findViewById<AppPullRefreshLayout>(R.id.lv_search_by_name).setLayoutManager(LinearLayoutManager(activity))
        // Pull-to-refresh starts a new search through the presenter, which shows and hides the
        // spinner through showLoadingDialog and hideLoadingDialog.
        requireView().findViewById<AppPullRefreshLayout>(R.id.lv_search_by_name).setOnAppRefresh { presenter.search(true, true) }
        requireView().findViewById<AppPullRefreshLayout>(R.id.lv_search_by_name).setOnAppScrollListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the presenter is re-attached each time the screen returns to
        // the foreground, matching the onPause call below.
        presenter.initPassiveView(this)
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }


    override fun onClick(v: View?) {
        val id = v?.id
        // Only the clear icon registers this listener in onViewCreated, and only its id starts
        // clearSearch.
        if (id == com.alvevel.alvevel.R.id.img_clear_search_by_name) {
            presenter.clearSearch()
        }
    }

    override fun afterTextChanged(s: Editable) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Only count, the number of characters just inserted, reaches the presenter. Typing one
        // letter gives count 1, and deleting one gives before 1 and count 0.
        presenter.onTextChanged(count)

    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // The presenter's result goes back to the TextView, where true marks the editor action as
        // consumed.
        return presenter.onEditAction(v, actionId)
    }

    override fun onBottom(recyclerView: RecyclerView) {}
    override fun onTop(recyclerView: RecyclerView) {}
    override fun onScollerBottomFling() {}
    override fun onScrollerTopFling() {}
    /**
     * The presenter gets the visible range and the total item count, and this is the only scroll
     * event that is passed on.
     */
    override fun onScroll(recyclerView: RecyclerView, firstVisibleItemPosition: Int, lastVisibleItemPosition: Int, totalItemCount: Int) {
        presenter.onScroll(firstVisibleItemPosition, lastVisibleItemPosition, totalItemCount)
    }

    override fun showClearButton() {
        requireView().findViewById<ImageView>(R.id.img_clear_search_by_name).visibility = View.VISIBLE

    }

    override fun hideClearButton() {
        // GONE takes the icon out of the layout, unlike INVISIBLE, which would keep its space.
        requireView().findViewById<ImageView>(R.id.img_clear_search_by_name).visibility = View.GONE

    }

    override fun showNotFoundText() {
        requireView().findViewById<LinearLayout>(R.id.txt_search_by_name_not_found).visibility = View.VISIBLE

    }

    override fun hideNotFoundText() {
        requireView().findViewById<LinearLayout>(R.id.txt_search_by_name_not_found).visibility = View.GONE

    }

    override fun clearUserList() {
        mAdapter.clearAllData()
    }

    override fun updateUserList(users: ArrayList<MeetPeople>): Boolean {
        // Passes the adapter's appendList result straight back to the presenter.
        return mAdapter.appendList(users)
    }


    override fun clearSearchText() {
        // Clearing the Editable still fires the TextWatcher, so the presenter gets onTextChanged
        // with count 0.
        requireView().findViewById<EditText>(R.id.edit_search_by_name).text.clear()
    }

    override fun showWrongInputDialog() {
        if (mWrongInputAlert == null) {
            mWrongInputAlert = AlertDialog.Builder(activity)
            mWrongInputAlert?.setTitle(R.string.search_by_name_dilog_title)
            mWrongInputAlert?.setMessage(R.string.search_by_name_dialog_message)
            mWrongInputAlert?.setPositiveButton(R.string.common_ok, null)
        }
        // A new dialog is created from the builder on every call and passed to
        // AddFlagsSecureRecord before it is shown.
        mWrongInputAlert?.create()?.let { dialog ->
            AddFlagsSecureRecord.checkAccountGeneralIsLogin(dialog)
            dialog.show()
        }
    }

    override fun showErrorDialog(code: Int) {
        DialogUtil.showApiErrorDialog(activity, appContext.getString(R.string.common_error), code)
    }

    override fun getListCount(): Int {
        // The count comes from the adapter's current contents, not from the presenter's own data.
        return mAdapter.getItemCount()
    }

    override fun showLoadingDialog() {
        // The loading state is the pull-to-refresh spinner, not a separate dialog.
        requireView().findViewById<AppPullRefreshLayout>(R.id.lv_search_by_name).setRefreshing(true)
    }

    override fun hideLoadingDialog() {
        requireView().findViewById<AppPullRefreshLayout>(R.id.lv_search_by_name).setRefreshing(false)
    }

    override fun hideKeyboard() {
        Utilities.hideSoftKeyboard(activity)
    }

    /**
     * After super.onDestroyView the view is gone, and every view method that calls requireView
     * would throw IllegalStateException. The presenter is told here so it can stop calling them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Utilities.hideSoftKeyboard(activity)
        presenter.onDestroyView()
    }
}
