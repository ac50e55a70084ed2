/*
 * Holds the UI state for fetching speech audio. A download click sets Loading, collects the Azure
 * provider's flow for one text line, and ends in Error or in Success with a PlaybackUseCase built
 * from the first result. isLoading is derived from the same state flow instead of being stored. A
 * private helper verifies an HMAC-signed JWT and returns its claims.
 */
package lansatro.test_sound

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.security.Keys
import kotlin.reflect.KProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import lansatro.test_sound.net.CredentialsRequiredException
import lansatro.test_sound.net.TextLine
import lansatro.test_sound.net.azure.AzureAudioProvider
import lansatro.test_sound.sound.PlaybackUseCase

class LongRunningTaskViewModel(
    private val dispatcherProvider: DispatcherProvider
) : ViewModel() {
    private val azureAudioProvider = AzureAudioProvider()

    /**
     * getValue ignores the constructor value and reads _uiState on each access, so isLoading can
     * be declared before _uiState is initialised.
     */
    inner class BooleanDelegate(private var value: Boolean = false) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
            return _uiState.value is UiState.Loading
        }
    }

    internal val TAG = "sesese"
    val isLoading by BooleanDelegate()

    private val _uiState = MutableStateFlow<UiState<String>>(UiState.Init)
    private val uiState: StateFlow<UiState<String>> = _uiState

    fun getUiState(): StateFlow<UiState<String>> {
        return uiState
    }


    fun onDownloadClicked() {
        viewModelScope.launch(dispatcherProvider.main) {
            _uiState.value = UiState.Loading

            val lines = listOf(TextLine("subhanallah", "m", "en"))
            // flowOn runs the upstream work on IO while collection stays on the main dispatcher.
            // catch swallows the error after setting Error, so toList still returns any items that
            // arrived before the failure.
            azureAudioProvider
                .getAudio(lines)
                .flowOn(Dispatchers.IO)
                .catch { exc ->
                    Log.e(TAG, "!!! onDownloadClicked: ", exc)
                    if (exc is CredentialsRequiredException) {
                        _uiState.value = UiState.Error("Server error")
                    } else {
                        _uiState.value = UiState.Error("No connection")
                    }
                }
                .toList()
                .apply {
                    // An empty list leaves the earlier state in place, Loading if nothing failed
                    // and Error otherwise; a non-empty list replaces any Error with Success.
                    if (this.isNotEmpty()) {
                        _uiState.value = UiState.Success("ok")
                        playAudioUseCase = PlaybackUseCase(this.first().file)
                    }
                }
        }

    }

    private var playAudioUseCase: PlaybackUseCase? = null

    fun onPlayAudioClicked() {
    }

    fun onStopAudioClicked() {
    }


    private fun decodeJwt(jwtToken: String, secret64: String): Map<String, Any> {
        val keyBytes = secret64.toByteArray(Charsets.UTF_8)
        // The key is the secret string's raw UTF-8 bytes; hmacShaKeyFor throws if they are under
        // 256 bits.
        val key = Keys.hmacShaKeyFor(keyBytes)

        // parseClaimsJws checks the signature and throws on a bad signature or a malformed token.
        val claims = Jwts.parserBuilder()
            .setSigningKey(key)
            .build()
            .parseClaimsJws(jwtToken)
        return claims.body as Map<String, Any>
    }

}
