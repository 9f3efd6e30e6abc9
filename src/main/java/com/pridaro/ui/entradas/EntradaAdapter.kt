/*
 * Turns a list of Entrada into RecyclerView rows with a single view type, so every row is inflated
 * by EntradaViewHolder and filled by its bind, whatever kind of entry it holds.
 */
package com.pridaro.ui.entradas

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Shows each Entrada, day and record rows alike, through EntradaViewHolder.
 */
class EntradaAdapter(private val list: List<Entrada>) : RecyclerView.Adapter<EntradaViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntradaViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return EntradaViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: EntradaViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int = list.size
}
