/*
 * Shows the user's time records in a list. On every start it reads the saved email and pass from
 * shared preferences, posts them as JSON to the get-user-entradas endpoint and shows a progress
 * bar while waiting. On a success code it turns each "day" or "record" item of the records array
 * into an Entrada and hands the list to an EntradaAdapter. Failures show a toast only while the
 * fragment is attached, and responses and errors are attached to the Sentry scope as context.
 * getRegisterData relies on the lateinit views set in onCreateView, which the lifecycle runs
 * before onStart.
 */
package com.pridaro.ui.entradas

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.pridaro.R
import com.pridaro.data.MySingleton

import io.sentry.Scope
import io.sentry.Sentry

import org.json.JSONArray
import org.json.JSONObject

class EntradasFragment : Fragment() {

    private lateinit var listaEntradas: RecyclerView
    private lateinit var loading: ProgressBar

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_entradas, container, false)

        // Lista entradas Progressbar
        loading = root.findViewById(R.id.loading_entradas)
        // ID for RecyclerView
        listaEntradas = root.findViewById(R.id.list_recycler_view)

        return root
    }

    override fun onStart() {
        super.onStart()
        // Running the request here rather than in onCreateView reloads the list each time the
        // fragment comes back to the foreground.
        getRegisterData()
    }

    private fun getRegisterData() {
        //
        // Get preferences from shared prefs
        //
        var sharedPref = activity?.getSharedPreferences(getString(R.string.main_prefs), Context.MODE_PRIVATE)
        // Both values are null when nothing was saved or the fragment has no activity; org.json's
        // put drops a key given null, so the body then has no email or pin.
        val email = sharedPref?.getString("email", null)
        val pass = sharedPref?.getString("pass", null)

        //
        // Create the json object with credentials
        //
        val requestData = JSONObject()
        requestData.put("email", email)
        requestData.put("pin", pass)
        requestData.put("list", true)

        Log.d("dev DEBUG", "json   -->  email=" + email + ", list=true")

        //
        // Send this json object to the get-user-entradas endpoint
        //
        // Show loading progress
        loading.visibility = View.VISIBLE
        // The try covers only building and queueing the request; the two listeners run later when
        // Volley delivers a result, so exceptions thrown inside them are not caught here.
        try {
            val jsonRequest = JsonObjectRequest(
                Request.Method.POST,
                getString(R.string.server_url) + "get-user-entradas", requestData,
                Response.Listener { response ->
                    //
                    // catch the response
                    //
                    Sentry.configureScope { scope: Scope ->
                        scope.setContexts("response", response)
                    }
                    Log.d("dev DEBUG", "response entradas   -->  " + response)
                    // The code must equal the integer 1, as org.json parses a bare 1; a code sent
                    // as the string "1" or as 1.0 takes the toast branch, and a missing code
                    // throws.
                    if (response.get("code") == 1) {

                        //
                        // Get parameters from response
                        //
                        var jsonArray: JSONArray = response.getJSONArray("records")
                        var recordList = arrayListOf<Entrada>()

                        // Items whose type is neither "day" nor "record" are skipped, so the list
                        // can be shorter than the array; a missing field in a matching item makes
                        // getString throw.
                        for (i in 0 until jsonArray.length()) {
                            val recordResponse = jsonArray.getJSONObject(i)
                            if (recordResponse.getString("type") == "day") {
                                val recordType: String = recordResponse.getString("type")
                                val recordDate: String = recordResponse.getString("date")
                                val recordTotalTime: String = recordResponse.getString("total_time")
                                // A day header keeps its date in the entrada slot and an empty
                                // salida, which EntradaViewHolder shows in the day column.
                                val dayRecord: Entrada = Entrada(recordType, recordDate, "", recordTotalTime)
                                recordList.add(dayRecord)
                            } else if (recordResponse.getString("type") == "record") {
                                val recordType: String = recordResponse.getString("type")
                                val entradaTime: String = recordResponse.getString("entrada")
                                val salidaTime: String = recordResponse.getString("salida")
                                val duracionTime: String = recordResponse.getString("duration")
                                val recordEntrada: Entrada = Entrada(recordType, entradaTime, salidaTime, duracionTime)
                                recordList.add(recordEntrada)
                            }
                        }

                        Sentry.configureScope { scope: Scope ->
                            scope.setContexts("response", response)
                            scope.setContexts("activity", activity.toString())
                        }

                        //
                        // Set recycler view
                        //
                        listaEntradas.layoutManager = LinearLayoutManager(activity)
                        // A new adapter replaces the old one on each successful load, so a restart
                        // rebuilds the list instead of appending to it.
                        listaEntradas.adapter = EntradaAdapter(recordList)

                    } else if (isAdded) {
                        // The isAdded guard is needed because getString requires an attached
                        // context and throws once the fragment is detached, e.g. when the user
                        // leaves before the response arrives.
                        Toast.makeText(context, getString(R.string.load_failed), Toast.LENGTH_SHORT).show()
                    }
                    // The progress bar is hidden for success and non-success codes alike, even
                    // when the fragment is no longer added.
                    loading.visibility = View.GONE
                },
                Response.ErrorListener { error ->
                    Sentry.configureScope { scope: Scope ->
                        scope.setContexts("response", error)
                    }
                    if (isAdded) Toast.makeText(context, getString(R.string.login_network_failed), Toast.LENGTH_SHORT).show()
                    loading.visibility = View.GONE
                }
            )
            // requireContext throws if the fragment has no context; that exception lands in the
            // catch below and goes to Sentry.
            MySingleton.getInstance(requireContext()).addToRequestQueue(jsonRequest)
        } catch (e: Throwable) {
            Sentry.captureException(e)
        }
    }

}
