package com.base.api

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ApiResponseTest {
    private val type = object : TypeToken<ApiResponse<Map<String, String>>>() {}.type

    @Test
    fun onlyCodeZeroIsSuccessAndDataIsRead() {
        val ok: ApiResponse<Map<String, String>> = Gson().fromJson("""{"code":0,"data":{"token":"t1"}}""", type)
        assertTrue(ok.isSuccess)
        assertEquals("t1", ok.data?.get("token"))

        val expired: ApiResponse<Map<String, String>> = Gson().fromJson("""{"code":3}""", type)
        assertFalse(expired.isSuccess)
        assertEquals(null, expired.data)
    }
}
