/*
 * Shows a list of job names in a RecyclerView and tracks a single selected row. Each bind sets the
 * name text, picks a checked or unchecked checkbox drawable by comparing the holder's adapter
 * position with selectedPosition, and installs a click listener that records the row and passes
 * its index to onJobClick.
 */
package com.alvevel.ui.screens.register.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.alvevel.R

class JobAdapter(var list: List<String>, var onJobClick: (Int) -> Unit) :
    RecyclerView.Adapter<JobAdapter.JobViewHolder>() {

    private var selectedJob: String = ""
    /**
     * A value of -1 means no row is selected, so every row binds unchecked until a click stores a
     * real index.
     */
    private var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_job_register, parent, false)
        return JobViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: JobViewHolder, position: Int) {
        holder.fillData(list[position], position)
    }

    inner class JobViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun fillData(item: String, mPosition: Int) {
            itemView.findViewById<TextView>(R.id.tvNameJob).text = item
            if (bindingAdapterPosition == selectedPosition) {
                itemView.findViewById<ImageView>(R.id.imgCheckJob)
                    .setBackgroundResource(R.drawable.ic_checkbox_checked_register)
            } else {
                itemView.findViewById<ImageView>(R.id.imgCheckJob)
                    .setBackgroundResource(R.drawable.ic_checkbox_uncheck_register)
            }
            // The listener is replaced on each bind, so it always uses the item and position of
            // the row's current binding.
            itemView.findViewById<ConstraintLayout>(R.id.constraintlayoutJob).setOnClickListener {
                selectedPosition = mPosition
                selectedJob = item
                onJobClick.invoke(selectedPosition)
            }
        }
    }
}
