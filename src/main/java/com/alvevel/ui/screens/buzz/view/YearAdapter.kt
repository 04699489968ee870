/*
 * Supplies the years shown in a spinner by appending integers to an ArrayAdapter whose rows use
 * item_year_layout with its tvYear text view. Each drop-down row is restyled every time it is
 * requested: the row matching the spinner's current selection is made bold in the highlight color,
 * and every other row gets normal weight in the normal color.
 */
package com.alvevel.ui.screens.buzz.view

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.AbsSpinner
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alvevel.R

class YearAdapter(private val spinner: AbsSpinner, context: Context) : ArrayAdapter<Int>(context, R.layout.item_year_layout, com.alvevel.alvevel.R.id.tvYear) {

    fun setYears(years: Array<Int>) {
        val data = years.toList()
        setYears(data)
    }

    /**
     * Appends rather than replaces, so calling either overload twice leaves both sets of years in
     * the list; the array overload converts to a list and routes here.
     */
    fun setYears(years: List<Int>) {
        addAll(years)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View = super.getDropDownView(position, convertView, parent)
        if (view is TextView) {
            val normalTextColor = ContextCompat.getColor(spinner.context, R.color.spinner_year_text_color_normal)
            val highlightTextColor = ContextCompat.getColor(spinner.context, R.color.spinner_year_text_color_highlight)
            // Both branches set typeface and color because ArrayAdapter reuses convertView, and a
            // reused row would otherwise keep the bold highlight from an earlier position.
            if (spinner.selectedItemPosition == position) {
                view.typeface = Typeface.create(view.typeface, Typeface.BOLD)
                view.setTextColor(highlightTextColor)
            } else {
                view.typeface = Typeface.create(view.typeface, Typeface.NORMAL)
                view.setTextColor(normalTextColor)
            }
        }
        return view
    }
}
