package com.alvevel.ui.screens.backstage.passiveView.adapter
