package com.base.prefers

import android.app.Application
import com.alvevel.ui.screens.template.model.response.Template
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PreferenceHelperTest {
    private val prefs = PreferenceHelper.newPrefs(RuntimeEnvironment.getApplication(), "test.preference")

    @Test
    fun objectsAndDoublesComeBackAsTheyWereStored() {
        // ChatMessagePref keeps the default template this way, LocationPrefs the coordinates
        prefs["template"] = Template().apply { tempId = "7"; tempContent = "Hello" }
        prefs["latitude"] = 35.681236

        val template = prefs["template", null as Template?]!!
        assertEquals("7", template.tempId)
        assertEquals("Hello", template.tempContent)
        assertEquals(35.681236, prefs.get<Double>("latitude")!!, 0.0)
    }

    @Test
    fun absentKeyGivesTheDefaultAndAClearedNumberReadsAsNull() {
        // AppPrefs stores "" for a null number (setPushFCMVersion) and reads it back as Int?
        prefs["version"] = ""

        assertNull(prefs.get<Int>("version"))
        assertEquals(true, prefs["never.written", true])
        prefs["never.written"] = null
        assertNull(prefs.get<Boolean>("never.written"))
    }
}
