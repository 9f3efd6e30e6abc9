/*
 * Sealed outcome type: Success carries data, Error a message; toString wraps data but returns
 * Error's message alone.
 */
package com.pridaro.data

sealed class Result<out T : Any> {

    data class Success<out T : Any>(val data: T) : Result<T>()
    data class Error(val error_message: String) : Result<Nothing>()


    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> error_message
        }
    }
}
