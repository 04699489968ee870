package com.base.navigation

import android.app.Application
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.alvevel.R
import com.base.activities.NActivity
import com.base.toolbox.AppNavigationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The back stack of a host's pages: pages shown go on top, back takes them off in reverse order,
 * a new root clears them all.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NavigationManagerTest {

    /** A host like BaseAppActivity: its pages go into its content layout. */
    class HostActivity : NActivity() {
        lateinit var navigationManager: NavigationManager

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = R.id.contentLayout })
            navigationManager = AppNavigationManager(this, R.id.contentLayout)
        }
    }

    class Page : Fragment()

    private lateinit var navigation: NavigationManager

    @Before
    fun setUp() {
        navigation = Robolectric.buildActivity(HostActivity::class.java).setup().get().navigationManager
    }

    @Test
    fun showPageStacksThePagesAndGoBackReturnsThroughThemToTheRoot() {
        val root = Page()
        val first = Page()
        val second = Page()
        assertNull(navigation.activePage)

        navigation.changeRootPage(root, false)
        navigation.showPage(first)
        navigation.showPage(second, false)
        assertSame(second, navigation.activePage)

        assertTrue(navigation.goBack())
        assertSame(first, navigation.activePage)
        assertTrue(navigation.goBack())
        assertSame(root, navigation.activePage)
        assertFalse(navigation.goBack())
        assertSame(root, navigation.activePage)
    }

    @Test
    fun changeRootPageClearsThePagesShownBefore() {
        navigation.changeRootPage(Page(), false)
        navigation.showPage(Page())
        navigation.showPage(Page())
        val newRoot = Page()

        navigation.changeRootPage(newRoot, true)

        assertSame(newRoot, navigation.activePage)
        assertFalse(navigation.goBack())
        assertSame(newRoot, navigation.activePage)
    }

    @Test
    fun aPageShownInPlaceOfTheCurrentOneIsSkippedByBack() {
        val root = Page()
        val edit = Page()
        val profile = Page()
        navigation.changeRootPage(root, false)
        navigation.showPage(edit, false, true, false)

        navigation.showPage(profile, true, true, true)

        assertSame(profile, navigation.activePage)
        assertTrue(navigation.goBack())
        assertSame(root, navigation.activePage)
    }

    @Test
    fun backStackListenersHearEveryPageShownAndTakenOff() {
        var changes = 0
        navigation.changeRootPage(Page(), false)
        navigation.addOnBackStackChangedListener { changes++ }

        navigation.showPage(Page())
        navigation.goBack()

        assertEquals(2, changes)
    }
}
