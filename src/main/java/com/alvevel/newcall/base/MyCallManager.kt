package com.alvevel.newcall.base
