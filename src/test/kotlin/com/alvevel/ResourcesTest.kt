/*
 * Checks, under Robolectric with a plain Application, that ids in the androidx ktx R classes
 * resolve to the expected entry names. It also checks that the app's R and com.alvevel.alvevel.R
 * give app_name the same id.
 */
package com.alvevel

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    @Test
    fun builtResourcesKeepTheIdsThatTheSourcesHold() {
        val resources = RuntimeEnvironment.getApplication().resources
        assertEquals("view_tree_lifecycle_owner", resources.getResourceEntryName(androidx.lifecycle.ktx.R.id.view_tree_lifecycle_owner))
        assertEquals("view_tree_saved_state_registry_owner", resources.getResourceEntryName(androidx.savedstate.ktx.R.id.view_tree_saved_state_registry_owner))
        assertEquals("view_tree_view_model_store_owner", resources.getResourceEntryName(androidx.lifecycle.viewmodel.ktx.R.id.view_tree_view_model_store_owner))
        assertEquals(R.string.app_name, com.alvevel.alvevel.R.string.app_name)
    }
}
