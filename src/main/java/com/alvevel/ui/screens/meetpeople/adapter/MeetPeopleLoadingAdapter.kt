package com.alvevel.ui.screens.meetpeople.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alvevel.R
import com.alvevel.customview.MeetPeopleLoadingView

/**
 * Wraps the people list and adds a footer loading row inflated from item_loading_meet_people.
 */
class MeetPeopleLoadingAdapter(delegateAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) :
    FooterLoadingDecoratorAdapter(delegateAdapter) {

    override fun onCreateLoadingViewHolder(parent: ViewGroup): FooterLoadingDecoratorAdapter.LoadingViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_loading_meet_people, parent, false)
        return LoadingViewHolder(view)
    }

    class LoadingViewHolder(itemView: View) : FooterLoadingDecoratorAdapter.LoadingViewHolder(itemView) {
        /**
         * Animates only when the inflated root is a MeetPeopleLoadingView; any other root makes
         * this a no-op.
         */
        override fun startLoading() {
            (itemView as? MeetPeopleLoadingView)?.loadAnimation()
        }
    }

}
