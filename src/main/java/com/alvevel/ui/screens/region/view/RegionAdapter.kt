/*
 * Shows a mixed list in which RegionGroup items appear as headers and every other item is bound as
 * a Region row, using a single- or multi-choice layout. Selection state is kept in mRegionSelected
 * and mGroupRegion, and the update methods replace it wholesale before rebinding everything. Taps
 * do not change this state here; they only go out through the lambdas, so a row's check mark
 * changes only after the caller pushes new selection back.
 */
package com.alvevel.ui.screens.region.view

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvevel.R
import com.alvevel.extensions.inflate
import com.alvevel.ui.screens.region.model.Region
import com.alvevel.ui.screens.region.model.RegionGroup

class RegionAdapter(var objects: ArrayList<Any>,
                    val isMultiChoice: Boolean,
                    var onRegionClick: (Region) -> Unit,
                    var onRegionGroupClick: (RegionGroup) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var TYPE_HEADER = 0
    private val TYPE_REGION = 1
    private val mRegionSelected = ArrayList<Region>()
    private val mGroupRegion = ArrayList<RegionGroup>()

    /**
     * viewType comes from getItemViewType, and the isMultiChoice flag fixed at construction picks
     * the row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            HeaderHolder(parent.inflate(R.layout.item_list_region_group))
        } else if (isMultiChoice) {
            RegionHolder(parent.inflate(R.layout.item_list_region_choice_multiple))
        } else {
            RegionHolder(parent.inflate(R.layout.item_list_region_choice_single))
        }
    }

    override fun getItemCount(): Int {
        return objects.size
    }

    /**
     * Anything that is not a RegionGroup counts as a region row, and onBindViewHolder then casts
     * it to Region, throwing ClassCastException for any other type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (objects[position] is RegionGroup) {
            TYPE_HEADER
        } else TYPE_REGION

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderHolder) {
            holder.fillData(objects[position] as RegionGroup)
        } else if (holder is RegionHolder) {
            holder.fillData(objects[position] as Region)
        }
    }

    inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun fillData(regionGroup: RegionGroup) {
            itemView.findViewById<TextView>(R.id.tvRegionGroupTitle).text = regionGroup.name
            if (isMultiChoice) {
                val btn = itemView.findViewById<Button>(R.id.btnSelect)
                btn.visibility = View.VISIBLE
                btn.setText(R.string.select)
                // The button label is found by matching names in mGroupRegion, and only the first
                // match counts. For example, if mGroupRegion holds a checked group with the same
                // name as this header, the label becomes deselect. If no group matches, it stays
                // select.
                for (group in mGroupRegion) {
                    if(group.name != regionGroup.name){
                        continue
                    }

                    if(group.isChecked){
                        btn.setText(R.string.deselect)
                    }
                    break
                }
                btn.setOnClickListener {
                    onRegionGroupClick(regionGroup)
                }
            }
        }

    }

    inner class RegionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun fillData(region: Region) {
            // Both branches differ only in the view id. The listener and the check state are set
            // again on every bind because holders are recycled across positions.
            if (isMultiChoice) {
                itemView.findViewById<CheckedTextView>(R.id.ctMulRegion).text = region.name
                itemView.findViewById<CheckedTextView>(R.id.ctMulRegion).setOnClickListener {
                    onRegionClick(region)
                }
                itemView.findViewById<CheckedTextView>(R.id.ctMulRegion).isChecked = isRegionSelected(region)
            } else {
                itemView.findViewById<CheckedTextView>(R.id.ctSignRegion).text = region.name
                itemView.findViewById<CheckedTextView>(R.id.ctSignRegion).setOnClickListener {
                    onRegionClick(region)
                }
                itemView.findViewById<CheckedTextView>(R.id.ctSignRegion).isChecked = isRegionSelected(region)
            }
        }

    }

    /**
     * The match uses ==, which is Region.equals, so the outcome depends on how Region defines
     * equality.
     */
    private fun isRegionSelected(region: Region): Boolean {
        for (region1 in mRegionSelected) {
            if (region1 == region)
                return true
        }
        return false
    }

    /**
     * Single choice keeps exactly one selected region, replacing any earlier one.
     */
    fun updateRegionForSingleChoice(region: Region) {
        mRegionSelected.clear()
        mRegionSelected.add(region)
        notifyDataSetChanged()
    }

    /**
     * The group list is also replaced here, so header buttons pick up new select or deselect
     * labels on the full rebind.
     */
    fun updateRegionForMultiChoice(regions: ArrayList<Region>, groups: ArrayList<RegionGroup>) {
        mRegionSelected.clear()
        mRegionSelected.addAll(regions)
        mGroupRegion.clear()
        mGroupRegion.addAll(groups)
        notifyDataSetChanged()
    }
}
