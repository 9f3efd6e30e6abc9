package com.pridaro.ui.data

/**
 * A generic class that holds either a value or an error.
 * @param <T>
 */
sealed class Result<out T> {

    /**
     * Because the class is sealed, this when needs no else branch.
     */
    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }

    data class Success<out T>(val data: T) : Result<T>()
    /**
     * Typed as Nothing, so an Error fits any Result<T>.
     */
    data class Error(val exception: java.lang.Exception) : Result<Nothing>()
}
