/*
 * Callbacks through which BuzzDetailFragment reports changed statistics, a deletion or a needed
 * reload.
 */
package com.alvevel.ui.screens.buzz.view

interface IBuzzGalleryCommunicator {

    fun onBuzzStatisticUpdate(buzzId: String, commentCount: Int, likeCount: Int, likeState: Int)

    fun onBuzzDeleted(buzzId: String)

    fun onNeedRefresh()
}
