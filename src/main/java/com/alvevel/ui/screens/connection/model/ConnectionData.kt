/*
 * Shared constants: two group codes and the default page size, 20.
 */
package com.alvevel.ui.screens.connection.model

class ConnectionData {

    companion object {
        const val GROUP_FAVORITE = 1
        const val GROUP_FOOT_PRINT = 0
        const val TAKE = 20
    }
}
