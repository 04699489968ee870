/*
 * Loads region data from the raw regions JSON resource and parses it into RegionGroup objects that
 * hold Region entries. Lookups by numeric code walk these groups. Every lookup calls
 * getRegionGroup, which rereads and reparses the resource. As a result, getRegionList with n codes
 * parses the file n times.
 */
package com.base.utils

import android.text.TextUtils
import com.alvevel.MyApplication
import com.alvevel.R
import com.alvevel.ui.screens.region.model.Region
import com.alvevel.ui.screens.region.model.RegionGroup
import org.json.JSONArray
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

class RegionUtil {
    fun getRegionJson() : String {
        val context = MyApplication.get()
        var json: String? = ""
        try {
            val inputStream: InputStream = context.resources.openRawResource(R.raw.regions)
            // The buffer is sized from available() and filled with a single read, then decoded as
            // UTF-8.
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            json = String(buffer, Charset.forName("UTF-8"))
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        // On an IOException json is still "", so callers get an empty string rather than an
        // exception.
        return json ?: ""
    }

    fun getRegionGroup(): ArrayList<RegionGroup> {
        val regionGroup = ArrayList<RegionGroup>()

        try {
            // Expects an array of objects, each with a "name" and a "region" array whose entries
            // have "alias", "code" and "name". An empty string makes JSONArray throw, which is
            // caught below and yields an empty list.
            val jsonArray = JSONArray(getRegionJson())
            for (i in 0 until jsonArray.length()) {
                regionGroup.add(RegionGroup().apply {
                    name = jsonArray.getJSONObject(i).getString("name")
                    val regionArray = jsonArray.getJSONObject(i).getJSONArray("region")
                    for (j in 0 until regionArray.length()) {
                        region.add(Region().apply {
                            alias = regionArray.getJSONObject(j).getString("alias")
                            code = regionArray.getJSONObject(j).getInt("code")
                            name = regionArray.getJSONObject(j).getString("name")
                        })
                    }
                })
            }
        } catch (e: Exception) {
            // Any parse error stops the loop. Groups added before the failing one stay in the
            // result, and the failing group is dropped.
            e.printStackTrace()
        }

        return regionGroup
    }

    fun getRegionName(code: Int): String {
        getRegionGroup().forEach { regionGroup ->
            regionGroup.region.forEach {
                // The first region with a matching code wins, and a null name becomes "".
                if (it.code == code) return it.name ?: ""
            }
        }
        return ""
    }

    fun getRegion(code: Int): Region {
        getRegionGroup().forEach { regionGroup ->
            regionGroup.region.forEach {
                if (it.code == code) return it
            }
        }
        // An unknown code yields a fresh Region with its default fields instead of null.
        return Region()
    }

    fun getRegionList(codes: IntArray?): ArrayList<Region> {
        val regions = ArrayList<Region>()
        if (codes != null) {
            // Unknown codes still add a default Region, so the result has one entry per code.
            for (code in codes) {
                regions.add(getRegion(code))
            }
        }
        return regions
    }

    fun parseRegionArrayToString(regions: IntArray?, separator: String): String {
        return if (regions == null || regions.isEmpty()) {
            ""
        } else {
            // For example, [3, 7] with separator ", " gives "3, 7".
            regions.joinToString(separator = separator)
        }
    }

    /**
     * TextUtils.join renders each Region with its toString(), so the text between startText and
     * endText depends on that method.
     */
    fun parseRegionArrayToRegionName(
        regions: ArrayList<Region>,
        startText: String,
        separator: String,
        endText: String
    ) = if (regions.isNotEmpty()) (startText + TextUtils.join(separator, regions) + endText) else ""

    companion object {
        const val REGION_NOT_SET_CODE = -1
    }
}
