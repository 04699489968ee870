/*
 * Function types that let an image URL yield a lazy downloader, which may return no file.
 */
@file:JvmName("TypeAliasKt")

package com.alvevel

import java.io.File

typealias DownloadImageFile = () -> File?
typealias GetImageFileFromUrl = (imageUrl: String) -> DownloadImageFile?
