/*
 * Builds a LoggedInUser with a random UUID as id and the given username, wrapped in
 * Result.Success; logout does nothing.
 */
package com.pridaro.data

import com.pridaro.data.model.LoggedInUser
import java.util.UUID

class LoginDataSource {

    fun login(username: String): Result<LoggedInUser> {
        try {
            val fakeUser = LoggedInUser(UUID.randomUUID().toString(), username)
            return Result.Success(fakeUser)
        } catch (e: Throwable) {
            return Result.Error("Error logging in")
        }
    }

    fun logout() {
    }
}
