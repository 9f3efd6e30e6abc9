/*
 * Signs a person in. The email and pin are checked for emptiness and posted as JSON to the
 * server's login path through the shared Volley queue. A reply with code 1 saves them as the
 * session and moves on to the terms screen. Any other code shows the server's header text, and a
 * network or HTTP failure shows a fixed message; in both of these cases nothing is stored.
 */
package com.pridaro.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.pridaro.R
import com.pridaro.data.MySingleton
import com.pridaro.ui.TermsActivity
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
    }

    /**
     * Runs when button_login is pressed, and the view argument is not used. The email field is
     * checked first, so when both fields are empty only the email field gets the error.
     */
    fun loginButton(view: View) {
        val emailView = findViewById<TextView>(R.id.editTextEmail)
        val pinView = findViewById<TextView>(R.id.editTextPin)
        // An empty field is marked and nothing is sent.
        if (TextUtils.isEmpty(emailView.text)) {
            emailView.error = getString(R.string.field_required)
            return
        }
        if (TextUtils.isEmpty(pinView.text)) {
            pinView.error = getString(R.string.field_required)
            return
        }
        val email = emailView.text.toString()
        val pass = pinView.text.toString()

        val jsonData = JSONObject()
        jsonData.put("email", email)
        jsonData.put("pin", pass)
        // The pin is masked in the log
        Log.d("dev DEBUG", "json   -->  ${JSONObject(jsonData.toString()).put("pin", "***")}")

        // Volley delivers both listeners on the main thread, after loginButton has already
        // returned.
        val jsonObjReq = JsonObjectRequest(
            Request.Method.POST, getString(R.string.server_url) + "login", jsonData,
            { response: JSONObject ->
                if (response.get("code") == 1) {
                    // The session every other screen reads and sends as email and pin.
                    val preferences = getSharedPreferences(getString(R.string.main_prefs), MODE_PRIVATE)
                    with (preferences.edit()) {
                        putString("email", email)
                        putString("pass", pass)
                        // Each flag is written only if the reply carries it, so a value kept from
                        // an earlier sign-in stays otherwise.
                        if (response.has("data_register")) {
                            putBoolean("data_register", response.getBoolean("data_register"))
                        }
                        if (response.has("geolocation_active")) {
                            putBoolean("geolocation_active", response.getBoolean("geolocation_active"))
                        }
                        apply()
                    }
                    val intent = Intent(this, TermsActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    startActivity(intent)
                    // Finishing keeps the back button from returning to this screen.
                    finish()
                } else {
                    val header = response.getJSONObject("message").getString("header")
                    Toast.makeText(applicationContext, header, Toast.LENGTH_SHORT).show()
                }
            },
            {
                // Reached both when there is no connection and for HTTP error statuses, so both
                // give the same toast.
                Log.d("dev FALLO", it.toString())
                Toast.makeText(applicationContext, R.string.login_network_failed, Toast.LENGTH_SHORT).show()
            }
        )

        MySingleton.getInstance(this).addToRequestQueue(jsonObjReq)
    }
}
