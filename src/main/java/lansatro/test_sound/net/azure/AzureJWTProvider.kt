package lansatro.test_sound.net.azure

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request

import com.lansatro.commons.utils.Endpoints

import lansatro.test_sound.net.TokenProvider

class AzureJWTProvider: TokenProvider {

    // A "token" endpoint in the settings takes the place of the fixed address.
    val BASE_URL = Endpoints.get("token").ifEmpty { "https://token-service.example/api/gettoken" }

    @Throws(IOException::class)
    override fun getToken(): String {
        return getStringFromUrl(BASE_URL)
    }

    @Throws(IOException::class)
    private fun getStringFromUrl(url: String): String {
        val client = OkHttpClient.Builder()
            .build()
        // A missing response body yields an empty string instead of null, and an unsuccessful
        // HTTP status raises an IOException.
        return client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Unexpected HTTP status " + response.code)
            response.body?.string() ?: ""
        }
    }
}
