package com.pridaro.ui.entradas

/**
 * Data object for Entrada Lists
 *
 */
data class Entrada(val type: String, val entrada: String, val salida: String, val duracion: String)
