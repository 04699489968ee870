/*
 * Extracts a zip archive into a target directory, which the constructor creates. unzip streams the
 * entries one at a time. Directory entries become directories, and file entries are copied in 1 KB
 * chunks. An entry whose canonical path falls outside the target is skipped. Any exception makes
 * it return false.
 */
package com.base.utils

import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class Decompress(var _zipFile: String, var _location: String) {

    init {
        // The empty name resolves to _location itself, so the target directory and its parents
        // exist before unzip runs.
        _dirChecker("")
    }

    /** Returns false, and keeps the zip, when extraction fails. */
    fun unzip(): Boolean {
        var zin: ZipInputStream? = null
        try {
            val fin = FileInputStream(_zipFile)
            zin = ZipInputStream(fin)
            var ze: ZipEntry? = null
            while (zin.nextEntry.also { ze = it } != null) {
                Log.v("Decompress", "Unzipping " + ze!!.name)
                // Skip entries that would end up outside the target directory
                val target = File(_location + File.separator + ze!!.name)
                // For example, with location /data/x, the entry "../y" resolves to /data/y and is
                // skipped. The appended separator also keeps /data/xy from passing as inside
                // /data/x.
                if (!target.canonicalPath.startsWith(File(_location).canonicalPath + File.separator)) {
                    Log.w("Decompress", "Skipping entry outside target directory")
                    continue
                }
                if (ze!!.isDirectory) {
                    _dirChecker(ze!!.name)
                } else {
                    // The file's parent directory must already exist here. Otherwise the stream
                    // throws and the whole unzip returns false.
                    val fout = FileOutputStream(_location + File.separator + ze!!.name)
                    try {
                        val buffer = ByteArray(1024)
                        var count: Int = -1
                        while ((zin.read(buffer).also { count = it }) != -1) {
                            fout.write(buffer, 0, count)
                        }
                        zin.closeEntry()
                        fout.flush()
                    } finally {
                        fout.close()
                    }
                }

            }
            zin.close()
        } catch (e: Exception) {
            Log.e("Decompress", e.message.toString())
            return false
        } finally {
            // This closes the stream on the exception path too. After the normal close above,
            // closing again has no further effect.
            zin?.close()
        }
        // The zip is deleted only once extraction has succeeded.
        var fileDelete: File = File(_zipFile)
        if (fileDelete.exists()) {
            fileDelete.delete()
        }
        return true
    }

    private fun _dirChecker(dir: String) {
        val f: File = File(_location + File.separator + dir)
        if (!f.isDirectory) {
            f.mkdirs()
        }
    }
}
