/*
 * Drives the main screen under Robolectric against the local test server, one scenario per test.
 * The scenarios are where start-up sends a person by stored session, clock-in and clock-out
 * requests and their answers, which location fix goes with a clock-in, when tracking starts and
 * stops, how server answers change the session, and signing out. Private fields of MainActivity
 * are read and replaced by reflection. A fix is fed straight into the activity's location callback
 * instead of coming from a device. Each test gets a freshly started server.
 */
package com.pridaro

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.android.volley.RequestQueue
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pridaro.data.MySingleton
import com.pridaro.ui.FillUserDataActivity
import com.pridaro.ui.control.ControlFragment
import com.pridaro.ui.entradas.EntradasFragment
import com.pridaro.ui.login.LoginActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val server = StubServer()

    /**
     * The NavHostFragment's primary navigation fragment is the destination on screen, and the !!
     * throws if none is set.
     */
    private fun shownFragment(activity: MainActivity): Fragment {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    /**
     * Granting only ever adds the permission, and only the GPS provider is switched. The network
     * provider, which isLocationEnabled also checks, is left as the shadow has it.
     */
    private fun locationOn(granted: Boolean, enabled: Boolean) {
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = context().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled)
    }

    /**
     * Looks up a private field of MainActivity by its exact name, so a renamed field makes
     * getDeclaredField throw NoSuchFieldException.
     */
    private fun field(name: String) = MainActivity::class.java.getDeclaredField(name).apply { isAccessible = true }

    private fun private(activity: MainActivity, name: String): Any? = field(name).get(activity)

    /** Hands the location callback a fix, as the device would. */
    private fun deliverFix(activity: MainActivity, age: Long) {
        // The fix's time is set age milliseconds in the past, and that age is the only thing the
        // tests vary between a fix that is used and one that is not.
        val fix = Location("gps").apply { latitude = 40.4168; longitude = -3.7038; bearing = 90f; time = System.currentTimeMillis() - age }
        (private(activity, "mLocationCallback") as LocationCallback).onLocationResult(LocationResult.create(listOf(fix)))
    }

    @Test
    fun startRoutesBySessionAndShowsThreeTabs() {
        // Without a stored session, start-up opens LoginActivity; with data_register false, it
        // opens FillUserDataActivity.
        launch()
        assertTrue(LoginActivity::class.java.name in startedActivities())

        storeSession("luis@example.com", "5678", dataRegister = false)
        launch()
        assertTrue(FillUserDataActivity::class.java.name in startedActivities())

        storeSession("ana@example.com", "1234")
        val activity = launch().get()
        val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        // A complete session shows three tabs with ControlFragment first. The records tab counts
        // as loaded once its spinner is gone.
        assertEquals(3, navView.menu.size())
        assertTrue(shownFragment(activity) is ControlFragment)
        navView.selectedItemId = R.id.navigation_dashboard
        waitUntil { shownFragment(activity) is EntradasFragment }
        waitUntil { activity.findViewById<View>(R.id.loading_entradas).visibility == View.GONE }
    }

    @Test
    fun clockInAndOutSendOneRequestAtATime() {
        storeSession("ana@example.com", "1234")
        val activity = launch().get()
        activity.findViewById<View>(R.id.button_entrada).performClick()
        // The first click is not awaited, so this second one lands while the clock-in is still in
        // flight.
        tap(activity, R.id.button_entrada) // in flight: sends nothing
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Entrada registrada a las "))
        assertNull(ShadowDialog.getLatestDialog())
        tap(activity, R.id.button_salida)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Salida registrada a las "))

        // Clocking out again with no open entry brings the server's refusal as a dialog, whose
        // title and message are checked separately.
        tap(activity, R.id.button_salida)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("No hay ninguna entrada abierta", dialog.findViewById<TextView>(android.R.id.message).text)
        assertEquals("Sin entrada", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)

        // With the server gone, the request fails and the network failure toast is shown.
        server.stop()
        tap(activity, R.id.button_entrada)
        assertEquals(context().getString(R.string.login_network_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun onlyAFreshFixGoesWithTheClockIn() {
        storeSession("ana@example.com", "1234")
        locationOn(granted = true, enabled = true)
        val activity = launch().get()
        assertNotNull(private(activity, "fusedLocationProviderClient"))
        val sent = mutableListOf<JSONObject>()
        // Collects the JSON body of every request that finishes while the listener is attached.
        // sent.single() then proves that exactly one request went out for the tap.
        val listener = RequestQueue.RequestFinishedListener<Any> { sent.add(JSONObject(String(it.body))) }
        val queue = MySingleton.getInstance(activity).requestQueue
        queue.addRequestFinishedListener(listener)
        // A fix 45 s old is still taken: the toast ends with its coordinates, and the body carries
        // its bearing as location_coords_heading.
        deliverFix(activity, age = 45000)
        tap(activity, R.id.button_entrada)
        queue.removeRequestFinishedListener(listener)
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" en 40.4168, -3.7038"))
        assertEquals(90.0, sent.single().getDouble("location_coords_heading"), 0.0)
        // A fix 61 s old is dropped, and the clock-out reports no location.
        deliverFix(activity, age = 61000)
        tap(activity, R.id.button_salida)
        assertTrue(ShadowToast.getTextOfLatestToast().contains(" sin ubicación, "))
    }

    @Test
    fun trackingFollowsPermissionLocationAndScreen() {
        storeSession("ana@example.com", "1234")
        val withoutPermission = launch().get()
        // Without the permission, launching asks for fine location. The grant is then handed back
        // by calling onRequestPermissionsResult directly, which creates the client.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(withoutPermission).lastRequestedPermission.requestedPermissions[0])
        locationOn(granted = true, enabled = true)
        withoutPermission.onRequestPermissionsResult(999, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertNotNull(private(withoutPermission, "fusedLocationProviderClient"))

        val tracking = launch()
        val removed = mutableListOf<LocationCallback>()
        // Swaps in a client that records each callback passed to removeLocationUpdates, so
        // stopping can be checked without real location services.
        field("fusedLocationProviderClient").set(tracking.get(), object : FusedLocationProviderClient(tracking.get()) {
            override fun removeLocationUpdates(callback: LocationCallback): Task<Void> = Tasks.forResult<Void>(null).also { removed.add(callback) }
        })
        // Pausing and resuming alone removes no updates. Only stopping removes the activity's own
        // callback, and exactly once.
        tracking.pause().resume() // a dialog over the screen
        assertTrue(removed.isEmpty())
        tracking.pause().stop()
        assertEquals(listOf(private(tracking.get(), "mLocationCallback")), removed)

        // With the permission granted but location off, a toast explains and no client is created.
        locationOn(granted = true, enabled = false)
        val locationOff = launch().get()
        assertEquals(context().getString(R.string.control_gps_no_activo), ShadowToast.getTextOfLatestToast())
        assertNull(private(locationOff, "fusedLocationProviderClient"))
    }

    @Test
    fun serverAnswersDriveTheSession() {
        locationOn(granted = true, enabled = true)
        storeSession("ana@example.com", "9999")
        // Pin 9999 gets a session-expired answer: the stored email is removed and login is opened.
        tap(launch().get(), R.id.button_entrada)
        assertTrue(ShadowToast.showedToast(context().getString(R.string.session_out)))
        assertFalse(prefs().contains("email"))
        assertTrue(LoginActivity::class.java.name in startedActivities())

        storeSession("luis@example.com", "5678")
        // For this account, the clock-in answer turns data_register false and sends the person to
        // the registration form.
        tap(launch().get(), R.id.button_entrada)
        assertFalse(prefs().getBoolean("data_register", true))
        assertTrue(FillUserDataActivity::class.java.name in startedActivities())

        storeSession("marta@example.com", "4321")
        val controller = launch()
        // The client exists before the clock-in. Once the answer stores geolocation_active as
        // false, the next launch creates none.
        assertNotNull(private(controller.get(), "fusedLocationProviderClient"))
        tap(controller.get(), R.id.button_entrada)
        assertFalse(prefs().getBoolean("geolocation_active", true))
        assertNull(private(launch().get(), "fusedLocationProviderClient"))
    }

    @Test
    fun closeSessionClearsPrefsAndOpensLogin() {
        storeSession("ana@example.com", "1234")
        val activity = launch().get()
        // Opens the third tab and waits for the user data to load before pressing button2.
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_notifications
        waitUntil { activity.findViewById<View>(R.id.button2) != null }
        waitUntil { activity.findViewById<View>(R.id.loading_userdata).visibility == View.GONE }
        activity.findViewById<View>(R.id.button2).performClick()
        // Every preference is gone, not only the session keys, and login is the most recent
        // activity started.
        assertTrue(prefs().all.isEmpty())
        assertEquals(LoginActivity::class.java.name, startedActivities().first())
    }
}
