/*
 * Gives out a token, refreshes it through a suspending call that may throw IOException, and clears
 * it.
 */
package lansatro.test_sound.net

import java.io.IOException

interface CredentialsStorage {
    fun getToken(): String

    @Throws(IOException::class)
    suspend fun refreshToken()
    fun clear()
}
