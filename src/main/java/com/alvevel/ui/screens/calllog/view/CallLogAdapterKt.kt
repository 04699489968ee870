package com.alvevel.ui.screens.calllog.view
