package com.base.api.uploader
