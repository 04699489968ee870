/*
 * Lists the seven kinds of left menu entry.
 */
package com.alvevel.ui.screens.main

enum class LeftMenuType {
    MY_PAGE,
    BUY_POINT,
    RANKING,
    TIMELINE,
    FREE_POINT,
    TEMPLATE,
    HOW_TO_USE
}
