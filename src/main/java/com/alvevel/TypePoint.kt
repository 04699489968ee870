/*
 * Integer codes that tell the two point kinds apart, with the free kind first.
 */
package com.alvevel

object TypePoint {
// 	無料ポイント 1
// 	有料ポイント 2
	const val FREE_POINT = 1
	const val POINT_NORMAL = 2
}
