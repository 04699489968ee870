package com.alvevel.ui.screens.mypage.view
