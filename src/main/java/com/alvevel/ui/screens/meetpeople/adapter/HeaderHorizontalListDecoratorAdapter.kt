/*
 * Shows one horizontally scrolling list, fed by a separately supplied adapter, as the header above
 * the delegate list. The header's view holder connects swipe-refresh, scroll reporting and touch
 * events to the lambdas given to the constructor. The outer adapter reaches the header's views
 * only through one shared controller, whose delegate each holder installs when it is bound. The
 * inner list's layout-manager state is saved per position on scroll, attach and recycle, and
 * restored on bind, so the scroll offset survives recycling.
 */
package com.alvevel.ui.screens.meetpeople.adapter

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.base.views.MarginItemDecoration
import com.alvevel.R
import com.alvevel.customview.DispatchTouchConstraintLayout
import com.alvevel.customview.HorizontalSwipeRefreshLayout
import com.alvevel.customview.adapter.HeaderDecoratorAdapter
import com.alvevel.prefers.UserPrefs

class HeaderHorizontalListDecoratorAdapter(
    delegateAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
    private val horizontalAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
    private val onScrollEnd: (firstVisibleItem: Int, lastVisibleItem: Int, totalItem: Int) -> Unit,
    private val onRefresh: () -> Unit,
    private val onChangeStatusSwipeRefreshLayout: (isEnable: Boolean) -> Unit
) : HeaderDecoratorAdapter(delegateAdapter) {

    /**
     * Forwards to the shared controller, so this does nothing until some header holder has been
     * bound and set the delegate.
     */
    fun showRefreshing(isShown: Boolean) {
        callWaitingUIController.showRefreshing(isShown)
    }

    fun smoothScrollToPosition(position: Int) {
        callWaitingUIController.smoothScrollToPosition(position)
    }

    /**
     * A single instance per adapter is passed to every header holder this adapter creates, so the
     * holder bound most recently is the one that receives calls.
     */
    private val callWaitingUIController = CallWaitingHeaderUIController()

    interface ICallWaitingHeaderUIController {
        fun showRefreshing(isShown: Boolean)
        fun smoothScrollToPosition(position: Int)
    }

    /**
     * The delegate is null until a holder's update runs, and the safe calls below make both
     * methods do nothing while it is null.
     */
    class CallWaitingHeaderUIController : ICallWaitingHeaderUIController {

        var delegateController: ICallWaitingHeaderUIController? = null

        override fun showRefreshing(isShown: Boolean) {
            delegateController?.showRefreshing(isShown)
        }

        override fun smoothScrollToPosition(position: Int) {
            delegateController?.smoothScrollToPosition(position)
        }
    }

    /**
     * The onScrolled lambda keys the saved state by the holder's current bindingAdapterPosition,
     * so it writes to the same map entry that onBindHeaderViewHolder reads for that position.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_call_waiting, parent, false)
        return ListCallWaitingViewHolder(
            itemView,
            callWaitingUIController,
            onScrollEnd,
            onRefresh,
            onChangeStatusSwipeRefreshLayout,
            onScrolled = {
                savedInstanceState[it.bindingAdapterPosition] = it.layoutManager.onSaveInstanceState()
            }
        )
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ListCallWaitingViewHolder) {
            holder.update(horizontalAdapter)
            // Runs after update, which has already attached this layout manager and the adapter to
            // the inner RecyclerView; a position with no saved entry keeps whatever state the
            // reused layout manager already has.
            savedInstanceState[position]?.let { holder.layoutManager.onRestoreInstanceState(it) }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is ListCallWaitingViewHolder) {
            savedInstanceState[holder.bindingAdapterPosition] = holder.layoutManager.onSaveInstanceState()
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is ListCallWaitingViewHolder) {
            // Storing the state on recycle means the next bind of this position restores the same
            // horizontal offset.
            savedInstanceState[holder.bindingAdapterPosition] = holder.layoutManager.onSaveInstanceState()
        }
        super.onViewRecycled(holder)
    }

    /**
     * Keys are binding adapter positions of header holders, and values come from
     * LinearLayoutManager.onSaveInstanceState; the shown code only overwrites entries and never
     * removes them.
     */
    private val savedInstanceState = hashMapOf<Int, Parcelable?>()

    class ListCallWaitingViewHolder(
        itemView: View,
        private val uiController: CallWaitingHeaderUIController,
        private val onScrollEnd: (firstVisibleItem: Int, lastVisibleItem: Int, totalItem: Int) -> Unit,
        private val onRefresh: () -> Unit,
        private val onChangeStatusSwipeRefreshLayout: (isEnable: Boolean) -> Unit,
        private val onScrolled: (ListCallWaitingViewHolder) -> Unit,
    ) : RecyclerView.ViewHolder(itemView) {

        // Kept for the holder's lifetime and reused on every bind, so saved state is read from and
        // restored into the same instance the inner RecyclerView lays out with.
        internal val layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

        fun update(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
            with(itemView) {
                // Each touch dispatched through the section calls onChangeStatusSwipeRefreshLayout
                // with false.
                findViewById<DispatchTouchConstraintLayout>(R.id.clCallWaitingSection)
                    .onDispatchTouchEvent = {
                        onChangeStatusSwipeRefreshLayout.invoke(false)
                    }
                // Gender value 1 selects the female title string, and any other value selects the
                // male one.
                if (UserPrefs.get().gender == 1) {
                    findViewById<TextView>(R.id.tvCallWaitingTitle)
                        .text = context.resources.getString(R.string.horizontal_list_call_waiting_title_female)
                } else {
                    findViewById<TextView>(R.id.tvCallWaitingTitle)
                        .text = context.resources.getString(R.string.horizontal_list_call_waiting_title_male)
                }

                // Replaced on every bind, and each call looks its view up again through itemView.
                uiController.delegateController = object : ICallWaitingHeaderUIController {
                    override fun showRefreshing(isShown: Boolean) {
                        this@ListCallWaitingViewHolder.itemView.findViewById<HorizontalSwipeRefreshLayout>(R.id.hsrlCallWaiting)
                            ?.run { setRefreshing(isShown) }
                    }

                    override fun smoothScrollToPosition(position: Int) {
                        // post defers the scroll to a later pass of the main loop, after layout or
                        // adapter changes that are already queued.
                        this@ListCallWaitingViewHolder.itemView.findViewById<RecyclerView>(R.id.rvCallWaiting)
                            .let { recyclerView -> recyclerView.post { recyclerView.smoothScrollToPosition(position) } }
                    }
                }

                // Change animations are switched off so that item updates redraw in place without
                // cross-fading.
                findViewById<RecyclerView>(R.id.rvCallWaiting).run {

                    (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

                    setLayoutManager(this@ListCallWaitingViewHolder.layoutManager)

                    // The count check keeps repeated binds of the same holder from stacking extra
                    // margin decorations.
                    if (itemDecorationCount == 0) {
                        addItemDecoration(
                            MarginItemDecoration(
                                0,
                                0,
                                context.resources.getDimensionPixelSize(R.dimen._8dp),
                                0
                            )
                        )
                    }

                    this.adapter = adapter

                    // Rebinding reuses the same RecyclerView, so the listener of the last bind goes
                    // first; otherwise onScrollEnd would run once per bind.
                    clearOnScrollListeners()
                    addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            // The layout-manager state is saved on every scroll event in either
                            // direction.
                            onScrolled.invoke(this@ListCallWaitingViewHolder)
                            // Only a rightward scroll reports progress. For example, items 3 to 6
                            // visible out of 10 gives onScrollEnd(3, 6, 10), and the caller
                            // decides whether that is close enough to the end.
                            if (dx > 0) {
                                with(recyclerView) {
                                    (layoutManager as? LinearLayoutManager)?.let {
                                        val firstVisibleItem =
                                            it.findFirstVisibleItemPosition()
                                        val totalItem = it.itemCount
                                        val lastVisibleItem =
                                            it.findLastVisibleItemPosition()
                                        onScrollEnd.invoke(firstVisibleItem, lastVisibleItem, totalItem)
                                    }
                                }
                            }
                        }
                    })
                }

                // Setting the listener again on each bind replaces the previous one rather than
                // adding another.
                findViewById<HorizontalSwipeRefreshLayout>(R.id.hsrlCallWaiting).setOnRefreshListener { onRefresh.invoke() }
            }
        }
    }
}
