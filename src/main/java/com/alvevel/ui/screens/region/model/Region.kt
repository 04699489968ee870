/*
 * Holds one region parsed by Gson from the code, alias and name fields, plus an isSelected flag
 * that Gson does not map. Equality looks only at the name, so lists of regions match entries by
 * name.
 */
package com.alvevel.ui.screens.region.model

import com.google.gson.annotations.SerializedName

class Region {

    var isSelected: Boolean = false

    @SerializedName("code")
    var code: Int = 0

    @SerializedName("alias")
    var alias: String? = null

    @SerializedName("name")
    var name: String? = null

    constructor(code: Int, alias: String, name: String) {
        this.code = code
        this.alias = alias
        this.name = name
    }

    constructor()

    /**
     * Compares names only and is case-sensitive, so two regions with the same name and different
     * codes are equal. Two regions with null names are also equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Region) {
            return false
        }
        return if (other.name.equals(name, ignoreCase = false)) {
            true
        } else false
    }

    /**
     * Returns an empty string when the name is null.
     */
    override fun toString(): String {
        return if (name != null) name!! else ""
    }
}
