/*
 * Follows a person from sign-in through the terms screen and the registration form, against the
 * local test server. Sign-in is checked for what it stores and what it opens. The terms screen is
 * checked for the page it shows and where it continues. The form is checked for the order of its
 * checks and for the registration the server then remembers within the test.
 */
package com.pridaro.ui

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import com.pridaro.MainActivity
import com.pridaro.R
import com.pridaro.StubServer
import com.pridaro.context
import com.pridaro.prefs
import com.pridaro.signIn
import com.pridaro.startedActivities
import com.pridaro.storeSession
import com.pridaro.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Sign in, terms and registration form, through the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SignInTermsAndFormTest {

    @get:Rule
    val server = StubServer()

    @Test
    fun signInStoresTheSessionAndOpensTerms() {
        val activity = signIn("luis@example.com", "5678")
        // Login finishes only after a code 1 answer, so once it is finishing the session has been
        // saved.
        waitUntil { activity.isFinishing }
        assertEquals("luis@example.com", prefs().getString("email", null))
        assertEquals("5678", prefs().getString("pass", null))
        assertFalse(prefs().getBoolean("data_register", true))
        assertEquals(TermsActivity::class.java.name, startedActivities().first())
    }

    @Test
    fun refusedEmptyOrUnreachableSignInStoresNothing() {
        // Three failures in a row: a refusal shows the server's header, an empty pin is flagged
        // without sending, and a stopped server shows the network message. None of them stores an
        // email.
        signIn("ana@example.com", "0000")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Acceso denegado" }
        val empty = signIn("ana@example.com", "")
        assertEquals(context().getString(R.string.field_required), empty.findViewById<EditText>(R.id.editTextPin).error)
        server.stop()
        signIn("ana@example.com", "1234")
        waitUntil { ShadowToast.getTextOfLatestToast() == context().getString(R.string.login_network_failed) }
        assertFalse(prefs().contains("email"))
    }

    @Test
    fun termsShowTheServerHtmlAndContinueBySession() {
        storeSession("luis@example.com", "5678", dataRegister = false)
        val activity = Robolectric.buildActivity(TermsActivity::class.java).setup().get()
        waitUntil { activity.findViewById<WebView>(R.id.webview_terms) != null }
        // The WebView's last loaded data is the server's HTML.
        val html = shadowOf(activity.findViewById<WebView>(R.id.webview_terms)).lastLoadData.data
        assertTrue(html.contains("<h1>Condiciones generales</h1>"))
        val continuar = activity.findViewById<View>(R.id.button_continuar)
        // With data_register false the button opens the form. After the session changes, the same
        // button opens the main screen, so the session is read on each click.
        continuar.performClick()
        assertEquals(FillUserDataActivity::class.java.name, startedActivities().first())
        storeSession("ana@example.com", "1234")
        continuar.performClick()
        assertEquals(MainActivity::class.java.name, startedActivities().first())
    }

    @Test
    fun formChecksNameThenCentreAndRegistersThePerson() {
        storeSession("luis@example.com", "5678", dataRegister = false)
        val activity = Robolectric.buildActivity(FillUserDataActivity::class.java).setup().get()
        val centres = activity.findViewById<RadioGroup>(R.id.radioGroupCentros)
        // The centre buttons come from the server, two of them, and the button with id 2 is the
        // one labelled Almacén Sur.
        waitUntil { centres.childCount == 2 }
        assertEquals("Almacén Sur", activity.findViewById<RadioButton>(2).text)
        val send = activity.findViewById<View>(R.id.button_enviar)
        // The name is checked before the centre: an empty form reports the name, and a named form
        // without a centre reports the centre.
        send.performClick()
        assertEquals(context().getString(R.string.name_required), ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.editTextTextPersonName).setText("Luis Pérez")
        activity.findViewById<EditText>(R.id.editTextTextPersonNameNif).setText("11111111H")
        send.performClick()
        assertEquals(context().getString(R.string.centro_required), ShadowToast.getTextOfLatestToast())
        centres.check(2)
        send.performClick()
        waitUntil { activity.isFinishing }
        assertTrue(prefs().getBoolean("data_register", false))
        assertEquals(MainActivity::class.java.name, startedActivities().first())

        // The server now takes the person as registered.
        prefs().edit().clear().commit()
        // Clearing the preferences first means the data_register true below can only come from the
        // sign-in answer.
        val login = signIn("luis@example.com", "5678")
        waitUntil { login.isFinishing }
        assertTrue(prefs().getBoolean("data_register", false))
    }
}
