/*
 * Shows the general terms: onCreate requests their HTML from the server and, on success, swaps to
 * a layout with a WebView holding it; on failure the initial layout stays. continuarButton then
 * routes to MainActivity or FillUserDataActivity by the stored data_register flag.
 */
package com.pridaro.ui

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.pridaro.MainActivity
import com.pridaro.R
import com.pridaro.data.MySingleton

class TermsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)


        val mTextView = findViewById<TextView>(R.id.textView_terms)
        // Lets links in the initial terms text respond to taps.
        mTextView.movementMethod = LinkMovementMethod.getInstance()


        // Only exceptions thrown while building or queuing the request are caught; the response
        // arrives later on the listeners.
        try {
            checkLoginServer()
        } catch (e: Throwable) {
            // Errors while queuing the request are ignored
        }
    }

    private fun checkLoginServer() {
        val stringReq = StringRequest(
            Request.Method.POST, getString(R.string.server_url) + "get-general-terms",
            { response: String ->
                setContentView(R.layout.activity_terms_dl)
                // Looked up after the new layout is set, since the WebView exists only in
                // activity_terms_dl.
                val webView = findViewById<WebView>(R.id.webview_terms)
                webView.loadData(response,"text/html", null)
            },
            {
                Log.d("javi FALLO", it.toString())
            }
        )
        MySingleton.getInstance(this).addToRequestQueue(stringReq)
    }

    fun continuarButton(view: View) {

        val preferences = this.getSharedPreferences(this.getString(R.string.main_prefs), MODE_PRIVATE)
        // Defaults to true, so with no stored flag the user goes straight to MainActivity.
        val dataRegistered = preferences.getBoolean("data_register", true)

        Log.d("data_register", dataRegistered.toString())
        if (dataRegistered){
            val intent = Intent(this, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(intent)
            finish()
        } else {
            val intent = Intent(this, FillUserDataActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(intent)
            finish()
        }

    }

}
