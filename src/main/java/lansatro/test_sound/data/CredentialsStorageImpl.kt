/*
 * Keeps an Azure access token in private shared preferences: refreshToken fetches one from
 * AzureJWTProvider and stores it, getToken reads it back, and clear wipes the file.
 */
package lansatro.test_sound.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.io.IOException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import lansatro.test_sound.net.CredentialsStorage
import lansatro.test_sound.net.azure.AzureJWTProvider

class CredentialsStorageImpl: CredentialsStorage, KoinComponent {
    private val context:Context by inject()
    private val tokenProvider = AzureJWTProvider()

    /**
     * Runs at construction, so the injected Context must already be resolvable when this object is
     * created.
     */
    private var sharedPreferences: SharedPreferences = context.getSharedPreferences("azure_credentials", Context.MODE_PRIVATE)
    override fun getToken(): String {
        return sharedPreferences.getString("token", "")!!
    }

    @Throws(IOException::class)
    override suspend fun refreshToken() {
        val token = tokenProvider.getToken()
        Log.d("CredentialsStorageImpl", "refreshToken")
        // If tokenProvider throws, nothing is stored; commit writes synchronously before
        // refreshToken returns.
        sharedPreferences.edit().putString("token", token).commit()
    }

    override fun clear() {
        sharedPreferences.edit().clear().commit()
    }

}
