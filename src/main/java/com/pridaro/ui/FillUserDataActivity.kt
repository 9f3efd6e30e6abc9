/*
 * Collects a display name, NIF and work centre from the user and posts them with the stored email
 * and pin. onCreate fetches the user's work centres and turns each into a radio button. testForm
 * validates the form and calls enviarDatos, whose success stores the server's data_register flag
 * and returns to MainActivity. Both requests go through the shared Volley queue, and their
 * listeners run after onCreate has returned, so the radio group may still be empty when testForm
 * first runs.
 */
package com.pridaro.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.pridaro.MainActivity
import com.pridaro.R
import com.pridaro.data.MySingleton
import org.json.JSONObject

class FillUserDataActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fill_user_data)

        // Credentials saved earlier under main_prefs; if none were stored, both come back null.
        val sharedPref = getSharedPreferences(getString(R.string.main_prefs), MODE_PRIVATE)
        val email = sharedPref.getString("email", null)
        val pass = sharedPref.getString("pass", null)

        // The log line below masks the pin on a parsed copy, so this body keeps the real pin.
        val jsonData = JSONObject()
        jsonData.put("email", email)
        jsonData.put("pin", pass)
        // The pin is masked in the log
        Log.d("javi DEBUG", "json   -->  ${JSONObject(jsonData.toString()).put("pin", "***")}")

        val jsonObjReq = JsonObjectRequest(
            Request.Method.POST, getString(R.string.server_url) + "get-user-workcenters", jsonData,
            { response: JSONObject ->
                val responseCode = response.get("code")

                // response.get returns Any, so this matches only when code was parsed as the
                // integer 1; a string "1" goes to the else branch.
                if (responseCode == 1) {
                    Log.d("javi CORRECTO", response.toString())
                    val workcenters = response.getJSONArray("workcenters")
                    Log.d("javi data", "centros: $workcenters")

                    val radioGroup = findViewById<RadioGroup>(R.id.radioGroupCentros)

                    for (i: Int in 0 until workcenters.length()) {
                        val workcenter = workcenters.getJSONObject(i)
                        val radioButton = RadioButton(this)
                        radioButton.text = workcenter.getString("name")
                        // The button's view id is the workcenter id, so checkedRadioButtonId later
                        // yields the chosen centre's server id directly.
                        radioButton.id = workcenter.getInt("id")
                        radioGroup.addView(radioButton)
                    }

                } else {
                    // On a code other than 1, the server's message.header text is shown as the
                    // error.
                    val responseObj = response.getJSONObject("message")
                    val header = responseObj.getString("header")
                    Toast.makeText(applicationContext, header, Toast.LENGTH_SHORT).show()
                }
            },
            {
                // Network or HTTP failures leave the radio group without options.
                Log.d("javi FALLO", it.toString())
                Toast.makeText(applicationContext, R.string.login_network_failed, Toast.LENGTH_SHORT).show()
            }
        )

        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(this).addToRequestQueue(jsonObjReq)
    }


    fun testForm(view: View) {
        val myFormName = findViewById<TextView>(R.id.editTextTextPersonName)
        val radioGroup = findViewById<RadioGroup>(R.id.radioGroupCentros)
        // Checks run in order and stop at the first failure: name, then a selected centre; the NIF
        // field is not checked here.
        if (TextUtils.isEmpty(myFormName.text)) {
            myFormName.error = getString(R.string.name_required)
            Toast.makeText(
                applicationContext, getString(R.string.name_required), Toast.LENGTH_SHORT
            ).show()
        } else if (radioGroup.checkedRadioButtonId == View.NO_ID) {
            Toast.makeText(
                applicationContext, getString(R.string.centro_required), Toast.LENGTH_SHORT
            ).show()
        } else {
            enviarDatos()
        }
    }

    private fun enviarDatos() {
        val sharedPref = getSharedPreferences(getString(R.string.main_prefs), MODE_PRIVATE)
        val email = sharedPref.getString("email", null)
        val pass = sharedPref.getString("pass", null)

        val jsonData = JSONObject()
        jsonData.put("email", email)
        jsonData.put("pin", pass)
        // Name, NIF and the checked radio id (the workcenter id set in onCreate) are added
        // alongside the credentials.
        jsonData.put("Nombre", findViewById<TextView>(R.id.editTextTextPersonName).text)
        jsonData.put("nif", findViewById<TextView>(R.id.editTextTextPersonNameNif).text)

        val radioGroup = findViewById<RadioGroup>(R.id.radioGroupCentros)
        jsonData.put("Centro_de_trabajo", radioGroup.checkedRadioButtonId)
        // The pin is masked in the log
        Log.d("javi DEBUG", "json   -->  ${JSONObject(jsonData.toString()).put("pin", "***")}")

        val jsonObjReq = JsonObjectRequest(
            Request.Method.POST, getString(R.string.server_url) + "user-data", jsonData,
            { response: JSONObject ->
                val responseCode = response.get("code")

                if (responseCode == 1) {
                    Log.d("javi CORRECTO", response.toString())
                    val preferences = getSharedPreferences(getString(R.string.main_prefs), MODE_PRIVATE)
                    val editor = preferences.edit()
                    // The flag is stored before leaving; apply writes asynchronously, and
                    // TermsActivity reads it to decide whether this screen is shown again.
                    editor.putBoolean("data_register", response.getBoolean("data_register"))
                    editor.apply()
                    procesoCompleto()

                } else {
                    val responseObj = response.getJSONObject("message")
                    val header = responseObj.getString("header")
                    Toast.makeText(applicationContext, header, Toast.LENGTH_SHORT).show()
                }
            },
            {
                Log.d("javi FALLO", it.toString())
                Toast.makeText(applicationContext, R.string.login_network_failed, Toast.LENGTH_SHORT).show()
            }
        )

        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(this).addToRequestQueue(jsonObjReq)
    }

    /**
     * Opens MainActivity, clearing any activities above an existing instance, and finishes this
     * one so back does not return to the form.
     */
    private fun procesoCompleto() {
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
        finish()
    }
}
