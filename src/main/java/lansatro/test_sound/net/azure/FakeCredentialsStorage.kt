/*
 * Builds tokens from a counter: each refresh increments it, clear resets it to zero, and the token
 * text reflects its current value.
 */
package lansatro.test_sound.net.azure

import android.util.Log

import lansatro.test_sound.net.CredentialsStorage

@Deprecated("")
class FakeCredentialsStorage: CredentialsStorage {
    private var tokenCount = 0
    private val TAG = "FakeCredentialsStorage"

    override fun getToken(): String {
        // Never empty, e.g. token0 before any refresh and token2 after two refreshes.
        return "token$tokenCount"
    }

    override suspend fun refreshToken() {
        tokenCount++
        Log.d(TAG, "Token expired. New token is ${getToken()}")
    }

    override fun clear() {
        tokenCount = 0
    }
}
