package com.alvevel.ui.screens.loginbonus.view
