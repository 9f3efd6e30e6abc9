package com.pridaro

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.RobolectricTestRunner
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pridaro.ui.FillUserDataActivity
import com.pridaro.ui.entradas.EntradasFragment
import com.pridaro.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun shownFragment(activity: MainActivity): Fragment {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    @Test
    fun startRoutesBySessionAndShowsThreeTabs() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(LoginActivity::class.java.name in startedActivities())

        storeSession("luis@example.com", "5678", dataRegister = false)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(FillUserDataActivity::class.java.name in startedActivities())

        storeSession("ana@example.com", "1234")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        assertEquals(3, navView.menu.size())
        assertTrue(shownFragment(activity) is com.pridaro.ui.control.ControlFragment)
        navView.selectedItemId = R.id.navigation_dashboard
        waitUntil { shownFragment(activity) is EntradasFragment }
        // No server runs here: the list's load fails and hides its spinner.
        waitUntil { activity.findViewById<View>(R.id.loading_entradas).visibility == View.GONE }
    }
}
