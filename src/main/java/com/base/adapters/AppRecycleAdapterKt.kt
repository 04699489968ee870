package com.base.adapters
