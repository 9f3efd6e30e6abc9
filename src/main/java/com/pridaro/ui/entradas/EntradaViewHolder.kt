/*
 * Binds one Entrada to a list row; the row's views are looked up once per holder and reused for
 * every item the RecyclerView binds to it.
 */
package com.pridaro.ui.entradas

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pridaro.R

/**
 * The view holder for a single datapoint.
 *
 */
class EntradaViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.entradas_item_row, parent, false)) {
    private val entrada: TextView? = itemView.findViewById(R.id.registro_entrada)
    private val entrada_dia: TextView? = itemView.findViewById(R.id.registro_entrada_dia)
    private val salida: TextView? = itemView.findViewById(R.id.registro_salida)
    private val duracion: TextView? = itemView.findViewById(R.id.registro_duracion)
    private val row: LinearLayout? = itemView.findViewById(R.id.entrada_background)

    /**
     * Both branches set every view because a recycled holder keeps the last item's state: "day"
     * fills the day column and highlights the row, while other types reverse that and clear the
     * background with resource 0.
     */
    fun bind(registro: Entrada) {
        if(registro.type == "day") {
            entrada_dia?.text = registro.entrada
            entrada?.text = ""
            row?.setBackgroundResource(R.color.colorLineRecord)
        } else {
            entrada_dia?.text = ""
            entrada?.text = registro.entrada
            row?.setBackgroundResource(0)
        }
        salida?.text = registro.salida
        duracion?.text = registro.duracion
    }
}
