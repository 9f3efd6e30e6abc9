/*
 * Runs a clock-in and clock-out screen. It reads a stored session from shared preferences, posts
 * an in or out record as JSON through a Volley request queue, and attaches the latest device
 * location when it is less than a minute old. onStart checks the session and starts high-accuracy
 * location updates, and onStop removes them; the callback keeps only the newest fix in
 * lastLocation. Server responses can end the session, send the user to fill in registration data,
 * or switch geolocation off, and these flags are written back to the same preferences file that
 * getSession reads on the next start.
 */
package com.pridaro

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.pridaro.data.MySingleton
import com.pridaro.ui.FillUserDataActivity
import com.pridaro.ui.login.LoginActivity
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomnavigation.BottomNavigationView

import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    /**
     * Stays null until startLocation passes the permission and location-enabled checks, so onStop
     * and setSessionResponse test it before removing updates.
     */
    private var fusedLocationProviderClient: FusedLocationProviderClient? = null
    private lateinit var locationRequest: LocationRequest
    /**
     * Passed to the permission prompt and compared in onRequestPermissionsResult, so that only the
     * answer to this prompt restarts tracking.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE = 999
    /**
     * Loaded from preferences in getSession, defaulting to true, and overwritten by server
     * responses; while false, startLocation returns at once.
     */
    private var geolocationActive = true

    /**
     * Holds the newest fix from the callback; enviarSolicitud ignores it once its time is 60
     * seconds or more before now.
     */
    private var lastLocation : Location?=null

    private lateinit var loading : ProgressBar

    /**
     * Filled by getSession from preferences, or the empty string when the key is absent; every
     * record request sends these as email and pin.
     */
    private lateinit var email : String
    private lateinit var pass : String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val navView: BottomNavigationView = findViewById(R.id.nav_view)

        val navController = findNavController(R.id.nav_host_fragment)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.

        getSession()

        val appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications
            )
        )
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
    }

    override fun onStart() {
        super.onStart()

        // This runs again on every start, so a session cleared elsewhere is caught when the user
        // returns; it also reloads geolocationActive before startLocation reads it.
        getSession()
        startLocation()

    }

    /**
     * Each delivered location overwrites lastLocation, so after a batch only the last one remains.
     */
    private val mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            for (location in locationResult.locations) {
                super.onLocationResult(locationResult)
                Log.d("dev location",location.toString())
                lastLocation = location
                Log.d("dev MainActivity", "Location: ${location.latitude} ${location.longitude}")
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun startLocation() {
        if (!geolocationActive) return

        // There are three outcomes: without fine permission the user is asked and the answer
        // arrives in onRequestPermissionsResult; with location services off a short toast is shown
        // and no updates start; otherwise updates are requested.
        if (PermissionUtils.isAccessFineLocationGranted(this)) {
            if (PermissionUtils.isLocationEnabled(this)) {

                fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

                // Updates come at most every 2000 ms with high accuracy, far inside the 60000 ms
                // age limit that enviarSolicitud applies.
                locationRequest = LocationRequest()
                    .setInterval(2000)
                    .setFastestInterval(2000)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

                if (ActivityCompat.checkSelfPermission(
                        this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                    &&
                    ActivityCompat.checkSelfPermission(
                        this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // No location permission granted: don't request updates
                    return
                }
                Log.d("dev location", "buscando ubicacion")
                // Looper.myLooper() is the main looper here, because startLocation is only called
                // from onStart and onRequestPermissionsResult, so the callback runs on the UI
                // thread.
                fusedLocationProviderClient!!.requestLocationUpdates(
                    locationRequest,
                    mLocationCallback,
                    Looper.myLooper()
                )
            } else {
                Toast.makeText(
                    applicationContext,
                    getString(R.string.control_gps_no_activo),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            PermissionUtils.requestAccessFineLocationPermission(
                this,
                LOCATION_PERMISSION_REQUEST_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Tracking starts as soon as the prompt shown by startLocation is granted.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && PermissionUtils.isAccessFineLocationGranted(this)) startLocation()
    }

    override fun onStop() {
        super.onStop()

        // Updates are stopped whenever the activity is no longer visible and are requested again
        // in onStart.
        if (fusedLocationProviderClient != null) {
            fusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
        }
        Log.d("dev pausa location", "onStop, done")
    }


    /**
     * The method is public and takes a View, the shape Android needs for a handler named in a
     * layout's onClick attribute.
     */
    fun closeSessionButton(view: View) {
        closeSession()
    }

    fun entradaButton(view: View) {
        // An in record sends action 1 to record/in, and an out record sends action 2 to
        // record/out; the number goes in the body and the path is appended to server_url.
        enviarSolicitud(1, "record/in")
    }

    fun salidaButton(view: View) {
        enviarSolicitud(2, "record/out")
    }

    /**
     * The spinner's visibility acts as a guard. While a request is in flight it is visible and
     * further taps do nothing; both the response and error callbacks hide it again.
     */
    private fun enviarSolicitud(action: Int, endpoint: String) {
        loading = findViewById(R.id.loading_control)
        if (this.loading.visibility != View.VISIBLE) {

            this.loading.visibility = View.VISIBLE

            val json = JSONObject()
            json.put("email", this.email)
            json.put("pin", this.pass)
            json.put("action", action)
            if (lastLocation != null){
                // For example, a fix timed 45000 ms before now is attached, while one 60000 ms old
                // is not; the body then carries only email, pin and action.
                if (System.currentTimeMillis()-lastLocation!!.time <60000){
                    json.put("location",lastLocation!!.extras)
                    // This flag tells the server whether the fix came from a mock location
                    // provider.
                    json.put("location_mocked",lastLocation!!.isFromMockProvider)
                    json.put("location_timestamp",lastLocation!!.time)
                    json.put("location_coords_speed",lastLocation!!.speed)
                    json.put("location_coords_heading",lastLocation!!.bearing)
                    json.put("location_coords_accuracy",lastLocation!!.accuracy)
                    json.put("location_coords_altitude",lastLocation!!.altitude)
                    json.put("location_coords_longitude",lastLocation!!.longitude)
                    json.put("location_coords_latitude",lastLocation!!.latitude)
                }
            }

            // Log the request without the PIN
            val loggedJson = JSONObject(json.toString())
            // The copy is made through a string round trip, so removing pin here leaves the
            // outgoing json untouched.
            loggedJson.remove("pin")
            Log.d("dev DEBUG", "json   -->  $loggedJson")

            // No separator is added between server_url and the endpoint, so the resource itself
            // must end where the path can follow.
            val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, getString(R.string.server_url) + endpoint, json,
                { response: JSONObject ->
                    Log.d("dev RESPUESTA", response.toString())
                    // setSessionResponse runs before the code is checked, so a 503 has already
                    // cleared the session, or a false data_register has already opened
                    // registration, by the time the message appears.
                    this.setSessionResponse(response)

                    // Code 1 shows the message as a long toast. Any other code, 504 included,
                    // opens a dialog titled with the message's header.
                    if (response.getInt("code") == 1) {
                        Toast.makeText(this.applicationContext, response.getJSONObject("message").getString("message"), Toast.LENGTH_LONG).show()

                    }else if (response.getInt("code") == 504) {
                        sendNewDialog(response.getJSONObject("message").getString("header"), response.getJSONObject("message").getString("message"))
                    }else {
                        sendNewDialog(response.getJSONObject("message").getString("header"), response.getJSONObject("message").getString("message"))
                    }

                    this.loading.visibility = View.GONE
                },
                {
                    // On a network or HTTP failure, the Volley error is logged, a generic toast is
                    // shown and the spinner is hidden so the user can tap again.
                    error-> Log.d("dev FALLO", error.toString())
                    Toast.makeText(this.applicationContext, R.string.login_network_failed, Toast.LENGTH_SHORT).show()

                    this.loading.visibility = View.GONE
                })

            // QUEUE PETICIONES
            MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest)
        }
    }

    /**
     * If data_register is false, the user is routed to registration. Otherwise the login screen
     * opens only when both email and pass are empty; with an email stored and an empty pass, the
     * user stays here. A missing data_register counts as true, so empty preferences lead to login.
     */
    private fun getSession() {

        val sharedPref = this.getSharedPreferences(
            getString(R.string.main_prefs), Context.MODE_PRIVATE)

        this.email = sharedPref.getString("email", "").toString()
        this.pass = sharedPref.getString("pass", "").toString()
        val registerData = sharedPref.getBoolean("data_register", true)
        this.geolocationActive = sharedPref.getBoolean("geolocation_active", true)

        if (!registerData) {

            val goToRegister = Intent(this, FillUserDataActivity::class.java)
            // CLEAR_TOP together with finish() keeps this activity off the back stack, so Back
            // does not return to it.
            goToRegister.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(goToRegister)
            finish()

        } else {

            if (this.email == "") {
                if (this.pass == "") {
                    val goToLogin = Intent(this, LoginActivity::class.java)
                    goToLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(goToLogin)
                    finish()
                }
            }

        }
        Log.d("dev sharedprefs",this.email)
    }

    private fun setSessionResponse(response: JSONObject) {
        // closeSession clears the preferences and finishes the activity, yet the edits below still
        // run and write any flags present in this response after the clear.
        if (response.getInt("code") == 503) {
            Toast.makeText(this.applicationContext, R.string.session_out, Toast.LENGTH_LONG).show()
            this.closeSession()
        }
        val sharedPref = getSharedPreferences(
            getString(R.string.main_prefs), Context.MODE_PRIVATE)
        with (sharedPref.edit()) {
            if (response.has("data_register")) { // Si es necesario rellenar datos de registro
                val registerData: Boolean = response.getBoolean("data_register")
                putBoolean("data_register", registerData)

                if (!registerData) {

                    // The activity is qualified here because inside with() the receiver is the
                    // preferences editor.
                    val goToRegister = Intent(this@MainActivity, FillUserDataActivity::class.java)
                    goToRegister.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(goToRegister)
                    finish()
                }
            }

            if (response.has("geolocation_active")){ // Si hay que apagar la geolocalización
                geolocationActive = response.getBoolean("geolocation_active")
                putBoolean("geolocation_active", geolocationActive)
                // Turning geolocation off stops the current updates at once. The stored false
                // makes startLocation return early on later starts until a response sets it back
                // to true.
                if (!geolocationActive){
                    if (fusedLocationProviderClient != null) {
                        fusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
                        Log.d("dev pausa location", "por peticion datos server")
                    }
                }
            }
            // apply() writes in the background, while the in-memory preferences update at once for
            // the next getSession.
            apply()
        }
    }

    private fun closeSession() {
        val sharedPref = this.getSharedPreferences(
            getString(R.string.main_prefs), Context.MODE_PRIVATE)
        with (sharedPref.edit()) {
            // commit() writes synchronously, so the preferences file is already empty before the
            // login screen is started.
            clear().commit()
        }

        val goToLogin = Intent(this, LoginActivity::class.java)
        goToLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(goToLogin)
        finish()
    }

    private fun sendNewDialog(title: String, message: String) {
        val builder = AlertDialog.Builder(this)
        // Chain together various setter methods to set the dialog characteristics
        builder.setTitle(title)
        builder.setMessage(message)
        // A null listener means the accept button simply dismisses the dialog.
        builder.setPositiveButton(getString(R.string.accept), null)

        val dialog = builder.create()

        dialog.show()
    }
}
