/*
 * Mutable pair of a parameter name and its string value.
 */
package com.alvevel.ui.models

data class Parameter(var param: String, var value: String)
