/*
 * Named group of regions, with a checked flag derived from the current selection.
 */
package com.alvevel.ui.screens.region.model

class RegionGroup {
    var name: String? = null
    var region: ArrayList<Region> = ArrayList()
    var isChecked: Boolean = false
}
