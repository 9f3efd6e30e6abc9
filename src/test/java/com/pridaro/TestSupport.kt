/*
 * Shared test helpers: a JUnit rule that runs the local test server around each test, accessors
 * for the app's preferences, and steps that launch screens, press buttons and wait. Waiting runs
 * the main looper in a loop. Volley answers come from its own threads and are only delivered when
 * the looper is idled.
 */
package com.pridaro

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.pridaro.ui.login.LoginActivity
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.net.Socket
import java.net.URL

/** Starts stubs/server.py, with fresh state, on the port of server_url, around each test. */
class StubServer : ExternalResource() {
    private lateinit var process: Process

    override fun before() {
        // The port is taken from server_url, so that URL must name its port; URL.port is -1
        // otherwise.
        val port = URL(context().getString(R.string.server_url)).port
        process = ProcessBuilder("python3", "stubs/server.py", port.toString())
            .redirectErrorStream(true).redirectOutput(File("target/stub-server.log")).start()
        // Polls up to 200 times, 25 ms apart (about 5 s), until the port accepts a connection. If
        // it never does, the test still starts.
        for (i in 0 until 200) {
            try {
                Socket("127.0.0.1", port).close()
                return
            } catch (e: IOException) {
                Thread.sleep(25)
            }
        }
    }

    override fun after() = stop()

    fun stop() {
        process.destroy()
        process.waitFor()
    }
}

fun context(): Context = RuntimeEnvironment.getApplication()

fun prefs() = context().getSharedPreferences(context().getString(R.string.main_prefs), Context.MODE_PRIVATE)

fun storeSession(email: String, pin: String, dataRegister: Boolean = true) {
    // commit writes at once, so an activity launched on the next line reads this session.
    prefs().edit().putString("email", email).putString("pass", pin).putBoolean("data_register", dataRegister).commit()
}

/** Runs the main looper until the condition holds, while Volley's threads talk to the server. */
fun waitUntil(condition: () -> Boolean) {
    // Gives up with "timed out" after 10 s. Idling comes before each check, so answers already
    // posted are seen.
    val end = System.currentTimeMillis() + 10000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Drains the activities started so far, most recent first. */
fun startedActivities(): List<String?> =
    generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        .map { it.component?.className }.toList()

fun signIn(email: String, pin: String): LoginActivity {
    val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    activity.findViewById<EditText>(R.id.editTextEmail).setText(email)
    activity.findViewById<EditText>(R.id.editTextPin).setText(pin)
    activity.findViewById<View>(R.id.button_login).performClick()
    return activity
}

fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

/** Taps a control button and waits for the server's answer to hide the spinner. */
fun tap(activity: MainActivity, button: Int) {
    activity.findViewById<View>(button).performClick()
    // Only the control tab's spinner is watched, so this helper suits the clock buttons.
    waitUntil { activity.findViewById<View>(R.id.loading_control).visibility == View.GONE }
}
