/*
 * Shows a list of appeal availability checkboxes, one per Boolean, labelled by row position.
 * updateList copies the data into mList, which getCount and getItem read instead of ArrayAdapter's
 * own storage. Each toggle reports (position, checked) to onChecked and then writes the new state
 * back into mList, so rows redrawn after scrolling keep what the user ticked. Inflated rows are
 * reused through a TimeHolder kept in the view tag.
 */
package com.alvevel.ui.screens.callsetting.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox

import com.alvevel.R

class AppealAvailableAdapter(
        context: Context,
        val onChecked: (Int, Boolean) -> Unit
) : ArrayAdapter<Boolean>(context, R.layout.item_appeal_available) {
    private val mList = arrayListOf<Boolean>()
    private val layoutInflater = LayoutInflater.from(context)

    /**
     * mList holds its own copy, so later changes to the caller's list do not reach the adapter
     * until updateList is called again.
     */
    fun updateList(list: ArrayList<Boolean>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mList.size
    }

    override fun getItem(position: Int): Boolean {
        return mList[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: TimeHolder
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.item_appeal_available, parent, false)
            val checkBox = view.findViewById<CheckBox>(R.id.checkbox_appeal_available_time)
            holder = TimeHolder(checkBox)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as TimeHolder
        }

        // The label uses the zero-based position, so the first row is formatted with 0.
        holder.checkBox.text = context.getString(R.string.hours_title, position)
        // a recycled view still carries the listener bound to its previous position
        holder.checkBox.setOnCheckedChangeListener(null)
        // The state is set while no listener is attached, so restoring it does not call onChecked.
        holder.checkBox.isChecked = getItem(position)


        holder.checkBox.setOnCheckedChangeListener { _, b ->
            onChecked(position, b)
            mList[position] = b
        }
        return view
    }

    inner class TimeHolder(val checkBox: CheckBox)
}
