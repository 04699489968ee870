package com.alvevel.ui.screens.chat.passiveViews.viewHolders.sent
