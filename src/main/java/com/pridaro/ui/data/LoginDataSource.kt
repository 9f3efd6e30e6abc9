/*
 * Produces login results wrapped in Result; login makes a user with a fresh random UUID id and a
 * fixed display name, and logout does nothing.
 */
package com.pridaro.ui.data

import com.pridaro.ui.data.model.LoggedInUser

import java.io.IOException
import java.util.UUID

/**
 * Login source that returns a placeholder user for any credentials.
 */
class LoginDataSource {

    fun login(username: String, password: String): Result<LoggedInUser> {
        return try {
            val fakeUser = LoggedInUser(UUID.randomUUID().toString(), "Jane Doe")
            Result.Success(fakeUser)
        } catch (e: Throwable) {
            // Failures come back as a value holding an IOException rather than being thrown.
            Result.Error(IOException("Error logging in", e))
        }
    }

    fun logout() {
    }
}
