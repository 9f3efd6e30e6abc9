package com.pridaro.ui.userdata

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.pridaro.R
import com.pridaro.data.MySingleton
import org.json.JSONObject

class UserdataFragment : Fragment() {

    private lateinit var userdataViewModel: UserdataViewModel
    private lateinit var loading:ProgressBar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        userdataViewModel =
            ViewModelProviders.of(this).get(UserdataViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_userdata, container, false)

        // Must be assigned before updateUserData, because every response path sets this spinner's
        // visibility.
        loading=root.findViewById(R.id.loading_userdata)
        updateUserData()

        return root
    }


    private fun updateUserData(){
        // Null when the fragment has no activity; email and pass are then null too.
        val sharedPref: SharedPreferences? = activity?.getSharedPreferences(getString(R.string.main_prefs), Context.MODE_PRIVATE)
        val email = sharedPref?.getString("email", null)
        val pass = sharedPref?.getString("pass", null)

        val json = JSONObject()
        // A null value removes the key instead of storing it, so a missing stored email or pin
        // leaves that field out of the request body.
        json.put("email", email)
        json.put("pin", pass)

        // Logged copy hides the pin
        Log.d("alex DEBUG", "json   -->  " + JSONObject(json.toString()).put("pin", "****"))
        loading.visibility = View.VISIBLE

        val objectRequest = JsonObjectRequest(Request.Method.POST, getString(R.string.server_url)+"get-user-data", json,
            { response ->

                if (response.get("code") == 1) {
                    Log.d("alex CORRECTO", response.toString())
                    // Views are looked up through the host activity; each write is skipped if the
                    // fragment is detached.
                    activity?.findViewById<TextView>(R.id.textView_userdata_nombre)?.text=response.getString("name")
                    activity?.findViewById<TextView>(R.id.textView_userdata_company)?.text=response.getString("company")
                    activity?.findViewById<TextView>(R.id.textView_userdata_nif)?.text=response.getString("nif")
                    activity?.findViewById<TextView>(R.id.textView_userdata_center)?.text=response.getString("workcenter")
                    activity?.findViewById<TextView>(R.id.textView_userdata_state)?.text=response.getString("state")
                    // When the flag is absent, any previously stored geolocation_active value is
                    // kept.
                    if (response.has("geolocation_active")){
                        with (sharedPref?.edit()) {
                            this?.putBoolean("geolocation_active", response.getBoolean("geolocation_active"))
                            this?.apply()
                        }
                    }

                } else if (isAdded) {
                    Log.d("alex CORRECTO", response.toString())
                    try {
                        // Falls back to the generic message if message or header is missing.
                        Toast.makeText(activity, response.getJSONObject("message").getString("header"), Toast.LENGTH_SHORT)
                            .show()
                    } catch (e: Throwable) {
                        Toast.makeText(
                            activity,
                            getString(R.string.load_failed),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    activity?.findViewById<TextView>(R.id.textView_userdata_nombre)?.text=getString(R.string.load_failed)
                    activity?.findViewById<TextView>(R.id.textView_userdata_company)?.text=getString(R.string.load_failed)
                    activity?.findViewById<TextView>(R.id.textView_userdata_nif)?.text=getString(R.string.load_failed)
                    activity?.findViewById<TextView>(R.id.textView_userdata_center)?.text=getString(R.string.load_failed)
                    activity?.findViewById<TextView>(R.id.textView_userdata_state)?.text=getString(R.string.load_failed)
                }
                loading.visibility = View.GONE

            }, { error ->
                Log.d("FALLO", error.toString())
                // A network error leaves the text fields as they were.
                if (isAdded) Toast.makeText(activity?.applicationContext, R.string.login_network_failed, Toast.LENGTH_SHORT).show()
                loading.visibility = View.GONE
            })
        MySingleton.getInstance(requireContext()).addToRequestQueue(objectRequest)
    }
}
