/*
 * Inflates the control screen layout and gets a ControlViewModel scoped to this fragment;
 * ViewModelProviders returns the same instance while this fragment's owner lives, and the view
 * model's text is not read here.
 */
package com.pridaro.ui.control

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.pridaro.R

class ControlFragment : Fragment() {

    private lateinit var controlViewModel: ControlViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        controlViewModel = ViewModelProviders.of(this).get(ControlViewModel::class.java)
        return inflater.inflate(R.layout.fragment_control, container, false)
    }
}
