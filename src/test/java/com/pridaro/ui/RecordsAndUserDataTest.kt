/*
 * Checks the records tab and the user data tab of the main screen against the local test server.
 * This includes refused answers and answers that arrive after the tab was left, plus the generated
 * binding of the user data layout. Tabs are switched through the bottom navigation, and a tab
 * counts as loaded when its spinner is gone.
 */
package com.pridaro.ui

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pridaro.MainActivity
import com.pridaro.R
import com.pridaro.StubServer
import com.pridaro.context
import com.pridaro.data.MySingleton
import com.pridaro.databinding.FragmentUserdataBinding
import com.pridaro.launch
import com.pridaro.prefs
import com.pridaro.storeSession
import com.pridaro.tap
import com.pridaro.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

/** The records list and user data tabs, through the stand-in server, and the user data binding. */
@RunWith(RobolectricTestRunner::class)
class RecordsAndUserDataTest {

    @get:Rule
    val server = StubServer()

    private fun openTab(activity: MainActivity, tab: Int, loading: Int) {
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = tab
        // The safe call covers the moment before the tab's fragment has made its views.
        waitUntil { activity.findViewById<View>(loading)?.visibility == View.GONE }
    }

    /** Opens the tab and leaves it for the control tab while Volley holds the request back. */
    private fun leaveBeforeAnswer(activity: MainActivity, tab: Int, loading: Int) {
        val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        val queue = MySingleton.getInstance(activity).requestQueue
        // Stopping the queue holds the tab's request back until the tab has been left.
        queue.stop()
        navView.selectedItemId = tab
        shadowOf(Looper.getMainLooper()).idle()
        // The spinner is kept before leaving, so its hiding can be awaited once the late answer
        // has been handled.
        val spinner = activity.findViewById<View>(loading)
        navView.selectedItemId = R.id.navigation_home
        shadowOf(Looper.getMainLooper()).idle()
        queue.start()
        waitUntil { spinner.visibility == View.GONE }
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun recordsListShowsDayAndRecordRows() {
        storeSession("ana@example.com", "1234")
        val activity = launch().get()
        tap(activity, R.id.button_entrada)
        tap(activity, R.id.button_salida)
        openTab(activity, R.id.navigation_dashboard, R.id.loading_entradas)

        val list = activity.findViewById<RecyclerView>(R.id.list_recycler_view)
        // Measuring and laying out makes the RecyclerView create its child rows, which getChildAt
        // then reads.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        // One clock-in and one clock-out give two rows: a day row and the record under it.
        assertEquals(2, list.adapter!!.itemCount)
        val day = list.getChildAt(0)
        // The day row shows today's date, a total of 0:00 for taps seconds apart, and the day
        // colour.
        assertEquals(SimpleDateFormat("dd/MM/yyyy").format(Date()), text(day, R.id.registro_entrada_dia))
        assertEquals("0:00", text(day, R.id.registro_duracion))
        assertEquals(context().getColor(R.color.colorLineRecord), (day.background as ColorDrawable).color)
        val record = list.getChildAt(1)
        // The record row leaves the day blank, shows entry and exit as five characters each, and
        // has no background.
        assertEquals("", text(record, R.id.registro_entrada_dia))
        assertEquals(5, text(record, R.id.registro_entrada).length)
        assertEquals(5, text(record, R.id.registro_salida).length)
        assertEquals("0:00", text(record, R.id.registro_duracion))
        assertNull(record.background)
    }

    @Test
    fun refusedRecordsListShowsLoadFailed() {
        storeSession("ana@example.com", "0000")
        val activity = launch().get()
        openTab(activity, R.id.navigation_dashboard, R.id.loading_entradas)
        // Pin 0000 is refused and the list shows the load_failed toast. After that, a refused
        // answer and an unreachable server are each met after leaving the tab.
        assertEquals(context().getString(R.string.load_failed), ShadowToast.getTextOfLatestToast())
        leaveBeforeAnswer(activity, R.id.navigation_dashboard, R.id.loading_entradas)
        server.stop()
        leaveBeforeAnswer(activity, R.id.navigation_dashboard, R.id.loading_entradas)
    }

    @Test
    fun userDataFillsTheFieldsAndStoresGeolocation() {
        storeSession("marta@example.com", "4321")
        val activity = launch().get()
        // A clock-in for this account comes first. The tab then fills each field from the server
        // and stores geolocation_active as false.
        tap(activity, R.id.button_entrada)
        openTab(activity, R.id.navigation_notifications, R.id.loading_userdata)
        val root = activity.window.decorView
        assertEquals("Marta Ruiz", text(root, R.id.textView_userdata_nombre))
        assertEquals("Talleres Norte SL", text(root, R.id.textView_userdata_company))
        assertEquals("87654321X", text(root, R.id.textView_userdata_nif))
        assertEquals("Almacén Sur", text(root, R.id.textView_userdata_center))
        assertEquals("Trabajando", text(root, R.id.textView_userdata_state))
        assertFalse(prefs().getBoolean("geolocation_active", true))
    }

    @Test
    fun refusedUserDataShowsHeaderAndLoadFailed() {
        storeSession("ana@example.com", "0000")
        val activity = launch().get()
        openTab(activity, R.id.navigation_notifications, R.id.loading_userdata)
        // A refusal shows the server's header and writes load_failed into every field.
        assertEquals("Sesión caducada", ShadowToast.getTextOfLatestToast())
        for (field in listOf(R.id.textView_userdata_nombre, R.id.textView_userdata_company, R.id.textView_userdata_nif,
                R.id.textView_userdata_center, R.id.textView_userdata_state)) {
            assertEquals(context().getString(R.string.load_failed), text(activity.window.decorView, field))
        }
        leaveBeforeAnswer(activity, R.id.navigation_notifications, R.id.loading_userdata)
        server.stop()
        leaveBeforeAnswer(activity, R.id.navigation_notifications, R.id.loading_userdata)
    }

    @Test
    fun bindingInflatesEveryView() {
        // Inflates the layout without a parent and checks the generated ids, a string, and that
        // linearLayout sits directly under the root.
        val binding = FragmentUserdataBinding.inflate(LayoutInflater.from(context()))
        assertEquals(R.id.button2, binding.button2.id)
        assertEquals(context().getString(R.string.userdata_state), binding.textViewUserdataStateTitle.text.toString())
        assertEquals(binding.root, binding.linearLayout.parent)
    }
}
